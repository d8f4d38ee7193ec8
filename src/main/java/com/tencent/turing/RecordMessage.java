/*
 * JCE struct of eight tagged fields, with tags 0 to 7 in declaration order; version is the only
 * tag required on read.
 */
package com.tencent.turing;

public final class RecordMessage extends BaseStruct {

  /**
   * Samples passed to the reader for tags 5 and 6: a one-byte array holding 0, and an empty
   * SingleLongMessage.
   */
  public static byte[] DEFAULT_PAYLOAD;
  public static SingleLongMessage DEFAULT_TIMING;

  public int version = 0;
  public int status = 0;
  public int errorCode = 0;
  public int timestamp = 0;
  public int sessionId = 0;
  public byte[] payload = null;
  public SingleLongMessage timingInfo = null;
  public int mode = 0;

  static {
    DEFAULT_PAYLOAD = new byte[1];
    DEFAULT_PAYLOAD[0] = 0;
    DEFAULT_TIMING = new SingleLongMessage();
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // version is read as required, so input without tag 0 fails here instead of falling back to a
    // default.
    version = _is.read(version, 0, true);
    // Each optional read passes the current field value as the fallback, so a reused object keeps
    // its old values for any tags the input lacks.
    status = _is.read(status, 1, false);
    errorCode = _is.read(errorCode, 2, false);
    timestamp = _is.read(timestamp, 3, false);
    sessionId = _is.read(sessionId, 4, false);
    payload = _is.read(DEFAULT_PAYLOAD, 5, false);

    timingInfo = (SingleLongMessage) _is.read(DEFAULT_TIMING, 6, false);

    mode = _is.read(mode, 7, false);
  }

  @Override
  public BaseStruct newInit() {
    return new RecordMessage();
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // version and timestamp are written every time, even when 0; every other field is left out
    // when it is zero or null.
    _os.write(version, 0);
    if (status != 0) {
      _os.write(status, 1);
    }
    if (errorCode != 0) {
      _os.write(errorCode, 2);
    }
    _os.write(timestamp, 3);
    if (sessionId != 0) {
      _os.write(sessionId, 4);
    }
    if (payload != null) {
      _os.write(payload, 5);
    }
    if (timingInfo != null) {
      _os.write(timingInfo, 6);
    }
    if (mode != 0) {
      _os.write(mode, 7);
    }
  }
}
