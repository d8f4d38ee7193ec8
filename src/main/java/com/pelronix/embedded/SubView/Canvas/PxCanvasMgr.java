/*
 * Keeps one process-wide instance that hands out integer ids for canvas images and fonts, resolves
 * font family names to Android Typeface objects and scores how well a family is supported. Ptr()
 * creates the instance and initializes PxCanvas, and Destroy() tears both down. Fonts loaded from
 * asset, file or http(s) urls are recorded in mListLoadedPxFontTypeFace, which GetFontTypeFace and
 * CheckFontSupport search before they fall back to system fonts. Remote fonts that are not yet
 * cached are fetched by RemoteFileDownloadTask, which records them when the download finishes.
 * Images and fonts draw ids from one shared pool, so a live id names either an image or a font,
 * never both.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;
import android.os.Build;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxCanvasFont;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontTypeFace;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PxCanvasMgr {
    /**
     * Created lazily by Ptr() and cleared by Destroy(); the static font helpers record fonts only
     * while it is non-null.
     */
    private static PxCanvasMgr gInstanceCanvasMgr = null;
    /**
     * Counter behind NewGlyphIndex; it lives outside the instance, so Destroy() does not reset it.
     */
    private static int gIntGlyphIndexBase = 0;

    /**
     * Instance field initializers run before this body wherever they appear below, so the list
     * already exists and the default name is still "default" here. The entry makes that name
     * resolve to Typeface.DEFAULT with weight 400 and normal style.
     */
    private PxCanvasMgr() {
        // add default font
        mListLoadedPxFontTypeFace.add(new PxFontTypeFace(Typeface.DEFAULT, mStrDefaultFontName, mStrDefaultFontName, 400, EPxFontStyle.EPxFontStyleNormal));
    }

    /**
     * Url schemes recognised by LoadFont; each one is matched case-sensitively at the start of the
     * url and stripped where a path is needed.
     */
    private static final String LOCAL_PREFIX = "file://";
    private static final String ASSET_PREFIX = "asset://";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    private static Typeface LoadFontAssetByPath(String strPath)
    {
        // 本地 asset
        return Typeface.createFromAsset(PxEmbedMgr.GetMainContext().getAssets(), strPath.substring(ASSET_PREFIX.length()));
    }

    private static boolean IsAssetFile(String strPath) {
        return strPath.startsWith(ASSET_PREFIX);
    }

    private static boolean IsLocalFile(String strPath) {
        return strPath.startsWith(LOCAL_PREFIX);
    }

    private static boolean IsRemoteFile(String strPath) {
        return strPath.startsWith(HTTP_PREFIX) || strPath.startsWith(HTTPS_PREFIX);
    }

    private static String GetCachePathFontUrl(String strUrl) {
        // 查找本地缓存路径
        String[] strUrlSplit = strUrl.split("/");
        if (strUrlSplit.length > 1)
        {
            String fontFileName = strUrlSplit[strUrlSplit.length - 1];
            String strCachePath = PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator + fontFileName;

            File file = new File(strCachePath);
            if (file.exists())
                return strCachePath;
        }
        return "";
    }

    /**
     * Only the last path segment is used, so two urls that end in the same file name share one
     * cache entry.
     */
    private static boolean IsFontInCache(String strUrl)
    {
        return !GetCachePathFontUrl(strUrl).isEmpty();
    }

    /**
     * Loads a font from an asset://, http(s):// or file:// url.
     * Uncached remote fonts are downloaded in the background and Typeface.DEFAULT is returned meanwhile.
     * */
    public static Typeface LoadFont(String strFontFamily, String strUrl, IPxRegisterFontListener listener)
    {
        Typeface typeface = null;

        // The scheme checks run in this order. A url that matches none of them leaves typeface
        // null, so the listener gets false and null is returned.
        if (IsAssetFile(strUrl))
        {
            typeface = LoadFontAssetByPath(strUrl);
        }
        else if (IsRemoteFile(strUrl)) {
            // An uncached remote font is not recorded here. The task downloads it, and its
            // onPostExecute records it and calls the listener, so this path returns without
            // calling the listener itself.
            if (!IsFontInCache(strUrl)) {
                new RemoteFileDownloadTask(strFontFamily, listener).execute(strUrl);
                return Typeface.DEFAULT;
            } else {
                typeface = Typeface.createFromFile(GetCachePathFontUrl(strUrl));
            }
        }
        else if (IsLocalFile(strUrl)){
            typeface = Typeface.createFromFile(GetLocalPathFormUrl(strUrl));
        }

        // Recording happens only if Ptr() has already created the instance; see
        // AddLoadedFontTypeface.
        if (null != typeface) {
            AddLoadedFontTypeface(strFontFamily, typeface);
        }
        // For asset, cached remote and local urls, the listener is called synchronously before the
        // method returns.
        if(listener != null) {
            listener.OnRegisterCall((null != typeface));
        }
        return typeface;
    }

    private static String GetLocalPathFormUrl(String strUrl) {
        return strUrl.substring(LOCAL_PREFIX.length());
    }

    /**
     * Appends an entry whose family and custom family both equal strFontFamily, with weight 400
     * and normal style. Repeated families are not filtered, and lookups take the first match.
     * Nothing is recorded before Ptr() has run, and the result is false on every path; callers
     * here ignore it.
     */
    public static boolean AddLoadedFontTypeface(String strFontFamily, Typeface font)
    {
        if (gInstanceCanvasMgr != null) {
            gInstanceCanvasMgr.mListLoadedPxFontTypeFace.add(new PxFontTypeFace(font, strFontFamily, strFontFamily, 400, EPxFontStyle.EPxFontStyleNormal));
        }

        return false;
    }

    /**
     * Increments before returning, so the first call returns 1, the next returns 2, and so on.
     */
    public static int NewGlyphIndex() {
        gIntGlyphIndexBase++;
        return gIntGlyphIndexBase;
    }

    /**
     * Lazy singleton accessor: the first call builds the instance, which seeds the default font,
     * and initializes PxCanvas once for that instance.
     */
    public static PxCanvasMgr Ptr() {
        if (gInstanceCanvasMgr == null) {
            gInstanceCanvasMgr = new PxCanvasMgr();
            PxCanvas.InitCanvas();
        }
        return gInstanceCanvasMgr;
    }

    /**
     * PxCanvas is torn down even when no instance exists. Afterwards Ptr() builds a fresh instance
     * whose id pool, images and fonts start empty again, except for the default font entry.
     */
    public static void Destroy() {
        PxCanvas.UnitCanvas();

        if (gInstanceCanvasMgr != null) {
            gInstanceCanvasMgr.ClearAll();
            gInstanceCanvasMgr = null;
        }
    }

    public void ClearAll() {

    }

    /**
     * Reports every capability type as unsupported.
     */
    public boolean CheckSupport(EPxDrawCapabilitySupportType type) {
        return false;
    }

    /**
     * Typeface.create(Typeface, int weight, boolean italic) arrives at API 28, and GetFontTypeFace
     * and CheckFontSupport branch on this check.
     */
    public static boolean SupportCustomTypeFace() {
        return Build.VERSION.SDK_INT >= 28;
    }

    private String mStrDefaultFontName = "default";
    private int mIntDefaultFontSize = 16;
    private int mBaseId = 0;
    /**
     * Ids released by FreeId; they are reused first-in first-out before mBaseId grows.
     */
    private List<Integer> mListId = new ArrayList<>();

    /**
     * Images and fonts share this pool. For example, CreateImage gets 1 and CreateFont gets 2;
     * DeleteImage(1) then queues 1, so the next CreateFont gets 1 again and a later one gets 3.
     */
    private int GetFreeId() {
        int id = 0;
        if (mListId.size() > 0) {
            Integer val = mListId.remove(0);
            id = val.intValue();
        } else {
            id = ++mBaseId;
        }
        return id;
    }

    private void FreeId(int nId) {
        mListId.add(new Integer(nId));
    }

    /**
     * Converts points to pixels at 0.75 pt per pixel, so 12 pt gives 16.0 px.
     */
    public float PtToPix(int f) {
        return f / 0.75f;
    }

    private List<PxCanvasImage> mListImage = new ArrayList<>();

    /**
     * Linear scan over live images; returns null for an unknown or deleted id.
     */
    public PxCanvasImage GetImageById(int nId) {
        for (PxCanvasImage image : mListImage) {
            if (image.GetId() == nId)
                return image;
        }

        return null;
    }

    public int CreateImage(String strFilePath) {
        PxCanvasImage image = new PxCanvasImage(GetFreeId(), strFilePath);
        mListImage.add(image);

        return image.GetId();
    }

    /**
     * A missing id is logged and yields false; otherwise the result comes from the image itself.
     */
    public boolean UpdateImage(int nId, int nWidth, int nHeight, int nStride, EPxPixelFormat aPixelFormat, byte[] rawData) {
        PxCanvasImage pxImage = GetImageById(nId);
        if (pxImage != null)
            return pxImage.UpdateImage(nWidth, nHeight, nStride, aPixelFormat, rawData);
        else
            PxLog.Error("InitImageByRawData error not found image: " + nId);

        return false;
    }

    public boolean IsImageExternal(int nId) {
        PxCanvasImage pxImage = GetImageById(nId);
        if (pxImage != null)
            return pxImage.IsImageExternal();
        else
            PxLog.Error("IsImageExternal error not found image: " + nId);

        return false;
    }

    /**
     * An unknown id logs an error and returns 0, so callers cannot tell a missing image from a
     * zero width by the result alone.
     */
    public int GetImageWidth(int nId) {
        PxCanvasImage pxImage = GetImageById(nId);
        if (pxImage != null)
            return pxImage.GetImageWidth();
        else
            PxLog.Error("GetImageWidth error not found image: " + nId);

        return 0;
    }

    public int GetImageHeight(int nId) {
        PxCanvasImage pxImage = GetImageById(nId);
        if (pxImage != null)
            return pxImage.GetImageHeight();
        else
            PxLog.Error("GetImageHeight error not found image: " + nId);

        return 0;
    }

    /**
     * Queues the id for reuse and releases the image before removing it from the list. The next
     * image or font created may receive the same id.
     */
    public boolean DeleteImage(int nId) {
        PxCanvasImage pxImage = GetImageById(nId);
        if (pxImage != null) {
            FreeId(pxImage.GetId());
            pxImage.Clear();
            mListImage.remove(pxImage);
            return true;
        } else
            PxLog.Error("GetImageHeight error not found image: " + nId);

        return false;
    }

    private List<PxCanvasFont> mListFont = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so callers see later additions and removals.
     */
    public List<PxCanvasFont> GetAllFont() {
        return mListFont;
    }

    public PxCanvasFont GetFontById(int nId) {
        for (PxCanvasFont font : mListFont) {
            if (font.GetId() == nId)
                return font;
        }

        return null;
    }

    /**
     * Returns true at once if any loaded entry already has this family name, without checking the
     * path. Otherwise it loads the font with no listener. For an uncached remote url, LoadFont
     * returns Typeface.DEFAULT, so this reports true before the download finishes.
     */
    public boolean AddFontByPath(String strFontFamily, String strPath)
    {
        if (gInstanceCanvasMgr != null) {
            for (PxFontTypeFace fontTypeFace : gInstanceCanvasMgr.mListLoadedPxFontTypeFace) {
                if (fontTypeFace.getFontFamily().equals(strFontFamily)) {
                    return true;
                }
            }
        }

        Typeface typeface = LoadFont(strFontFamily, strPath, null);
        return typeface != null;
    }

    /**
     * Writes the bytes to <cache>/font/<strName> and loads a typeface from that file, recorded
     * under strName. A file of that name that already exists is reused as is, not overwritten. An
     * empty buffer fails early; a null buffer or any I/O error lands in the catch and yields
     * false.
     */
    public boolean AddFontByBuffer(String strName, byte[] strBuffer) {

        try {
            if (strBuffer.length <= 0)
            {
                PxLog.Error("AddFontByBuffer error data error ");
                return false;
            }

            String strCachePath = RemoteFileDownloadTask.GetFontCacheDir();
            // GetFontCacheDir ends with a separator, so plain concatenation gives a path inside
            // the font directory.
            String strTmpFile = strCachePath + strName;

            File file = new File(strTmpFile);
            if (!file.exists()){
                File rootDir = new File(strCachePath);
                if(!rootDir.exists())
                {
                    // mkdir creates only the last directory level, so the cache path above it must
                    // already exist.
                    rootDir.mkdir();
                }

                OutputStream output = new FileOutputStream(strTmpFile);
                output.write(strBuffer, 0, strBuffer.length);

                output.flush();
                output.close();
            }

            Typeface typeface = Typeface.createFromFile(strTmpFile);
            if (null != typeface)
            {
                AddLoadedFontTypeface(strName, typeface);
                return true;
            }
        } catch (Exception e) {
            PxLog.Error(String.format("AddFontByBuffer err: %s", e.getMessage()));
        }

        return false;
    }

    /**
     * Scores support for a family. It returns 100 for the current default name, for a family
     * already loaded, or for a system family whose typeface differs from Typeface.DEFAULT in the
     * requested style. It returns 90 when the family differs only in one of the single-style
     * probes, and 80 when every check matched the default.
     */
    public int CheckFontSupport(String strFontFamily, int nWeight, int italics) {
        if (strFontFamily.equals(mStrDefaultFontName))
            return 100;

        // Only the value 1 counts as italic, and weights of 450 and up count as bold.
        boolean isItalics = (italics == 1);
        boolean isNWeight = nWeight >= 450;

        // Builds an Android style constant: NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3. For
        // example, nWeight 700 with italics 1 gives 3.
        int aFontWeight = 0;
        if (isNWeight && isItalics) {
            aFontWeight = 3;
        } else if (isItalics) {
            aFontWeight = 2;
        } else if (isNWeight) {
            aFontWeight = 1;
        }

        if (SupportCustomTypeFace()) {
            // 检查字体是否加载
            for (PxFontTypeFace fontTypeFace : mListLoadedPxFontTypeFace) {
                if (fontTypeFace.getFontFamily().equals(strFontFamily) || fontTypeFace.getCustomFontFamily().equals(strFontFamily)) {
                    return 100;
                }
            }

            // 与默认字体不同 则系统支持该字体
            Typeface customTypeface = Typeface.create(strFontFamily, aFontWeight);
            Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, aFontWeight);
            // Inequality with the default typeface of the same style is taken as evidence that the
            // family name resolved to a system font.
            if (!customTypeface.equals(defaultTypeface)) {
                return 100;
            }

            // setTypeface() 没有成功 通过字体样式判断
            if (isNWeight) {
                // Falls back to single-style probes, bold, then italic, then normal, and returns
                // 90 at the first one that differs from the default; a family equal to the default
                // in every probe falls through to 80.
                customTypeface = Typeface.create(strFontFamily, Typeface.BOLD);
                defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                if (!customTypeface.equals(defaultTypeface)) {
                    return 90;
                }
            }

            if (isItalics) {
                customTypeface = Typeface.create(strFontFamily, Typeface.ITALIC);
                defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                if (!customTypeface.equals(defaultTypeface)) {
                    return 90;
                }
            }

            customTypeface = Typeface.create(strFontFamily, Typeface.NORMAL);
            defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            if (!customTypeface.equals(defaultTypeface)) {
                return 90;
            }
        } else {
            // 检查字体是否加载
            for (PxFontTypeFace fontTypeFace : mListLoadedPxFontTypeFace) {
                if (fontTypeFace.getFontFamily().equals(strFontFamily) || fontTypeFace.getCustomFontFamily().equals(strFontFamily)) {
                    return 100;
                }
            }

            // 与默认字体不同 则系统支持该字体
            Typeface customTypeface = Typeface.create(strFontFamily, aFontWeight);
            Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, aFontWeight);
            if (!customTypeface.equals(defaultTypeface)) {
                return 100;
            }

            // setTypeface() 没有成功 通过字体样式判断
            if (isNWeight) {
                customTypeface = Typeface.create(strFontFamily, Typeface.BOLD);
                defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                if (!customTypeface.equals(defaultTypeface)) {
                    return 90;
                }
            }

            if (isItalics) {
                customTypeface = Typeface.create(strFontFamily, Typeface.ITALIC);
                defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                if (!customTypeface.equals(defaultTypeface)) {
                    return 90;
                }
            }

            customTypeface = Typeface.create(strFontFamily, Typeface.NORMAL);
            defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            if (!customTypeface.equals(defaultTypeface)) {
                return 90;
            }
        }

        // Reached when the family is neither loaded nor distinguishable from the default font in
        // any probed style.
        return 80;
    }

    /**
     * Loaded fonts in insertion order. The constructor puts the default font first, so a lookup by
     * that name matches it before any later entry with the same name.
     */
    private List<PxFontTypeFace> mListLoadedPxFontTypeFace = new ArrayList<>();

    /**
     * Resolves in order: an exact key match on family, weight and style; then the first entry
     * whose family or custom family matches, ignoring weight and style; then the system family in
     * a bold or italic style; then Typeface.DEFAULT. The typeface found is then restyled to the
     * requested weight and italic state.
     */
    public Typeface GetFontTypeFace(String fontFamily, int nWeight, EPxFontStyle fontStyle) {
        Typeface typeface = null;

        String fontKey = PxFontTypeFace.MakePxFontKey(fontFamily, nWeight, fontStyle);
        for (PxFontTypeFace fontTypeFace : mListLoadedPxFontTypeFace) {
            if (fontTypeFace.getFontKey().equals(fontKey)) {
                typeface = fontTypeFace.getTypeFace();
                break;
            }
        }

        if (typeface == null) {
            for (PxFontTypeFace fontTypeFace : mListLoadedPxFontTypeFace) {
                if (fontTypeFace.getFontFamily().equals(fontFamily) || fontTypeFace.getCustomFontFamily().equals(fontFamily)) {
                    typeface = fontTypeFace.getTypeFace();
                    break;
                }
            }
        }

        boolean isItalic = (fontStyle == EPxFontStyle.EPxFontStyleItalic);
        if(typeface == null) {
            // from system
            if (nWeight < 450) {
                typeface = Typeface.create(fontFamily, isItalic ? Typeface.ITALIC : Typeface.NORMAL);
            } else {
                typeface = Typeface.create(fontFamily, isItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }

            // Guarantees a non-null base before restyling.
            if (typeface == null) {
                typeface = Typeface.DEFAULT;
            }
        }

        if (SupportCustomTypeFace()) {
            // Weights are clamped before the API 28 call: 1200 becomes 1000, while 0 or a negative
            // weight becomes 100 rather than 1.
            if (nWeight > 1000) {
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
                nWeight = 1000;
            } else if (nWeight < 1) {
                PxLog.Warn("PxCanvasFont nWeight less 1, to 100");
                nWeight = 100;
            }
            typeface = Typeface.create(typeface, nWeight, isItalic);
        } else {
            // Before API 28 only two weights exist: below 450 keeps normal or italic, and 450 and
            // up becomes bold or bold italic.
            if (nWeight < 450) {
                typeface = Typeface.create(typeface, isItalic ? Typeface.ITALIC : Typeface.NORMAL);
            } else {
                typeface = Typeface.create(typeface, isItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }
        }

        return typeface;
    }

    public int DefaultFontSize() {
        return mIntDefaultFontSize;
    }

    public String DefaultFontName() {
        return mStrDefaultFontName;
    }

    public void SetDefaultFontSize(int fontSize) {
        mIntDefaultFontSize = fontSize;
    }

    /**
     * Changing the name affects the shortcut in CheckFontSupport but not the default entry already
     * recorded under the old name.
     */
    public void SetDefaultFontName(String fontName) {
        mStrDefaultFontName = fontName;
    }

    /**
     * Resolves the typeface through GetFontTypeFace and registers the font under an id from the
     * pool shared with images; dwCssFlag is passed through unchanged.
     */
    public int CreateFont(String fontFamily, int fontSize, int nWeight, int dwCssFlag, EPxFontStyle fontStyle) {
        // font family font weight font style
        Typeface typeface = GetFontTypeFace(fontFamily, nWeight, fontStyle);

        PxCanvasFont mFont = new PxCanvasFont(GetFreeId(), typeface, fontFamily, fontSize, nWeight, dwCssFlag, fontStyle);
        mListFont.add(mFont);

        return mFont.GetId();
    }

    /**
     * Each font metric getter logs and returns 0 or false for an unknown id, which looks the same
     * as a real zero value.
     */
    public int GetFontHeight(int mFontId) {
        PxCanvasFont mFont = GetFontById(mFontId);
        if (mFont != null)
            return mFont.GetFontHeight();
        else
            PxLog.Error("GetFontHeight error not found font: " + mFontId);

        return 0;
    }

    public int GetFontAscent(int mFontId) {
        PxCanvasFont mFont = GetFontById(mFontId);
        if (mFont != null)
            return mFont.GetFontAscent();
        else
            PxLog.Error("GetFontAscent error not found font: " + mFontId);

        return 0;
    }

    public int GetFontDescent(int mFontId) {
        PxCanvasFont mFont = GetFontById(mFontId);
        if (mFont != null)
            return mFont.GetFontDescent();
        else
            PxLog.Error("GetFontDescent error not found font: " + mFontId);

        return 0;
    }

    public int GetFontXHeight(int mFontId) {
        PxCanvasFont mFont = GetFontById(mFontId);
        if (mFont != null)
            return mFont.GetFontXHeight();
        else
            PxLog.Error("GetFontXHeight error not found font: " + mFontId);

        return 0;
    }

    public boolean GetFontDrawSpaces(int mFontId) {
        PxCanvasFont mFont = GetFontById(mFontId);
        if (mFont != null)
            return mFont.GetFontDrawSpaces();
        else
            PxLog.Error("GetFontDrawSpaces error not found font: " + mFontId);

        return false;
    }

    /**
     * Releases the id into the shared pool, so a later image or font may receive it.
     */
    public boolean DeleteFont(int nId) {
        PxCanvasFont pxFont = GetFontById(nId);
        if (pxFont != null) {
            FreeId(pxFont.GetId());
            pxFont.Clear();
            mListFont.remove(pxFont);
            return true;
        } else
            PxLog.Error("GetImageHeight error not found font: " + nId);

        return false;
    }

    /**
     * Registers the family with PxEmbedMgr, then loads it and reports through the listener,
     * possibly later if a remote download is needed. Returns true whatever the load outcome.
     */
    public boolean RegFont(String strFamily, String strSrc, String strSubFamily, EPxFontStyle eStyle, IPxRegisterFontListener listener) {
        /**
         * strSrc is font url(http://, https://, file://, asset://)
         */
        // 注册
        PxEmbedMgr.AddFontByPath(strFamily, strSrc, false);
        // 加载字体
        LoadFont(strFamily, strSrc, listener);

        return true;
    }

    /**
     * Returns 0 and logs an error for an unknown font id.
     */
    public float TextWidth(int mFontId, String strText) {
        PxCanvasFont mFont = GetFontById(mFontId);
        if (mFont != null)
            return mFont.TextWidth(strText);
        else
            PxLog.Error("TextWidth error not found font: " + mFontId);

        return 0;
    }
}
