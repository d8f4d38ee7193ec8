package com.pelronix.embedded.Native;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays the engine's native side in tests. The native stand-in's ViewCreate returns no view id, so
 * bind() links listeners to an id as ViewCreate does when the library returns one; DrawBuffer
 * builds the draw buffers the library sends to CallJavaMgrViewPaintData.
 */
public final class NativeSide {
    public static void bind(int viewId, IPxViewListener viewListener, IPxViewDrawListener drawListener) throws Exception {
        Method remove = PxEmbedNative.class.getDeclaredMethod("RemoveViewListenerById", int.class);
        remove.setAccessible(true);
        remove.invoke(null, viewId);
        Method bind = PxEmbedNative.class.getDeclaredMethod("BindViewListener", int.class, PxNativeViewProxy.class);
        bind.setAccessible(true);
        bind.invoke(null, viewId, new PxNativeViewProxy(viewListener, drawListener));
    }

    /** Links a VM listener to an id as ScriptVMCreate does when the library returns one. */
    public static void bindVm(int vmId, IPxVmListener vmListener) throws Exception {
        Method remove = PxEmbedNative.class.getDeclaredMethod("RemoveVmListenerById", int.class);
        remove.setAccessible(true);
        remove.invoke(null, vmId);
        Method bind = PxEmbedNative.class.getDeclaredMethod("BindVmListener", int.class, IPxVmListener.class);
        bind.setAccessible(true);
        bind.invoke(null, vmId, vmListener);
    }

    /** Draw commands in the layouts the PxDrawItem classes read (little-endian, identity matrix). */
    public static final class DrawBuffer {
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        private static ByteBuffer le(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        private DrawBuffer cmd(int type, ByteBuffer payload) {
            byte[] body = payload.array();
            mOut.write(type);
            mOut.writeBytes(le(4).putInt(body.length).array());
            mOut.writeBytes(body);
            return this;
        }

        private static void matrixRect(ByteBuffer b, int l, int t, int r, int bottom) {
            b.putFloat(1).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0);
            b.putInt(l).putInt(t).putInt(r).putInt(bottom);
        }

        public DrawBuffer fillRect(int l, int t, int r, int b, int argb) {
            ByteBuffer p = le(76);
            matrixRect(p, l, t, r, b);
            p.putInt(argb);
            return cmd(7, p);
        }

        public DrawBuffer border(int l, int t, int r, int b, int width, int argb) {
            ByteBuffer p = le(108);
            matrixRect(p, l, t, r, b);
            p.putInt(width).putInt(width).putInt(width).putInt(width).putInt(0);
            p.putInt(argb).putInt(argb).putInt(argb).putInt(argb);
            return cmd(5, p);
        }

        public DrawBuffer clipPush(int l, int t, int r, int b) {
            ByteBuffer p = le(40);
            matrixRect(p, l, t, r, b);
            return cmd(2, p);
        }

        public DrawBuffer clipPop() {
            return cmd(3, le(0));
        }

        public DrawBuffer line(float x0, float y0, float x1, float y1, float width, int argb) {
            ByteBuffer p = le(48);
            p.putFloat(1).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0);
            p.putFloat(x0).putFloat(y0).putFloat(x1).putFloat(y1).putFloat(width).putInt(argb);
            return cmd(8, p);
        }

        public DrawBuffer text(int fontId, String text, int x, int y, int argb) {
            byte[] s = text.getBytes();
            ByteBuffer p = le(8 + s.length + 40 + 20);
            p.putInt(fontId).putInt(s.length).put(s);
            matrixRect(p, x, y, x + 200, y + 40);
            p.putInt(argb).putFloat(0).putFloat(0).putFloat(0).putInt(0);
            return cmd(4, p);
        }

        public DrawBuffer image(int imageId, int l, int t, int r, int b, int srcW, int srcH) {
            return image(imageId, l, t, r, b, srcW, srcH, 0, 0);
        }

        /** A border image when slice > 0: all four insets = slice, model Fill, border repeat 0 stretch / 1 repeat. */
        public DrawBuffer image(int imageId, int l, int t, int r, int b, int srcW, int srcH, int slice, int borderRepeat) {
            ByteBuffer p = le(121);
            p.putInt(imageId);
            matrixRect(p, l, t, r, b);
            p.putInt(0).putInt(0).putInt(srcW).putInt(srcH);
            p.putInt(0xFF000000);
            p.position(96);
            p.putInt(slice).putInt(slice).putInt(slice).putInt(slice).putInt(0).put((byte) 0).put((byte) borderRepeat);
            return cmd(6, p);
        }

        /** The payload wrapped for one view: marker 56 34 12 FE, view id, length. */
        public byte[] packet(int viewId) {
            byte[] body = mOut.toByteArray();
            ByteBuffer b = le(12 + body.length);
            b.put(new byte[]{0x56, 0x34, 0x12, (byte) 0xFE}).putInt(viewId).putInt(body.length).put(body);
            return b.array();
        }
    }
}
