/*
 * Callback that hands back one TaskEntity on success, or signals failure without any detail.
 */
package com.evvodex.ttdealersdk.callback;

import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;

public interface TaskCallback {
    void onSuccess(TaskEntity task);

    void onFailure();
}
