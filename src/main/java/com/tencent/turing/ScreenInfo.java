/*
 * Serializable record of an orientation value and width and height ratios under tags 0 to 2.
 */
package com.tencent.turing;

/**
 * 屏幕详情
 */
public final class ScreenInfo extends BaseStruct {

    public int screenOrientation = 0;
    public float widthRatio = 0.0F;
    public float heightRatio = 0.0F;

    public ScreenInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.screenOrientation, 0);
        out.write(this.widthRatio, 1);
        out.write(this.heightRatio, 2);
    }


    /**
     * All three tags are optional here, unlike the other records, which all require their tag 0.
     */
    public void readFrom(JceInputStream in) {
        this.screenOrientation = in.read(this.screenOrientation, 0, false);
        this.widthRatio = in.read(this.widthRatio, 1, false);
        this.heightRatio = in.read(this.heightRatio, 2, false);
    }
}
