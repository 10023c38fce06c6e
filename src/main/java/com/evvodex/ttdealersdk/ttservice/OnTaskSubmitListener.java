package com.evvodex.ttdealersdk.ttservice;

import com.evvodex.ttdealersdk.entity.response.OfflineTaskSubmissionEntity;

/**
 * Result of DealerSDK.submitPendingTasks for one stored task.
 */
public interface OnTaskSubmitListener {
    /** The backend answered; the entity's result code says whether it accepted the task. */
    void onTaskSuccess(OfflineTaskSubmissionEntity result);

    /** The call failed; the task stays stored. */
    void onTasksFailed(int errorCode, String errorDescription);
}
