/*
 * Switches the torch through the camera2 CameraManager on the first listed camera id and keeps its
 * own on/off flag. isSupported requires API 23 and the flash system feature. toggle reads isOn,
 * flips the torch, and records the new state only after setTorchMode returns without throwing.
 */
package dorrarix.android.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import dorrarix.util.ExceptionLogger;

public class Camera2FlashLight implements IFlashLight {

    /**
     * Holds only what this instance last set, so a torch changed by another app is not reflected
     * here.
     */
    protected boolean mIsFlashOn = false;
    protected Context mContext;

    public Camera2FlashLight(Context ctx) {
        mContext = ctx;
    }

    @Override
    public boolean isSupported() {
        // setTorchMode needs API 23 (M), so older releases report unsupported even when a flash is
        // present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return
                    mContext
                            .getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }

        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean toggle() {
        try {
            CameraManager cameraManager =
                    (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

            String cameraId = getCameraId(mContext);

            // If the torch call throws, the flag keeps its old value and the next toggle tries the
            // same direction again.
            if (!this.isOn()) {
                cameraManager.setTorchMode(cameraId, true);

                this.mIsFlashOn = true;
            } else {
                cameraManager.setTorchMode(cameraId, false);

                this.mIsFlashOn = false;
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        return false;
    }

    @Override
    public boolean isOn() {
        return this.mIsFlashOn;
    }

    @RequiresApi(api = 21)
    public static String getCameraId(Context context) {
        try {
            CameraManager cameraManager =
                    (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            String cameras[] = cameraManager.getCameraIdList();

            // An empty id list makes this index throw; the catch logs it and the method returns
            // null.
            return cameras[0];
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return null;
    }
}
