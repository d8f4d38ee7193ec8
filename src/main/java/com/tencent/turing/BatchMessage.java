/*
 * Serializable record that holds a timestamp, three optional lists, a count and a ScreenInfo under
 * tags 0 to 5, and reads them back by tag.
 */
package com.tencent.turing;

import java.util.ArrayList;

public final class BatchMessage extends BaseStruct {

    public long timestamp = 0L;

    public ArrayList<RecordBatch> frames = null;

    public int count = 0;

    public ArrayList<TouchEventInfo> tags = null;

    public ArrayList<SeriesMessage> shapes = null;

    public ScreenInfo style = null;

    public BatchMessage() {
    }

    /**
     * The one-element template lists and defaultStyle are passed to the reader so it knows which
     * element or struct type to build for each tag. They are never written themselves.
     */
    static ArrayList<RecordBatch> frameTemplate = new ArrayList<>();

    static {
        RecordBatch frame = new RecordBatch();
        frameTemplate.add(frame);
    }

    static ArrayList<TouchEventInfo> tagTemplate = new ArrayList<>();

    static {
        TouchEventInfo tag = new TouchEventInfo();
        tagTemplate.add(tag);
    }

    static ArrayList<SeriesMessage> shapeTemplate = new ArrayList<>();

    static {
        SeriesMessage shape = new SeriesMessage();
        shapeTemplate.add(shape);
    }

    static ScreenInfo defaultStyle = new ScreenInfo();

    /**
     * A null list or a null style is skipped entirely, so its tag is absent from the output.
     * timestamp and count are always written.
     */
    public void writeTo(JceOutputStream out) {
        out.write(this.timestamp, 0);
        ArrayList list = this.frames;
        if (list != null) {
            out.write(list, 1);
        }

        out.write(this.count, 2);
        list = this.tags;
        if (list != null) {
            out.write(list, 3);
        }

        list = this.shapes;
        if (list != null) {
            out.write(list, 4);
        }

        ScreenInfo screenInfo = this.style;
        if (screenInfo != null) {
            out.write(screenInfo, 5);
        }

    }

    /**
     * Only tag 0 is read as required; tags 1 to 5 may be absent.
     */
    public void readFrom(JceInputStream in) {
        this.timestamp = in.read(this.timestamp, 0, true);
        this.frames = (ArrayList) in.read(frameTemplate, 1, false);
        this.count = in.read(this.count, 2, false);
        this.tags = (ArrayList) in.read(tagTemplate, 3, false);
        this.shapes = (ArrayList) in.read(shapeTemplate, 4, false);
        this.style = (ScreenInfo) in.read(defaultStyle, 5, false);
    }

}
