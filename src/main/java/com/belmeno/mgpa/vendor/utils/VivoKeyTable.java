package com.belmeno.mgpa.vendor.utils;

/**
 * vivo's data keys: the push groups each key is sent in (bit flags, as a game subscribes to them)
 * and its data category (1 device temperature, 2 thermal level, 3 strategy support, 4 scene
 * support, 5 unique id, 6 super resolution, 7 frame interpolation).
 */
public final class VivoKeyTable {
    /**
     * Group of the data the perfsdkmon socket sends.
     */
    public static final int GROUP_SOCKET = 8;

    /**
     * Rows of {id, groups, category}.
     */
    private static final int[][] KEYS = {
            {1, GROUP_SOCKET | 2, 3},
            {2, GROUP_SOCKET | 2, 1},
            {3, GROUP_SOCKET | 2, 2},
            {4, GROUP_SOCKET | 2, 4},
            {5, GROUP_SOCKET | 2, 5},
            {6, GROUP_SOCKET | 32, 6},
            {7, GROUP_SOCKET | 16, 7},
    };

    private VivoKeyTable() {
    }

    /**
     * The ids of the keys sent in a group, in id order.
     */
    public static int[] getKeyIds(int group) {
        int[] ids = new int[KEYS.length];
        int count = 0;
        for (int[] key : KEYS) {
            if ((key[1] & group) != 0) {
                ids[count++] = key[0];
            }
        }
        int[] result = new int[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    /**
     * The data category of a key; 0 for an id with no key.
     */
    public static int getCategory(int id) {
        for (int[] key : KEYS) {
            if (key[0] == id) {
                return key[2];
            }
        }
        return 0;
    }
}
