// Stand-in for Tencent YSDK (not served by any registry): the sign-in platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0, "none"), QQ(1, "qq"), WX(2, "wx");

    private final int val;
    private final String pfStr;

    ePlatform(int val, String pfStr) {
        this.val = val;
        this.pfStr = pfStr;
    }

    public int val() {
        return val;
    }

    public String pfStr() {
        return pfStr;
    }

    public static ePlatform getEnum(int val) {
        for (ePlatform p : values()) {
            if (p.val == val) return p;
        }
        return None;
    }
}
