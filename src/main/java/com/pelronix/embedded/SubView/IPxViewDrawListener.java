package com.pelronix.embedded.SubView;

/**
 * Drawing side of a native view: draw buffers, images and fonts, reached through PxEmbedNative's
 * CallJavaMgrViewPaintData and CallJavaViewRes* entries.
 */
public interface IPxViewDrawListener {
    int CreateImage(String imageUrl);

    boolean UpdateImage(int imageId, int width, int height, int flags, EPxPixelFormat fmt, byte[] data);

    int GetImageWidth(int imageId);

    int GetImageHeight(int imageId);

    int CreateCanvas(int width, int height, EPxPixelFormat format);

    int ResetCanvas(int width, int height, EPxPixelFormat format);

    void UpdateCanvasData(int canvasId, byte[] data);

    boolean IsImageExternal(int imageId);

    boolean DeleteImage(int imageId);

    int CreateFont(String fontType, int fontSize, int fontWeight, int fontAttribute, EPxFontStyle fontStyle);

    int GetFontInfo(int fontId, EPxFontInfo infoType);

    int RegisterFont(String localPath, String fontName, String familyName, EPxFontStyle fontStyle, IPxRegisterFontListener listener);

    float MeasureTextWidth(int fontId, String text);

    int GetDefaultFontSize();

    String GetDefaultFontName();

    float PointToPixel(int point);

    boolean CheckSupportCapability(EPxDrawCapabilitySupportType supportType);

    int CreateSlot(String slotName, String dirPath);

    boolean DeleteCanvas(int canvasId);

    boolean DeleteSlot(int slotId);

    boolean DeleteFont(int fontId);

    void UpdateDrawData(byte[] data, int offset, int size);
}
