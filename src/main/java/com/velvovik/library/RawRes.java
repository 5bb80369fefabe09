/*
 * Holds one named int constant, beep, as a compile-time constant.
 */
package com.velvovik.library;

public final class RawRes {

    public static final int beep = 0x7f060000;

}
