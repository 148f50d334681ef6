/*
 * Defines what a sign-in channel gives GameActivity: Pay and Share, which it calls on the UI
 * thread for page requests, and channel, whose value goes into the game URL.
 */
package com.qiyun.lib;

import android.app.Activity;

import java.math.BigInteger;
import java.security.MessageDigest;

// 游戏向渠道请求支付、分享
public abstract class GameListener {
    public abstract void Pay(Activity activity, String gid, String attach);

    public abstract void Share(Activity activity, String url, String ylinks, String title);

    public abstract String channel();

    // 小写十六进制的MD5
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as unsigned, and %032x pads the result to
            // 32 digits so leading zero bytes are kept.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
