/*
 * Handles the response to the preferred-number GET sent by DealerApi.getPreferNumbers. It closes
 * the shared progress indicator, passes a parsed DesiredMSISDNListEntity to the callback on
 * success, and on failure shows the generic error dialog if the Activity is still alive before
 * calling onFailure.
 */
package com.evvodex.ttdealersdk.api;

import android.app.Activity;
import android.content.DialogInterface;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.response.DesiredMSISDNListEntity;
import com.evvodex.ttdealersdk.util.DialogUtils;

class PreferNumberListener implements OnResultListener {
    /**
     * May be null; both fields are fixed at construction and read only in OnResult.
     */
    final ApiCallback<DesiredMSISDNListEntity> callback;
    final Activity activity;

    PreferNumberListener(ApiCallback<DesiredMSISDNListEntity> cb, Activity ac) {
        this.callback = cb;
        this.activity = ac;
    }

    @Override
    public void OnResult(Boolean ok, Container con, Geeksone data, Exception err) {
        // Runs first so the indicator closes on both the success and the failure path.
        DialogUtils.ProgressHelper.dismissProgress();
        if(ok) {
            // The response is parsed only when ok is true.
            DesiredMSISDNListEntity result = data.getClazz(DesiredMSISDNListEntity.class);
            if(callback != null) {
                callback.onSuccess(result);
            }
        }else {
            // The dialog is skipped for a finishing Activity, whose window may already be gone,
            // but onFailure below still runs.
            if (!activity.isFinishing()) {
                DialogUtils.buildAlertDialog(activity, activity.getString(R.string.error_unknown))
                        .setPositiveButton(activity.getString(R.string.btn_okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
            if(callback != null) {
                callback.onFailure();
            }
        }
    }
}
