/*
 * Item click handler that build() installs on list dialogs. It first dismisses the dialog when the
 * builder's dismissOnClick is set, then reports the clicked position to itemCallback. Both values
 * are read from the builder at click time.
 */
package com.velvovik.library.dialog;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener{

    final AlertDialogBuilder builder;

    ItemClickListener(AlertDialogBuilder builder){
        this.builder = builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(builder.dialog != null) {
            if (builder.dismissOnClick) {
                builder.dialog.dismiss();
            }

            if(builder.itemCallback != null){
                builder.itemCallback.onItemSelected(position);
            }

        }
    }
}
