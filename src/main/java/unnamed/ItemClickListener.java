/*
 * Handles a click in a multi-choice list dialog. It copies the list's checked state for the
 * clicked row into the owner's checkedItems array when one exists, then reports the row and its
 * checked state, together with the holder's dialog, to the owner's onCheckboxClickListener.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import android.widget.ListView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams owner;
    public final ListView listView;
    public final DialogHolder holder;

    public ItemClickListener(AlertParams owner, ListView listView, DialogHolder holder) {
        this.owner = owner;
        this.listView = listView;
        this.holder = holder;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlertParams params = this.owner;
        boolean[] checkedItems = params.checkedItems;
        AbsListView list = this.listView;
        if (checkedItems != null) {
            // ListView toggles the row before calling this listener, so the value read is the new
            // state. The array must have an entry for every position.
            checkedItems[position] = list.isItemChecked(position);
        }

        params.onCheckboxClickListener.onClick(this.holder.dialog, position, list.isItemChecked(position));
    }
}
