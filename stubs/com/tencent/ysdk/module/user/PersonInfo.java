// Stand-in for Tencent YSDK (not served by any registry): one user's profile.
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String nickName;
    public String openId;
}
