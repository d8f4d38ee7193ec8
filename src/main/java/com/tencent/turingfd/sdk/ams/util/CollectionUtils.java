package com.tencent.turingfd.sdk.ams.util;

import java.util.Collection;

/**
 * Collection helpers of the SDK's utilities.
 */
public final class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
