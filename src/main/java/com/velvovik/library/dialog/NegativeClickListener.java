/*
 * Cancel-button handler: it always dismisses the dialog, ignoring dismissOnClick, and only then
 * passes the dialog to negativeCallback if one is set.
 */
package com.velvovik.library.dialog;

import android.view.View;

class NegativeClickListener implements View.OnClickListener{

    final AlertDialogBuilder builder;

    NegativeClickListener(AlertDialogBuilder builder){
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if(builder.dialog != null) {
            builder.dialog.dismiss();
            if(builder.negativeCallback != null){
                builder.negativeCallback.onClick(builder.dialog);
            }

        }
    }
}
