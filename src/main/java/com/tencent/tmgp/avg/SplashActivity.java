/*
 * Shows the splash screen and lets the user into MainActivity only after privacy consent, stored
 * under AGREE_PRIVACY. If consent was saved earlier, it goes straight to the delayed jump.
 * Otherwise a PrivacyDialog either finishes the app on disagree or saves consent and jumps on
 * agree.
 */
package com.tencent.tmgp.avg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qiyun.lib.NotchBaseActivity;
import com.qiyun.lib.dialog.PrivacyDialog;
import com.qiyun.lib.util.SharedPreferencesUtils;

public class SplashActivity extends NotchBaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        if(SharedPreferencesUtils.getBoolean(this, "AGREE_PRIVACY", false)) {
            JumpToNextActivityDelay();
        } else {
            final PrivacyDialog privacyDialog = new PrivacyDialog();
            privacyDialog.setOnButtonClickListener(new PrivacyDialog.OnButtonClickListener() {
                public void onDisagree() {
                    privacyDialog.dismiss();
                    finish();
                }

                public void onAgree() {
                    privacyDialog.dismiss();
                    // Saved before the jump so that later launches skip the dialog.
                    SharedPreferencesUtils.saveBoolean(SplashActivity.this, "AGREE_PRIVACY", true);
                    JumpToNextActivityDelay();
                }
            });
            // Not cancelable, so the user has to choose agree or disagree.
            privacyDialog.setCancelable(false);
            privacyDialog.show(getSupportFragmentManager(), "privacyDialog");
        }
    }

    /**
     * Starts MainActivity after 1000 ms with no transition animation, then finishes the splash
     * 2000 ms later. The splash stays behind while the main activity starts, about three seconds
     * in all.
     */
    public void JumpToNextActivityDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                },2000);
            }
        }, 1000);
    }
}
