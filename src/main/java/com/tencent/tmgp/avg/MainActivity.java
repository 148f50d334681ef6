/*
 * Hosts the game's login screen and wires it to YSDK. onCreate installs JniHelp as the game
 * listener, shows the WeChat and QQ login buttons, initialises YSDK and registers one YSDKCallback
 * for user, crash, anti-addiction and window-close events. YSDK's auto-login callback sets isOk,
 * and the click handlers need it before they start a login. YSDKCallback then calls letUserLogin
 * or letUserLogout depending on the result. Activity results are forwarded to YSDK so its QQ and
 * WeChat authorisation flows can finish.
 */
package com.tencent.tmgp.avg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.qiyun.lib.GameActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

public class MainActivity extends GameActivity{
    static {
        // Sets inherited static settings before any instance of the activity is created.
        uSwitch = true;
        sList = "http://cdn.studio.example/avg_server/avg_ysdk_server.json";
    }

    /**
     * Written by YSDKCallback.OnWakeupNotify with the platform that launched the game; it starts
     * as None.
     */
    public static int platform = ePlatform.None.val();
    /**
     * Stays false until onAutoLoginAndLogin runs, so login taps made before then are ignored.
     * Because it is static, it keeps its value across activity instances in the same process.
     */
    static boolean isOk = false;

    @Override
    public void onAutoLoginAndLogin() {
        isOk = true;
    }

    @Override
    public void onSwitchUser() {
        // Switching users is handled by logging out and returning to the login buttons.
        letUserLogout();
    }
    /**
     * Only url is stored, under "AVGServName" in this activity's private preferences. name is not
     * used, and any exception is only logged.
     */
    public void onUserInfo(String name, String url) {
        try {
            getPreferences(MODE_PRIVATE).edit().putString("AVGServName", url).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 游戏生命周期：初始化，游戏逻辑在这个函数中执行
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Set before YSDK starts, so pay and share requests from the game reach JniHelp.
    	mListener = new JniHelp();

        YSDKApi.setMainActivity("com.tencent.tmgp.avg.MainActivity");
        setContentView(R.layout.main_layout);
        findViewById(R.id.login_box_img).setVisibility(View.VISIBLE);
        findViewById(R.id.img_wechat).setVisibility(View.VISIBLE);
        findViewById(R.id.img_qq).setVisibility(View.VISIBLE);
        hideGifLoad();
        // 初始化sdk 需要最先调用
        YSDKApi.init();
        // One object serves every listener interface. Its constructor also sets the static
        // activity that all the callbacks use.
        YSDKCallback callback = new YSDKCallback(this);
        YSDKApi.setUserListener(callback);
        YSDKApi.setBuglyListener(callback);
        YSDKApi.setAntiAddictListener(callback);
        YSDKApi.setAntiRegisterWindowCloseListener(callback);
        YSDKApi.setAntiAddictGameStart();
    }

    // 游戏生命周期：游戏暂停后恢复调用
    @Override
    protected void onResume() {
        super.onResume();
    }

    // 游戏生命周期：游戏暂停
    @Override
    protected void onPause() {
    	super.onPause();
    }

    // 游戏生命周期：游戏停止
    @Override
    protected void onStop() {
        super.onStop();
    }

    // 游戏生命周期：游戏销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("TAG", "onNewIntent");
        super.onNewIntent(intent);
    }


    // 将Activity结果转交给YSDK处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, YSDK would not receive QQ and WeChat authorisation results.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    public void onWechatClick(View view) {
        // Ignores taps until auto-login has finished.
        if(isOk){
            Animation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            view.startAnimation(scaleAnimation);
            // The wait dialog stays up until letUserLogout closes it through closeWaiting.
            waitDialog(this,getResources().getString(R.string.auth_login)).show();
            YSDKApi.login(ePlatform.WX);
        }
    }

    // 调用QQ授权登录
    public void onQQClick(View view) {
        if(isOk){
            Animation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            view.startAnimation(scaleAnimation);
            waitDialog(this,getResources().getString(R.string.auth_login)).show();
            YSDKApi.login(ePlatform.QQ);
        }

    }

    // 拉起的账号与本地账号不一致时，让用户选择使用哪个账号
    public void showDiffLogin() {
        // Posted to the UI thread because it is called from YSDK's wakeup callback.
        runOnUiThread(new Runnable() {

            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

                alert.setTitle("异账号提示");
                alert.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                alert.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        // Keeping the local account only shows a toast; the current session is
                        // left as it is.
                        showToastTips("选择使用本地账号");
                    }
                });

                alert.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        showToastTips("选择使用拉起账号");
                        // Moves to the account that launched the game. If the switch fails, the
                        // user is logged out.
                        if (!YSDKApi.switchUser(true)) {
                            letUserLogout();
                        }
                    }
                });

                alert.show();
            }
        });
    }

    // 用户登录成功后所进入的主界面
    public void letUserLogin() {
        findViewById(R.id.login_box_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_wechat).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_qq).setVisibility(View.INVISIBLE);

        // Filled by YSDK. A non-zero ret means there is no valid login record.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.i(LOG_TAG, "flag: " + ret.flag);
        Log.i(LOG_TAG, "platform: " + ret.platform);
        if (ret.ret != 0) {
                // After 10 ms the loading animation shows for 3000 ms, while the logout below
                // happens at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showGifLoad();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                hideGifLoad();
                            }
                        }, 3000);
                    }
                }, 10);

            Log.i(LOG_TAG, "UserLogin error!!!");
            letUserLogout();
            return;
        }
        // The user info result arrives in YSDKCallback.OnRelationNotify, which completes
        // authentication through onAuthSuccess.
        YSDKApi.queryUserInfo(ePlatform.getEnum(ret.platform));

    }

    // 退出时页面还原参数
    public void letUserLogout() {
        // Every failed login path comes here, so it both ends the YSDK session and closes any wait
        // dialog.
        YSDKApi.logout();
        closeWaiting();
    }
}
