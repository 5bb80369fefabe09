/*
 * When run, dismisses the parent held by the given BottomItemClickListener and does nothing else.
 */
package com.velvovik.library.popup;

class RefreshRunnable implements Runnable {

    final BottomItemClickListener listener;

    RefreshRunnable(BottomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.parent.dismiss();
    }
}
