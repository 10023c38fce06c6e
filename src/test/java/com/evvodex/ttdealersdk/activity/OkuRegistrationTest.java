/*
 * Drives a SIM registration with the OKU switch on through to the OKU photo screen, with the
 * device camera replaced by a shadow that always returns the fixed PICTURE bytes. It checks that
 * submission is blocked until a photo exists, that a missing camera permission is requested before
 * the camera opens, and that the backend finally receives exactly that photo in Base64.
 */
package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.util.Base64;
import android.view.ViewGroup;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@Config(shadows = OkuRegistrationTest.PictureCamera.class)
public class OkuRegistrationTest extends HostSupport {
    /**
     * Built once so the camera shadow and the final assertion compare the same bytes.
     */
    static final byte[] PICTURE = jpeg();

    /** The device's camera: hands PICTURE to the JPEG callback. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(PICTURE, null);
        }
    }

    @Test
    public void okuRegistrationUploadsTheCardPhotoAndTheHostGetsZero() throws Exception {
        SIMRegistrationAutoActivity registration = scanned(DealerSDK::simRegister, "8960010000000004");
        SimRegistrationTest.fillAddress(registration);
        registration.okuSwitch.setChecked(true);
        registration.btnNext.performClick();
        OkuRegistrationActivity oku = next(registration);

        oku.nextButton.performClick();
        assertEquals("OKU Card image cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("simReg").isEmpty());
        shadowOf(oku.getApplication()).denyPermissions(Manifest.permission.CAMERA);   // never asked yet
        oku.docOneImage.performClick();
        assertEquals(99, shadowOf(oku).getLastRequestedPermission().requestCode);
        shadowOf(oku.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        oku.docOneImage.performClick();
        MySurfaceView camera = next(oku);
        ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();   // Capture
        // Hands the camera screen's result to the OKU screen's pending launch, as the platform
        // would when the camera screen finishes.
        returnResult(oku, camera);
        oku.nextButton.performClick();
        idleUntil(() -> oku.isFinishing());
        // Results travel back up the chain one level at a time: OKU to registration, then
        // registration to PermissionActivity, whose result code is the one the host sees.
        returnResult(registration, oku);
        returnResult(permission, registration);

        assertEquals(0, shadowOf(permission).getResultCode());
        // The expected value is encoded with NO_WRAP, so the uploaded field must be one unbroken
        // Base64 line.
        assertEquals(Base64.encodeToString(PICTURE, Base64.NO_WRAP),
                backend.records("simReg").get(0).get("okuImageOne").getAsString());
    }
}
