/*
 * Reports on a removable SD card and opens its settings. On Gingerbread and later, when primary
 * external storage is not removable, the card is detected through two fixed mount directories;
 * otherwise Environment's external-storage state is used. getSwitchValue and getSdCardTitle check
 * slot availability, then mounting, then size the directory from getSdCardFile with StatFs.
 * formatSize turns the byte counts into text, and Storage reuses these size helpers for internal
 * storage. Toggling only opens the system memory card settings screen, and the switch reports no
 * on/off state.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SdCard extends SwitchModel {
    public static final String ID = "sdcard";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SD_CARD";
    public static final String STATE_CHANGED = "dorrarix.switches.SD_CARD_STATE_CHANGED";

    public boolean toggle(final Context context) {
        openSdCardSetting(context);
        return true;
    }

    public int getState(final Context context, final boolean refresh) {
        return -1;
    }

    public String getId() {
        return ID;
    }

    public String getToggleIntent() {
        return TOGGLE;
    }

    public String getStateIntent() {
        return STATE_CHANGED;
    }

    public String getSwitchLongValue(final Context context, final int state) {
        return getSdCardTitle(context);
    }

    public String getSwitchValue(final Context context, final int state) {
        // The check order matters. getSdCardFile returns null when external storage is not
        // mounted, and isSdCardMounted returns false in that same case, so the size lookup is
        // reached only after the mount check passes.
        if (isSdCardSloatAvailable()) {
            if (isSdCardMounted()) {
                return getAvailableMemorySize(getSdCardFile());
            }
            return context.getResources().getString(R.string.not_mounted);
        }
        return context.getResources().getString(R.string.no_slot);
    }

    public static void openSdCardSetting(final Context context) {
        final Intent sdCardIntent = new Intent("android.settings.MEMORY_CARD_SETTINGS");
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // Activity.
        sdCardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sdCardIntent);
    }

    public static String getSdCardTitle(final Context context) {
        if (isSdCardSloatAvailable()) {
            if (isSdCardMounted()) {
                    return getAvailableMemorySize(getSdCardFile()) + "\n" + getMemorySize(getSdCardFile());
            }
            return context.getResources().getString(R.string.not_mounted);
        }
        return context.getResources().getString(R.string.no_slot);
    }

    public static boolean isSdCardSloatAvailable() {
        // On Gingerbread and later, removable primary external storage counts as the slot.
        // Otherwise a slot is assumed when either fixed directory exists, and any exception during
        // the check is logged and treated as present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (Environment.isExternalStorageRemovable()) {
                return true;
            }
            try {
                final File sdcard = new File("/mnt/extSdCard");
                final File sdcard2 = new File("/mnt/sdcard/external_sd");
                return (sdcard != null && sdcard.isDirectory()) || (sdcard2 != null && sdcard2.isDirectory());
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return true;
            }
        }
        // Before Gingerbread, the slot is judged only by external storage being mounted,
        // read-write or read-only.
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isSdCardMounted() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // When primary storage is built in, the card counts as mounted only if a fixed
                // directory exists and lists at least one entry. An empty directory, or one whose
                // listFiles returns null, counts as not mounted, and exceptions are logged and
                // counted as mounted.
                if (Environment.isExternalStorageRemovable()) {
                    return true;
                }
                try {
                    final File sdcard = new File("/mnt/extSdCard");
                    if (sdcard != null && sdcard.isDirectory()) {
                        final File[] list = sdcard.listFiles();
                        if (list != null && list.length > 0) {
                            return true;
                        }
                    }
                    final File sdcard2 = new File("/mnt/sdcard/external_sd");
                    if (sdcard2 != null && sdcard2.isDirectory()) {
                        final File[] list2 = sdcard2.listFiles();
                        if (list2 != null && list2.length > 0) {
                            return true;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    public static File getSdCardFile() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Prefers the fixed card directories when primary storage is built in, and otherwise
            // returns /mnt/sdcard; callers pass the result straight to StatFs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Environment.isExternalStorageRemovable()) {
                File file = new File("/mnt/extSdCard");
                if (file != null && file.isDirectory()) {
                    return file;
                }
                file = new File("/mnt/sdcard/external_sd");
                if (file != null && file.isDirectory()) {
                    return file;
                }
            }
            return new File("/mnt/sdcard");
        }
        return null;
    }

    public static String getMemorySize(final File file) {
        final StatFs stat = new StatFs(file.getPath());
        // The block size is widened to long, so the byte product is computed in long before
        // formatSize receives it as a double.
        final long blockSize = stat.getBlockSize();
        final long totalBlocks = stat.getBlockCount();
        return formatSize(totalBlocks * blockSize);
    }

    public static String getAvailableMemorySize(final File file) {
        final StatFs stat = new StatFs(file.getPath());
        final long blockSize = stat.getBlockSize();
        final long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Divides by 1024 up to four times, giving Byte, KB, MB, GB or TB with no space before the
     * unit. Byte, KB and MB round half-up to whole numbers, while GB and TB get two decimals. So
     * 1536 gives "2KB" and 3221225472 gives "3.00GB".
     */
    public static String formatSize(double size) {
        String unit = "Byte";
        DecimalFormat formater = new DecimalFormat("0");
        if (size >= 1024.0D) {
            unit = "KB";
            size /= 1024.0D;
            if (size >= 1024.0D) {
                unit = "MB";
                size /= 1024.0D;
            }
            if (size >= 1024.0D) {
                unit = "GB";
                size /= 1024.0D;
                formater = new DecimalFormat("0.00");
            }
            if (size >= 1024.0D) {
                unit = "TB";
                size /= 1024.0D;
                formater = new DecimalFormat("0.00");
            }
        }
        formater.setRoundingMode(RoundingMode.HALF_UP);
        final StringBuilder resultBuffer = new StringBuilder(formater.format(size));
        if (unit != null) {
            resultBuffer.append(unit);
        }
        return resultBuffer.toString();
    }
}
