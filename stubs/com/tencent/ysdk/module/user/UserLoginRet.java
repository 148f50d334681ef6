// Stand-in for Tencent YSDK (not served by any registry): a login result or record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret;
    public int flag;
    public int platform;
    public int loginType;

    public int getLoginType() {
        return loginType;
    }
}
