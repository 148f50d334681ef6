/*
 * Runs the sign-in screen and then the game. onCreate fetches the JSON at sList on an OkHttp
 * thread, keeps its url in mGameUrl and calls onAutoLoginAndLogin on the UI thread. Once sign-in
 * succeeds, onAuthSuccess loads that url with channel, openId and name in a WebView and exposes
 * this activity to page scripts as avg. The page's pay and share calls go to mListener on the UI
 * thread, and onPayResult and onShareResult send each outcome back to the page as a JavaScript
 * call.
 */
package com.qiyun.lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 登录界面与游戏页面：加载服务器列表，登录后在 WebView 中打开游戏，游戏通过 JS 接口 avg 调用渠道
public class GameActivity extends NotchBaseActivity {
    public static final String LOG_TAG = "GameActivity";
    // 游戏内可否切换账号
    public static boolean uSwitch;
    // 服务器列表地址：JSON，url 为游戏页面
    public static String sList;
    /**
     * Supplies the channel for the game URL and handles pay and share, so it must be set before
     * onAuthSuccess or any page call.
     */
    public GameListener mListener;
    private Dialog mWaiting;
    private WebView mWebView;
    private String mGameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sList is read only here, so it must be set before the activity is created or recreated.
        // Both callbacks run on an OkHttp thread, which is why UI work is posted with
        // runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().url(sList).build()).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                showToastTips(getString(R.string.net_error));
            }

            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON or has no url string throws JSONException. It is
                    // routed to onFailure, so it shows the same net_error toast and
                    // onAutoLoginAndLogin is never called.
                    mGameUrl = new JSONObject(response.body().string()).getString("url");
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        onAutoLoginAndLogin();
                    }
                });
            }
        });
    }

    // 服务器列表已加载，可以登录
    public void onAutoLoginAndLogin() {
    }

    public void onSwitchUser() {
    }

    public void onUserInfo(String name, String url) {
    }

    /**
     * Builds the dialog but does not show it; the caller shows it. Only the latest dialog built
     * here is kept for closeWaiting.
     */
    public Dialog waitDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Back cannot dismiss it, so it stays up until closeWaiting.
        dialog.setCancelable(false);
        mWaiting = dialog;
        return dialog;
    }

    public void closeWaiting() {
        // Does nothing if waitDialog was never called.
        if (mWaiting != null) mWaiting.dismiss();
    }

    public void showToastTips(final String tips) {
        // Posted to the UI thread so it can be called from the OkHttp failure callback.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(GameActivity.this, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showGifLoad() {
        findViewById(R.id.gif_load).setVisibility(View.VISIBLE);
    }

    public void hideGifLoad() {
        findViewById(R.id.gif_load).setVisibility(View.GONE);
    }

    // 授权成功：打开游戏页面，地址带上渠道与用户
    public void onAuthSuccess(String name, String openId, String token) {
        closeWaiting();
        // The WebView is created once and reused, so a later sign-in only loads a new URL into it.
        if (mWebView == null) {
            mWebView = new WebView(this);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Exposes this activity's @JavascriptInterface methods to page scripts as the global
            // object avg.
            mWebView.addJavascriptInterface(this, "avg");
            // Added over the existing layout and filling the window.
            addContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Needs mGameUrl from the server list. The Uri builder appends channel, openId and name in
        // that order and percent-encodes each value, so the name user qq-local becomes
        // name=user%20qq-local.
        mWebView.loadUrl(Uri.parse(mGameUrl).buildUpon().appendQueryParameter("channel", mListener.channel())
                .appendQueryParameter("openId", openId).appendQueryParameter("name", name).build().toString());
    }

    public void onPayResult(String order, String goodId, boolean ok) {
        // quote turns each value into a JavaScript string literal, so order AVG7 for good gem6,
        // paid, gives onPayResult("AVG7","gem6",true).
        callGame("onPayResult(" + JSONObject.quote(order) + "," + JSONObject.quote(goodId) + "," + ok + ")");
    }

    public void onShareResult(boolean ok) {
        callGame("onShareResult(" + ok + ")");
    }

    /**
     * WebView calls must run on the UI thread, and pay and share results may arrive on other
     * threads. The script's return value is ignored.
     */
    private void callGame(final String js) {
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.evaluateJavascript(js, null);
            }
        });
    }

    /**
     * Page calls arrive on a WebView background thread, so the listener is invoked on the UI
     * thread.
     */
    @JavascriptInterface
    public void pay(final String gid, final String attach) {
        runOnUiThread(new Runnable() {
            public void run() {
                mListener.Pay(GameActivity.this, gid, attach);
            }
        });
    }

    @JavascriptInterface
    public void share(final String url, final String ylinks, final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                mListener.Share(GameActivity.this, url, ylinks, title);
            }
        });
    }

    /**
     * Unlike pay and share, this calls the hook directly on the page's calling thread.
     */
    @JavascriptInterface
    public void userInfo(String name, String url) {
        onUserInfo(name, url);
    }

    // 切换账号：注销后回到登录界面
    @JavascriptInterface
    public void switchUser() {
        // uSwitch is read on every call, so changing it takes effect at once. While it is false,
        // the call is dropped and the page gets no reply.
        if (!uSwitch) return;
        runOnUiThread(new Runnable() {
            public void run() {
                // The hook runs before recreate, so the rebuilt activity starts signed out and
                // fetches the server list again.
                onSwitchUser();
                recreate();
            }
        });
    }
}
