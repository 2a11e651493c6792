package dorrarix.android.flashlight;

import android.hardware.Camera;

import dorrarix.util.ExceptionLogger;

import java.util.List;

/**
 * Torch for Droid-family devices on Android 2.2: the legacy Camera API, where the torch lights
 * from the flash-mode parameter alone, without a preview running. Switching off is the same as in
 * FroyoFlashLight.
 */
public class Droid22FlashLight extends FroyoFlashLight {

    public Droid22FlashLight() {
    }

    @Override
    public boolean isSupported() {
        Camera cam = null;

        try {
            cam = Camera.open();

            // Only a camera that lists the torch mode is taken as supported.
            List<String> modes = cam.getParameters().getSupportedFlashModes();
            return (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            if (cam != null) {
                cam.release();
            }
        }

        return false;
    }

    @Override
    protected boolean flashOn() {
        try {
            // The camera is kept open while lit; closing it would put the LED out.
            if (this.mCamera == null) {
                this.mCamera = Camera.open();
            }
            Camera.Parameters p = this.mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            this.mCamera.setParameters(p);

            return true;
        } catch (Exception e) {
            ExceptionLogger.log(e);
            if (this.mCamera != null) {
                this.mCamera.release();
                this.mCamera = null;
            }
        }

        return false;
    }
}
