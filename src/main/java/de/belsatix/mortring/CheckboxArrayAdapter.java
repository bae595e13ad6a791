package de.belsatix.mortring;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides a content list with checkboxes.
 */
public class CheckboxArrayAdapter extends ArrayAdapter<String> {
    /**
     * Context, usually activity
     */
    Activity context;

    /**
     * Content of list
     */
    List<String> items;

    /**
     * Currently checked items.
     */
    Set<String> checkedItems;

    /**
     * Callback when list changes.
     */
    View.OnClickListener onClickListener = null;

    /**
     * Called when user clicks check box.
     */
    CompoundButton.OnCheckedChangeListener myCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The cast needs the check box to be a direct child of the row LinearLayout in the
            // checkitem layout.
            LinearLayout row = (LinearLayout) buttonView.getParent();
            updateItem(row);
        }
    };
    /**
     * Called , when user clicks on text of line.
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout row = (LinearLayout) v.getParent();
            CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
            // Changing the state fires myCheckedChangeListener, which getView attaches to every
            // row's check box and which updates the item.
            cb.setChecked(!cb.isChecked());
        }
    };

    /**
     * Set context and content. Set onClick callback.
     */
    public CheckboxArrayAdapter(Activity context, List<String> items, View.OnClickListener onClickListener) {
        super(context, R.layout.checkitem, items);
        this.context = context;
        this.items = items;
        this.onClickListener = onClickListener;
        checkedItems = new HashSet<String>();
    }

    /**
     * Return a view (either new, re-used or modified convertView), describing one item of the content list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            // re-use view
            view = convertView;
        } else {
            // Create new view
            view = context.getLayoutInflater().inflate(R.layout.checkitem, null);
        }
        // get item
        String item = items.get(position);

        ((TextView) view.findViewById(R.id.text)).setText(item);
        ((TextView) view.findViewById(R.id.text)).setOnClickListener(myClickListener);
        // The listener is detached while the state is restored, so binding a row reports no change.
        ((CheckBox) view.findViewById(R.id.checkBox)).setOnCheckedChangeListener(null);
        ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(checkedItems.contains(item));
        ((CheckBox) view.findViewById(R.id.checkBox)).setOnCheckedChangeListener(myCheckedChangeListener);
        return view;
    }

    /**
     * Update checked state when checkbox changed.
     */
    private void updateItem(LinearLayout row) {
        CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
        // Checked state is keyed by the shown text, so two items with the same text share one
        // checked state.
        String item = ((TextView) row.findViewById(R.id.text)).getText().toString();
        if (cb.isChecked()) {
            checkedItems.add(item);
        } else {
            checkedItems.remove(item);
        }
        // onClickListener is called on every change and gets the row, not the check box; it must
        // not be null.
        onClickListener.onClick(row);
    }

    /**
     * Empty item list and checked items.
     */
    @Override
    public void clear() {
        items.clear();
        // Checked keys are cleared along with the items so no stale checked text survives a
        // reload.
        checkedItems.clear();
        super.clear();
    }

    /**
     * Add item and set checkbox state.
     */
    public void add(String item, boolean checked) {
        // An item that is already present is not added twice, but its checked state is still
        // updated.
        if (!items.contains(item)) {
            items.add(item);
        }
        if (checked) {
            checkedItems.add(item);
        } else {
            checkedItems.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Get currently checked items.
     */
    public Collection<String> getCheckedItems() {
        // Returns a copy, so callers cannot change the internal set; order is unspecified because
        // it comes from a HashSet.
        return new ArrayList<String>(checkedItems);
    }

    /**
     * Set checked items.
     */
    public void setCheckedItems(Collection<String> items) {
        // Replaces the checked set rather than merging into it; texts not present in the list are
        // kept as well.
        checkedItems.clear();
        checkedItems.addAll(items);
        notifyDataSetChanged();
    }
}
