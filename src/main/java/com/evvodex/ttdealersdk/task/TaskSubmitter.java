/*
 * Turns a SIM registration, replacement or port-in request into a TaskEntity row and stores it in
 * the local task database for later upload. Each public submit method builds a row key from a
 * string resource plus the entity's last digits, prepares the JSON payload, and hands the row to
 * submitTask. submitTask inserts the row on a worker thread while a progress dialog is shown.
 * Replacement and port-in payloads are AES-encrypted with a fresh key per call, and that key is
 * RSA-encrypted and stored beside the data. The caller learns the outcome only through
 * TaskCallback.
 */
package com.evvodex.ttdealersdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.api.PayloadBuilder;
import com.evvodex.ttdealersdk.entity.request.PortInEntity;
import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;
import com.evvodex.ttdealersdk.entity.request.SIMReplacementEntity;
import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;
import com.evvodex.ttdealersdk.callback.TaskCallback;
import com.evvodex.ttdealersdk.sql.TaskDatabase;
import com.evvodex.ttdealersdk.sql.TaskType;
import com.evvodex.ttdealersdk.util.Base64Encoder;
import com.evvodex.ttdealersdk.util.AesCipher;
import com.evvodex.ttdealersdk.util.DialogUtils;
import com.evvodex.ttdealersdk.util.RsaEncryptor;

import java.util.UUID;

import org.json.JSONObject;

public class TaskSubmitter {

    /**
     * Lazily created singleton. The class holds no fields besides this one, so any instance
     * behaves the same.
     */
    private static TaskSubmitter instance = null;

    /**
     * Creates the instance on first use. Synchronization keeps two threads from both seeing null
     * and creating separate objects.
     */
    public synchronized static TaskSubmitter getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Replaces any existing instance unconditionally.
     */
    public static void createInstance() {
        instance = new TaskSubmitter();
    }

    /**
     * Runs the insert on an AsyncTask. onPreExecute and onPostExecute run on the main thread, so
     * the dialog is shown before doInBackground starts on a worker thread and is dismissed after
     * it ends. The callback receives the same task object that was passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private void submitTask(final Context context, final TaskEntity task, final TaskCallback callback) {
        // The helper is created on the calling thread but used only inside doInBackground.
        final TaskDatabase taskDatabase = new TaskDatabase(context);

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.ProgressHelper.showProgress(context);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                DialogUtils.ProgressHelper.dismissProgress();

                // The dialog is dismissed in both outcomes before the callback runs. With a null
                // callback the result is dropped silently.
                if (isSuccess) {
                    if (callback != null) {
                        callback.onSuccess(task);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Starts false, so an exception from the insert becomes a false result and the
                // caller gets onFailure rather than a crash.
                boolean isSuccess = false;

                try {
                    isSuccess = taskDatabase.insertTask(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isSuccess;
            }
        };

        asyncTask.execute();
    }

    /**
     * The registration payload is stored as built, without the key/data wrapping of the other two
     * flows. If any step throws, no row is written and the callback gets onFailure.
     */
    public void submitSimRegistration(Context context, SIMRegistrationEntity entity,
                                      TaskCallback callback) {
        try {
            String firstEightDigit = context.getResources().getString(R.string
                    .simreg_text_first_8_digit);
            String lastEightDigit = entity.getLast8Digit();
            // The row key joins the resource string and the entity's digits with no separator.
            // DealerSDK.submitPendingTasks looks rows up by this stored SIM number.
            String id = firstEightDigit + lastEightDigit;

            JSONObject data = PayloadBuilder.buildSimRegPayload(context, entity);

            TaskEntity task = new TaskEntity()
                    .setSimNo(id)
                    .setUsername(entity.getStaffLoginId())
                    .setType(TaskType.SIM_REGISTRATION.getValue())
                    .setJSON(data.toString())
                    .setInsertDate(entity.getDate());

            submitTask(context, task, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void submitSimReplacement(Context context, SIMReplacementEntity entity,
                                     TaskCallback callback) {
        try {
            String firstEightDigit = context.getResources().getString(R.string
                    .simreg_text_first_8_digit);
            String lastEightDigit = entity.getLast8Digit();
            String id = firstEightDigit + lastEightDigit;

            String plainText = entity.getJSON(firstEightDigit, entity.getStaffLoginId());
            // A random UUID string has 36 characters including four hyphens. Stripping them leaves
            // 32 hex characters, which become the AES key string.
            String secretKey = UUID.randomUUID().toString().replaceAll("-", "");

            // The payload is encrypted with a random key, which is itself encrypted with the bundled RSA public key
            AesCipher aesCipher = new AesCipher(secretKey);

            RsaEncryptor rsaEncryptor = new RsaEncryptor()
                    .loadPublicKey(context.getAssets().open("public.der"), "RSA");

            // Only the 32-character key goes through RSA, with PKCS#1 padding. The payload,
            // whatever its length, goes through AES.
            byte[] cipherKey = rsaEncryptor.encrypt(secretKey, "RSA/NONE/PKCS1Padding");
            byte[] cipherData = aesCipher.encrypt(plainText.getBytes());

            JSONObject jsonObject = new JSONObject();

            // Both ciphertexts are Base64-encoded so that the binary output can be stored as JSON
            // strings.
            jsonObject.put("key", Base64Encoder.encode(cipherKey));
            jsonObject.put("data", Base64Encoder.encode(cipherData));

            TaskEntity task = new TaskEntity()
                    .setSimNo(id)
                    .setUsername(entity.getStaffLoginId())
                    .setType(TaskType.SIM_REPLACEMENT.getValue())
                    .setJSON(jsonObject.toString())
                    .setInsertDate(entity.getDate());

            // Returns at once. The callback fires later, from the AsyncTask.
            submitTask(context, task, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from building the payload, opening public.der or encrypting land here before
            // any insert. The callback then gets onFailure synchronously on the caller's thread.
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void submitPortIn(Context context, PortInEntity entity, TaskCallback callback) {
        try {
            String firstEightDigit = context.getResources().getString(R.string
                    .simreg_text_first_8_digit);
            String lastEightDigit = entity.getLast8Digit();
            String id = firstEightDigit + lastEightDigit;

            String plainText = entity.getJSON(firstEightDigit, entity.getStaffLoginId());
            // This uses the same scheme as replacement. The key is new on every call, so two
            // submissions of the same entity store different payloads.
            String secretKey = UUID.randomUUID().toString().replaceAll("-", "");

            // The payload is encrypted with a random key, which is itself encrypted with the bundled RSA public key
            AesCipher aesCipher = new AesCipher(secretKey);

            RsaEncryptor rsaEncryptor = new RsaEncryptor()
                    .loadPublicKey(context.getAssets().open("public.der"), "RSA");

            byte[] cipherKey = rsaEncryptor.encrypt(secretKey, "RSA/NONE/PKCS1Padding");
            byte[] cipherData = aesCipher.encrypt(plainText.getBytes());

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("key", Base64Encoder.encode(cipherKey));
            jsonObject.put("data", Base64Encoder.encode(cipherData));

            TaskEntity task = new TaskEntity()
                    .setSimNo(id)
                    .setUsername(entity.getStaffLoginId())
                    .setType(TaskType.PORT_IN.getValue())
                    .setJSON(jsonObject.toString())
                    .setInsertDate(entity.getDate());

            // Only the task type differs from the replacement flow.
            submitTask(context, task, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
