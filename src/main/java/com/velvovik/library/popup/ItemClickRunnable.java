/*
 * Dismisses the popup of the given ItemClickListener when it runs from the view's message queue.
 */
package com.velvovik.library.popup;

class ItemClickRunnable implements Runnable {
    final ItemClickListener listener;

    ItemClickRunnable(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adapter.dismiss();
    }
}
