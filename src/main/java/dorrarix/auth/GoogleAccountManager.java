/*
 * Lists the device's Google accounts by name and remembers a chosen one under accountName in the
 * GoogleAccountManager shared preferences.
 */
package dorrarix.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class GoogleAccountManager {

	public final static String PREF_NAME = "GoogleAccountManager";

	public static List<String> getAccounts(Context context) {
		final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

		List<String> accountList = new ArrayList<String>();
		for (Account account : accounts) {
			accountList.add(account.name);
		}
		return accountList;
	}

	/**
	 * Reads the stored name, using the first device account as the default; if the stored name is
	 * no longer on the device, the first account is used instead. The result is written back, so
	 * afterwards the preference names an account that is present.
	 */
	public static String getCurrentAccountName(Context context) throws NoGoogleAccountException {
		List<String> accountList = getAccounts(context);

		// With no Google account there is nothing to choose, so the caller gets
		// NoGoogleAccountException instead of a name.
		if (accountList == null || accountList.size() == 0) {
			throw new NoGoogleAccountException();
		}

		boolean found = false;
		String defaultAcct = accountList.get(0);
		String currentAcct = getSharedPreferences(context).getString("accountName", defaultAcct);

		for (String account : accountList) {
			if (currentAcct.equals(account)) {
				found = true;
				break;
			}
		}

		return setCurrentAccountName(context, found ? currentAcct : defaultAcct);
	}

	public static String setCurrentAccountName(Context context, String accountName) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("accountName", accountName);
		spe.commit();
		return accountName;
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		// Mode 0 is MODE_PRIVATE, so the file is private to this app.
		return context.getSharedPreferences(PREF_NAME, 0);
	}
}
