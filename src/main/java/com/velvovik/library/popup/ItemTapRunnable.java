/*
 * Dismisses the popup of the given ItemTapListener when it runs from the view's message queue.
 */
package com.velvovik.library.popup;

class ItemTapRunnable implements Runnable {
    final ItemTapListener listener;

    ItemTapRunnable(ItemTapListener sensor) {
        listener = sensor;
    }

    @Override
    public void run() {
        listener.adapter.dismiss();
    }
}
