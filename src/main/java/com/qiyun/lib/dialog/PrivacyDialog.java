/*
 * Shows the privacy policy as an AlertDialog and passes the positive or negative button press to
 * the listener set on the fragment. The fragment decides nothing itself.
 */
package com.qiyun.lib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.qiyun.lib.R;

// 隐私政策：同意或不同意
public class PrivacyDialog extends DialogFragment {
    public interface OnButtonClickListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * Must be set before the user presses a button.
     */
    private OnButtonClickListener mListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * The dialog closes itself after either button. If it is closed another way, such as with
     * Back, neither method runs.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_text)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onAgree();
                    }
                })
                .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onDisagree();
                    }
                })
                .create();
    }
}
