package com.velvovik.library.e;

public interface ItemCallback {
    /**
     * position is the tapped row's index in the list adapter, reported after any dismissal.
     */
    public void onItemSelected(int position);
}
