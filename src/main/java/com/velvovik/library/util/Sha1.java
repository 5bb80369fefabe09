/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as 40 lowercase hex digits.
 * hash turns the string into one char per byte, and stringToWords packs those bytes big-endian
 * into 32-bit words. padAndHash adds the end marker and the bit length and runs 80 rounds over
 * each 16-word block, and toHexString prints the five result words. A null input is hashed as the
 * empty string.
 */
package com.velvovik.library.util;

import java.nio.charset.StandardCharsets;

public class Sha1 {

	/**
	 * One constant for each 20-round stage.
	 */
	private static int roundConstant(int t) {
		if (t < 20) {
			return 0x5a827999;
		} else if (t < 40) {
			return 0x6ed9eba1;
		} else if (t < 60) {
			return 0x8f1bbcdc;
		} else {
			return 0xca62c1d6;
		}
	}

	/**
	 * The unsigned shift stops the sign bit from filling the vacated positions; x is 1, 5 or 30
	 * here.
	 */
	private static int rotateLeft(int n, int x) {
		return (n << x) | (n >>> (32 - x));
	}

	/**
	 * The four stages use choose, parity, majority and parity again.
	 */
	private static int roundFunction(int t, int b, int c, int d) {
		if (t < 20) {
			return (b & c) | ((~b) & d);
		} else if (t < 40) {
			return b ^ c ^ d;
		} else if (t < 60) {
			return (b & c) | (b & d) | (c & d);
		} else {
			return b ^ c ^ d;
		}
	}

	public static String hash(String stringData) {
		if (stringData == null) {
			stringData = "";
		}
		// One char per UTF-8 byte, so stringToWords keeps every bit and the length counts bytes.
		stringData = new String(stringData.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		return toHexString(padAndHash(stringToWords(stringData),
				(stringData.length() * 8)));
	}

	private static String toHexString(int[] array) {
		String result = "";
		// Walks 20 bytes, big-endian within each word, high nibble first, so an h0 of 0x67452301
		// prints as 67452301.
		for (int i = 0; i < array.length * 4; i++) {
			result += new Character(
					"0123456789abcdef".charAt((array[i >> 2] >> ((3 - (i % 4)) * 8 + 4)) & 0xF))
					.toString()
					+ new Character("0123456789abcdef".charAt((array[i >> 2] >> ((3 - (i % 4)) * 8)) & 0xF))
							.toString();
		}
		return result;
	}

	private static int[] padAndHash(int[] blockData, int dataSize) {

		int h0 = 0x67452301;
		int h1 = 0xefcdab89;
		int h2 = 0x98badcfe;
		int h3 = 0x10325476;
		int h4 = 0xc3d2e1f0;

		// dataSize counts bits, and dataSize >> 5 is the word that holds the first bit after the
		// message. Shifting 0x80 by 24 - dataSize % 32 places the 1 bit right after the last byte.
		// Example: 3 bytes is 24 bits, which gives word 0 and shift 0, so 0x80 lands in its lowest
		// byte.
		blockData = ensureCapacity(blockData, dataSize >> 5);
		blockData[(dataSize >> 5)] = blockData[(dataSize >> 5)]
				| (0x80 << (24 - (dataSize % 32)));
		// Index of the last word of the final 16-word block, which holds the bit length. 24 bits
		// gives ((88 >> 9) << 4) + 15 = 15, a single block; 448 bits gives 31, a second block,
		// because the length no longer fits after the marker.
		int k = (((dataSize + 64) >> 9) << 4) + 15;
		blockData = ensureCapacity(blockData, k);
		blockData[k] = dataSize;

		int[] w = new int[80];

		int a;
		int b;
		int c;
		int d;
		int e;
		int t;
		int temp;

		for (t = 0; t < blockData.length; t += 16) {

			a = h0;
			b = h1;
			c = h2;
			d = h3;
			e = h4;

			for (int i = 0; i < 80; i++) {
				if (i < 16) {
					// The first 16 schedule words are the block itself; the rest are expanded from
					// earlier words.
					w[i] = blockData[t + i];
				} else {
					w[i] = rotateLeft((w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16]),
							1);
				}
				temp = addMod32(addMod32(rotateLeft(a, 5), roundFunction(i, b, c,
						d)), addMod32(addMod32(e, w[i]), roundConstant(i)));
				e = d;
				d = c;
				c = rotateLeft(b, 30);
				b = a;
				a = temp;
			}
			h0 = addMod32(a, h0);
			h1 = addMod32(b, h1);
			h2 = addMod32(c, h2);
			h3 = addMod32(d, h3);
			h4 = addMod32(e, h4);
		}

		return new int[] { h0, h1, h2, h3, h4 };
	}

	/**
	 * Adds in 16-bit halves and carries the low half's overflow; the result equals Java's wrapping
	 * int addition.
	 */
	private static int addMod32(int a, int b) {
		int lsw = (a & 0xFFFF) + (b & 0xFFFF);
		int msw = (a >> 16) + (b >> 16) + (lsw >> 16);
		return (msw << 16) | (lsw & 0xFFFF);
	}

	private static int[] stringToWords(String str) {
		if (str == null) {
			str = "";
		}
		// The word index is bitpos >> 5 and each byte is shifted to 24 - bitpos % 32, so abc packs
		// into 0x61626300.
		int[] result = new int[str.length() * 8];
		for (int i = 0; i < str.length() * 8; i += 8) {
			result[i >> 5] |= (str.charAt(i / 8) & 0xFF) << (24 - i % 32);
		}
		// Trailing zero words are dropped; padAndHash grows the array again with zeros.
		int numNonNulls = 0;
		for (int i = 0; i < result.length; i++) {
			if (result[i] != 0x0000) {
				numNonNulls = i + 1;
			} else {
				continue;
			}
		}
		int[] copy = new int[numNonNulls];
		for (int i = 0; i < numNonNulls; i++) {
			copy[i] = result[i];
		}
		return copy;
	}

	private static int[] ensureCapacity(int[] in, int capacity) {
		int[] result = in;
		int originalLength = in.length;
		// Returns the same array when index capacity already fits, otherwise a zero-filled copy of
		// length capacity + 1.
		if (originalLength < capacity + 1) {
			result = new int[capacity + 1];
			for (int i = 0; i < capacity; i++) {
				result[i] = 0;
			}
			for (int i = 0; i < originalLength; i++) {
				result[i] = in[i];
			}
		}
		return result;
	}
}
