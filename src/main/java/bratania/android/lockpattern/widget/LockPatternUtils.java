/*
 * Turns a drawn pattern into a lowercase hex SHA-1 digest of its cell indices, one byte per cell.
 */
package bratania.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Pattern helpers.
 */
public class LockPatternUtils {

    /**
     * SHA-1, as 40 lowercase hex digits, of the pattern's cells as bytes row * 3 + column, in
     * drawing order.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Each cell becomes 0 to 8, for example row 1, column 2 gives 5; bytes keep the
            // drawing order, so the same cells drawn in another order hash differently.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                // Masking to 0..255 makes a negative byte such as -1 print as ff; two digits for
                // each of SHA-1's 20 bytes give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
