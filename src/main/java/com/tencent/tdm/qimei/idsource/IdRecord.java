/*
 * Holds eleven optional id strings addressed by slot number 1 to 11, with write-once updates and
 * value equality over every slot. getSlot and setSlot map a number to its field; numbers outside 1
 * to 11 read as null and are never stored. IdCacheManager uses equals to decide whether a record
 * read from the shared file replaces its cache.
 */
package com.tencent.tdm.qimei.idsource;

public final class IdRecord {
    /**
     * Fields are named by slot number; a null field means the slot holds no value yet.
     */
    public String idSlot1;
    public String idSlot10;
    public String idSlot11;
    public String idSlot2;
    public String idSlot3;
    public String idSlot4;
    public String idSlot5;
    public String idSlot6;
    public String idSlot7;
    public String idSlot8;
    public String idSlot9;

    // True when the new value is null or differs from a value already set.
    public static boolean isChanged(String str, String str2) {
        // Example: isChanged(null, "a") is false, isChanged("a", "a") is false, isChanged("a",
        // "b") is true and isChanged("a", null) is true.
        if (str2 == null) {
            return true;
        }
        return str != null && !str2.equals(str);
    }

    /**
     * Null-safe string equality: two nulls are equal, and a null never equals a non-null.
     */
    public static boolean equalsNullable(String str, String str2) {
        if (str2 == null) {
            return str == null;
        }
        return str2.equals(str);
    }

    /**
     * Reads the field for slot i; any i outside 1 to 11 returns null, the same as an empty slot.
     */
    public final String getSlot(int i) {
        switch (i) {
            case 1:
                return this.idSlot1;
            case 2:
                return this.idSlot2;
            case 3:
                return this.idSlot3;
            case 4:
                return this.idSlot4;
            case 5:
                return this.idSlot5;
            case 6:
                return this.idSlot6;
            case 7:
                return this.idSlot7;
            case 8:
                return this.idSlot8;
            case 9:
                return this.idSlot9;
            case 10:
                return this.idSlot10;
            case 11:
                return this.idSlot11;
            default:
                return null;
        }
    }

    /**
     * Stores the value and returns true only when it is non-null and the slot is empty or already
     * holds that same value; otherwise the slot keeps its old value and false comes back. Example:
     * setSlot(3, "x") on an empty slot stores x and returns true, then setSlot(3, "y") returns
     * false and slot 3 stays x. IdCacheManager rewrites the file only on true.
     */
    public final boolean setSlot(int i, String str) {
        switch (i) {
            case 1:
                if (isChanged(this.idSlot1, str)) {
                    return false;
                }
                this.idSlot1 = str;
                return true;
            case 2:
                if (isChanged(this.idSlot2, str)) {
                    return false;
                }
                this.idSlot2 = str;
                return true;
            case 3:
                if (isChanged(this.idSlot3, str)) {
                    return false;
                }
                this.idSlot3 = str;
                return true;
            case 4:
                if (isChanged(this.idSlot4, str)) {
                    return false;
                }
                this.idSlot4 = str;
                return true;
            case 5:
                if (isChanged(this.idSlot5, str)) {
                    return false;
                }
                this.idSlot5 = str;
                return true;
            case 6:
                if (isChanged(this.idSlot6, str)) {
                    return false;
                }
                this.idSlot6 = str;
                return true;
            case 7:
                if (isChanged(this.idSlot7, str)) {
                    return false;
                }
                this.idSlot7 = str;
                return true;
            case 8:
                if (isChanged(this.idSlot8, str)) {
                    return false;
                }
                this.idSlot8 = str;
                return true;
            case 9:
                if (isChanged(this.idSlot9, str)) {
                    return false;
                }
                this.idSlot9 = str;
                return true;
            case 10:
                if (isChanged(this.idSlot10, str)) {
                    return false;
                }
                this.idSlot10 = str;
                return true;
            case 11:
                if (isChanged(this.idSlot11, str)) {
                    return false;
                }
                this.idSlot11 = str;
                return true;
            default:
                return false;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || IdRecord.class != obj.getClass()) {
            return false;
        }
        IdRecord idRecord = (IdRecord) obj;
        // All eleven slots must match under equalsNullable, so a slot set in one record and empty
        // in the other makes them unequal.
        return equalsNullable(this.idSlot1, idRecord.idSlot1) && equalsNullable(this.idSlot2, idRecord.idSlot2) && equalsNullable(this.idSlot3, idRecord.idSlot3) && equalsNullable(this.idSlot4, idRecord.idSlot4) && equalsNullable(this.idSlot5, idRecord.idSlot5) && equalsNullable(this.idSlot6, idRecord.idSlot6) && equalsNullable(this.idSlot7, idRecord.idSlot7) && equalsNullable(this.idSlot8, idRecord.idSlot8) && equalsNullable(this.idSlot9, idRecord.idSlot9) && equalsNullable(this.idSlot10, idRecord.idSlot10) && equalsNullable(this.idSlot11, idRecord.idSlot11);
    }
}
