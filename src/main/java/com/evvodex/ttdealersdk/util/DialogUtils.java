/*
 * Builds alert dialogs and manages one progress dialog for the whole app. ProgressHelper keeps
 * that dialog in a static field: showProgress replaces any dialog still showing, and
 * dismissProgress closes it and clears the field, so calls should come in pairs.
 */
package com.evvodex.ttdealersdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.R;

/**
 * Dialog utilities.
 */
public class DialogUtils {

    /**
     * message is either a string resource id (Integer) or a String; any other type throws
     * ClassCastException. The text then goes through getLocalizedString, so a String naming a
     * string resource shows that resource's text. The OK button has no listener and only closes
     * the dialog.
     */
    public static AlertDialog.Builder buildAlertDialog(final Activity activity, Object message) {
        String messageText;
        if (message instanceof Integer) { // based on the resource ID
            int messageId = (Integer) message;
            messageText = activity.getResources().getString(messageId);
        } else {
            messageText = (String) message;
        }

        return new AlertDialog.Builder(activity)
                .setPositiveButton(activity.getString(R.string.btn_okay), null)
                .setMessage(CommonUtils.getLocalizedString(activity, messageText));
    }

    public static class ProgressHelper {

        /**
         * One static dialog shared by all callers. It keeps a reference to the context it was
         * shown with until dismissProgress.
         */
        private static ProgressDialog progressDialog;

        /**
         * Dismisses the previous dialog first so that two never stack, then shows a new one that
         * cannot be cancelled. Failures are printed and ignored, which can leave the field holding
         * a dialog that isn't showing.
         */
        public static void showProgress(Context context) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception exce) {
                exce.printStackTrace();
            }
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(context.getString(R.string.common_text_loading));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            } catch (Exception exce) {
                exce.printStackTrace();
            }

        }

        public static void dismissProgress() {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Clearing the field drops its reference to the context the dialog was created
                // with.
                progressDialog = null;
            } catch (Exception exce) {
                exce.printStackTrace();
            }
        }
    }
}
