/*
 * Static entry points send each dealer backend call and report the outcome through an ApiCallback.
 * Each method pairs a Container with an OnResultListener and hands it to the shared ApiClient HTTP
 * instance as a GET or POST. The Container carries an ApiConfig.url endpoint, usually
 * ApiConfig.headers, and a body where the call has one. Every method except initApp opens the
 * shared ProgressHelper indicator before sending, and every listener dismisses it first when the
 * result arrives. On success the listener parses the response into the method's entity type for
 * onSuccess; on failure it shows a generic error dialog while the Activity is alive, then calls
 * onFailure.
 */
package com.evvodex.ttdealersdk.api;

import android.app.Activity;
import android.content.DialogInterface;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.request.InitRequest;
import com.evvodex.ttdealersdk.entity.response.DesiredMSISDNListEntity;
import com.evvodex.ttdealersdk.entity.response.InitEntity;
import com.evvodex.ttdealersdk.entity.response.OkDocEntity;
import com.evvodex.ttdealersdk.entity.response.RegisterSimNumberEntity;
import com.evvodex.ttdealersdk.entity.response.UploadEntity;
import com.evvodex.ttdealersdk.util.DialogUtils;

import org.json.JSONObject;

/**
 * Declares no fields; what the calls share lives in ApiClient, ApiConfig and
 * DialogUtils.ProgressHelper.
 */
public class DealerApi {
    
