package dorrarix.notifications;

import android.content.Context;

import dorrarix.util.SharedPrefDataStore;

/**
 * A notifier whose popups the user can turn on or off; its preferences live in the store it returns.
 */
public interface IUserPreference {

  SharedPrefDataStore getPrefs(Context ctx);
}
