package com.velvovik.cloud.fragmentitem;

/**
 * Callback that receives the position of a selected item.
 */
public interface ItemSelectionListener {
    public void onItemSelected(int position);
}
