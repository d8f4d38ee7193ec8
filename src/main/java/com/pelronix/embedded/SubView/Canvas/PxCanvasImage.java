package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;

import com.pelronix.embedded.SubView.EPxPixelFormat;

/**
 * Wraps one decoded image as an ARGB_8888 Bitmap identified by its id.
 */
public class PxCanvasImage {
    private int[] mColorBuffer;
    private Bitmap mBitmap = null;
    private int mImageId = 0;
    private int mWidth;
    private int mHeight;

    public PxCanvasImage(int id, String url){
        mImageId = id;
    }

    public int GetId(){
        return mImageId;
    }

    public int GetImageWidth(){
        if(null!=mBitmap){
            return mBitmap.getWidth();
        }
        // Reports 10x10 until pixel data has arrived, so callers see a non-zero size before
        // loading.
        return 10;
    }

    public int GetImageHeight(){
        if(null!=mBitmap){
            return mBitmap.getHeight();
        }
        return 10;
    }

    public Bitmap GetBitmap(){
        return mBitmap;
    }

    /**
     * data must hold width*height*4 bytes ordered R, G, B, A per pixel, the order in which
     * PxDrawUtil.GetColor takes the four bytes named A, R, G, B below. For example, a 2x3 image
     * needs 24 bytes. Shorter input throws ArrayIndexOutOfBounds.
     */
    public boolean UpdateImage(int width, int height, int flags, EPxPixelFormat fmt, byte[] data){
        mWidth = width;
        mHeight = height;
        mColorBuffer = new int[mWidth*mHeight];
        // Replaces the previous Bitmap without recycling it.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBitmap.setHasAlpha(true);
        int size = mWidth*mHeight*4;
        int index = 0;
        for(int i=0 ; i<size ; i+=4){
            byte A = data[i];
            byte R = data[i+1];
            byte G = data[i+2];
            byte B = data[i+3];
            int col = PxDrawUtil.GetColor(A,R,G,B);
            index = i/4;
            mColorBuffer[index] = col;
        }
        mBitmap.setPixels(mColorBuffer, 0, mWidth, 0, 0, mWidth, mHeight);
        return mBitmap != null;
    }


    public String ImageUrl(){
        return "";
    }


    public Boolean IsImageExternal(){
        return false;
    }

    public void Clear(){
        if(null != mBitmap && !mBitmap.isRecycled()){
            mBitmap.recycle();
            // Only a live bitmap is cleared; an already-recycled one stays referenced.
            mBitmap = null;
        }
    }
}
