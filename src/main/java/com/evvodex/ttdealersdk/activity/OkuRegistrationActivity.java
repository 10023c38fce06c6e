/*
 * Collects photos of one or two documents for a SIM registration or a port-in request and attaches
 * them as Base64 strings to the request entity passed in through the launching intent. The camera
 * screen returns image bytes to onActivityResult with a Type tag of 3 or 4, which fills
 * docOneBase64 or docTwoBase64. The next button checks those fields and calls submitOkuDocuments.
 * That method uploads the request when the network is available and queues it as a task otherwise.
 * The upload and queue paths end the screen through ActivityResultHelper with result code 0, 2 or
 * 3, and leave it open on other outcomes.
 */
package com.evvodex.ttdealersdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.api.ApiCallback;
import com.evvodex.ttdealersdk.api.DealerApi;
import com.evvodex.ttdealersdk.api.PayloadBuilder;
import com.evvodex.ttdealersdk.base.BaseActivity;
import com.evvodex.ttdealersdk.callback.TaskCallback;
import com.evvodex.ttdealersdk.constant.ServiceCategory;
import com.evvodex.ttdealersdk.entity.request.PortInEntity;
import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;
import com.evvodex.ttdealersdk.entity.response.UploadEntity;
import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;
import com.evvodex.ttdealersdk.task.TaskSubmitter;
import com.evvodex.ttdealersdk.util.ActivityResultHelper;
import com.evvodex.ttdealersdk.util.Base64Encoder;
import com.evvodex.ttdealersdk.util.CommonUtils;
import com.evvodex.ttdealersdk.util.UiMessages;

public class OkuRegistrationActivity extends BaseActivity {

    LinearLayout docOneLayout, docTwoLayout;
    ImageView docOneImage, docTwoImage;
    Switch parentSwitch;
    Button nextButton;
    /**
     * Read from the "SERVICE_CATEGORIES" extra; it picks the next button's label and which of the
     * two entities gets the images.
     */
    ServiceCategory serviceCategory;
    Intent cameraIntent;
    /**
     * Stays null until a Type 3 photo comes back, and the next button refuses to submit while it
     * is null.
     */
    private String docOneBase64;
    /**
     * Required only while parentSwitch is on; otherwise it may stay null.
     */
    private String docTwoBase64;

    /**
     * Filled from the intent extra of the same name and used only when serviceCategory is
     * SIM_REG_AUTO.
     */
    SIMRegistrationEntity simRegistrationEntity;
    /**
     * Filled from the intent extra of the same name and used only when serviceCategory is
     * PORT_IN_AUTO.
     */
    PortInEntity portInEntity;

