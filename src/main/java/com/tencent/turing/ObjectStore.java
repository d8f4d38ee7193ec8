/*
 * Key-value store that, once byteValues is set, encodes each put value as a tag-0 JCE field and
 * stores the HexUtil.toBytes result of the buffer under its key. Until byteValues is set, puts go
 * to the base store.
 */
package com.tencent.turing;

import java.util.HashMap;
import java.util.Set;

public class ObjectStore extends BaseStore {
    protected HashMap<String, byte[]> byteValues = null;
    private HashMap<String, Object> objectValues = new HashMap<>();
    JceInputStream streamBuffer = new JceInputStream();

    // Set values are not supported.
    @Override
    public <T> void put(String str, T value) {
        // byteValues starts null, so puts fall through to super.put until it is assigned.
        if (byteValues != null) {
            // Checks run in order: a null key, then a null value, then a Set value, each throwing
            // IllegalArgumentException.
            if (str != null) {
                if (value != null) {
                    if (!(value instanceof Set)) {
                        JceOutputStream jceOutputStream = new JceOutputStream();
                        // encodeName from the base store sets the string encoding.
                        jceOutputStream.setEncoding(encodeName);
                        jceOutputStream.write(value, 0);
                        byteValues.put(str, HexUtil.toBytes(jceOutputStream.getByteBuffer()));
                        return;
                    }
                    throw new IllegalArgumentException("can not support Set");
                }
                throw new IllegalArgumentException("put value can not is null");
            }
            throw new IllegalArgumentException("put key can not is null");
        }
        super.put(str, value);
    }
}
