package com.tencent.turing;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reader of the tagged binary format JceOutputStream writes. Fields are read in ascending tag
 * order: an absent optional field gives the default passed in (null for strings, structs, lists
 * and maps); an absent required field, a type that does not fit or a buffer that ends early
 * throws DecodeException.
 */
public class JceInputStream {
    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int FLOAT = 4;
    static final int DOUBLE = 5;
    static final int STRING1 = 6;
    static final int STRING4 = 7;
    static final int MAP = 8;
    static final int LIST = 9;
    static final int STRUCT_BEGIN = 10;
    static final int STRUCT_END = 11;
    static final int ZERO = 12;
    static final int BYTES = 13;

    public static class DecodeException extends RuntimeException {
        public DecodeException(String message) {
            super(message);
        }
    }

    private ByteBuffer buffer;
    private String encoding = "UTF-8";
    private int headType;
    private int headTag;

    public JceInputStream() {
        this(new byte[0]);
    }

    public JceInputStream(byte[] data) {
        this.buffer = ByteBuffer.wrap(data);
    }

    /** Reads the next head into headType/headTag and returns its length in bytes. */
    private int readHead() {
        int b = this.buffer.get() & 0xFF;
        this.headType = b & 0x0F;
        this.headTag = b >> 4;
        if (this.headTag == 15) {
            this.headTag = this.buffer.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field with this tag; false, with the position unchanged, when it is absent. */
    private boolean skipToTag(int tag) {
        try {
            while (this.buffer.hasRemaining()) {
                int start = this.buffer.position();
                readHead();
                if (this.headType == STRUCT_END || this.headTag > tag) {
                    this.buffer.position(start);
                    return false;
                }
                if (this.headTag == tag) {
                    return true;
                }
                skipField(this.headType);
            }
            return false;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new DecodeException("skip to tag " + tag + " failed: buffer ends early");
        }
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new DecodeException("require field not exist, tag: " + tag);
        }
        return false;
    }

    private void skipToStructEnd() {
        int type;
        do {
            readHead();
            type = this.headType;
            skipField(type);
        } while (type != STRUCT_END);
    }

    private void skipField(int type) {
        switch (type) {
            case BYTE: skip(1); break;
            case SHORT: skip(2); break;
            case INT: case FLOAT: skip(4); break;
            case LONG: case DOUBLE: skip(8); break;
            case STRING1: skip(this.buffer.get() & 0xFF); break;
            case STRING4: skip(this.buffer.getInt()); break;
            case MAP: {
                int n = readCount();
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(this.headType);
                }
                break;
            }
            case LIST: {
                int n = readCount();
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(this.headType);
                }
                break;
            }
            case BYTES: readHead(); skip(readCount()); break;
            case STRUCT_BEGIN: skipToStructEnd(); break;
            case STRUCT_END: case ZERO: break;
            default: throw new DecodeException("skip field error: unknown type " + type);
        }
    }

    private void skip(int len) {
        if (len < 0 || len > this.buffer.remaining()) {
            throw new DecodeException("field length " + len + " exceeds the buffer");
        }
        this.buffer.position(this.buffer.position() + len);
    }

    private int readCount() {
        int n = readNumber(0, true).intValue();
        if (n < 0 || n > this.buffer.remaining()) {
            throw new DecodeException("size invalid: " + n);
        }
        return n;
    }

    /** The integer at this tag, or null when it is absent and optional. */
    private Long readNumber(int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        try {
            switch (this.headType) {
                case ZERO: return 0L;
                case BYTE: return (long) this.buffer.get();
                case SHORT: return (long) this.buffer.getShort();
                case INT: return (long) this.buffer.getInt();
                case LONG: return this.buffer.getLong();
                default: throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
            }
        } catch (BufferUnderflowException e) {
            throw new DecodeException("number at tag " + tag + ": buffer ends early");
        }
    }

    public boolean read(boolean value, int tag, boolean required) {
        Long n = readNumber(tag, required);
        return n == null ? value : n != 0;
    }

    public byte read(byte value, int tag, boolean required) {
        Long n = readNumber(tag, required);
        return n == null ? value : n.byteValue();
    }

    public short read(short value, int tag, boolean required) {
        Long n = readNumber(tag, required);
        return n == null ? value : n.shortValue();
    }

    public int read(int value, int tag, boolean required) {
        Long n = readNumber(tag, required);
        return n == null ? value : n.intValue();
    }

    public long read(long value, int tag, boolean required) {
        Long n = readNumber(tag, required);
        return n == null ? value : n;
    }

    public float read(float value, int tag, boolean required) {
        return find(tag, required) ? readFloatValue(tag) : value;
    }

    private float readFloatValue(int tag) {
        try {
            if (this.headType == ZERO) {
                return 0f;
            }
            if (this.headType != FLOAT) {
                throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
            }
            return this.buffer.getFloat();
        } catch (BufferUnderflowException e) {
            throw new DecodeException("float at tag " + tag + ": buffer ends early");
        }
    }

    public double read(double value, int tag, boolean required) {
        return find(tag, required) ? readDoubleValue(tag) : value;
    }

    private double readDoubleValue(int tag) {
        try {
            switch (this.headType) {
                case ZERO: return 0d;
                case FLOAT: return this.buffer.getFloat();
                case DOUBLE: return this.buffer.getDouble();
                default: throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
            }
        } catch (BufferUnderflowException e) {
            throw new DecodeException("double at tag " + tag + ": buffer ends early");
        }
    }

    public String readString(int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        try {
            int len;
            if (this.headType == STRING1) {
                len = this.buffer.get() & 0xFF;
            } else if (this.headType == STRING4) {
                len = this.buffer.getInt();
            } else {
                throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
            }
            if (len < 0 || len > this.buffer.remaining()) {
                throw new DecodeException("string length " + len + " exceeds the buffer");
            }
            byte[] bytes = new byte[len];
            this.buffer.get(bytes);
            return new String(bytes, Charset.forName(this.encoding));
        } catch (BufferUnderflowException e) {
            throw new DecodeException("string at tag " + tag + ": buffer ends early");
        }
    }

    /** An absent field gives the array passed in. */
    public byte[] read(byte[] value, int tag, boolean required) {
        if (!find(tag, required)) {
            return value;
        }
        if (this.headType != BYTES) {
            throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
        }
        try {
            readHead();
        } catch (BufferUnderflowException e) {
            throw new DecodeException("simple list at tag " + tag + ": buffer ends early");
        }
        if (this.headType != BYTE || this.headTag != 0) {
            throw new DecodeException("simple list at tag " + tag + ": element head " + this.headType + " is not a byte");
        }
        int len = readCount();
        byte[] bytes = new byte[len];
        this.buffer.get(bytes);
        return bytes;
    }

    /** Reads a struct of the template's class into a new instance; absent gives null. */
    public BaseStruct read(BaseStruct template, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (this.headType != STRUCT_BEGIN) {
            throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
        }
        BaseStruct struct;
        try {
            struct = template.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DecodeException("cannot create " + template.getClass().getName());
        }
        struct.readFrom(this);
        try {
            skipToStructEnd();
        } catch (BufferUnderflowException e) {
            throw new DecodeException("struct at tag " + tag + ": buffer ends early");
        }
        return struct;
    }

    /**
     * Reads a value shaped like the template: a boxed number, string, byte array, struct, or a
     * list or map whose first element (entry) gives the element types. Absent gives null.
     */
    public Object read(Object template, int tag, boolean required) {
        if (template instanceof BaseStruct) {
            return read((BaseStruct) template, tag, required);
        }
        if (template instanceof byte[]) {
            return read((byte[]) null, tag, required);
        }
        if (template instanceof String) {
            return readString(tag, required);
        }
        if (template instanceof Float) {
            return find(tag, required) ? readFloatValue(tag) : null;
        }
        if (template instanceof Double) {
            return find(tag, required) ? readDoubleValue(tag) : null;
        }
        if (template instanceof Number || template instanceof Boolean) {
            Long n = readNumber(tag, required);
            if (n == null) {
                return null;
            }
            if (template instanceof Byte) {
                return n.byteValue();
            }
            if (template instanceof Short) {
                return n.shortValue();
            }
            if (template instanceof Integer) {
                return n.intValue();
            }
            if (template instanceof Boolean) {
                return n != 0;
            }
            return n;
        }
        if (template instanceof List || template instanceof Map) {
            if (!find(tag, required)) {
                return null;
            }
            try {
                return template instanceof List ? readList((List<?>) template, tag) : readMap((Map<?, ?>) template, tag);
            } catch (BufferUnderflowException e) {
                throw new DecodeException("container at tag " + tag + ": buffer ends early");
            }
        }
        throw new DecodeException("read object error: unsupport type " + (template == null ? "null" : template.getClass()));
    }

    private ArrayList<Object> readList(List<?> template, int tag) {
        if (this.headType != LIST) {
            throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
        }
        if (template.isEmpty()) {
            throw new DecodeException("list template at tag " + tag + " has no element");
        }
        int n = readCount();
        ArrayList<Object> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(read(template.get(0), 0, true));
        }
        return list;
    }

    private HashMap<Object, Object> readMap(Map<?, ?> template, int tag) {
        if (this.headType != MAP) {
            throw new DecodeException("type mismatch at tag " + tag + ": " + this.headType);
        }
        if (template.isEmpty()) {
            throw new DecodeException("map template at tag " + tag + " has no entry");
        }
        Map.Entry<?, ?> sample = template.entrySet().iterator().next();
        int n = readCount();
        HashMap<Object, Object> map = new HashMap<>();
        for (int i = 0; i < n; i++) {
            Object key = read(sample.getKey(), 0, true);
            map.put(key, read(sample.getValue(), 1, true));
        }
        return map;
    }
}
