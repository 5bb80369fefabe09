/*
 * Converts between bytes and Base64 text in groups. encode splits its input into 3-byte groups for
 * encode3to4, and decode(String) collects four significant characters at a time and hands each
 * group to the four-character decode. DECODABET is built once from ALPHABET when the class loads,
 * so each alphabet character's entry is its index in ALPHABET.
 */
package com.velvovik.library.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码工具类 (standard alphabet, "=" padding, no line breaks).
 * <p>
 * Option bits, as Base64OutputStream reads them: 1 encode, 8 break lines. The decodabet maps an
 * ASCII byte to its 6-bit value, -1 for "=", -5 for white space and -9 for anything else.
 */
public class Base64 {

    private static final byte[] ALPHABET = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

    private static final byte EQUALS_SIGN = '=';

    /**
     * The 128 entries cover only the ASCII range; decode(String) keeps higher bytes out.
     */
    private static final byte[] DECODABET = new byte[128];

    static {
        java.util.Arrays.fill(DECODABET, (byte) -9);
        DECODABET['\t'] = DECODABET['\n'] = DECODABET['\r'] = DECODABET[' '] = -5;
        DECODABET['\f'] = -5;
        DECODABET[EQUALS_SIGN] = -1;
        // This loop runs last, so the alphabet entries overwrite the -9 default.
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
    }

    static byte[] getDecodabet(int options) {
        return DECODABET;
    }

    /**
     * Encodes the first numSigBytes (1 to 3) of threeBytes into b4, padding with "=", and returns
     * b4.
     */
    static byte[] encode3to4(byte[] b4, byte[] threeBytes, int numSigBytes, int options) {
        // Shifting left by 24 and then unsigned right drops the sign extension of a negative byte
        // and puts each byte in its own 8 bits of a 24-bit value. "Man" gives 0x4D616E, which
        // reads as the 6-bit values 19, 22, 5 and 46, i.e. "TWFu".
        int inBuff = (numSigBytes > 0 ? ((threeBytes[0] << 24) >>> 8) : 0)
                | (numSigBytes > 1 ? ((threeBytes[1] << 24) >>> 16) : 0)
                | (numSigBytes > 2 ? ((threeBytes[2] << 24) >>> 24) : 0);
        b4[0] = ALPHABET[(inBuff >>> 18) & 0x3f];
        b4[1] = ALPHABET[(inBuff >>> 12) & 0x3f];
        b4[2] = numSigBytes > 1 ? ALPHABET[(inBuff >>> 6) & 0x3f] : EQUALS_SIGN;
        b4[3] = numSigBytes > 2 ? ALPHABET[inBuff & 0x3f] : EQUALS_SIGN;
        return b4;
    }

    /**
     * Decodes the four characters at source[srcOffset] into destination[destOffset] and returns
     * how many bytes were written (1 to 3).
     */
    static int decode(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        // The position of the padding sets the byte count: "TWE=" gives 19<<18 | 22<<12 | 4<<6 =
        // 0x4D6100, whose top two bytes are "Ma".
        if (source[srcOffset + 2] == EQUALS_SIGN) {
            int outBuff = ((DECODABET[source[srcOffset]] & 0xff) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xff) << 12);
            destination[destOffset] = (byte) (outBuff >>> 16);
            return 1;
        } else if (source[srcOffset + 3] == EQUALS_SIGN) {
            int outBuff = ((DECODABET[source[srcOffset]] & 0xff) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xff) << 12)
                    | ((DECODABET[source[srcOffset + 2]] & 0xff) << 6);
            destination[destOffset] = (byte) (outBuff >>> 16);
            destination[destOffset + 1] = (byte) (outBuff >>> 8);
            return 2;
        } else {
            int outBuff = ((DECODABET[source[srcOffset]] & 0xff) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xff) << 12)
                    | ((DECODABET[source[srcOffset + 2]] & 0xff) << 6)
                    | (DECODABET[source[srcOffset + 3]] & 0xff);
            destination[destOffset] = (byte) (outBuff >> 16);
            destination[destOffset + 1] = (byte) (outBuff >> 8);
            destination[destOffset + 2] = (byte) outBuff;
            return 3;
        }
    }

    /**
     * White space is skipped and a missing final padding is tolerated. Returns null for null
     * input or a character outside the alphabet.
     */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }
        byte[] source;
        try {
            source = s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(source.length * 3 / 4);
        byte[] b4 = new byte[4];
        byte[] b3 = new byte[3];
        int pos = 0;
        for (byte b : source) {
            // A byte with the high bit set would be a negative index, so it counts as invalid.
            // US-ASCII also turns non-ASCII characters into '?', which is invalid too.
            byte value = (b & 0x80) == 0 ? DECODABET[b] : -9;
            if (value == -5) {
                continue;
            }
            if (value == -9) {
                return null;
            }
            b4[pos++] = b;
            if (pos == 4) {
                out.write(b3, 0, decode(b4, 0, b3, 0, 0));
                pos = 0;
                // A padded group ends the data; anything after it is ignored.
                if (b == EQUALS_SIGN) {
                    break;
                }
            }
        }
        // Two or three leftover characters are padded to a full group and give one or two bytes. A
        // single leftover character holds only 6 bits and yields nothing.
        if (pos > 1) {
            while (pos < 4) {
                b4[pos++] = EQUALS_SIGN;
            }
            out.write(b3, 0, decode(b4, 0, b3, 0, 0));
        }
        return out.toByteArray();
    }

    public static String encode(byte[] source) {
        // Every started 3-byte group becomes 4 characters: 5 bytes give 8.
        byte[] out = new byte[(source.length + 2) / 3 * 4];
        byte[] b4 = new byte[4];
        byte[] three = new byte[3];
        int e = 0;
        for (int d = 0; d < source.length; d += 3) {
            int len = Math.min(3, source.length - d);
            // The last group may copy fewer than 3 bytes; stale bytes left in three are ignored
            // because encode3to4 reads only len of them.
            System.arraycopy(source, d, three, 0, len);
            encode3to4(b4, three, len, 1);
            System.arraycopy(b4, 0, out, e, 4);
            e += 4;
        }
        try {
            return new String(out, "US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            return new String(out);
        }
    }
}
