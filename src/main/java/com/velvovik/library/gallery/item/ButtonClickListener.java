/*
 * Starts a new RemoteImageTask when the retry button is clicked and keeps it in the view's task
 * field.
 */
package com.velvovik.library.gallery.item;

import android.view.View;

class ButtonClickListener implements View.OnClickListener{
    final ImageItemView itemView;

    ButtonClickListener(ImageItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.task = new RemoteImageTask(this).execute();
    }
}
