/*
 * Runs a timed silence mode whose on/off state, saved ringer states and end time are static, so
 * every instance shares them. Turning it on stores the current silent and vibrate states in the
 * "dnd" store and opens TimeoutDialog. setTimeoutDuration then sets the end time, schedules the
 * TIMEOUT_SWITCH_OFF alarm and calls setTimeout, which forces silent on and vibrate off. When the
 * timeout ends, setTimeout restores the saved states. Each display getter calls
 * getTimeoutDurationLeft, which reschedules a STATE_CHANGED alarm about every minute and ends the
 * timeout once no time is left. restartTimeout rebuilds the state from the store.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;

import dorrarix.switches.R;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.SwitchesPrefUtil;
import dorrarix.switches.dialogs.TimeoutDialog;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.text.DecimalFormat;

/**
 * Do Not Disturb
 */
public class Timeout extends SwitchModel {
    public static final String ID = "timeout";
    /**
     * Used both as this switch's state intent and as the action of the alarms that refresh the
     * remaining time.
     */
    public static final String STATE_CHANGED = "dorrarix.switches.TIMEOUT_STATE_CHANGED";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_TIMEOUT";
    /**
     * Alarm action scheduled to fire when the chosen duration has passed.
     */
    public static final String TIMEOUT_SWITCH_OFF = "dorrarix.switches.TIMEOUT_OFF";

    protected static Boolean mTimeOutOn = false;

    /**
     * Silent and vibrate states captured when the timeout is turned on; setTimeout(false) uses
     * them to restore only what the timeout changed.
     */
    private static boolean mTimeoutSilentOn;
    private static boolean mTimeoutVibratOn;
    /**
     * Wall-clock end time in milliseconds, or 0 when no timeout is set.
     */
    private static long mTimeoutEndMillisecs = 0;

    @Override
    public int getState(Context ctx, boolean force) {
        // The force flag is ignored because the state is held in the static field rather than read
        // from the system.
        return mTimeOutOn ? 1 : -1;
    }

