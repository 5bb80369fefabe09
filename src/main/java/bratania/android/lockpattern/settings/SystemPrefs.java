package bratania.android.lockpattern.settings;

import android.content.Context;

import bratania.android.lockpattern.R;

/**
 * Lockpattern system preferences.
 *
 */
public class SystemPrefs {
    /**
     * Turning auto-save off also clears the stored pattern, so none is kept once saving is
     * disabled.
     */
    public static void setAutoSavePattern(Context context, boolean autoSave) {
        SettingsStore.getPrefs(context).edit()
                .putBoolean(context.getString(R.string.alp_42447968_pkey_sys_auto_save_pattern), autoSave)
                .commit();
        if (!autoSave)
            setPattern(context, null);
    }

    public static boolean isAutoSavePattern(Context context) {
        return SettingsStore.getPrefs(context).getBoolean(context
                .getString(R.string.alp_42447968_pkey_sys_auto_save_pattern),
                context.getResources().getBoolean(R.bool.alp_42447968_pkey_sys_auto_save_pattern_default));
    }

    /**
     * The chars are stored as a plain String. Passing null stores null, which the preferences
     * editor treats as removing the key, so getPattern returns null again.
     */
    public static void setPattern(Context context, char[] pattern) {
        SettingsStore.getPrefs(context).edit()
                .putString(context.getString(R.string.alp_42447968_pkey_sys_pattern),
                        pattern != null ? new String(pattern) : null)
                .commit();
    }

    /**
     * Note that this method <b>DOES NOT</b> return default value, in case the
     * value is not set yet, it will return {@code null}.
     *
     * @param context the context
     * @return {@code null} or previous pattern
     */
    public static char[] getPattern(Context context) {
        final String result = SettingsStore.getPrefs(context).getString(context
                .getString(R.string.alp_42447968_pkey_sys_pattern), null);

        // Each call returns a new array built from the stored string.
        if (result != null)
            return result.toCharArray();
        return null;
    }

    /**
     * Note that this method <b>DOES NOT</b> return default value, in case the
     * value is not set yet, it will return {@code null}.
     *
     * @param context context
     * @return {@code null} or value
     */
    public static char[] getEncrypterClass(Context context) {
        final String result = SettingsStore.getPrefs(context).getString(context
                .getString(R.string.alp_42447968_pkey_sys_encrypter_class), null);

        // Null until a value is stored. A non-null result is a new array each call.
        if (result != null)
            return result.toCharArray();
        return null;
    }

}
