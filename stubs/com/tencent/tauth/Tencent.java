// Stand-in for the Tencent QQ SDK (not served by any registry): a share is handed on as an Intent
// with the share's fields, so that a run can see it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final String SHARE_TO_QQ = "com.tencent.tauth.SHARE_TO_QQ";
    public static final String SHARE_TO_QZONE = "com.tencent.tauth.SHARE_TO_QZONE";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, Object listener) {
        activity.startActivity(new Intent(SHARE_TO_QQ).putExtras(params));
    }

    public void shareToQzone(Activity activity, Bundle params, Object listener) {
        activity.startActivity(new Intent(SHARE_TO_QZONE).putExtras(params));
    }
}
