package bratania.android.lockpattern.util;

import android.content.Context;

import java.util.List;

import bratania.android.lockpattern.widget.LockPatternView;

/**
 * Turns a pattern into the characters that are stored, and back.
 */
public interface IEncrypter {

    char[] encrypt(Context context, List<LockPatternView.Cell> pattern);

    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
