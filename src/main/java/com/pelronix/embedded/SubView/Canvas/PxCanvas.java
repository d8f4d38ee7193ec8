/*
 * Turns a serialized buffer of draw commands into a list of reusable draw items and replays them
 * onto an Android Canvas. UpdateDrawData parses the buffer through ParseCanvasData and then asks
 * the update listener to redraw, after which OnDraw walks the parsed items. Item objects are
 * recycled through a static per-type pool shared by every PxCanvas. InitCanvas must run before any
 * parsing, and UnitCanvas tears the pool down. Image and font requests are forwarded to the
 * PxCanvasMgr singleton.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Canvas;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPop;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPush;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawFillRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawImage;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawItemBase;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawLine;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawText;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.util.ArrayList;
import java.util.List;

public class PxCanvas implements IPxViewDrawListener{
    /**
     * Command codes as they appear in the first byte of each serialized command; EPxDrawCMD_Count
     * sizes the pool array and bounds the valid codes.
     */
    public static final int EPxDrawCMD_Start = 0;
    public static final int EPxDrawCMD_End = 1;
    public static final int EPxDrawCMD_ClipPush = 2;
    public static final int EPxDrawCMD_ClipPop = 3;
    public static final int EPxDrawCMD_DrawText = 4;
    public static final int EPxDrawCMD_DrawRect = 5;
    public static final int EPxDrawCMD_DrawImage = 6;
    public static final int EPxDrawCMD_FillRect = 7;
    public static final int EPxDrawCMD_DrawLine = 8;
    public static final int EPxDrawCMD_DrawSlot = 9;
    public static final int EPxDrawCMD_DrawCanvas = 10;
    public static final int EPxDrawCMD_Count = 11;
    private List<PxDrawItemBase> mListItem = new ArrayList<>();
    /**
     * Static, so all canvases share one pool list per command code, indexed by item.Type().
     */
    private static ArrayList<PxDrawItemBase>[] mListFreeItems;
    private IPxCanvasUpdateListener mIPxCanvasUpdateListener = null;

    /**
     * Every code from 0 to EPxDrawCMD_Count-1 gets an empty list, because getFreeItem indexes the
     * array without a null check.
     */
    public static void InitCanvas() {
        mListFreeItems = new ArrayList[EPxDrawCMD_Count];
        for(int i=0 ; i<EPxDrawCMD_Count ; i++) {
            mListFreeItems[i] = new ArrayList<>();
        }
        PxFontBitmapMgr.Init();
    }

    /**
     * After this runs, AddItemToFreePool sees a null array and drops returned items instead of
     * pooling them.
     */
    public static void UnitCanvas (){
        if(null != mListFreeItems) {
            for (int i = 0; i < EPxDrawCMD_Count; i++) {
                mListFreeItems[i].clear();
                mListFreeItems[i] = null;
            }
            mListFreeItems = null;
        }

        PxFontBitmapMgr.UnInit();
    }

    public PxCanvas(IPxCanvasUpdateListener iPxCanvasUpdateListener){
        mIPxCanvasUpdateListener = iPxCanvasUpdateListener;
    }

    /**
     * An item goes back into the list chosen by its own Type(), so a later request for that code
     * can reuse it.
     */
    private void AddItemToFreePool(PxDrawItemBase item){
        if(null != mListFreeItems && null != mListFreeItems[item.Type()]) {
            mListFreeItems[item.Type()].add(item);
        }
    }

    /**
     * Releasing the current frame's items to the pool before clearing lets the next parse reuse
     * the same objects rather than allocate new ones.
     */
    private void FreeDrawItem(){
        for(PxDrawItemBase item : mListItem) {
            AddItemToFreePool(item);
        }
        mListItem.clear();
    }

    /**
     * Start, End, DrawSlot and DrawCanvas yield null, as do unknown codes after logging, so
     * ParseCanvasData skips their payload without adding an item.
     */
    private PxDrawItemBase CreateDrawItem(int cmdtype){
        PxDrawItemBase res = null;
        switch (cmdtype){
            case EPxDrawCMD_Start:
                return null;
            case EPxDrawCMD_End:
                return null;
            case EPxDrawCMD_DrawText:{
                res = new PxDrawText();
                break;
            }
            case EPxDrawCMD_DrawRect:{
                res = new PxDrawRect();
                break;
            }
            case EPxDrawCMD_DrawImage:{
                res = new PxDrawImage();
                break;
            }
            case EPxDrawCMD_FillRect:{
                res = new PxDrawFillRect();
                break;
            }
            case EPxDrawCMD_ClipPush:{
                res = new PxDrawClipPush();
                break;
            }
            case EPxDrawCMD_ClipPop:{
                res = new PxDrawClipPop();
                break;
            }
            case EPxDrawCMD_DrawLine:{
                res = new PxDrawLine();
                break;
            }
            case EPxDrawCMD_DrawSlot:{
                break;
            }
            case EPxDrawCMD_DrawCanvas:{
                break;
            }
            default:
                PxLog.Error("getFreeItem unkonw type:" + cmdtype);
                break;
        }
        return res;
    }

    /**
     * Out-of-range codes, including negative ones from signed bytes, go straight to
     * CreateDrawItem, which logs and returns null. Otherwise the first pooled item is reused, and
     * a new one is built only when that pool is empty.
     */
    private PxDrawItemBase getFreeItem(int type){
        if(type<0 || type>=EPxDrawCMD_Count || mListFreeItems[type].isEmpty()){
            return CreateDrawItem(type);
        }
        PxDrawItemBase res = mListFreeItems[type].get(0);
        mListFreeItems[type].remove(0);
        return res;
    }

    // Each command is a 1-byte type, a 4-byte payload length, then the payload.
    public int ParseCanvasData(byte[] data, int offset, int size){
        // A null buffer or a size of 5 or less returns -1 before FreeDrawItem runs, so the
        // previous frame's items stay in place; even a lone header with zero length is rejected.
        if(null == data || size<=5){
            return -1;
        }
        try {
            FreeDrawItem();
            int readNum = offset;
            // Each pass needs at least 5 bytes left for a header. With offset 0, size 12 and a
            // first length of 2, the next header starts at 7 with exactly 5 bytes left and is
            // read; fewer trailing bytes are ignored.
            while(readNum < size + offset && size + offset - readNum >= 5){
                // The byte is sign-extended, so values of 0x80 and above become negative and
                // produce no item.
                int cmd = data[readNum++];
                int len = PxEmbedNative.byte2int(data[readNum++],data[readNum++],data[readNum++],data[readNum++]);
                PxDrawItemBase res =  getFreeItem(cmd);
                if(null != res){
                    mListItem.add(res);
                    // The item decodes its own fields from the payload starting at readNum; the
                    // header bytes have already been consumed.
                    res.UpdateData(data, readNum);
                }
                // Advancing by the declared length even when no item was created is what lets
                // skipped and unknown commands be stepped over.
                readNum += len;
            }
        }catch (Exception e){
            // Items parsed before the failure remain in mListItem and are drawn, and the method
            // still returns 0.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Items are drawn in the order they were parsed, which is the order of commands in the buffer.
     */
    public void OnDraw(Canvas canvas){
        for(PxDrawItemBase item : mListItem) {
            item.OnDraw(canvas);
        }
    }

    public void FreeAll(){
        FreeDrawItem();
    }

    /**
     * This and the other image and font calls delegate to the shared PxCanvasMgr instance, so ids
     * are resolved there rather than per canvas.
     */
    @Override
    public int CreateImage(String imageUrl) {
        return PxCanvasMgr.Ptr().CreateImage(imageUrl);
    }

    @Override
    public boolean UpdateImage(int imageId, int width, int height, int flags, EPxPixelFormat fmt, byte[] data) {
        return PxCanvasMgr.Ptr().UpdateImage(imageId, width, height, flags, fmt, data);
    }

    @Override
    public int GetImageWidth(int imageId) {
        return PxCanvasMgr.Ptr().GetImageWidth(imageId);
    }

    @Override
    public int GetImageHeight(int imageId) {
        return PxCanvasMgr.Ptr().GetImageHeight(imageId);
    }

    @Override
    public int CreateCanvas(int width, int height, EPxPixelFormat format) {
        return 0;
    }

    @Override
    public int ResetCanvas(int width, int height, EPxPixelFormat format) {
        return 0;
    }

    @Override
    public void UpdateCanvasData(int canvasId, byte[] data) {

    }

    @Override
    public boolean IsImageExternal(int imageId) {
        return PxCanvasMgr.Ptr().IsImageExternal(imageId);
    }

    @Override
    public boolean DeleteImage(int imageId) {
        return PxCanvasMgr.Ptr().DeleteImage(imageId);
    }

    @Override
    public int CreateFont(String fontType, int fontSize, int fontWeight, int fontAttribute, EPxFontStyle fontStyle) {
        return PxCanvasMgr.Ptr().CreateFont(fontType, fontSize, fontWeight, fontAttribute, fontStyle);
    }

    /**
     * Each info type maps to one manager query; DrawSpaces is reported as 1 or 0, and any type
     * without a case yields 0.
     */
    @Override
    public int GetFontInfo(int fontId, EPxFontInfo infoType) {
        switch (infoType){
            case EPxFontInfoAscent:{
                return PxCanvasMgr.Ptr().GetFontAscent(fontId);
            }
            case EPxFontInfoDescent:{
                return PxCanvasMgr.Ptr().GetFontDescent(fontId);
            }
            case EPxFontInfoHeight:{
                return PxCanvasMgr.Ptr().GetFontHeight(fontId);
            }
            case EPxFontInfoDrawSpaces:{
                return PxCanvasMgr.Ptr().GetFontDrawSpaces(fontId) ? 1:0;
            }
            case EPxFontInfoXHeight:{
                return PxCanvasMgr.Ptr().GetFontXHeight(fontId);
            }
        }
        return 0;
    }

    @Override
    public int RegisterFont(String localPath, String fontName, String familyName, EPxFontStyle fontStyle, IPxRegisterFontListener iPxRegisterFontListener) {
        // The return value is 0 whatever RegFont does with the request.
        PxCanvasMgr.Ptr().RegFont(localPath, fontName, familyName, fontStyle, iPxRegisterFontListener);
        return 0;
    }

    @Override
    public float MeasureTextWidth(int fontId, String text) {
        return PxCanvasMgr.Ptr().TextWidth(fontId, text);
    }

    @Override
    public int GetDefaultFontSize() {
        return PxCanvasMgr.Ptr().DefaultFontSize();
    }

    @Override
    public String GetDefaultFontName() {
        return PxCanvasMgr.Ptr().DefaultFontName();
    }

    @Override
    public float PointToPixel(int point) {
        return PxCanvasMgr.Ptr().PtToPix(point);
    }


    @Override
    public boolean CheckSupportCapability(EPxDrawCapabilitySupportType supportType) {
        return false;
    }


    @Override
    public int CreateSlot(String slotName, String dirPath) {
        return 0;
    }

    @Override
    public boolean DeleteCanvas(int canvasId) {
        return false;
    }

    @Override
    public boolean DeleteSlot(int slotId) {
        return false;
    }


    @Override
    public boolean DeleteFont(int fontId) {
        return PxCanvasMgr.Ptr().DeleteFont(fontId);
    }

    /**
     * The listener is notified even when ParseCanvasData returned -1, so a redraw is requested for
     * the unchanged item list; the listener passed to the constructor must be non-null.
     */
    @Override
    public void UpdateDrawData(byte[] data, int offset, int size) {
        ParseCanvasData(data, offset, size);
        mIPxCanvasUpdateListener.OnNeedUpdate();
    }


}
