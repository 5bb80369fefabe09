/*
 * OK-button handler: it dismisses the dialog only when dismissOnClick is true, then passes the
 * dialog to positiveCallback if one is set. With dismissOnClick false, the dialog stays open after
 * the callback.
 */
package com.velvovik.library.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener{

    final AlertDialogBuilder builder;

    PositiveClickListener(AlertDialogBuilder builder){
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if(builder.dialog != null) {
            if (builder.dismissOnClick) {
                builder.dialog.dismiss();
            }
            if(builder.positiveCallback != null){
                builder.positiveCallback.onClick(builder.dialog);
            }

        }
    }
}
