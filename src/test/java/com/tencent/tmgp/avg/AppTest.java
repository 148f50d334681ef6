/*
 * Robolectric tests that drive the app through its screens: the privacy dialog on SplashActivity,
 * server-list loading and QQ or WeChat sign-in on MainActivity, the game WebView and its avg
 * bridge, pay and share results, wake-up, anti-addiction and switching users. setUp starts
 * GameServer the first time and points the http.proxyPort property at it, while offline points it
 * at a dead port. YSDKApi and MainActivity keep state in statics, which are reset before each
 * test. Asynchronous answers are awaited by polling a condition while idling the main looper.
 */
package com.tencent.tmgp.avg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qiyun.lib.GameListener;
import com.qiyun.lib.dialog.PrivacyDialog;
import com.qiyun.lib.util.SharedPreferencesUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import gameserver.GameServer;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Static so the server started by the first test is reused by the rest.
     */
    static String serverPort;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        if (serverPort == null) serverPort = String.valueOf(GameServer.start().getAddress().getPort());
        // Set again before every test because offline and some tests overwrite it.
        System.setProperty("http.proxyPort", serverPort);
        // Clears the paid flag, the signed-in account and MainActivity.isOk so that no test sees
        // state left by another.
        YSDKApi.paid = false;
        YSDKApi.logout();
        MainActivity.isOk = false;
    }

    // nothing listens on port 1: the game's servers can't be reached
    static void offline() {
        System.setProperty("http.proxyPort", "1");
    }

    // OkHttp answers on its own threads: run the main looper until done
    static void await(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of 10 ms, about 3 s, each followed by running whatever OkHttp callbacks
        // have posted to the main looper. The final assert fails the test if the condition never
        // holds.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Builds MainActivity, waits until MainActivity.isOk reports the server list is loaded, then
     * presses the given sign-in button. controller is kept for tests that read the activity again
     * after recreate.
     */
    void signIn(int button) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.isOk;
            }
        });
        activity.findViewById(button).performClick();
    }

    /**
     * The game WebView is the last child of the content frame, because onAuthSuccess adds it over
     * the layout. It is valid only after sign-in.
     */
    ShadowWebView game() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(content.getChildCount() - 1));
    }

    /**
     * Waits until the last script run in the WebView ends with tail and returns that script,
     * because pay results arrive on another thread.
     */
    String gameToldAfter(final String tail) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                String js = game().getLastEvaluatedJavascript();
                return js != null && js.endsWith(tail);
            }
        });
        return game().getLastEvaluatedJavascript();
    }

    /**
     * YSDKApi.getLoginRecord sets ret to 0 while an account is signed in and to 3100 after logout.
     */
    static boolean signedIn() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret.ret == 0;
    }

    /**
     * Presses a dialog button and runs the main looper once so that its handler and the dismissal
     * take effect.
     */
    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idleFor(0);
    }

    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Reads the PrivacyDialog that SplashActivity shows under the tag privacyDialog.
     */
    static Dialog privacy(SplashActivity splash) {
        return ((PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("privacyDialog")).getDialog();
    }

    @Test
    public void agreeingToPrivacyOpensLoginAndLaterStartsSkipTheDialog() {
        // After agreeing, MainActivity is started within 1 s but the splash finishes only within 3
        // s. The stored agreement means a second launch shows no dialog and still starts the next
        // activity.
        SplashActivity splash = start();
        click(privacy(splash), DialogInterface.BUTTON_POSITIVE);
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(splash.isFinishing());
        idleFor(2000);
        assertTrue(splash.isFinishing());

        SplashActivity later = start();
        assertNull(later.getSupportFragmentManager().findFragmentByTag("privacyDialog"));
        idleFor(1000);
        assertNotNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void refusingPrivacyClosesTheApp() {
        SplashActivity splash = start();
        click(privacy(splash), DialogInterface.BUTTON_NEGATIVE);
        idleFor(3000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Refusing must not store AGREE_PRIVACY in the config preferences.
        assertFalse(SharedPreferencesUtils.getBoolean(splash, "AGREE_PRIVACY", false));
    }

    @Test
    public void loginButtonsWaitForTheServerList() throws Exception {
        // With the server list unreachable, the window is still set up and the net_error toast
        // appears. The QQ button then does nothing: no waiting dialog opens and no account signs
        // in.
        offline();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setMainActivity must have recorded MainActivity as the class the platform returns to.
        assertEquals(MainActivity.class.getName(), YSDKApi.mainActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_qq).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gif_load).getVisibility());
        assertEquals(android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.img_qq).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(signedIn());
    }

    @Test
    public void qqSignInOpensTheGameForThatUser() throws Exception {
        signIn(R.id.img_qq);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_qq).getVisibility());
        // The waiting dialog shown during sign-in must be closed by onAuthSuccess.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // YSDKApi signs QQ in as qq-local with the nickname user qq-local, and the space in the
        // name is percent-encoded.
        assertEquals(GameServer.GAME_PAGE + "?channel=ysdk&openId=qq-local&name=user%20qq-local", game().getLastLoadedUrl());
        assertEquals(activity, game().getJavascriptInterface("avg"));
    }

    @Test
    public void signInFailuresToastLogOutAndAllowRetry() throws Exception {
        // 1002 makes the next login report that flag instead of signing in. The flag then resets
        // to 0, so the second click succeeds.
        YSDKApi.nextLoginFlag = 1002;
        signIn(R.id.img_qq);
        assertEquals("QQ登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.img_qq).performClick();
        assertTrue(signedIn());

        // The test expects gif_load to show shortly after letUserLogin with no account and to be
        // gone 3 s later.
        YSDKApi.logout();
        activity.letUserLogin();
        idleFor(10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_load).getVisibility());
        idleFor(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.gif_load).getVisibility());

        // 3104 fails the WeChat sign-in with its own message and leaves no account signed in.
        YSDKApi.nextLoginFlag = 3104;
        activity.findViewById(R.id.img_wechat).performClick();
        assertEquals("免登录校验失败，请重启重试", ShadowToast.getTextOfLatestToast());
        assertFalse(signedIn());
    }

    @Test
    public void wakeUpByAnotherAccountOffersItAndOtherWakeUpsLogOut() throws Exception {
        signIn(R.id.img_qq);
        // A WeChat wake-up with flag 3303 while QQ is signed in records the platform and opens a
        // dialog. Its neutral button leads to the launch account, since only switchUser in YSDKApi
        // makes -launch ids, and the game reloads as wx-launch. A QQ wake-up with 3301 then signs
        // the user out.
        YSDKApi.wakeup(ePlatform.WX, 3303);
        idleFor(0);
        assertEquals(ePlatform.WX.val(), MainActivity.platform);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(game().getLastLoadedUrl().contains("openId=wx-launch"));

        YSDKApi.wakeup(ePlatform.QQ, 3301);
        assertFalse(signedIn());
    }

    @Test
    public void paidOrderIsNotifiedAndReportedToTheGame() throws Exception {
        signIn(R.id.img_wechat);
        // paid makes YSDKApi.recharge report payState 0. The order id reported to the game is AVG
        // followed by digits.
        YSDKApi.paid = true;
        activity.pay("gem6", "server1");
        assertTrue(gameToldAfter(")").matches("onPayResult\\(\"AVG\\d+\",\"gem6\",true\\)"));
    }

    @Test
    public void payFailuresReportNotPaid() throws Exception {
        signIn(R.id.img_qq);
        // An unknown good gets no answer to the game. The sleep and idle give any callback time to
        // arrive before the test asserts that none did.
        activity.pay("no-such-good", "server1");
        Thread.sleep(300);
        idleFor(0);
        assertNull(game().getLastEvaluatedJavascript());

        // An unreachable server, and then an unpaid recharge of gem30, both report false to the
        // game.
        offline();
        activity.pay("gem6", "server1");
        gameToldAfter("false)");

        System.setProperty("http.proxyPort", serverPort);
        activity.pay("gem30", "server1");
        gameToldAfter("\"gem30\",false)");
    }

    @Test
    public void shareChoiceGoesToItsTargetAndIsReported() throws Exception {
        signIn(R.id.img_qq);
        final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
        // wxapi is replaced by a proxy that records the first argument of every call as a
        // SendMessageToWX.Req and answers true.
        JniHelp.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return sent.add((SendMessageToWX.Req) args[0]);
                    }
                });
        // Choices 0, 1 and 2 click the first child of each of the first three rows in the share
        // popup. The asserts below expect QQ, then WeChat session, then WeChat timeline.
        for (int choice = 0; choice < 3; choice++) {
            activity.share("http://cdn.studio.example/s", "a|b", "title");
            idleFor(0);
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(choice)).getChildAt(0).performClick();
        }
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Tencent.SHARE_TO_QQ, qq.getAction());
        // The ylinks value a|b becomes inviteCode=a_b on a fixed share path of the given URL's
        // host, with c=ysdk as the channel.
        assertEquals("http://cdn.studio.example/avg_share/?c=ysdk&inviteCode=a_b", qq.getStringExtra("targetUrl"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        // The share result reaches the game only after a delay of under 1 s.
        assertNull(game().getLastEvaluatedJavascript());
        idleFor(1000);
        assertEquals("onShareResult(true)", game().getLastEvaluatedJavascript());
    }

    @Test
    public void antiAddictionShowsInstructionsAndCarriesOutLogout() throws Exception {
        signIn(R.id.img_qq);
        // ret 1 on a login limit must open no new dialog, so the waiting dialog is still the
        // latest one.
        Dialog waiting = ShadowDialog.getLatestDialog();
        AntiAddictRet ret = new AntiAddictRet();
        ret.ret = 1;
        YSDKApi.antiAddictListener.onLoginLimitNotify(ret);
        assertEquals(waiting, ShadowDialog.getLatestDialog());

        ret.ret = 0;
        ret.type = AntiAddictRet.TYPE_LOGOUT;
        // A logout instruction signs the user out only once OK is pressed in its dialog.
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        assertTrue(signedIn());
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(signedIn());

        // Closing the real-name window asks the user by toast to log in again.
        YSDKApi.windowCloseListener.onWindowClose();
        idleFor(0);
        assertEquals("请重新登录游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameAsksForUserInfoAndSwitchUser() throws Exception {
        signIn(R.id.img_qq);
        // userInfo stores the server under AVGServName in the activity's own preferences.
        activity.userInfo("name", "server7");
        assertEquals("server7", activity.getPreferences(0).getString("AVGServName", null));

        // With uSwitch false the call does nothing. With it true the user is logged out and the
        // activity recreated, and controller.get() shows the sign-in button again.
        MainActivity.uSwitch = false;
        activity.switchUser();
        idleFor(0);
        assertTrue(signedIn());
        MainActivity.uSwitch = true;
        activity.switchUser();
        idleFor(0);
        assertFalse(signedIn());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.img_qq).getVisibility());
    }

    @Test
    public void crashReportGetsDatedExtrasAndNativeValuesAreKnown() throws Exception {
        signIn(R.id.img_qq);
        // The crash extra message must end with a yyyy-MM-dd HH:mm:ss timestamp, and no binary
        // extra is sent.
        assertTrue(YSDKApi.buglyListener.OnCrashExtMessageNotify()
                .matches("new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNull(YSDKApi.buglyListener.OnCrashExtDataNotify());
        // Md5 gives lowercase 32-digit hex, GetToken returns the package name, and GetNotify joins
        // the order and the package with @.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GameListener.Md5("abc"));
        assertEquals("com.tencent.tmgp.avg", JniHelp.GetToken(activity));
        assertEquals("AVG7@com.tencent.tmgp.avg", JniHelp.GetNotify(activity, "AVG7"));
    }
}
