/*
 * Static entry point of the dealer SDK. init stores the staging flag, the API-key header and the
 * scanning license, and sets the isInit flag. That flag gates the three service launchers, the
 * pending-task listing and the session update at the end. Each launcher puts a partner dealer code
 * and a service category in the shared session, then starts PermissionActivity for a result.
 * Pending tasks are rows written by TaskSubmitter. submitPendingTasks reads one row, posts its
 * stored JSON through DealerApi according to its type, and reports the outcome through
 * OnTaskSubmitListener.
 */
package com.evvodex.ttdealersdk.ttservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.microblink.MicroblinkSDK;
import com.microblink.intent.IntentDataTransferMode;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.activity.PermissionActivity;
import com.evvodex.ttdealersdk.api.ApiCallback;
import com.evvodex.ttdealersdk.api.ApiConfig;
import com.evvodex.ttdealersdk.api.DealerApi;
import com.evvodex.ttdealersdk.constant.ServiceCategory;
import com.evvodex.ttdealersdk.entity.response.InitEntity;
import com.evvodex.ttdealersdk.entity.response.OfflineTaskSubmissionEntity;
import com.evvodex.ttdealersdk.entity.response.PendingTaskEntity;
import com.evvodex.ttdealersdk.entity.response.UploadEntity;
import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;
import com.evvodex.ttdealersdk.sql.TaskDatabase;
import com.evvodex.ttdealersdk.task.SessionManager;
import com.evvodex.ttdealersdk.util.CommonUtils;
import com.evvodex.ttdealersdk.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DealerSDK {
    private static final String TAG = DealerSDK.class.getName();
    /**
     * Written only by init and its callbacks. The launchers, getPendingTasks and
     * applyHerogoDetails read it and, when it is false, only log the init message.
     */
    private static boolean isInit = false;

    /**
     * Reassigned on each getPendingTasks and submitPendingTasks call. The submit callbacks delete
     * rows through whatever handler was last assigned here.
     */
    private static TaskDatabase mSqlHandler;

    /**
     * With a network, init finishes asynchronously: isInit still holds its previous value when
     * this returns and changes only when the callback runs, which also reports a failed request.
     * Offline, it succeeds only with a non-empty apiKey and a license key saved by an earlier
     * online init, and the listener is never called.
     */
    public synchronized static DealerSDK init(final Activity activity, final String apiKey,
                                              boolean isStaging,
                                              final OnInitResultListener
                                                      listener) {

        // Stored in the shared ApiConfig before the network check, so it is set in both the online
        // and offline paths.
        ApiConfig.isStaging = isStaging;

        // Read up front but used only in the offline branch. It holds the value that
        // setMicroblinkLicenseKey saved under the same preference name during an earlier online
        // init.
        String localLicenseKey = PreferenceHelper.getPreference(activity, "OFFLINE_DATA");

        if (CommonUtils.isNetworkAvailable(activity)) {
            DealerApi.initApp(activity, apiKey, new ApiCallback<InitEntity>() {
                @Override
                public void onSuccess(InitEntity obj) {
                    if (obj.getResultCode()) {
                        // isInit becomes true only if both keys in the reply are non-empty. The
                        // listener's success flag below follows only the result code.
                        isInit = CommonUtils.isNotEmpty(obj.getMircroBlinkLicenseKey()) && CommonUtils.isNotEmpty(obj.getApiKey());

                        // The header carries the apiKey passed in by the caller, not the one in
                        // the reply.
                        setHeader(apiKey);
                        // This also saves the license for later offline inits.
                        setMicroblinkLicenseKey(activity, obj.getMircroBlinkLicenseKey());

                        if (listener != null) {
                            listener.onInitResult(true, obj.getMessage());
                        }
                    } else {
                        isInit = false;

                        if (listener != null) {
                            listener.onInitResult(false, obj.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure() {
                    isInit = false;

                    if (listener != null) {
                        listener.onInitResult(false, activity.getString(R.string.error_unknown));
                    }
                }
            });
        } else {
            if (CommonUtils.isNotEmpty(apiKey) && CommonUtils.isNotEmpty(localLicenseKey)) {
                isInit = true;

                // License key found on local storage
                setHeader(apiKey);
                // Hands the saved key to the scanning SDK the same way the online path does, and
                // saves it again under the same name.
                setMicroblinkLicenseKey(activity, localLicenseKey);
            } else {
                isInit = false;

                // The offline failure is only logged. The listener is not called on this path.
                Log.e(TAG, activity.getString(R.string.init_api_message));
            }
        }

        // A new object is returned on every call. All state is static, so the return value carries
        // nothing of its own.
        return new DealerSDK();
    }

    public static void simRegister(Activity activity, String partnerDealerCode) {
        // isInit is checked before the dealer code, so an uninitialized SDK logs only the init
        // message.
        if (isInit) {
            if (!CommonUtils.isNotEmpty(partnerDealerCode)) {
                Log.e(TAG, activity.getString(R.string.error_invalid_partner_dealer_code));

                return;
            }

            // The session is updated only after the code check passes. A blank code returns
            // earlier and leaves the session unchanged.
            SessionManager.getInstance().getSession()
                    .setPartnerDealerCode(partnerDealerCode)
                    .setServiceCategory(ServiceCategory.SIM_REG_AUTO);

            Intent intent = new Intent(activity, PermissionActivity.class);

            // All three launchers use this same request code, so the result code alone does not
            // tell the caller which flow ran.
            activity.startActivityForResult(intent, 40636);
        } else {
            Log.e(TAG, activity.getString(R.string.init_api_message));
        }
    }

    public static void simReplacement(Activity activity, String partnerDealerCode) {
        if (isInit) {
            if (!CommonUtils.isNotEmpty(partnerDealerCode)) {
                Log.e(TAG, activity.getString(R.string.error_invalid_partner_dealer_code));

                return;
            }

            // Same sequence as simRegister, with the replacement category.
            SessionManager.getInstance().getSession()
                    .setPartnerDealerCode(partnerDealerCode)
                    .setServiceCategory(ServiceCategory.SIM_REPLACEMENT_AUTO);

            Intent intent = new Intent(activity, PermissionActivity.class);

            activity.startActivityForResult(intent, 40636);
        } else {
            Log.e(TAG, activity.getString(R.string.init_api_message));
        }
    }

    public static void portIn(Activity activity, String partnerDealerCode) {
        if (isInit) {
            if (!CommonUtils.isNotEmpty(partnerDealerCode)) {
                Log.e(TAG, activity.getString(R.string.error_invalid_partner_dealer_code));

                return;
            }

            // Same sequence as simRegister, with the port-in category.
            SessionManager.getInstance().getSession()
                    .setPartnerDealerCode(partnerDealerCode)
                    .setServiceCategory(ServiceCategory.PORT_IN_AUTO);

            Intent intent = new Intent(activity, PermissionActivity.class);

            activity.startActivityForResult(intent, 40636);
        } else {
            Log.e(TAG, activity.getString(R.string.init_api_message));
        }
    }

    public static List<PendingTaskEntity> getPendingTasks(Context context) {
        List<PendingTaskEntity> mList = new ArrayList<>();

        mSqlHandler = new TaskDatabase(context);

        // The table is read even when the SDK is not initialized, and the rows are then discarded.
        List<TaskEntity> list = mSqlHandler.getAllTasks();

        // Returns an empty list when initialized with no rows, and null when not initialized, so
        // callers must check for null.
        if (isInit) {
            if (CommonUtils.hasItems(list)) {
                for (TaskEntity task : list) {
                    // Keeps the row order from getAllTasks. The numeric type becomes a text label
                    // through getServiceType.
                    PendingTaskEntity pendingTask =
                            new PendingTaskEntity()
                                    .setId(task.getId())
                                    .setInsertDate(task.getInsertDate())
                                    .setSimNo(task.getSimNo())
                                    .setServiceType(getServiceType(task.getType()));

                    mList.add(pendingTask);
                }
            }

            return mList;
        } else {
            Log.e(TAG, context.getString(R.string.init_api_message));

            return null;
        }
    }

    public static void submitPendingTasks(final Activity activity, String id, final OnTaskSubmitListener
            submitListener) {

        mSqlHandler = new TaskDatabase(activity);

        final TaskEntity task;

        // A non-empty id is matched against the stored SIM number, not the row id. Otherwise the
        // first stored row is taken. Each call submits at most one row.
        if (CommonUtils.isNotEmpty(id)) {
            task = mSqlHandler.getTaskBySimNo(id);
        } else {
            task = mSqlHandler.getFirstTask();
        }

        // A row with empty JSON is handled like a missing row and is only logged.
        if (task != null && CommonUtils.isNotEmpty(task.getJSON())) {
            // Types 0, 1 and 2 select registration, replacement and port-in. Any other value sends
            // nothing and calls no listener.
            switch (task.getType()) {
                case 0:
                    submitRegistration(activity, task, submitListener);
                    break;
                case 1:
                    submitReplacement(activity, task, submitListener);
                    break;
                case 2:
                    submitPortIn(activity, task, submitListener);
                    break;
            }
        } else {
            Log.e(TAG, activity.getString(R.string.error_no_record));
        }
    }

    private static void submitRegistration(Activity activity, final TaskEntity task, final
    OnTaskSubmitListener submitListener) {
        try {
            // The stored JSON is posted exactly as it was saved; nothing here decrypts or rebuilds
            // it.
            JSONObject data = new JSONObject(task.getJSON());

            DealerApi.registerSim(activity, data, new ApiCallback<UploadEntity>() {
                @Override
                public void onSuccess(UploadEntity obj) {
                    // Deleted on any server reply, with or without a listener, before the listener
                    // runs. After onFailure the row is kept for a later retry.
                    mSqlHandler.deleteTask(task.getId());

                    if (submitListener != null) {
                        OfflineTaskSubmissionEntity response = new OfflineTaskSubmissionEntity()
                                .setSimNo(task.getSimNo())
                                .setCreatedDate(task.getInsertDate());

                        // 0 means accepted. A server rejection maps to 2 with the server's
                        // message, and the row is still deleted above, so it is not retried.
                        if (obj.getResultCode()) {
                            response.setResultCode(0);
                        } else {
                            response
                                    .setResultCode(2)
                                    .setErrorDescription(obj.getMessage());
                        }

                        submitListener.onTaskSuccess(response);
                    }
                }

                @Override
                public void onFailure() {
                    if (submitListener != null) {
                        // Reports code 2 with a fixed message, the same code a server rejection
                        // gets. The two cases differ only in which listener method is called.
                        submitListener.onTasksFailed(2, "Server error");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void submitReplacement(Activity activity, final TaskEntity task, final
    OnTaskSubmitListener submitListener) {
        try {
            // The stored JSON is parsed and posted as it was saved. An exception here, like a
            // parse error, sends nothing, calls no listener and keeps the row.
            JSONObject data = new JSONObject(task.getJSON());

            DealerApi.replaceSim(activity, data, new ApiCallback<UploadEntity>() {
                @Override
                public void onSuccess(UploadEntity obj) {
                    // Same rule as registration: deleted on any server reply.
                    mSqlHandler.deleteTask(task.getId());

                    if (submitListener != null) {
                        OfflineTaskSubmissionEntity response = new OfflineTaskSubmissionEntity()
                                .setSimNo(task.getSimNo())
                                .setCreatedDate(task.getInsertDate());

                        if (obj.getResultCode()) {
                            response.setResultCode(0);
                        } else {
                            response
                                    .setResultCode(2)
                                    .setErrorDescription(obj.getMessage());
                        }

                        submitListener.onTaskSuccess(response);
                    }
                }

                @Override
                public void onFailure() {
                    if (submitListener != null) {
                        // Same failure report as registration.
                        submitListener.onTasksFailed(2, "Server error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void submitPortIn(Activity activity, final TaskEntity task, final
    OnTaskSubmitListener submitListener) {
        try {
            // Parsed and posted unchanged, with the same exception handling as replacement.
            JSONObject data = new JSONObject(task.getJSON());

            DealerApi.portInSim(activity, data, new ApiCallback<UploadEntity>() {
                @Override
                public void onSuccess(UploadEntity obj) {
                    // Same rule as registration: deleted on any server reply.
                    mSqlHandler.deleteTask(task.getId());

                    if (submitListener != null) {
                        OfflineTaskSubmissionEntity response = new OfflineTaskSubmissionEntity()
                                .setSimNo(task.getSimNo())
                                .setCreatedDate(task.getInsertDate());

                        if (obj.getResultCode()) {
                            response.setResultCode(0);
                        } else {
                            response
                                    .setResultCode(2)
                                    .setErrorDescription(obj.getMessage());
                        }

                        submitListener.onTaskSuccess(response);
                    }
                }

                @Override
                public void onFailure() {
                    if (submitListener != null) {
                        // Same failure report as registration.
                        submitListener.onTasksFailed(2, "Server error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any value other than 0 or 1, including unknown types, is labelled Port In.
     */
    private static String getServiceType(int type) {
        String stype = "";

        switch (type) {
            case 0:
                stype = "Sim Registration";
                break;
            case 1:
                stype = "Sim Replacement";
                break;
            default:
                stype = "Port In";
                break;
        }

        return stype;
    }

    /**
     * The key is saved before the SDK calls, so a later offline init can still find it even if
     * setLicenseKey throws. Exceptions are only printed.
     */
    private static void setMicroblinkLicenseKey(Activity activity, String licenseKey) {
        try {
            PreferenceHelper.savePreference(activity, "OFFLINE_DATA", licenseKey);
            MicroblinkSDK.setLicenseKey(licenseKey, activity.getApplicationContext());
            MicroblinkSDK.setIntentDataTransferMode(IntentDataTransferMode.PERSISTED_OPTIMISED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setHeader(String apiKey) {
        // Replaces the whole header map, so any headers set elsewhere are dropped and only apiKey
        // remains.
        ApiConfig.headers = new HashMap<>();

        ApiConfig.headers.put("apiKey", apiKey);
    }

    /**
     * Stores simNo in the shared session only after a successful init. Otherwise it only logs the
     * init message.
     */
    public static void applyHerogoDetails(Activity activity, String simNo) {
        if (isInit) {
            SessionManager.getInstance().getSession()
                    .setHerogoValidateIccidReqBody(simNo);
        } else {
            Log.e(TAG, activity.getString(R.string.init_api_message));
        }
    }
}
