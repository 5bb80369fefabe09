/*
 * Declares two callbacks, one for input shown and one for input hidden.
 */
package com.velvovik.cloud.adapter;

public interface InputDetectListener {

    void onInputShown();

    void onInputHidden();

}
