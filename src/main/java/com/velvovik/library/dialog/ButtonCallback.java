/*
 * Callback that the dialog's OK or cancel listener runs with the clicked dialog.
 */
package com.velvovik.library.dialog;

import android.app.Dialog;

public interface ButtonCallback {

    public void onClick(Dialog dialog);

}
