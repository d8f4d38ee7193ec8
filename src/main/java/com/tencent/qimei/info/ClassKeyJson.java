/*
 * Builds a JSON array string describing nine classes, each registered in a ClassMap under keys k1
 * to k9. The main path passes ClassMap.entries to JSONArray. If that fails, the same entries are
 * formatted by hand as an array of four-string arrays. If that also fails, the result is the empty
 * array string.
 */
package com.tencent.qimei.info;

import com.tencent.qimei.base.ReflectionKeyThree;
import com.tencent.qimei.classes.ClassMap;
import com.tencent.qimei.common.ReflectionKeyFive;
import com.tencent.qimei.common.ReflectionKeyFour;
import com.tencent.qimei.common.ReflectionKeyNine;
import com.tencent.qimei.common.ReflectionKeySix;
import com.tencent.qimei.core.ReflectionKeyOne;
import com.tencent.qimei.core.ReflectionKeyTwo;
import com.tencent.qimei.extra.ReflectionKeyEight;
import com.tencent.qimei.support.ReflectionKeySeven;

import org.json.JSONArray;

public abstract class ClassKeyJson {

    public static String toJson() {

        ClassMap classKeyUtil = new ClassMap();
        classKeyUtil.add("k1", ReflectionKeyOne.class);
        classKeyUtil.add("k2", ReflectionKeyTwo.class);
        classKeyUtil.add("k3", ReflectionKeyThree.class);
        classKeyUtil.add("k4", ReflectionKeyFour.class);
        classKeyUtil.add("k5", ReflectionKeyFive.class);
        classKeyUtil.add("k6", ReflectionKeySix.class);
        classKeyUtil.add("k7", ReflectionKeySeven.class);
        classKeyUtil.add("k8", ReflectionKeyEight.class);
        classKeyUtil.add("k9", ReflectionKeyNine.class);
        try {
            // Each String[] element of the entries list becomes a nested array in the output.
            JSONArray listArray = new JSONArray(classKeyUtil.entries);
            return listArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                StringBuilder listStr = new StringBuilder();
                listStr.append("[");
                for (int i = 0; i < classKeyUtil.entries.size(); i++) {
                    String[] list = classKeyUtil.entries.get(i);
                    // Each entry is written from its first four elements in quotes, for example
                    // ["k1","a","b","c"]. An entry with fewer than four elements throws here and
                    // leads to the "[]" result.
                    listStr.append("[\"" + list[0] + "\",\"" + list[1] + "\",\"" + list[2] + "\",\"" + list[3] + "\"]");
                    // A comma goes only between entries, never after the last one. With zero
                    // entries the output is [].
                    if (i + 1 != classKeyUtil.entries.size()) {
                        listStr.append(",");
                    }
                }
                listStr.append("]");
                return listStr.toString();
            } catch (Exception e2) {
                e2.printStackTrace();
                return "[]";
            }
        }
    }
}
