/*
 * Decodes an image draw item and paints a bitmap into a destination rectangle. UpdateData reads
 * the fields in order, then fetches the bitmap by id from PxCanvasMgr and records its size. OnDraw
 * applies the stored matrix and may clip to a rounded rectangle. It then picks nine-slice drawing
 * when all four slice insets are nonzero, or plain drawing by repeat mode otherwise. Both paths
 * send every bitmap draw through DrawOneImage and share the two temporary rectangles as scratch
 * space, so each draw call rewrites them.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasImage;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

public class PxDrawImage extends PxDrawBase implements PxDrawItemBase {
    private Bitmap mBitmap = null;
    private Matrix mMatrix = new Matrix();
    private Rect pxDstRect = new Rect();
    private Rect pxSrcRect = new Rect();
    /**
     * Scratch rectangles rewritten before every DrawOneImage call. The tiling branch of
     * DrawOneImage also writes them, so a repeating draw must be given other Rect objects, as
     * DrawSliceImage does with new Rect instances.
     */
    private Rect pxTempDstRect = new Rect();
    private Rect pxTempSrcRect = new Rect();

    private Paint mPaint = new Paint();
    Path mClipPath = new Path();
    SliceImage mSliceImage = new SliceImage();
    /**
     * Eight floats filled by ParseRadius; only indices 0 and 1 feed the rounded clip.
     */
    private float[] mRadius;
    private int mImageId = 0;
    private int mColor = 0;
    /**
     * Raw repeat byte, used as an index into ImageRepeatType.values() when drawing.
     */
    private int mRepeate = 0;
    private int mAttachment = 0;
    private boolean mIsSliceImage = false;

    /**
     * Bitmap size captured in UpdateData, used both as the full source area and as the tile size.
     */
    private int mSizeWidth = 0;
    private int mSizeHeight = 0;

    public PxDrawImage() {
        this.mRadius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    private boolean SupportRadius() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * All four insets must be nonzero; a single zero inset sends OnDraw to the plain path.
     */
    private boolean IsSliceValid() {
        return !(mSliceImage.sliceTopX == 0
                || mSliceImage.sliceTopY == 0
                || mSliceImage.sliceBottomX == 0
                || mSliceImage.sliceBottomY == 0
        );
    }

    // Draws the source area once, or tiles it across the destination for any repeat type
    private void DrawOneImage(Canvas canvas, Rect dstRect, Rect srcRect, ImageRepeatType type) {
        if (type == ImageRepeatType.NoRepeat || srcRect.isEmpty()) {
            canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
        } else {
            // Any repeating type tiles in both directions. For an edge strip whose source height
            // equals its destination height, yCount is 1 + 1 = 2 and the second row falls outside
            // the clip, so the strip repeats along one axis only.
            canvas.save();
            canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
            // Integer division then +1 gives enough tiles to cover any remainder, and the clip
            // trims the overflow. For example, dst 100 and src 30 give 3 + 1 = 4 tiles. An
            // empty src is drawn directly above and never reaches this point.
            int xCount = (int) Math.floor(dstRect.width() / srcRect.width()) + 1;
            int yCount = (int) Math.floor(dstRect.height() / srcRect.height()) + 1;
            for (int i = 0; i < yCount; ++i)
                for (int j = 0; j < xCount; ++j) {
                    // Each tile copies the whole source area at its own size, stepping by source
                    // width and height from the destination's top-left corner.
                    int xx = dstRect.left + j * srcRect.width();
                    int yy = dstRect.top + i * srcRect.height();
                    pxTempDstRect.set(xx, yy, xx + srcRect.width(), yy + srcRect.height());
                    xx = srcRect.left;
                    yy = srcRect.top;
                    pxTempSrcRect.set(xx, yy, xx + srcRect.width(), yy + srcRect.height());

                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            canvas.restore();

        }
    }


    /**
     * Draws a nine-slice: four fixed corners, four edge strips that are stretched or tiled by
     * mSliceImage.repeat, and a center only in Fill model. Example with a 50x40 destination at
     * (0,0), source width 60 and insets 20/10/20/10: the top-left corner is (0,0,20,10), the
     * top-right corner starts at 50 - 20 = 30, and the middle width is 50 - 20 - 20 = 10 against
     * 60 - 40 = 20 in the source.
     */
    private void DrawSliceImage(Canvas canvas) {
        float xx = 0;
        float yy = 0;

        //top left
        xx = mSliceImage.sliceTopX;
        yy = mSliceImage.sliceTopY;

        // Clamp the corner size so a destination smaller than the inset does not get a corner
        // larger than itself.
        xx = (pxDstRect.width() < xx) ? pxDstRect.width() : xx;
        yy = (pxDstRect.height() < yy) ? pxDstRect.height() : yy;

        pxTempDstRect.set(pxDstRect.left, pxDstRect.top, (int) (pxDstRect.left + xx), (int) (pxDstRect.top + yy));
        pxTempSrcRect.set(pxSrcRect.left, pxSrcRect.top, (int) (pxSrcRect.left + xx), (int) (pxSrcRect.top + yy));

        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        //top right
        xx = mSliceImage.sliceBottomX;
        yy = mSliceImage.sliceTopY;


        xx = (pxDstRect.width() < xx) ? pxDstRect.width() : xx;
        yy = (pxDstRect.height() < yy) ? pxDstRect.height() : yy;

        int dx, dy, sx, sy;
        // Right-hand corners are anchored to the right edges of both destination and source,
        // counting back by the inset.
        dx = (int) (pxDstRect.left + pxDstRect.width() - xx);
        dy = pxDstRect.top;
        sx = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
        sy = pxSrcRect.top;
        pxTempDstRect.set(dx, dy, (int) (dx + xx), (int) (dy + yy));
        pxTempSrcRect.set(sx, sy, (int) (sx + xx), (int) (sy + yy));

        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);


        //bottom left
        xx = mSliceImage.sliceTopX;
        yy = mSliceImage.sliceBottomY;

        xx = (pxDstRect.width() < xx) ? pxDstRect.width() : xx;
        yy = (pxDstRect.height() < yy) ? pxDstRect.height() : yy;

        dx = pxDstRect.left;
        dy = (int) (pxDstRect.top + pxDstRect.height() - yy);
        sx = pxSrcRect.left;
        sy = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
        pxTempDstRect.set(dx, dy, (int) (dx + xx), (int) (dy + yy));
        pxTempSrcRect.set(sx, sy, (int) (sx + xx), (int) (sy + yy));

        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);


        //bottom right
        xx = mSliceImage.sliceBottomX;
        yy = mSliceImage.sliceBottomY;

        xx = (pxDstRect.width() < xx) ? pxDstRect.width() : xx;
        yy = (pxDstRect.height() < yy) ? pxDstRect.height() : yy;

        dx = (int) (pxDstRect.left + pxDstRect.width() - xx);
        dy = (int) (pxDstRect.top + pxDstRect.height() - yy);
        sx = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
        sy = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
        pxTempDstRect.set(dx, dy, (int) (dx + xx), (int) (dy + yy));
        pxTempSrcRect.set(sx, sy, (int) (sx + xx), (int) (sy + yy));

        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);


        // size of the middle area between the corners
        float dstImageWidth = pxDstRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;
        float srcImageWidth = pxSrcRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;

        float dstImageHeight = pxDstRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;
        float srcImageHeight = pxSrcRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;


        // Edge strips are drawn only when the insets leave room between the corners. In the
        // example, the top strip maps source (20,0,40,10) onto destination (20,0,30,10): Stretch
        // squeezes 20 pixels into 10, while Repeat draws one 20-wide tile that the clip trims to
        // 10.
        if (dstImageWidth > 0) {
            // top mid
            dx = pxDstRect.left + mSliceImage.sliceTopX;
            dy = pxDstRect.top;
            sx = pxSrcRect.left + mSliceImage.sliceTopX;
            sy = pxSrcRect.top;
            Rect dstRect = new Rect(dx, dy, (int) (dx + dstImageWidth), dy + mSliceImage.sliceTopY);
            Rect srcRect = new Rect(sx, sy, (int) (sx + srcImageWidth), sy + mSliceImage.sliceTopY);
            DrawOneImage(canvas, dstRect, srcRect,
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX);

            // bottom mid
            dx = pxDstRect.left + mSliceImage.sliceTopX;
            dy = pxDstRect.top + pxDstRect.height() - mSliceImage.sliceBottomY;
            sx = pxSrcRect.left + mSliceImage.sliceTopX;
            sy = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
            dstRect = new Rect(dx, dy, (int) (dx + dstImageWidth), dy + mSliceImage.sliceBottomY);
            srcRect = new Rect(sx, sy, (int) (sx + srcImageWidth), sy + mSliceImage.sliceBottomY);
            DrawOneImage(canvas, dstRect, srcRect,
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX);
        }

        // Left and right strips tile vertically when repeating; their widths come from the
        // unclamped insets.
        if (dstImageHeight > 0) {

            // left
            dx = pxDstRect.left;
            dy = pxDstRect.top + mSliceImage.sliceTopY;
            sx = pxSrcRect.left;
            sy = pxSrcRect.top + mSliceImage.sliceTopY;
            Rect dstRect = new Rect(dx, dy, mSliceImage.sliceTopX + dx, (int) (dy + dstImageHeight));
            Rect srcRect = new Rect(sx, sy, mSliceImage.sliceTopX + sx, (int) (sy + srcImageHeight));
            DrawOneImage(canvas, dstRect, srcRect,
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY);

            // right
            dx = pxDstRect.left + pxDstRect.width() - mSliceImage.sliceBottomX;
            dy = pxDstRect.top + mSliceImage.sliceTopY;
            sx = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
            sy = pxSrcRect.top + mSliceImage.sliceTopY;
            dstRect = new Rect(dx, dy, mSliceImage.sliceBottomX + dx, (int) (dy + dstImageHeight));
            srcRect = new Rect(sx, sy, mSliceImage.sliceBottomX + sx, (int) (sy + srcImageHeight));
            DrawOneImage(canvas, dstRect, srcRect,
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY);

        }

        // center
        if (dstImageWidth > 0 && dstImageHeight > 0) {
            // Border model leaves the center empty, so only the frame is painted.
            if (mSliceImage.model == BorderImageModel.Fill) {
                pxTempDstRect.set((int) (pxDstRect.left + mSliceImage.sliceTopX), (int) (pxDstRect.top + mSliceImage.sliceTopY),
                        (int) (pxDstRect.left + dstImageWidth + mSliceImage.sliceTopX), (int) (pxDstRect.top + mSliceImage.sliceTopY + dstImageHeight));
                pxTempSrcRect.set((int) (pxSrcRect.left + mSliceImage.sliceTopX), (int) (pxSrcRect.top + mSliceImage.sliceTopY),
                        (int) (pxSrcRect.left + srcImageWidth + mSliceImage.sliceTopX), (int) (pxSrcRect.top + mSliceImage.sliceTopY + srcImageHeight));

                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }
        }

    }

    /**
     * NoRepeat scales the decoded source area into the destination. The three repeating modes clip
     * to the destination and draw the whole bitmap repeatedly. They shift the grid up and left by
     * the source rect's left and top, scaled by destination height over source height. A repeat
     * value outside the enum throws here, and OnDraw's handler catches it.
     */
    private void DrawNormalImage(Canvas canvas) {
        ImageRepeatType repeatType = (ImageRepeatType.values()[mRepeate]);
        if (repeatType == ImageRepeatType.NoRepeat) {
            canvas.drawBitmap(mBitmap, pxSrcRect, pxDstRect, mPaint);
        } else if (repeatType == ImageRepeatType.RepeatX) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // Tiles are as tall as the destination plus the source top, and as wide as that height
            // times the bitmap's aspect ratio. Bitmap 100x50, destination 300x40 at (0,0), source
            // top 0: ww = 2 * 40 = 80 and xCount = 300 / 80 + 2 = 5, so tiles start at 0, 80, 160,
            // 240 and 320, and the clip trims the last one.
            float scale = (float) mSizeWidth / (float) mSizeHeight;
            int hh = pxDstRect.height() + pxSrcRect.top;
            int ww = (int) (scale * hh);

            int xCount = (int) Math.floor(pxDstRect.width() / ww) + 2;
            float srcWidth = (float) ((float) pxSrcRect.left / (pxSrcRect.height()) * pxDstRect.height());
            float srcHeight = (float) ((float) pxSrcRect.top / (pxSrcRect.height()) * pxDstRect.height());
            for (int i = 0; i < xCount; ++i) {
                {
                    int xx = (int) (pxDstRect.left + i * ww - srcWidth);
                    int yy = (int) (pxDstRect.top - srcHeight);
                    pxTempDstRect.set(xx, yy, xx + ww, yy + hh);
                    xx = 0;
                    yy = 0;
                    // Every tile shows the whole bitmap, not the decoded source area.
                    pxTempSrcRect.set(xx, yy, xx + mSizeWidth, yy + mSizeHeight);

                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            }
            canvas.restore();
        } else if (repeatType == ImageRepeatType.RepeatY) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // tile width spans the destination, tile height keeps the image aspect ratio
            int ww = pxDstRect.width() + pxSrcRect.left;
            // For example, bitmap 100x50, destination 200 wide and 120 tall, source left 0: ww =
            // 200, hh = 0.5 * 200 = 100, and yCount = 120 / 100 + 2 = 3.
            int hh = (int) ((float) mSizeHeight / (float) mSizeWidth * ww);

            int yCount = (int) Math.floor(pxDstRect.height() / hh) + 2;
            float srcWidth = (float) ((float) pxSrcRect.left / (pxSrcRect.height()) * pxDstRect.height());
            float srcHeight = (float) ((float) pxSrcRect.top / (pxSrcRect.height()) * pxDstRect.height());
            for (int j = 0; j < yCount; ++j) {
                {
                    int xx = (int) (pxDstRect.left - srcWidth);
                    int yy = (int) (pxDstRect.top + j * hh - srcHeight);
                    pxTempDstRect.set(xx, yy, xx + ww, yy + hh);
                    xx = 0;
                    yy = 0;
                    pxTempSrcRect.set(xx, yy, xx + mSizeWidth, yy + mSizeHeight);

                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            }
            canvas.restore();
        } else if (repeatType == ImageRepeatType.RepeatXAndY) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // Here tiles keep the bitmap's own pixel size, so the destination size only sets the
            // tile counts: a 100x50 bitmap over 250x120 gives 250 / 100 + 2 = 4 columns and 120 /
            // 50 + 2 = 4 rows.
            int ww = mSizeWidth;
            int hh = mSizeHeight;

            int xCount = (int) Math.floor(pxDstRect.width() / ww) + 2;
            int yCount = (int) Math.floor(pxDstRect.height() / hh) + 2;
            int srcWidth = (int) ((float) pxSrcRect.left / (pxSrcRect.height()) * pxDstRect.height());
            int srcHeight = (int) ((float) pxSrcRect.top / (pxSrcRect.height()) * pxDstRect.height());
            for (int i = 0; i < yCount; ++i)
                for (int j = 0; j < xCount; ++j) {
                    int xx = pxDstRect.left + j * ww - srcWidth;
                    int yy = pxDstRect.top + i * hh - srcHeight;
                    pxTempDstRect.set(xx, yy, xx + ww, yy + hh);
                    xx = 0;
                    yy = 0;
                    pxTempSrcRect.set(xx, yy, xx + mSizeWidth, yy + mSizeHeight);

                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

                }
            canvas.restore();
        }
    }

    @Override
    public int UpdateData(byte[] data, int pos) {
        // Reads 4 + 24 + 16 + 16 + 4 + 32 + 24 + 1 = 121 bytes in this order: image id, matrix,
        // destination rect, source rect, color, radii, slice settings and repeat byte.
        Reset(pos);
        this.mImageId = this.ParseInt(data);
        this.ParseMatrix(mMatrix, data);
        this.ParseRect(pxDstRect, data);
        this.ParseRect(pxSrcRect, data);
        this.mColor = ParseColor(data);
        this.ParseRadius(mRadius, data);
        this.ParseImageSlice(data, mSliceImage);
        this.mRepeate = this.ParseByte(data);

        // When no image matches the id, mBitmap and the stored size keep whatever an earlier
        // update set; mBitmap may still be null, in which case OnDraw draws nothing.
        PxCanvasImage pxImage = PxCanvasMgr.Ptr().GetImageById(mImageId);
        if (pxImage != null) {
            mBitmap = pxImage.GetBitmap();

            this.mSizeWidth = mBitmap.getWidth();
            this.mSizeHeight = mBitmap.getHeight();
        }
        return this.GetOffsetLength();
    }

    @Override
    public int Type() {
        return 6;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        // Recorded before any save, so the handler can unwind every save made below, including
        // those inside DrawOneImage, if a draw throws.
        int saveCount = canvas.getSaveCount();
        try {
            // Missing, recycled or zero-sized bitmaps end the call before the canvas is touched.
            if (null == mBitmap) {
                return 0;
            }
            if (mBitmap.isRecycled()) {
                return 0;
            }

            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            if (width <= 0 || height <= 0) {
                return 0;
            }
            canvas.save();
            canvas.setMatrix(mMatrix);
            mPaint.setAntiAlias(true);
            mPaint.setColor(mColor);


            // Only the first radius pair shapes the clip; the float-coordinate addRoundRect needs
            // API level 21, which the same check guards below.
            if (mRadius[0] > 0 && SupportRadius()) {
                mPaint.setAntiAlias(true);
                canvas.save(); // 构建圆角图片
                mClipPath.reset();
                mClipPath.addRoundRect(
                        pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom,
                        mRadius[0], mRadius[1],
                        Path.Direction.CW);
                canvas.clipPath(mClipPath);
            }

            // Assignment, not comparison: the slice test result is stored and also selects the
            // path.
            if (mIsSliceImage = IsSliceValid()) {
                DrawSliceImage(canvas);
            } else {
                DrawNormalImage(canvas);
            }

            // Same condition as above, so the extra clip save is popped before the matrix save.
            if (mRadius[0] > 0 && SupportRadius()) {
                canvas.restore();
            }
            canvas.restore();
        } catch (Exception ex) {
            canvas.restoreToCount(saveCount);
            PxLog.Error(String.format("DrawImage err: %s", ex.getMessage()));
        }
        return 0;

    }

}
