/*
 * Callback given the zero-based position of the clicked item in a list dialog.
 */
package com.velvovik.library.dialog;

public interface ItemCallback {
    public void onItemSelected(int position);
}
