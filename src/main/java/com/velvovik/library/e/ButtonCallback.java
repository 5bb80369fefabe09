package com.velvovik.library.e;

import android.app.Dialog;

public interface ButtonCallback {

    /**
     * Gets the builder's dialog, already dismissed unless dismissOnClick was false on the positive
     * button.
     */
    public void onClick(Dialog dialog);

}
