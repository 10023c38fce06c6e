/*
 * Queues a SIM registration, a port-in and a SIM replacement through TaskSubmitter, then sends
 * them with DealerSDK.submitPendingTasks, one SIM number at a time, to the local DealerBackend. It
 * checks the three outcomes a task can have: accepted, refused by the backend, or failed because
 * the server is down. Only the failed task stays queued, until a new server takes it.
 */
package com.evvodex.ttdealersdk.task;

import static org.junit.Assert.*;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.api.ApiConfig;
import com.evvodex.ttdealersdk.entity.request.*;
import com.evvodex.ttdealersdk.entity.response.OfflineTaskSubmissionEntity;
import com.evvodex.ttdealersdk.ttservice.*;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.DealerBackend;

public class OfflineQueueTest extends HostSupport {

    @Test
    public void queuedTasksAreListedThenSentRefusedOrKeptWhenTheServerIsDown() throws Exception {
        TaskSubmitter.getInstance().submitSimRegistration(host, new SIMRegistrationEntity()
                .setLast8Digit("00000001").setFullName("ALI BIN ABU").setNIRC("900101145678"), null);
        awaitReply();
        TaskSubmitter.getInstance().submitPortIn(host, new PortInEntity().setPortIns(List.of(new PortInValidityEntity()
                .setSimNumber("00000003"))), null);
        awaitReply();
        TaskSubmitter.getInstance().submitSimReplacement(host,
                new SIMReplacementEntity().setLast8Digit("00000002"), null);
        awaitReply();
        assertEquals("Sim Registration", DealerSDK.getPendingTasks(host).get(0).getServiceType());

        assertEquals("0 null", submit(null));
        assertEquals("ALI BIN ABU 8960010000000001", backend.records("simReg").get(0).get("fullName").getAsString() + " "
                + backend.records("simReg").get(0).get("simNumber").getAsString());
        // The port-in was queued with no full name, so the backend rejects it. That is still a
        // reply, not a failure, so it reaches onTaskSuccess with code 2 and the backend's message.
        assertEquals("2 fullName is required", submit("8960010000000003"));
        backend.stop();
        // With the server down the request itself fails and onTasksFailed runs. The replacement
        // stays as the only pending row, so the refused port-in left the queue too.
        assertEquals("failed 2 Server error", submit("8960010000000002"));
        assertEquals("8960010000000002", DealerSDK.getPendingTasks(host).get(0).getSimNo());
        assertEquals(1, DealerSDK.getPendingTasks(host).size());

        backend = new DealerBackend(0);   // back up: a reply removes the row even with no listener
        // Port 0 gave the new server a free port, so the SDK's base URL is pointed at it before
        // resubmitting.
        ApiConfig.baseUrl = backend.baseUrl();
        DealerSDK.submitPendingTasks(host, null, null);
        awaitReply();
        assertTrue(DealerSDK.getPendingTasks(host).isEmpty());
    }

    private String submit(String simNo) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        DealerSDK.submitPendingTasks(host, simNo, new OnTaskSubmitListener() {
            @Override
            public void onTaskSuccess(OfflineTaskSubmissionEntity result) {
                answer.set(result.getResultCode() + " " + result.getErrorDescription());
            }

            @Override
            public void onTasksFailed(int errorCode, String errorDescription) {
                answer.set("failed " + errorCode + " " + errorDescription);
            }
        });
        idleUntil(() -> answer.get() != null);
        return answer.get();
    }
}
