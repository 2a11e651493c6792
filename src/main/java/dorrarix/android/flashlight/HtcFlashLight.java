/*
 * Controls an LED by writing a brightness value into a sysfs file: "126" for on and "0" for off.
 * isOn reads the same file back, so it reflects the device and not a cached flag. isSupported
 * checks that the file exists and then does a short on, read, off round trip.
 */
package dorrarix.android.flashlight;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class HtcFlashLight implements IFlashLight {
    private static final String PATH = "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";

    private File mFile;

    private static final String OFF = "0";
    /**
     * Value written to switch on; any non-empty value other than "0" counts as on when read back.
     */
    private static final String ON = "126";

    public HtcFlashLight() {
        this.mFile = new File(PATH);
    }

    @Override
    public boolean isSupported() {

        boolean supported = this.mFile.exists();

        if (supported) {
            // switch on briefly to check the LED really responds
            this.setOn(true);
            // If the write had no effect, the read-back still gives "0" and the file is reported
            // unsupported.
            supported = this.isOn();
            this.setOn(false);
        }
        return supported;
    }

    @Override
    public boolean toggle() {
        if (this.isOn()) {
            this.setOn(false);
            return false;
        }

        this.setOn(true);
        return true;
    }

    @Override
    public boolean isOn() {
        String sta = this.readValue();

        // null comes from a failed read. For example, "126" gives true, while "0" or "" give
        // false.
        return sta != null && sta.length() > 0 && !OFF.equals(sta);
    }

    public void setOn(boolean on) {
        this.writeValue(on ? ON : OFF);
    }

    private String readValue() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(this.mFile));

            // trim drops the trailing newline from the file. On an empty file readLine returns
            // null, this line throws, and the catch returns null.
            return br.readLine().trim();
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns true only when the write succeeds. setOn ignores the result, so a failure shows up
     * only through isOn's read-back.
     */
    private boolean writeValue(String status) {
        FileWriter wr = null;
        try {
            wr = new FileWriter(this.mFile);
            wr.write(status);

            L.d("set brightness: %s", status);

            return true;
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            if (wr != null) {
                try {
                    wr.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }
}
