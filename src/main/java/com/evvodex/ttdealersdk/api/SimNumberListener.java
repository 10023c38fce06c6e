/*
 * Handles the response to the SIM-number GET sent by DealerApi.getSimNumber. It dismisses the
 * shared progress indicator, then either maps the response to a RegisterSimNumberEntity for
 * onSuccess or, on failure, shows the generic error_unknown dialog while the Activity is alive and
 * then calls onFailure.
 */
package com.evvodex.ttdealersdk.api;

import android.app.Activity;
import android.content.DialogInterface;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.response.RegisterSimNumberEntity;
import com.evvodex.ttdealersdk.util.DialogUtils;

class SimNumberListener implements OnResultListener {
    /**
     * Either field may hold the caller's objects; a null callback is tolerated on both paths.
     */
    final ApiCallback<RegisterSimNumberEntity> callback;
    final Activity activity;

    SimNumberListener(ApiCallback<RegisterSimNumberEntity> cb, Activity ac) {
        this.callback = cb;
        this.activity = ac;
    }

    @Override
    public void OnResult(Boolean ok, Container con, Geeksone data, Exception err) {
        // Dismissing before the callback means progress opened inside the callback is left open.
        DialogUtils.ProgressHelper.dismissProgress();
        if(ok) {
            // Parsing happens only on the success branch.
            RegisterSimNumberEntity result = data.getClazz(RegisterSimNumberEntity.class);
            if(callback != null) {
                callback.onSuccess(result);
            }
        }else {
            // An alert on a finishing Activity can fail, so only the dialog is skipped then; the
            // callback still learns of the failure.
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
