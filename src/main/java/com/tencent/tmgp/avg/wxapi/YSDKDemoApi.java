/*
 * Acts on YSDK notices against the activity held in YSDKCallback.mainActivity, which must be set
 * first. A confirmed logout instruction signs the user out and recreates that activity.
 */
package com.tencent.tmgp.avg.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.tmgp.avg.R;
import com.tencent.tmgp.avg.YSDKCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public class YSDKDemoApi {
    // 注销并回到登录界面
    public static void userLogout() {
        // Logs out before recreate so the rebuilt activity finds no signed-in user.
        YSDKCallback.mainActivity.letUserLogout();
        YSDKCallback.mainActivity.recreate();
    }

    // 展示防沉迷指令，确认后执行：下线指令注销登录
    public static void executeInstruction(final AntiAddictRet ret) {
        // The dialog cannot be cancelled, so the instruction stays until OK is pressed. Any type
        // other than TYPE_LOGOUT only closes the dialog.
        new AlertDialog.Builder(YSDKCallback.mainActivity)
                .setTitle(ret.title)
                .setMessage(ret.content)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ret.type == AntiAddictRet.TYPE_LOGOUT) userLogout();
                    }
                })
                .show();
    }
}
