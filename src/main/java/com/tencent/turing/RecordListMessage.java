/*
 * JCE struct with a code at tag 0, a total at tag 1 and a list of RecordMessage at tag 2, all
 * optional on read.
 */
package com.tencent.turing;

import java.util.ArrayList;

public final class RecordListMessage extends BaseStruct {

  /**
   * A one-element list holding an empty RecordMessage, passed to the reader as the sample value
   * for tag 2.
   */
  public static ArrayList<RecordMessage> DEFAULT_LIST;

  public int code = 0;
  public int total = 0;
  public ArrayList<RecordMessage> items = null;

  @Override
  public void readFrom(JceInputStream _is) {
    // The current field value is passed as the fallback, so on a fresh object a missing tag reads
    // back as 0.
    code = _is.read(code, 0, false);
    total = _is.read(total, 1, false);

    items = (ArrayList<RecordMessage>) _is.read((Object) DEFAULT_LIST, 2, false);
  }

  @Override
  public BaseStruct newInit() {
    return new RecordListMessage();
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // Zero and null fields are skipped; since a fresh object starts at 0 and null, reading the
    // output into one gives back the same values.
    if (code != 0) {
      _os.write(code, 0);
    }
    if (total != 0) {
      _os.write(total, 1);
    }
    if (items != null) {
      _os.write(items, 2);
    }
  }

  static {
    DEFAULT_LIST = new ArrayList<RecordMessage>();
    RecordMessage item = new RecordMessage();
    DEFAULT_LIST.add(item);
  }
}
