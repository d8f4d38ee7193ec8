/*
 * Ranks who controls pre-downloading, with priority given by declaration order: NONE < ROM <
 * MYSELF < GAME. Reordering the constants changes every priority check.
 */
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.toolkit.util.StringUtil;

@Keep
public enum  CtrlRole {
    NONE("none"),

    ROM("rom"),

    MYSELF("tgpa"),

    /**
     * 游戏权限最高
     */
    GAME("game");

    String value;

    CtrlRole(String value) {
        this.value = value;
    }

    //通过定义该函数返回一个CtrlRole，截取不支持的类型
    public static CtrlRole toCtrlRole(String str) {
        // Empty input and any string other than the three listed values map to NONE; the switch
        // literals repeat the constants' values rather than reading value.
        CtrlRole role = NONE;
        if (StringUtil.isEmpty(str)) {
            return role;
        }

        switch (str) {
            case "rom":
                role = CtrlRole.ROM;
                break;

            case "tgpa":
                role = CtrlRole.MYSELF;
                break;

            case "game":
                role = CtrlRole.GAME;
                break;

            default:
                break;
         }

        return role;
    }

    /**
     * 优先级是否更高，优先级权重为：game > tgpa > rom
     *
     * @param targetConfig 目标配置
     * @return 当前优先级是否更高
     */
    public boolean isHigherOrEqualPriority(CtrlRole targetConfig) {
        // Compares ordinals, e.g. GAME against ROM is 3 >= 1, so true; NONE against ROM is 0 >= 1,
        // so false.
        return ordinal() >= targetConfig.ordinal();
    }
}
