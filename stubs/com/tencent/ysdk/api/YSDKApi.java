// Stand-in for Tencent YSDK (not served by any registry). It signs in a local account for the platform
// asked and reports through the registered listeners; recharge answers unpaid unless a test sets paid.
// The listeners stay reachable so that a run can act as the platform (wake-up, anti-addiction, crash report).
package com.tencent.ysdk.api;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKApi {
    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener windowCloseListener;
    // set by a test: the flag that the next login reports instead of signing in
    public static int nextLoginFlag;
    // set by a test only: recharge answers paid
    public static boolean paid;
    // the class that the platform returns to
    public static String mainActivity;

    static ePlatform platform;
    static String openId;
    static ePlatform wakePlatform;

    public static void setMainActivity(String name) {
        mainActivity = name;
    }

    public static void init() {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    public static void setAntiAddictGameStart() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void login(ePlatform pf) {
        signIn(pf, pf.pfStr() + "-local");
    }

    static void signIn(ePlatform pf, String id) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = ret.flag = nextLoginFlag;
        ret.platform = pf.val();
        nextLoginFlag = 0;
        if (ret.flag == 0) {
            platform = pf;
            openId = id;
        }
        userListener.OnLoginNotify(ret);
    }

    public static void getLoginRecord(UserLoginRet ret) {
        ret.ret = ret.flag = platform == null ? 3100 : 0;
        ret.platform = platform == null ? 0 : platform.val();
    }

    public static void queryUserInfo(ePlatform pf) {
        UserRelationRet ret = new UserRelationRet();
        ret.platform = pf.val();
        if (pf == platform) {
            PersonInfo info = new PersonInfo();
            info.openId = openId;
            info.nickName = "user " + openId;
            ret.persons.add(info);
        } else {
            ret.flag = 3100;
        }
        userListener.OnRelationNotify(ret);
    }

    public static void logout() {
        platform = null;
        openId = null;
    }

    // acts as the platform: it wakes the game with its own account
    public static void wakeup(ePlatform pf, int flag) {
        wakePlatform = pf;
        WakeupRet ret = new WakeupRet();
        ret.flag = flag;
        ret.platform = pf.val();
        userListener.OnWakeupNotify(ret);
    }

    public static boolean switchUser(boolean useLaunchUser) {
        if (!useLaunchUser || wakePlatform == null) return false;
        signIn(wakePlatform, wakePlatform.pfStr() + "-launch");
        return true;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExtInfo, PayListener listener) {
        PayRet ret = new PayRet();
        ret.ysdkExtInfo = ysdkExtInfo;
        if (platform == null) {
            ret.ret = 1;
            ret.flag = 3100;
        } else {
            ret.platform = platform.val();
            ret.payState = paid ? 0 : 1;
        }
        listener.OnPayNotify(ret);
    }
}
