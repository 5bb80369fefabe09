/*
 * Reads and writes the lock view's display settings in the preference store from SettingsStore,
 * using string resources as keys and bool or integer resources as defaults for unset keys. Stealth
 * mode has a getter and a setter; the three numeric settings have a getter and a valid* helper
 * that replaces out-of-range values with the resource default. The getters do not validate, so
 * callers pair them with the matching valid* method.
 */
package bratania.android.lockpattern.settings;

import android.content.Context;

import bratania.android.lockpattern.R;

/**
 * Preferences for controlling how this application displays the lock view.
 *
 */
public class DisplayPrefs {
    /**
     * commit() writes synchronously, so isStealthMode sees the new value as soon as this returns.
     */
    public static void setStealthMode(Context context, boolean stealth) {
        SettingsStore.getPrefs(context).edit()
                .putBoolean(context.getString(R.string.alp_42447968_pkey_display_stealth_mode), stealth)
                .commit();
    }

    public static boolean isStealthMode(Context context) {
        return SettingsStore.getPrefs(context).getBoolean(context
                .getString(R.string.alp_42447968_pkey_display_stealth_mode),
                context.getResources().getBoolean(R.bool.alp_42447968_pkey_display_stealth_mode_default));
    }

    public static int getMinWiredDots(Context context) {
        return SettingsStore.getPrefs(context).getInt(context
                .getString(R.string.alp_42447968_pkey_display_min_wired_dots),
                context.getResources().getInteger(R.integer.alp_42447968_pkey_display_min_wired_dots_default));
    }

    /**
     * Accepts only 1 to 9 inclusive; 0, -3 or 10 yield the resource default, while 4 is returned
     * unchanged.
     */
    public static int validMinWiredDots(Context context, int minWiredDots) {
        return minWiredDots <= 0 || minWiredDots > 9 ?
                context.getResources().getInteger(R.integer.alp_42447968_pkey_display_min_wired_dots_default) :
                minWiredDots;
    }

    public static int getMaxRetries(Context context) {
        return SettingsStore.getPrefs(context).getInt(context
                .getString(R.string.alp_42447968_pkey_display_max_retries),
                context.getResources().getInteger(R.integer.alp_42447968_pkey_display_max_retries_default));
    }

    /**
     * Only non-positive values are replaced, so any count from 1 upward, however large, passes
     * through.
     */
    public static int validMaxRetries(Context context, int maxRetries) {
        return maxRetries <= 0 ?
                context.getResources().getInteger(R.integer.alp_42447968_pkey_display_max_retries_default) :
                maxRetries;
    }

    public static int getCaptchaWiredDots(Context context) {
        return SettingsStore.getPrefs(context).getInt(context
                .getString(R.string.alp_42447968_pkey_display_captcha_wired_dots),
                context.getResources().getInteger(R.integer.alp_42447968_pkey_display_captcha_wired_dots_default));
    }

    /**
     * Same 1 to 9 rule as validMinWiredDots, but falls back to the captcha default.
     */
    public static int validCaptchaWiredDots(Context context, int captchaWiredDots) {
        return captchaWiredDots <= 0 || captchaWiredDots > 9 ?
                context.getResources().getInteger(R.integer.alp_42447968_pkey_display_captcha_wired_dots_default) :
                captchaWiredDots;
    }

}
