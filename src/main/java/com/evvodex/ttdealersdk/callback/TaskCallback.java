package com.evvodex.ttdealersdk.callback;

import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;

/**
 * Result of storing a task through TaskSubmitter.
 */
public interface TaskCallback {
    /** The task was stored; its id is set. */
    void onSuccess(TaskEntity task);

    void onFailure();
}