    @Override
    public boolean toggle(Context ctx) {
        L.d("DND toggle: %s", mTimeOutOn);
        // The switch acts only when getDndAccess returns false; otherwise nothing changes and true
        // is still returned.
        if (!Util.getDndAccess(ctx.getApplicationContext(), ctx.getString(R.string.permission_dnd_title),
                ctx.getString(R.string.permission_dnd_message))) {
            if (mTimeOutOn) {
                setTimeoutDuration(ctx, 0, 0);
            } else {
                // Captured before the dialog opens so they reflect the states before the timeout
                // changes them, and persisted so restartTimeout can recover them.
                mTimeoutSilentOn = SwitchesFactory.getSwitch("silent").getState(ctx, true) == 1;
                mTimeoutVibratOn = SwitchesFactory.getSwitch(Vibrate.ID).getState(ctx, true) == 1;
                SharedPrefDataStore prefDataStore = new SharedPrefDataStore(ctx, "dnd");
                prefDataStore.putBoolean("silentOn", mTimeoutSilentOn);
                prefDataStore.putBoolean("vibratOn", mTimeoutVibratOn);
                Intent i = new Intent(ctx, TimeoutDialog.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            }
        }

        return true;
    }

    @Override
    public String getSwitchLongValue(Context ctx, int state) {
        // Calling getTimeoutDurationLeft here has side effects: it either schedules the next
        // refresh or ends an expired timeout.
        return mTimeOutOn ? (getTimeoutDurationLeft(ctx) + " " + ctx.getString(R.string.timeout_remaining)) : ctx
                .getString(R.string.do_not_disturb);
    }

    @Override
    public String getSwitchValue(Context ctx, int state) {
        return mTimeOutOn ? getTimeoutDurationLeft(ctx) : ctx.getString(R.string.chill_out);
    }

    @Override
    public String getIndicatorValue(Context ctx, int state) {
        return mTimeOutOn ? getTimeoutDurationLeft(ctx) : ctx.getString(R.string.do_not_disturb);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }

    @Override
    public String getStateIntent() {
        return STATE_CHANGED;
    }

    private static String formatTimeoutDuration(long hours, long mins) {
        return hours + ":" + new DecimalFormat("00").format(mins);
    }

    public static String getTimeoutDurationLeft(Context ctx) {
        long millisLeft = mTimeoutEndMillisecs - System.currentTimeMillis();
        // Rounds up to whole minutes so the text never shows 0 while time remains. For example,
        // 90500 ms left gives 1.51, rounded up to 2, which becomes "0:02". 125 minutes would give
        // "2:05".
        long min = (long) Math.ceil(millisLeft / 60000.0f);
        String result = "";

        if (min <= 0) {
            // Once the time has run out, shows the last hour and minute from SwitchesPrefUtil
            // instead, and ends the timeout if it is still on.
            result = formatTimeoutDuration(SwitchesPrefUtil.getLastTimeoutHour(ctx),
                    SwitchesPrefUtil.getLastTimeoutMinute(ctx));
            if (mTimeOutOn) {
                setTimeoutDuration(ctx, 0, 0);
            }
        } else {
            result = formatTimeoutDuration(min / 60, min % 60);
            // Schedules the next refresh slightly over one minute ahead, so the displayed minutes
            // keep counting down.
            Util.announceAlarmIntent(ctx, STATE_CHANGED, (1000L * 60) + 250);
        }
        return result;
    }

    public static void setTimeoutDuration(Context ctx, Integer hour, Integer min) {
        L.d("DND hour:%d, min:%d", hour.intValue(), min.intValue());

        // A duration of zero hours and zero minutes means stop. The end time is cleared and both
        // pending alarms are cancelled.
        if ((hour == null || hour == 0) && (min == null || min == 0)) {
            setTimeout(ctx, false);
            mTimeoutEndMillisecs = 0;
            Util.cancelAlarmIntent(ctx, STATE_CHANGED);
            Util.cancelAlarmIntent(ctx, TIMEOUT_SWITCH_OFF);
        } else {
            // The end time and the off alarm both add 200 ms to the duration from DateTimeUtil.
            // The alarm delay is cast to int.
            mTimeoutEndMillisecs = (System.currentTimeMillis() + DateTimeUtil.getMilliSecondsFromDuration(hour, min)) + 200;
            Util.announceAlarmIntent(ctx, TIMEOUT_SWITCH_OFF,
                    (int) DateTimeUtil.getMilliSecondsFromDuration(hour.intValue(), min.intValue()) + 200);
            if (!mTimeOutOn) {
                setTimeout(ctx, true);
            }
        }
        // Broadcast in both branches so views update at once. The end time is saved so
        // restartTimeout can restore it.
        Util.announceAlarmIntent(ctx, STATE_CHANGED);
        SharedPrefDataStore prefDataStore = new SharedPrefDataStore(ctx, "dnd");
        prefDataStore.putLong("end", mTimeoutEndMillisecs);

    }

    public static void setTimeout(Context ctx, boolean timeoutOn) {
        L.d("DND timeout:%s", timeoutOn);
        L.d("DND Slient switch state: %s", SwitchesFactory.getSwitch("silent").getState(ctx, true));
        L.d("DND Vibrate switch state: %s", SwitchesFactory.getSwitch(Vibrate.ID).getState(ctx, true));
        mTimeOutOn = timeoutOn;
        if (mTimeOutOn) {
            // While the timeout is on, silent is turned on if it is off (-1) and vibrate is turned
            // off if it is on.
            if (SwitchesFactory.getSwitch("silent").getState(ctx, true) == -1) {
                SwitchesFactory.getSwitch("silent").toggle(ctx);
            }
            if (SwitchesFactory.getSwitch(Vibrate.ID).getState(ctx, true) == 1) {
                SwitchesFactory.getSwitch(Vibrate.ID).toggle(ctx);
            }
        } else {
            // When the timeout ends, silent is turned back off only if it was off before, and
            // vibrate is turned back on only if it was on before.
            if (SwitchesFactory.getSwitch("silent").getState(ctx, true) == 1 && !mTimeoutSilentOn) {
                SwitchesFactory.getSwitch("silent").toggle(ctx);
            }
            if (SwitchesFactory.getSwitch(Vibrate.ID).getState(ctx, true) != 1 && mTimeoutVibratOn) {
                SwitchesFactory.getSwitch(Vibrate.ID).toggle(ctx);
            }
        }
        SharedPrefDataStore prefDataStore = new SharedPrefDataStore(ctx, "dnd");
        prefDataStore.putBoolean("on", mTimeOutOn);
        prefDataStore.putBoolean("silentOn", mTimeoutSilentOn);
        prefDataStore.putBoolean("vibratOn", mTimeoutVibratOn);

    }

    public static void restartTimeout(Context ctx) {
        SharedPrefDataStore store = new SharedPrefDataStore(ctx, "dnd");
        // The in-memory values serve as defaults when the store has no entry. Nothing else is
        // restored when the stored flag is false.
        mTimeOutOn = store.getBoolean("on", mTimeOutOn);
        if (mTimeOutOn) {
            mTimeoutEndMillisecs = store.getLong("end", mTimeoutEndMillisecs);
            mTimeoutSilentOn = store.getBoolean("silentOn", mTimeoutSilentOn);
            mTimeoutVibratOn = store.getBoolean("vibratOn", mTimeoutVibratOn);
            // Reapplies the forced silent and vibrate states, then refreshes the views after 250
            // ms.
            setTimeout(ctx, mTimeOutOn);
            Util.announceAlarmIntent(ctx, STATE_CHANGED, 250L);
        }
    }
}
