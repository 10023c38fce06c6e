/*
 * Callback for a task submission: either the result entity, or an error code with description.
 */
package com.evvodex.ttdealersdk.ttservice;

import com.evvodex.ttdealersdk.entity.response.OfflineTaskSubmissionEntity;

public interface OnTaskSubmitListener {
    void onTaskSuccess(OfflineTaskSubmissionEntity result);

    void onTasksFailed(int errorCode, String errorDescription);
}