    /**
     * Unlike the other calls this one attaches no ApiConfig.headers and opens no progress
     * indicator, though its listener still calls dismissProgress; activity must be non-null
     * because both the request and the failure path use it, while callback may be null.
     */
    public static void initApp(Activity activity, String apiKey, final ApiCallback<InitEntity> callback) {
        // Only the app id, taken from the host Activity's package name, and the apiKey vary
        // between host apps; the platform is always the literal Android.
        InitRequest entity = new InitRequest()
                .setAppId(activity.getPackageName())
                .setApiKey(apiKey)
                .setPlatform("Android");

        OnResultListener onResult = new OnResultListener() {
            @Override
            public void OnResult(Boolean ok, Container con, Geeksone data, Exception err) {
                DialogUtils.ProgressHelper.dismissProgress();
                // Every failure reaches the same error_unknown dialog and onFailure, whatever its
                // cause.
                if (ok) {
                    // Parsing runs only inside the ok branch, so the callback never receives an
                    // InitEntity read from a failed response.
                    InitEntity result = data.getClazz(InitEntity.class);
                    if(callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    // Showing a dialog on a finishing Activity can fail because its window is
                    // being torn down, so the alert is skipped then, while onFailure below still
                    // fires.
                    if (!activity.isFinishing()) {
                        // The alert has a single Okay button whose only action is to close the
                        // dialog.
                        DialogUtils.buildAlertDialog(activity, activity.getString(R.string.error_unknown))
                                .setPositiveButton(activity.getString(R.string.btn_okay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                    }
                    // A null callback is allowed; the dialog is then the only sign of the failure.
                    if(callback != null) {
                        callback.onFailure();
                    }
                }
            }
        };

        // ApiConfig.url turns the relative path app/init into the full endpoint, and the
        // InitRequest object itself is set as the body.
        Container cont = new Container(ApiConfig.url("app/init"))
                .setRequestBody(entity)
                .setOnResult(onResult);
        // The method returns nothing; the InitEntity or the failure reaches the caller only
        // through the listener set above.
        ApiClient.getInstance().getHttp().POST(cont);
    }
    
    /**
     * Result handling lives in SimNumberListener, which runs the same dismiss, parse, dialog and
     * callback steps as the inline listeners in this class.
     */
    public static void getSimNumber(Activity activity, String apiKey, final ApiCallback<RegisterSimNumberEntity> callback) {
        // The indicator is opened before the request so the listener's dismissProgress has
        // something to close.
        DialogUtils.ProgressHelper.showProgress(activity);
        OnResultListener onResult = new SimNumberListener(callback, activity);

        // The apiKey fills the %s placeholder and so travels in the URL path, for example a key
        // abc gives app/simNumber/abc; this GET sends no body.
        Container cont = new Container(ApiConfig.url("app/simNumber/%s", apiKey))
                .setHeaders(ApiConfig.headers)
                .setOnResult(onResult);
        ApiClient.getInstance().getHttp().GET(cont);
    }

    /**
     * Same pattern as getSimNumber for app/preferNumber/<apiKey>, with the response parsed by
     * PreferNumberListener into a DesiredMSISDNListEntity.
     */
    public static void getPreferNumbers(Activity activity, String apiKey, final ApiCallback<DesiredMSISDNListEntity> callback){
        DialogUtils.ProgressHelper.showProgress(activity);
        OnResultListener onResult = new PreferNumberListener(callback, activity);

        Container cont = new Container(ApiConfig.url("app/preferNumber/%s", apiKey))
                .setHeaders(ApiConfig.headers)
                .setOnResult(onResult);
        ApiClient.getInstance().getHttp().GET(cont);
    }
    /**
     * The JSONObject is posted exactly as given, with no encryption added here; a typical body is
     * the key/data object from PayloadBuilder.buildSimRegPayload.
     */
    public static void registerSim(Activity activity, JSONObject request, final ApiCallback<UploadEntity> callback) {
        DialogUtils.ProgressHelper.showProgress(activity);
        // The dismiss, dialog and callback steps are repeated in each listener of this class and
        // in SimNumberListener and PreferNumberListener, so a change to failure handling has to be
        // made in every copy.
        OnResultListener onResult = new OnResultListener() {
            @Override
            public void OnResult(Boolean ok, Container con, Geeksone data, Exception err) {
                // Dismissing before the callback runs means any progress the callback itself opens
                // through ProgressHelper is not closed by this call.
                DialogUtils.ProgressHelper.dismissProgress();
                UploadEntity result = data.getClazz(UploadEntity.class);
                if (ok) {
                    if(callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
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
        };

        // Headers, body and listener are all set on the Container before it is sent, since the
        // HTTP call receives nothing else.
        Container cont = new Container(ApiConfig.url("app/simReg"))
                .setHeaders(ApiConfig.headers)
                .setRequestBody(request)
                .setOnResult(onResult);
        ApiClient.getInstance().getHttp().POST(cont);
    }

    /**
     * Same flow as registerSim against app/simRepl; the body can come from
     * PayloadBuilder.buildSimReplPayload and success yields an UploadEntity.
     */
    public static void replaceSim(Activity activity, JSONObject request, final ApiCallback<UploadEntity> callback) {
        DialogUtils.ProgressHelper.showProgress(activity);
        OnResultListener onResult = new OnResultListener() {
            @Override
            public void OnResult(Boolean ok, Container con, Geeksone data, Exception err) {
                DialogUtils.ProgressHelper.dismissProgress();
                UploadEntity result = data.getClazz(UploadEntity.class);
                if (ok) {
                    if(callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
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
        };

        Container cont = new Container(ApiConfig.url("app/simRepl"))
                .setHeaders(ApiConfig.headers)
                .setRequestBody(request)
                .setOnResult(onResult);
        ApiClient.getInstance().getHttp().POST(cont);
    }

    /**
     * Same flow as registerSim against app/simPort; the body can come from
     * PayloadBuilder.buildPortInPayload.
     */
    public static void portInSim(Activity activity, JSONObject request, final ApiCallback<UploadEntity> callback) {
        DialogUtils.ProgressHelper.showProgress(activity);
        OnResultListener onResult = new OnResultListener() {
            @Override
            public void OnResult(Boolean ok, Container con, Geeksone data, Exception err) {
                DialogUtils.ProgressHelper.dismissProgress();
                UploadEntity result = data.getClazz(UploadEntity.class);
                if (ok) {
                    if(callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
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
        };

        Container cont = new Container(ApiConfig.url("app/simPort"))
                .setHeaders(ApiConfig.headers)
                .setRequestBody(request)
                .setOnResult(onResult);
        ApiClient.getInstance().getHttp().POST(cont);
    }

    /**
     * Posts an ID document body, such as the base64Image, idType and country object from
     * PayloadBuilder.buildIdPayload, to app/okayDoc/validateID.
     */
    public static void validateId(Activity activity, JSONObject request, final ApiCallback<OkDocEntity> callback) {
        DialogUtils.ProgressHelper.showProgress(activity);
        OnResultListener onResult = new OnResultListener() {
            @Override
            public void OnResult(Boolean ok, Container con, Geeksone data, Exception err) {
                DialogUtils.ProgressHelper.dismissProgress();
                // The response is mapped to OkDocEntity rather than UploadEntity; the rest of the
                // handling matches the SIM calls.
                OkDocEntity result = data.getClazz(OkDocEntity.class);
                if (ok) {
                    if(callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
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
        };

        Container cont = new Container(ApiConfig.url("app/okayDoc/validateID"))
                .setHeaders(ApiConfig.headers)
                .setRequestBody(request)
                .setOnResult(onResult);
        // As with every call here, the caller sees the OkDocEntity or the failure only through the
        // callback.
        ApiClient.getInstance().getHttp().POST(cont);
    }
}
