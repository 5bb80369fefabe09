package bratania.android.lockpattern.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file that holds the lock-pattern settings.
 */
class SettingsStore {

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SettingsStore.class.getName(), Context.MODE_PRIVATE);
    }
}
