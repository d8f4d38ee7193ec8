/*
 * Groups shared ConfigInt items as constants of an annotation type, each built from an int and a
 * string key. Fields declared in an annotation type are implicitly public, static and final.
 */
package com.tencent.qimei.config;

import com.tencent.qimei.configitem.ConfigInt;

public @interface NumericConfigs {
    ConfigInt config11 = new ConfigInt(10, "11");
    ConfigInt config14 = new ConfigInt(0, "14");
    ConfigInt config17 = new ConfigInt(0, "17");
    ConfigInt config19 = new ConfigInt(24, "19");
    ConfigInt config23 = new ConfigInt(30, "23");
    ConfigInt config24 = new ConfigInt(0, "24");
    ConfigInt minHr = new ConfigInt(30, "minHr");
    ConfigInt config28 = new ConfigInt(0, "28");
}
