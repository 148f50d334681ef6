// Stand-in for Tencent YSDK (not served by any registry): one anti-addiction instruction.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public static final int TYPE_TIPS = 1;
    public static final int TYPE_LOGOUT = 2;

    public int ret;
    public int type;
    public String title;
    public String content;
}
