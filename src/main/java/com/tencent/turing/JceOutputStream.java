package com.tencent.turing;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

/**
 * Writer of the tagged binary format the structs use. Each field is a head (its tag and a type
 * code, see JceInputStream) followed by its value; integers take the fewest bytes that hold them.
 * A byte array is a simple list: its head, a (BYTE, tag 0) head, the length, the bytes. A null list
 * or map is written empty.
 */
public class JceOutputStream {
    private ByteBuffer buffer;
    private String encoding = "UTF-8";

    public JceOutputStream() {
        this.buffer = ByteBuffer.allocate(128);
    }

    public void setEncoding(String encoding) {
        if (encoding != null) {
            this.encoding = encoding;
        }
    }

    public ByteBuffer getByteBuffer() {
        return this.buffer;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[this.buffer.position()];
        System.arraycopy(this.buffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    private void reserve(int len) {
        if (this.buffer.remaining() < len) {
            ByteBuffer bigger = ByteBuffer.allocate((this.buffer.capacity() + len) * 2);
            bigger.put(this.buffer.array(), 0, this.buffer.position());
            this.buffer = bigger;
        }
    }

    private void writeHead(int type, int tag) {
        reserve(2);
        if (tag < 15) {
            this.buffer.put((byte) ((tag << 4) | type));
        } else {
            this.buffer.put((byte) (0xF0 | type));
            this.buffer.put((byte) tag);
        }
    }

    public void write(boolean value, int tag) {
        write((byte) (value ? 1 : 0), tag);
    }

    public void write(byte value, int tag) {
        if (value == 0) {
            writeHead(JceInputStream.ZERO, tag);
        } else {
            writeHead(JceInputStream.BYTE, tag);
            reserve(1);
            this.buffer.put(value);
        }
    }

    public void write(short value, int tag) {
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            write((byte) value, tag);
        } else {
            writeHead(JceInputStream.SHORT, tag);
            reserve(2);
            this.buffer.putShort(value);
        }
    }

    public void write(int value, int tag) {
        if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            write((short) value, tag);
        } else {
            writeHead(JceInputStream.INT, tag);
            reserve(4);
            this.buffer.putInt(value);
        }
    }

    public void write(long value, int tag) {
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            write((int) value, tag);
        } else {
            writeHead(JceInputStream.LONG, tag);
            reserve(8);
            this.buffer.putLong(value);
        }
    }

    public void write(float value, int tag) {
        writeHead(JceInputStream.FLOAT, tag);
        reserve(4);
        this.buffer.putFloat(value);
    }

    public void write(double value, int tag) {
        writeHead(JceInputStream.DOUBLE, tag);
        reserve(8);
        this.buffer.putDouble(value);
    }

    public void write(String value, int tag) {
        byte[] bytes = value.getBytes(Charset.forName(this.encoding));
        if (bytes.length <= 255) {
            writeHead(JceInputStream.STRING1, tag);
            reserve(1 + bytes.length);
            this.buffer.put((byte) bytes.length);
        } else {
            writeHead(JceInputStream.STRING4, tag);
            reserve(4 + bytes.length);
            this.buffer.putInt(bytes.length);
        }
        this.buffer.put(bytes);
    }

    public void write(byte[] value, int tag) {
        writeHead(JceInputStream.BYTES, tag);
        writeHead(JceInputStream.BYTE, 0);
        write(value.length, 0);
        reserve(value.length);
        this.buffer.put(value);
    }

    public void write(Collection<?> value, int tag) {
        writeHead(JceInputStream.LIST, tag);
        write(value == null ? 0 : value.size(), 0);
        if (value != null) {
            for (Object item : value) {
                write(item, 0);
            }
        }
    }

    public <K, V> void write(Map<K, V> value, int tag) {
        writeHead(JceInputStream.MAP, tag);
        write(value == null ? 0 : value.size(), 0);
        if (value != null) {
            for (Map.Entry<K, V> entry : value.entrySet()) {
                write(entry.getKey(), 0);
                write(entry.getValue(), 1);
            }
        }
    }

    public void write(BaseStruct value, int tag) {
        writeHead(JceInputStream.STRUCT_BEGIN, tag);
        value.writeTo(this);
        writeHead(JceInputStream.STRUCT_END, 0);
    }

    /**
     * Writes any value the format holds, by its runtime type; other types throw
     * IllegalArgumentException.
     */
    public void write(Object value, int tag) {
        if (value instanceof Byte) {
            write(((Byte) value).byteValue(), tag);
        } else if (value instanceof Boolean) {
            write(((Boolean) value).booleanValue(), tag);
        } else if (value instanceof Short) {
            write(((Short) value).shortValue(), tag);
        } else if (value instanceof Integer) {
            write(((Integer) value).intValue(), tag);
        } else if (value instanceof Long) {
            write(((Long) value).longValue(), tag);
        } else if (value instanceof Float) {
            write(((Float) value).floatValue(), tag);
        } else if (value instanceof Double) {
            write(((Double) value).doubleValue(), tag);
        } else if (value instanceof String) {
            write((String) value, tag);
        } else if (value instanceof byte[]) {
            write((byte[]) value, tag);
        } else if (value instanceof Collection) {
            write((Collection<?>) value, tag);
        } else if (value instanceof Map) {
            write((Map<?, ?>) value, tag);
        } else if (value instanceof BaseStruct) {
            write((BaseStruct) value, tag);
        } else {
            throw new IllegalArgumentException("write object error: unsupport type " + (value == null ? "null" : value.getClass()));
        }
    }
}
