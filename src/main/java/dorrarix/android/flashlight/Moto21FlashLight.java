/*
 * Reaches a flashlight control through the vibrator service. Reflection reads the private
 * "$service" field from the Vibrator object, then calls getFlashlightEnabled and
 * setFlashlightEnabled on it by name. The service is looked up once and cached in mService.
 * isSupported switches on, reads the state back, and switches off.
 */
package dorrarix.android.flashlight;

import android.content.Context;
import android.os.Vibrator;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.lang.reflect.Field;

public class Moto21FlashLight implements IFlashLight {

    protected Context mContext;
    /**
     * Cached service object; stays null after a failed lookup, so each later call retries the
     * reflection.
     */
    protected Object mService;

    public Moto21FlashLight(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isSupported() {
        this.setOn(true);
        boolean on = this.isOn();
        this.setOn(false);
        return on;
    }

    /**
     * A lookup failure is only logged and null is returned; the callers' method call on null then
     * throws into their own catch.
     */
    protected Object getFlashlightService(Context context) throws Exception {
        if (this.mService == null) {
            try {
                // use moto vibrator
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                // get private field to keep service instance
                Class<?> vibratorClass = Class.forName(vibrator.getClass().getName());
                Field f = vibratorClass.getDeclaredField("$service");
                f.setAccessible(true);

                this.mService = f.get(vibrator); // vibrate service
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }

        }

        return this.mService;
    }

    @Override
    public boolean isOn() {
        try {
            Object svc = getFlashlightService(this.mContext);
            // The reflected result is unboxed to boolean; any failure along the way is reported as
            // off.
            boolean res = (Boolean) svc.getClass().getMethod("getFlashlightEnabled").invoke(svc);

            return res;
        } catch (Exception e) {
            L.e("cannot get flashlight state");
            ExceptionLogger.log(e);
        }

        return false;
    }

    @Override
    public boolean toggle() {
        // The returned value is the requested state, not one read back, so it can differ from isOn
        // if setOn failed.
        if (this.isOn()) {
            this.setOn(false);
            return false;
        } else {
            this.setOn(true);
            return true;
        }

    }

    protected void setOn(boolean on) {
        try {
            Object svc = getFlashlightService(this.mContext);
            svc.getClass().getMethod("setFlashlightEnabled", Boolean.TYPE).invoke(svc, on);
        } catch (Exception e) {
            L.e("cannot enable flashlight");
            ExceptionLogger.log(e);
        }
    }
}
