package com.tencent.qimei.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Records, for each key, the name a class carries at run time: key, full name, simple name and
 * package.
 */
public final class ClassMap {
    public final List<String[]> entries = new ArrayList<>();

    public void add(String key, Class<?> cls) {
        String name = cls.getName();
        int dot = name.lastIndexOf('.');
        entries.add(new String[]{key, name, cls.getSimpleName(), dot < 0 ? "" : name.substring(0, dot)});
    }
}