    private String simregHintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oku_registration);
        setToolbarTitleText(getString(R.string.activity_special_needs));

        docOneLayout = findViewById(R.id.llDocOne);
        docTwoLayout = findViewById(R.id.llDocTwo);
        docOneImage = findViewById(R.id.ivOkuDocOne);
        docTwoImage = findViewById(R.id.ivOkuDocTwo);
        parentSwitch = findViewById(R.id.swParent);
        nextButton = findViewById(R.id.btnNext);

        simregHintText = getResources().getString(R.string.simreg_text_first_8_digit);

        serviceCategory = (ServiceCategory) getIntent().getSerializableExtra("SERVICE_CATEGORIES");

        // The cast sits inside a try so that an extra of the wrong type leaves
        // simRegistrationEntity null instead of stopping the screen.
        try {
            simRegistrationEntity = (SIMRegistrationEntity) getIntent().getSerializableExtra("SIMRegistrationEntity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            portInEntity = (PortInEntity) getIntent().getSerializableExtra("PortInEntity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second document slot starts hidden and is shown only while parentSwitch is on.
        docTwoLayout.setVisibility(View.GONE);

        docOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraIntent = new Intent(activity, MySurfaceView.class);
                // The camera screen echoes Type back in its result, and that value alone decides
                // which slot onActivityResult fills; here 3 routes the photo to the first slot.
                cameraIntent.putExtra("Type", 3);
                cameraIntent.putExtra("Position", 0);
                startActivityWithCameraPermission(cameraIntent, 0);
            }
        });

        docTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraIntent = new Intent(activity, MySurfaceView.class);
                // Type 4 routes the returned photo to the second slot and docTwoBase64.
                cameraIntent.putExtra("Type", 4);
                cameraIntent.putExtra("Position", 1);
                startActivityWithCameraPermission(cameraIntent, 0);
            }
        });

        parentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the slot does not clear docTwoBase64. A photo taken before the switch
                // went off stays stored, but submitOkuDocuments attaches it only while the switch
                // is on.
                docTwoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // The label follows the path the button will take: register, port-in submit, or a generic
        // next for any other category.
        if (serviceCategory.equals(ServiceCategory.SIM_REG_AUTO)) {
            nextButton.setText(getString(R.string.btn_register));
        } else if (serviceCategory.equals(ServiceCategory.PORT_IN_AUTO)) {
            nextButton.setText(getString(R.string.btn_submit_port_in));
        } else {
            nextButton.setText(getString(R.string.common_text_next));
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first document is always required, and the second only when the switch is
                // on. For example, with the switch on and only the first photo taken, the second
                // toast shows and nothing is submitted.
                if (docOneBase64 == null) {
                    Toast.makeText(getApplicationContext(), "OKU Card image cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (parentSwitch.isChecked() && docTwoBase64 == null) {
                    Toast.makeText(getApplicationContext(), "OKU's NRIC image cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    submitOkuDocuments();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK, such as backing out of the camera, leaves any stored
        // image untouched. requestCode is not checked here.
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("ImageBuffer")) {
                // The same bytes are decoded for the on-screen preview and Base64-encoded for the
                // request payload.
                byte[] imageByte = data.getExtras().getByteArray("ImageBuffer");

                Bitmap photoView = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

                int imageType = data.getExtras().getInt("Type");

                // Type values other than 3 or 4 are ignored, so neither slot changes.
                switch (imageType) {
                    case 3:
                        docOneImage.setImageBitmap(photoView);
                        docOneImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        docOneBase64 = Base64Encoder.encode(imageByte);
                        break;

                    case 4:
                        docTwoImage.setImageBitmap(photoView);
                        docTwoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        docTwoBase64 = Base64Encoder.encode(imageByte);
                        break;
                }
            }
        }
    }

    private void submitOkuDocuments() {
        // The two category checks are independent ifs; a category that matches neither does
        // nothing when the button is pressed.
        if (serviceCategory.equals(ServiceCategory.SIM_REG_AUTO)) {

            simRegistrationEntity.setOkuImageOne(docOneBase64);
            // The second image is attached only when the switch is on and a photo exists;
            // otherwise the entity's second image is left as it was.
            if (parentSwitch.isChecked() && docTwoBase64 != null) {
                simRegistrationEntity.setOkuImageTwo(docTwoBase64);
            }

            // Without a network the request is handed to TaskSubmitter instead of the API, and a
            // successful queue ends the screen with code 3.
            if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                uploadSimRegistration();
            } else {
                submitSimRegistrationTask();
            }
        }

        if (serviceCategory.equals(ServiceCategory.PORT_IN_AUTO)) {
            portInEntity.setOkuImageOne(docOneBase64);
            if (parentSwitch.isChecked() && docTwoBase64 != null) {
                portInEntity.setOkuImageTwo(docTwoBase64);
            }

            if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                uploadPortIn();
            } else {
                submitPortInTask();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void uploadSimRegistration() {
        DealerApi.registerSim(this, PayloadBuilder.buildSimRegPayload(this, simRegistrationEntity), new ApiCallback<UploadEntity>() {
            @Override
            public void onSuccess(UploadEntity resultObject) {
                // On success the MSISDN from the response is copied into the entity before the
                // entity is returned with code 0.
                if (resultObject.getResultCode()) {
                    simRegistrationEntity.setMsisdn(resultObject.getMsisdn());
                    ActivityResultHelper.returnObjectResult(activity, 0, simRegistrationEntity, null);
                } else {
                    if (CommonUtils.isNotEmpty(resultObject.getMessage())) {
                        // A failed upload closes the screen with result 2 only when a message is
                        // present and the code is "-500". Any other failure leaves the screen open
                        // so the user can press again, and says why.
                        if ("-500".equals(resultObject.getCode())) {
                            ActivityResultHelper.returnObjectResult(activity, 2, null, resultObject.getMessage());
                            return;
                        }
                    }
                    UiMessages.showRefusal(activity, resultObject.getMessage());
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void submitSimRegistrationTask() {

        TaskSubmitter.getInstance().submitSimRegistration(this, simRegistrationEntity, new TaskCallback() {
            @Override
            public void onSuccess(TaskEntity taskEntity) {
                // Code 3 tells the caller the registration was queued, not uploaded; a queue
                // failure only shows a toast and keeps the screen open.
                ActivityResultHelper.returnObjectResult(activity, 3, simRegistrationEntity, null);
            }

            @Override
            public void onFailure() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void uploadPortIn() {
        DealerApi.portInSim(this, PayloadBuilder.buildPortInPayload(this, portInEntity), new ApiCallback<UploadEntity>() {
            @Override
            public void onSuccess(UploadEntity resultObject) {
                // Unlike the SIM path, no field from the response is copied back before
                // portInEntity is returned with code 0.
                if (resultObject.getResultCode()) {
                    ActivityResultHelper.returnObjectResult(activity, 0, portInEntity, null);
                } else {
                    if (CommonUtils.isNotEmpty(resultObject.getMessage())) {
                        // Same rule as the SIM upload: only a non-empty message with code "-500"
                        // closes the screen with result 2.
                        if ("-500".equals(resultObject.getCode())) {
                            ActivityResultHelper.returnObjectResult(activity, 2, null, resultObject.getMessage());
                            return;
                        }
                    }
                    UiMessages.showRefusal(activity, resultObject.getMessage());
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void submitPortInTask() {

        TaskSubmitter.getInstance().submitPortIn(this, portInEntity, new TaskCallback() {
            @Override
            public void onSuccess(TaskEntity taskEntity) {
                // Code 3 again marks a queued port-in rather than a completed upload.
                ActivityResultHelper.returnObjectResult(activity, 3, portInEntity, null);
            }

            @Override
            public void onFailure() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
