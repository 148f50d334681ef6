/*
 * Receives every YSDK event the game registers for (login, wakeup, relation, crash report, payment
 * and anti-addiction) and turns each into a call on MainActivity, JniHelp or YSDKDemoApi. The
 * target activity is a static field set by the constructor, so the most recently built instance
 * decides where all callbacks go. A successful login leads to a user info query, whose result
 * returns through OnRelationNotify. A successful payment goes to JniHelp.Notify for a server
 * check, and other payment outcomes report failure with the order saved by JniHelp.Pay.
 */
package com.tencent.tmgp.avg;

import android.app.Activity;
import android.util.Log;

import com.tencent.tmgp.avg.wxapi.YSDKDemoApi;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class YSDKCallback implements UserListener,BuglyListener,PayListener, AntiAddictListener, AntiRegisterWindowCloseListener
{
    public YSDKCallback(Activity mainActivity) {
        // The activity passed in must be a MainActivity, or the cast throws ClassCastException.
        YSDKCallback.mainActivity = (MainActivity)mainActivity;
    }

    public static MainActivity mainActivity;

    // 登录和第三方帐号关联回调函数
    public void OnLoginNotify(UserLoginRet ret)
    {
        Log.d(MainActivity.LOG_TAG, "called" );
        Log.d(MainActivity.LOG_TAG, "ret.flag"+ ret.flag);
        Log.d(MainActivity.LOG_TAG, ret.toString());
        // Flag 0 continues the login. Each listed error flag shows its toast and logs out, and
        // 3104 logs out through YSDKDemoApi. Any flag not listed logs out without a toast.
        switch (ret.flag){
            case 0:
                // 登录态查询成功或登录成功
                mainActivity.letUserLogin();
                // 根据登录类型决定是否调用防沉迷的游戏开始逻辑
                if(ret.getLoginType()!=2){
                    YSDKApi.setAntiAddictGameStart();
                }
                break;
            case 2002:
                // 微信用户取消授权
                mainActivity.showToastTips("用户取消授权，请重试");
                mainActivity.letUserLogout();
                break;
            case 2000:
                // 手机没有安装微信
                mainActivity.showToastTips("手机未安装微信，请安装后重试");
                mainActivity.letUserLogout();
                break;
            case 2001:
                // 手机微信版本太低
                mainActivity.showToastTips("手机微信版本太低，请升级后重试");
                mainActivity.letUserLogout();
                break;
            case 2003:
                mainActivity.showToastTips("用户拒绝了授权，请重试");
                mainActivity.letUserLogout();
                break;
            case 2004:
                // 微信登录失败
                mainActivity.showToastTips("微信登录失败，请重试");
                mainActivity.letUserLogout();
                break;
            case 1004:
                // 手机QQ没安装
                mainActivity.showToastTips("手机未安装手Q，请安装后重试");
                mainActivity.letUserLogout();
                break;
            case 1005:
                // 手机QQ版本太低
                mainActivity.showToastTips("手机手Q版本太低，请升级后重试");
                mainActivity.letUserLogout();
                break;
            case 1001:
                // QQ用户取消授权
                mainActivity.showToastTips("用户取消授权，请重试");
                mainActivity.letUserLogout();
                break;
            case 1003:
                // QQ登录异常
                mainActivity.showToastTips("QQ登录异常，请重试");
                mainActivity.letUserLogout();
                break;
            case 1002:
                // QQ登录失败
                mainActivity.showToastTips("QQ登录失败，请重试");
                mainActivity.letUserLogout();
                break;
            case 3100:
                //您尚未登录或者之前的登录已过期，请重试
                mainActivity.showToastTips("您尚未登录或者之前的登录已过期，请重试");
                mainActivity.letUserLogout();
                break;
            case 3101:
            // Both flags share the same real-name message.
            case 3103:
                //您的账号没有进行实名认证，请实名认证后重试
                mainActivity.showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                mainActivity.letUserLogout();
                break;
            case 3104:
                mainActivity.showToastTips("免登录校验失败，请重启重试");
                // The only branch that logs out through YSDKDemoApi instead of
                // MainActivity.letUserLogout.
                YSDKDemoApi.userLogout();
                break;
            default:
                mainActivity.letUserLogout();
                break;
        }
    }

    // 平台拉起游戏时的回调
    public void OnWakeupNotify(WakeupRet ret)
    {
        Log.d(MainActivity.LOG_TAG, "called");
        Log.d(MainActivity.LOG_TAG, "flag:" + ret.flag);
        Log.d(MainActivity.LOG_TAG, "msg:" + ret.msg);
        Log.d(MainActivity.LOG_TAG, "platform:" + ret.platform);

        // 记录拉起来的渠道
        MainActivity.platform = ret.platform;

        // No action is taken for this flag; the branch exists only to name the case.
        if(3302 == ret.flag)
        {
            // 游戏需要阻塞游戏画面的显示
        }
        else if(3303 == ret.flag)
        {
            // 游戏需要处理帐号不一致问题
            Log.d(MainActivity.LOG_TAG, "diff account");
            mainActivity.showDiffLogin();
        }
        else if(3301 == ret.flag)
        {
            Log.d(MainActivity.LOG_TAG, "need login");
            // 游戏需要进行登录
            mainActivity.letUserLogout();
        }
        else
        {
            // Any flag not matched above ends the session.
            Log.d(MainActivity.LOG_TAG, "logout");
            mainActivity.letUserLogout();
        }
    }

    public void OnRelationNotify(UserRelationRet ret)
    {
        // The map only builds the log line at the end.
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("flag", ret.flag);
        map.put("msg", ret.msg);
        map.put("platform", ret.platform);

        // Only the first person is used. A null or blank openId leads to no authentication, and
        // the third argument is always null.
        if(null != ret.persons && ret.persons.size() > 0){
            PersonInfo info = ret.persons.firstElement();
            if(info.openId != null && info.openId.trim().length()>0){
                mainActivity.onAuthSuccess(info.nickName,info.openId,null);
            }
        }else{
            Log.d("OnRelationNotify", "33333=");
        }

        Log.d(MainActivity.LOG_TAG, "OnRelationNotify" + map);
    }

    public byte[] OnCrashExtDataNotify()
    {
        // No binary extra data is attached to crash reports.
        return null;
    }


	//自定义上报crash信息回调函数
	public String  OnCrashExtMessageNotify(){
		Log.d(MainActivity.LOG_TAG, "OnCrashExtMessageNotify called");
		Date date = new Date();
        
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		
		// The timestamp uses the device's default time zone, for example "... on 2020-01-02
		// 03:04:05".
		return "new Upload extra crashing message for bugly on "+ft.format(date);
	}


    // 支付回调函数
    public void OnPayNotify(PayRet ret)
    {
        Log.d(MainActivity.LOG_TAG, ret.toString());
        // ret 0 means the payment request completed, and payState then gives the outcome.
        if (0 == ret.ret)
        {
            switch (ret.payState)
            {
                case 0:
                    // 支付成功，通知服务端校验订单
                    JniHelp.Notify(mainActivity,ret.ysdkExtInfo,String.format("APP_%s", ePlatform.getEnum(ret.platform).pfStr()));
                    break;
                case 1:
                case 2:
                case -1:
                    // 支付取消、失败或状态未知
                    mainActivity.onPayResult(JniHelp.order,JniHelp.goodid,false);
                    break;
                // Any other payState produces no result for the game.
                default:
                    break;
            }
        } else{
            // An expired login, per OnLoginNotify's 3100 case, logs the user out instead of
            // reporting a failed payment.
            if(ret.flag==3100){
                mainActivity.letUserLogout();
            }else{
                mainActivity.onPayResult(JniHelp.order,JniHelp.goodid,false);
            }
        }
    }


    /*****游戏实现防沉迷回调函数*******/


    // 防沉迷登录限制回调，由YSDKDemoApi执行返回的指令
    @Override
    public void onLoginLimitNotify(final AntiAddictRet ret ) {
        // Results with a non-zero ret are ignored; only successful results have their instruction
        // carried out.
        if(ret.ret != 0){
            return;
        }
        YSDKDemoApi.executeInstruction(ret);
    }

    // 防沉迷在线时长回调，由YSDKDemoApi执行返回的指令
    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        if(ret.ret != 0){
            return;
        }
        YSDKDemoApi.executeInstruction(ret);
    }

    @Override
    public void onWindowClose() {
        // Only shows a toast; the session is not logged out here.
        mainActivity.showToastTips("请重新登录游戏");
    }
}
