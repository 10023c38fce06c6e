package com.evvodex.ttdealersdk.task;

import static org.junit.Assert.assertEquals;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.callback.TaskCallback;
import com.evvodex.ttdealersdk.entity.request.PortInEntity;
import com.evvodex.ttdealersdk.entity.request.PortInValidityEntity;
import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;
import com.evvodex.ttdealersdk.entity.request.SIMReplacementEntity;
import com.evvodex.ttdealersdk.entity.response.OfflineTaskSubmissionEntity;
import com.evvodex.ttdealersdk.entity.response.PendingTaskEntity;
import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.evvodex.ttdealersdk.ttservice.OnTaskSubmitListener;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Forms queued through TaskSubmitter, listed and sent later through DealerSDK (issue 4). */
public class OfflineQueueTest extends HostSupport {

    @Test
    public void queuedRegistrationIsListedThenSentAndRemoved() throws Exception {
        SIMRegistrationEntity form = queueRegistration();

        List<PendingTaskEntity> pending = DealerSDK.getPendingTasks(host);
        assertEquals(1, pending.size());
        assertEquals("8960010000000001", pending.get(0).getSimNo());
        assertEquals("Sim Registration", pending.get(0).getServiceType());
        assertEquals(form.getDate(), pending.get(0).getInsertDate());

        OfflineTaskSubmissionEntity result = (OfflineTaskSubmissionEntity) submit(null);
        assertEquals(0, result.getResultCode());
        assertEquals("8960010000000001", result.getSimNo());
        JsonObject received = backend.records("simReg").get(0);
        assertEquals("ALI BIN ABU", received.get("fullName").getAsString());
        assertEquals("8960010000000001", received.get("simNumber").getAsString());
        assertEquals(0, DealerSDK.getPendingTasks(host).size());
    }

    /** Replacement and port-in rows, each sent by its SIM number and rejected after decryption. */
    @Test
    public void rejectedTasksComeBackAsResult2WithTheServersMessage() throws Exception {
        SIMReplacementEntity replacement = new SIMReplacementEntity().setLast8Digit("00000002")
                .setFullName("SITI").setNIRC("900101145678").setStaffLoginId("staff1");
        PortInEntity portIn = new PortInEntity().setNIRC("900101145678").setStaffLoginId("staff1")
                .setPortIns(Collections.singletonList(new PortInValidityEntity()
                        .setSimNumber("00000003").setMsisdnToPortIn("0123456780")));
        queue(cb -> TaskSubmitter.getInstance().submitSimReplacement(host, replacement, cb));
        queue(cb -> TaskSubmitter.getInstance().submitPortIn(host, portIn, cb));

        List<PendingTaskEntity> pending = DealerSDK.getPendingTasks(host);
        assertEquals("8960010000000002 Sim Replacement", pending.get(0).getSimNo() + " " + pending.get(0).getServiceType());
        assertEquals("8960010000000003 Port In", pending.get(1).getSimNo() + " " + pending.get(1).getServiceType());

        OfflineTaskSubmissionEntity port = (OfflineTaskSubmissionEntity) submit("8960010000000003");
        assertEquals(2, port.getResultCode());
        assertEquals("fullName is required", port.getErrorDescription());
        OfflineTaskSubmissionEntity repl = (OfflineTaskSubmissionEntity) submit("8960010000000002");
        assertEquals(2, repl.getResultCode());
        assertEquals("mobileNumber is required", repl.getErrorDescription());
        assertEquals(0, DealerSDK.getPendingTasks(host).size());
    }

    @Test
    public void unreachableServerKeepsTheRow() throws Exception {
        queueRegistration();
        backend.stop();

        assertEquals("2 Server error", submit(null));
        assertEquals(1, DealerSDK.getPendingTasks(host).size());
    }

    private SIMRegistrationEntity queueRegistration() throws Exception {
        SIMRegistrationEntity form = new SIMRegistrationEntity().setLast8Digit("00000001")
                .setFullName("ALI BIN ABU").setNIRC("900101145678").setStaffLoginId("staff1");
        queue(cb -> TaskSubmitter.getInstance().submitSimRegistration(host, form, cb));
        return form;
    }

    private void queue(Consumer<TaskCallback> store) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        store.accept(new TaskCallback() {
            @Override
            public void onSuccess(TaskEntity task) {
                done.set(task);
            }

            @Override
            public void onFailure() {
                done.set("failed");
            }
        });
        idleUntil(() -> done.get() != null);
        assertEquals(TaskEntity.class, done.get().getClass());
    }

    /** The listener's answer: the entity from onTaskSuccess, or "code description" from onTasksFailed. */
    private Object submit(String simNo) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        DealerSDK.submitPendingTasks(host, simNo, new OnTaskSubmitListener() {
            @Override
            public void onTaskSuccess(OfflineTaskSubmissionEntity result) {
                answer.set(result);
            }

            @Override
            public void onTasksFailed(int errorCode, String errorDescription) {
                answer.set(errorCode + " " + errorDescription);
            }
        });
        idleUntil(() -> answer.get() != null);
        return answer.get();
    }
}
