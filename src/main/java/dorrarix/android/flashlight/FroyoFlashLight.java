/*
 * Drives the flash through the legacy Camera API by setting torch flash mode and starting a
 * preview. isSupported opens its own camera and releases it after probing. flashOn keeps a camera
 * open in mCamera until flashOff sets the mode off, stops the preview and releases it, so toggle
 * alternates the two.
 */
package dorrarix.android.flashlight;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import dorrarix.util.ExceptionLogger;

public class FroyoFlashLight implements IFlashLight {

    protected Camera mCamera;
    protected Boolean mIsFlashOn = false;

    @Override
    public boolean isSupported() {
        // Build.VERSION.SDK is a string, so it is parsed to an int; below 8 the flash-mode query
        // is skipped and the method returns false.
        int version = Integer.parseInt(Build.VERSION.SDK);
        Camera cam = null;

        try {
            cam = Camera.open();

            if (version >= 8) {
                Camera.Parameters p = cam.getParameters();
                String mode = p.getFlashMode();

                // A null flash mode means the camera exposes no flash control.
                return (mode != null);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            // Releasing in finally keeps the probe from holding the camera that flashOn opens
            // later.
            if (cam != null) {
                cam.release();
            }
        }

        return false;
    }

    @Override
    public boolean toggle() {
        if (this.mIsFlashOn) {
            this.flashOff();

            this.mIsFlashOn = false;
            return false;
        }

        // Storing flashOn's result means a failed open leaves the flag false, and the next toggle
        // tries to switch on again.
        this.mIsFlashOn = this.flashOn();

        return this.mIsFlashOn;
    }

    @Override
    public boolean isOn() {
        return this.mIsFlashOn;
    }

    @SuppressLint("NewApi")
    protected boolean flashOn() {
        try {
            if (this.mCamera == null) {
                this.mCamera = Camera.open();
            }
            Camera.Parameters p = this.mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            this.mCamera.setParameters(p);

            // From API 11 a throwaway SurfaceTexture is attached as the preview target before
            // startPreview.
            if (Build.VERSION.SDK_INT >= 11) {
                this.mCamera.setPreviewTexture(new SurfaceTexture(10));
            }
            this.mCamera.startPreview();

            return true;
        } catch (Exception e) {
            ExceptionLogger.log(e);
            // On failure the camera is released and cleared, so the next flashOn opens a fresh
            // one.
            if (this.mCamera != null) {
                this.mCamera.release();
                this.mCamera = null;
            }
        }

        return false;
    }

    protected void flashOff() {
        if (this.mCamera != null) {
            Camera.Parameters p = this.mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            // A setParameters failure is only logged, so the preview is still stopped and the
            // camera released.
            try {
                this.mCamera.setParameters(p);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }

            this.mCamera.stopPreview();
            this.mCamera.release();
            this.mCamera = null;
        }
    }
}
