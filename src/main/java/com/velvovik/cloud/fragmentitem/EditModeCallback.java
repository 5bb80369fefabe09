/*
 * Drives the multi-select action mode of FileListFragment. Creating the mode inflates the edit
 * menu and stores its three items in fragment fields. Preparing the mode disables those items, and
 * FileItemClickListener enables them as the selection changes. A click asks the adapter to collect
 * the selection, and the matching Delete, Move or Copy callback receives the result. Destroying
 * the mode sets the fragment back to mode 0.
 */
package com.velvovik.cloud.fragmentitem;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velvovik.library.data.PermissionSet;
import com.velvovik.yunku.cywp.R;

class EditModeCallback implements ActionMode.Callback {

    final FileListFragment fragment;

    EditModeCallback(FileListFragment fileListFragment) {
        fragment = fileListFragment;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Mode 0 is the state in which FileItemClickListener opens items and goes up instead of
        // toggling checks.
        fragment.setMode(0);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuinflater = fragment.getActivity().getMenuInflater();
        menuinflater.inflate(R.menu.menu_file_list_edit_mode, menu);
        // The field names do not match the items they hold: menuEditMode holds copy, menuCancel
        // holds delete and menuSort holds move.
        fragment.menuEditMode = menu.findItem(R.id.btn_menu_copy);
        fragment.menuCancel = menu.findItem(R.id.btn_menu_delete);
        fragment.menuSort = menu.findItem(R.id.btn_menu_move);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        PermissionSet permissionSet = fragment.mountPropertyData;
        switch (item.getItemId()) {
            case R.id.btn_menu_delete:
                fragment.adapter.collectSelectedItems(permissionSet, new DeleteCallback(this, mode));
                break;

            case R.id.btn_menu_move:
                // Move passes true as the second argument and copy passes false. Otherwise the two
                // branches are the same.
                fragment.adapter.collectSelectedPaths(permissionSet, true, new MoveCallback(this, mode));
                break;

            case R.id.btn_menu_copy:
                fragment.adapter.collectSelectedPaths(permissionSet, false, new CopyCallback(this, mode));
                break;

            default:
                break;

        }
        // Returns false in every case, whether or not the item was handled.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The three items start disabled. FileItemClickListener enables them once selectedCount
        // rises above zero.
        fragment.menuCancel.setEnabled(false);
        fragment.menuEditMode.setEnabled(false);
        fragment.menuSort.setEnabled(false);
        return true;
    }
}
