/*
 * Connects the game's pay and share requests to the order server, the YSDK recharge flow and the
 * QQ and WeChat share SDKs, signing requests with tokens from a native library. Pay posts a goods
 * id to the order server, saves the returned order number and goods id in static fields, then
 * starts a YSDK recharge. The result of that recharge reaches YSDKCallback, which calls Notify on
 * success. Notify reports the order back to the server and passes the outcome to
 * MainActivity.onPayResult. Notify reuses the OkHttp client that Pay creates, so Pay must have run
 * first in the process. Share shows a popup whose icons route to onShareQQ or onShareWechat.
 */
package com.tencent.tmgp.avg;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qiyun.lib.GameListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JniHelp extends GameListener {
    /**
     * order and goodid hold the most recent order started by Pay. Every failure report, here and
     * in YSDKCallback, sends these values, so a later Pay changes what an earlier pending order
     * reports.
     */
    static String order;
    static String goodid;
    /**
     * Created lazily by Pay and shared with Notify, which expects it to exist already.
     */
    static OkHttpClient client;
    /**
     * Created on the first QQ share and reused after that.
     */
    static Tencent tencent;
    /**
     * Created on the first WeChat share and reused after that.
     */
    static IWXAPI wxapi;

    static {
        // Runs when the class is first used, so the library behind GetToken and GetNotify is
        // loaded before any native call.
        System.loadLibrary("Jni");
    }

    @Override
    public void Pay(final Activity activity,final String gid,final String attach){
        if(client==null)client=new OkHttpClient();
        // The attach value goes into the query string as given, while goodId and the hashed native
        // token go in the form body.
        Request r = new Request.Builder()
                .url(String.format("http://203.0.113.10:8103/order/app/order?attach=%s",attach))
                .post(new FormBody.Builder()
                        .add("goodId", gid)
                        .add("token", Md5(GetToken(activity)))
                        .build())
                .build();
        Log.i("YSDKPay",gid+ "- attach="+attach );
        // enqueue runs both callbacks on an OkHttp worker thread, not on the UI thread.
        client.newCall(r).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                ((MainActivity) activity).onPayResult(order, goodid, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept in a string for both
                // logging and parsing.
                final String body = response.body().string();
                Log.i("YSDKPay",body);
                if (response.isSuccessful()) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // A false result or a price of zero or less stops here, with no
                            // recharge started and no result reported.
                            if(!json.getBoolean("result") || Integer.parseInt(json.getString("price"))<=0)
                                return;
                            // Appends a literal zero to the price string, so a server price of "6"
                            // is passed to recharge as "60".
                            final String price = String.format("%s0", json.getString("price"));
                            // Saved before recharge so that YSDKCallback.OnPayNotify can report
                            // this order and goods id.
                            goodid = gid;
                            order = json.getString("orderNo");
                            // The order number goes in as YSDK's extra info, which comes back as
                            // PayRet.ysdkExtInfo in OnPayNotify and is then handed to Notify.
                            YSDKApi.recharge("1", price, false, new byte[]{}, json.getString("orderNo"), new YSDKCallback(activity));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((MainActivity) activity).onPayResult(order, goodid, false);
                        }
                }
            }
        });
    }
    @Override
    public void Share(final Activity activity,final String url,final String ylinks,final String title){
        /// 指定xml布局文件为视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because the popup window becomes the view's container.
        final View view = inflater.inflate(R.layout.share_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景后按返回键或点击外部关闭 PopupWindow
        // Anchored to the decor view so the popup spans the bottom of the whole screen, whatever
        // view is focused.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        View.OnClickListener imgClick = new View.OnClickListener() {
            public void onClick(View view) {
                Animation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(100);
                view.startAnimation(scaleAnimation);
                // 0：QQ好友，1：微信好友，2：微信朋友圈
                switch ((Integer) view.getTag()) {
                    case 0:
                        onShareQQ(activity,url, ylinks, title,true);
                        break;
                    case 1:
                        onShareWechat(activity,url, ylinks, title,true);
                        break;
                    case 2:
                        onShareWechat(activity,url, ylinks, title,false);
                        break;
                }
                //关闭
                popupWindow.dismiss();
            }
        };
        // Expects each child of the layout root to be a ViewGroup whose first child is the share
        // icon. Because the tag is the child's position, layout order decides the target: first
        // QQ, second WeChat friend, third WeChat timeline.
        ViewGroup container = (ViewGroup) view;
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup e = (ViewGroup) container.getChildAt(i);
            ImageView img = (ImageView) e.getChildAt(0);
            img.setTag(i);
            img.setOnClickListener(imgClick);
        }
    }

    /**
     * Shares to a QQ friend when isFriend is true, otherwise to Qzone. The SDK listener is null,
     * so success is reported on a timer rather than from the SDK.
     */
    public static void onShareQQ(final Activity activity,String url, String ylinks,String title,boolean isFriend) {
        if(tencent == null)
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID",activity);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);// 类型是图文
        params.putString("title",title);// 标题
        params.putString("summary",url);// 摘要
        params.putString("targetUrl",
                String.format("http://cdn.studio.example/avg_share/?c=ysdk&inviteCode=%s",ylinks.replace("|","_")));// 内容跳转的链接
        params.putString("imageUrl",
                "http://cdn.studio.example/avgq/6811856_s100.png");// 图片链接
        params.putString("appName", "锦绣缘");// 应用名称
        if(isFriend)
            tencent.shareToQQ(activity, params, null);
        else
            tencent.shareToQzone(activity,params,null);
        // The Handler is bound to the calling thread's looper. After 1000 ms it reports success to
        // MainActivity, whatever the share outcome.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ((MainActivity) activity).onShareResult(true);
            }
        },1000);
    }

    /**
     * Builds a WeChat web-page message that links to the same invite URL as the QQ share and uses
     * url as the description.
     */
    public static void onShareWechat(final Activity activity,String url,String ylinks, String title,boolean isFriend) {
        if(wxapi == null)
            wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = String.format("http://cdn.studio.example/avg_share/?c=ysdk&inviteCode=%s",ylinks.replace("|","_"));
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = url;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // isFriend true sends to a chat session; false posts to the timeline.
        req.scene = isFriend?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;

        // As with QQ, success is reported after a fixed delay and not from WeChat's response.
        wxapi.sendReq(req);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ((MainActivity) activity).onShareResult(true);
            }
        },1000);
    }
    //调用so库方法
    public static native String GetToken(Object obj);
    /**
     * Native call that builds the orderInfo field from the activity and the order number.
     */
    public static native String GetNotify(Object obj,String m);
    /**
     * Called from OnPayNotify with the order number YSDK returned and a platform string of "APP_"
     * followed by the platform's pf string.
     */
    public static void Notify(final Activity activity,final String order,String app){
        /// post参数列表
        FormBody postBody = new FormBody.Builder()
                .add("platform", app)
                .add("orderInfo", GetNotify(activity,order))
                .add("order", order)
                .add("token", Md5(GetToken(activity)))
                .build();
        Request r = new Request.Builder().url("http://billing.studio.example:8103/notify/app/notify").post(postBody).build();
        client.newCall(r).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                ((MainActivity) activity).onPayResult(order, goodid, false);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                // The result is delivered on the UI thread. Only a body exactly equal to "success"
                // counts as paid; any other text, even with extra whitespace, reports failure.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ((MainActivity) activity).onPayResult(order, goodid, body.equals("success"));
                    }
                });

            }
        });
    }
	@Override
    public String channel(){
        return "ysdk";
    }
}
