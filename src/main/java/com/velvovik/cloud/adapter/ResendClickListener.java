/*
 * Handles a tap on a failed message's fail icon. It reads the row position from the icon's tag and
 * takes that message. It then shows a confirmation dialog whose positive button hands the message
 * to ResendConfirmListener; the negative button has no callback.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

import com.velvovik.library.data.TaskData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.yunku.cywp.R;

class ResendClickListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ResendClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final int position = (int) v.getTag();
        // The message is captured now, so confirming later resends this message even if positions
        // shift meanwhile.
        final TaskData item = adapter.items.get(position);
        AlertDialogBuilder confirmDialog = AlertDialogBuilder.create(adapter.context);
        confirmDialog.setTitle(adapter.context.getString(R.string.tip))
                .setMessage(adapter.context.getString(R.string.tip_resend));
        confirmDialog.setPositiveButton(new ResendConfirmListener(this, item))
                .setNegativeButton((ButtonCallback) null).build().show();
    }
}
