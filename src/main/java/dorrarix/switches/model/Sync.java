/*
 * Reports whether any sync is currently running. When tapped, it requests a manual, expedited sync
 * for every user-visible sync adapter that has a matching account on the device. The running flag
 * is a static Boolean shared by all instances. It is queried on first use or when the caller
 * forces a refresh, and reused otherwise. While state is 1 the labels read as syncing; otherwise
 * they show the switch title.
 */
package dorrarix.switches.model;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.os.Build;
import android.os.Bundle;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sync extends SwitchModel {
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SYNC";
    public static final String STATE_CHANGED = "dorrarix.switches.SYNC_STATE_CHANGED";
    public static final String ID = "sync";

    /**
     * Null until the first successful query; if a later query throws, the previous value stays.
     */
    public static Boolean mSyncStatsExist;

    @Override
    public int getState(Context context, boolean updateState) {
        return getSyncState(updateState);
    }

    /**
     * ignoreCachedState true forces a fresh query. Honeycomb and later count entries from
     * getCurrentSyncs, and older releases test getCurrentSync for a single sync. A null or false
     * flag gives -1, and true gives 1.
     */
    public static int getSyncState(boolean ignoreCachedState) {
        try {
            if (mSyncStatsExist == null || ignoreCachedState) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    List<SyncInfo> currentSyncs = ContentResolver.getCurrentSyncs();
                    mSyncStatsExist = (currentSyncs != null && currentSyncs.size() > 0);
                } else {
                    mSyncStatsExist = ContentResolver.getCurrentSync() != null;
                }
            }
        } catch (Exception e) {
            // if we can't read the sync state, log for debugging
            L.e("Exception in isSyncOn: %s", e.getMessage());
            ExceptionLogger.log(e);
        }
        return mSyncStatsExist == null || mSyncStatsExist == false ? -1 : 1;
    }

    @Override
    public boolean toggle(Context context) {
        if (Util.getRuntimePermission(context, 
                context.getString(R.string.permission_sync_title), 
                context.getString(R.string.permission_sync_message), 
                Manifest.permission.GET_ACCOUNTS)) {
            AccountManager accMan = AccountManager.get(context);
            Account[] accounts = accMan.getAccounts();
            // One account is kept per type: when several accounts share a type, the last in
            // getAccounts order replaces the others and is the only one synced for that type.
            Map<String, Account> accountTypes = new HashMap<String, Account>();
            for (Account account : accounts) {
                accountTypes.put(account.type, account);
            }
        
            try {
                Bundle exBundle = new Bundle();
                // The expedited and manual extras mark each request as user-initiated and ask the
                // framework to run it ahead of queued syncs.
                exBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                exBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
                    // Adapters whose account type has no account on the device, or that are hidden
                    // from the user, are skipped.
                    if (accountTypes.containsKey(type.accountType) && type.isUserVisible()) {
                        ContentResolver.requestSync(accountTypes.get(type.accountType), 
                                type.authority, exBundle);
                    }
                }
            } catch (Exception e) {
                L.e("Error while force sync: %s", e.getMessage());
                ExceptionLogger.log(e);
            }
        }
        // Returns true whether or not the permission was granted or any request succeeded.
        return true;
    }
    
    @Override
    public String getSwitchValue(Context context, int state) {
        // The short and long labels are identical: the syncing text while running, and the switch
        // title otherwise.
        if (state == 1) {
            return context.getString(R.string.syncing);
        }
        return getTitle(context);
    }

    @Override
    public String getSwitchLongValue(Context context, int state) {
        if (state == 1) {
            return context.getString(R.string.syncing);
        }
        return getTitle(context);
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
}
