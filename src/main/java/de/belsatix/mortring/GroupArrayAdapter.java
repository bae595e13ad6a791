/*
 * Shows contact groups in a list, each row with a name, optional ringtone and SMS sound titles,
 * and a checkbox, while the set of checked groups is kept apart from the views. Row clicks and
 * checkbox changes find their item by comparing the row's hidden id text with item ids. They then
 * update clickedItem or checkedItems before calling the listeners passed to the constructor.
 * Because rows are recycled, getView rebuilds each checkbox from checkedItems.
 */
package de.belsatix.mortring;

import android.app.Activity;
import android.view.LayoutInflater;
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

public class GroupArrayAdapter extends ArrayAdapter<ContactData> {
	List<ContactData> items;
	Activity context;
	/**
	 * Index of the item last clicked in the description area; starts at 0.
	 */
	int clickedItem;
	boolean showRingtones;
	View.OnClickListener itemButtonClickListener = null; 
	View.OnClickListener checkBoxClickListener = null; 
	Set<ContactData> checkedItems;
	
	public GroupArrayAdapter(Activity context, List<ContactData> items, View.OnClickListener itemButtonClickListener, View.OnClickListener checkBoxClickListener) {
		super(context, R.layout.contactitem, items);
		this.context = context;
		this.items = items;
		this.itemButtonClickListener = itemButtonClickListener;
		this.checkBoxClickListener = checkBoxClickListener;
		showRingtones = true;
		checkedItems = new HashSet<ContactData>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		// A recycled row is reused, and its visible fields are all rebound below.
		if (item == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			item = inflater.inflate(R.layout.groupitem, null);
		}

		// The checkbox is enabled only for groups with a ringtone or SMS URI. Its listener is
		// removed before setChecked, so restoring a recycled row does not fire the handler, change
		// checkedItems or call the outer callback.
		ContactData contactData = items.get(position);

		((TextView)item.findViewById(R.id.contactId)).setText(contactData.getId());
		((TextView)item.findViewById(R.id.group)).setText(contactData.getName());
		
		((CheckBox)item.findViewById(R.id.checkBox)).setEnabled(contactData.getRingtoneUri()!=null || contactData.getSmsSoundUri() != null);
		((CheckBox)item.findViewById(R.id.checkBox)).setOnCheckedChangeListener(null);
		((CheckBox)item.findViewById(R.id.checkBox)).setChecked(checkedItems.contains(contactData));
		((CheckBox)item.findViewById(R.id.checkBox)).setOnCheckedChangeListener(myCheckedChangeListener);
		// When hidden, the sound views keep their old text; they are only set to gone.
		if (showRingtones)
		{
			((TextView)item.findViewById(R.id.ringtone)).setText(contactData.getRingtoneFile());
			((TextView)item.findViewById(R.id.smssound)).setText(contactData.getSmsSoundFile());
			item.findViewById(R.id.ringtone).setVisibility(View.VISIBLE);
			item.findViewById(R.id.smssound).setVisibility(View.VISIBLE);
		}
		else
		{
			item.findViewById(R.id.ringtone).setVisibility(View.GONE);
			item.findViewById(R.id.smssound).setVisibility(View.GONE);
		}
		item.findViewById(R.id.descArea).setOnClickListener(myButtonListener);
		return item;
	}
	CompoundButton.OnCheckedChangeListener myCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox must sit directly in a LinearLayout that also holds the contactId view;
			// the set is updated before the outer listener runs.
			LinearLayout parentRow = (LinearLayout) buttonView.getParent();
            final CharSequence idString = ((TextView)parentRow.findViewById(R.id.contactId)).getText();
            for (int i=0;i<getCount();i++) {
                final	ContactData item = getItem(i);
                if (item.getId().equals(idString))
                {
    				if (buttonView.isChecked()) {
    					checkedItems.add(item);
    				}
    				else {
    					checkedItems.remove(item);
    				}
    				checkBoxClickListener.onClick(parentRow);
    				break;
                }
            }
		}		
	};
	View.OnClickListener myButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout parentRow = (LinearLayout) v.getParent();
            final CharSequence idString = ((TextView)parentRow.findViewById(R.id.contactId)).getText();
            // If no id matches, clickedItem keeps its previous value, yet the outer listener is
            // still called.
            for (int i=0;i<getCount();i++) {
                final ContactData item = getItem(i);
                if (item.getId().equals(idString))
                {
                	clickedItem = i;
                    break;
                }
            }
			itemButtonClickListener.onClick(parentRow);
		}
	};

	@Override
	public void clear() {
		super.clear();
	}

	public ContactData getClickedItem() {
		return items.get(clickedItem);
	}

	public boolean isShowRingtones() {
		return showRingtones;
	}

	public void setShowRingtones(boolean showRingtones) {
		this.showRingtones = showRingtones;
	}
	
	/**
	 * Keeps list order and leaves out checked items no longer in the list.
	 */
	public Collection<ContactData> getCheckedItems() {
		List<ContactData> checked = new ArrayList<ContactData>(items);
		checked.retainAll(checkedItems);
		return checked;
	}

	public Collection<ContactData> getItemsWithSound() {
		List<ContactData> itemsWithSound = new ArrayList<ContactData>();
		for (ContactData item : items) {
			if (item.getRingtoneUri() != null || item.getSmsSoundUri() != null)
			{
				itemsWithSound.add(item);
			}
		}
		return itemsWithSound;
	}

	public Collection<ContactData> getItems() {
		return new ArrayList<ContactData>(items);
	}

	/**
	 * Replaces the whole set and redraws, so visible checkboxes follow it.
	 */
	public void setCheckedItems(Collection<ContactData> items) {
		checkedItems.clear();
		checkedItems.addAll(items);
		this.notifyDataSetChanged();
	}

    /**
     * Unlike setCheckedItems, this and removeCheckedItem do not notify, so rows show the change
     * only when next redrawn.
     */
    public void addCheckedItem(ContactData contactData) {
        checkedItems.add(contactData);
    }

    public void removeCheckedItem(ContactData contactData) {
        checkedItems.remove(contactData);
    }

}
