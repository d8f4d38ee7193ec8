/*
 * JCE struct with one long at tag 0, optional on read and not written when zero; a zero value
 * therefore reads back into a fresh object as 0.
 */
package com.tencent.turing;

public final class SingleLongMessage extends BaseStruct {

  public long value = 0L;

  @Override
  public void readFrom(JceInputStream _is) {
    value = _is.read(value, 0, false);
  }

  @Override
  public BaseStruct newInit() {
    return new SingleLongMessage();
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (value != 0) {
      _os.write(value, 0);
    }
  }
}
