package de.belsatix.mortring;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a list of contacts, where current selection can be made.
 */
public class ContactArrayAdapter extends ArrayAdapter<ContactData> implements SectionIndexer {
    /**
     * Context, should be Activity.
     */
    Activity context;

    /**
     * Content of list.
     */
    List<ContactData> items;

    /**
     * Currently selected items.
     */
    List<ContactData> selectedItems;

    /**
     * List of sections.
     */
    List<String> sections;

    /**
     * Positions of section separators.
     */
    List<Integer> sectionStarts;

    /**
     * List position of item that was clicked last.
     */
    int clickedItem;

    /**
     * Should we show ringtones for individual ringtone? To reduce clutter.
     */
    boolean showRingtones;

    /**
     * Callback, when a button of a row in the list is clicked.
     */
    View.OnClickListener itemButtonClickListener = null;

    /**
     * Records which row item was clicked and then calls itemButtonClickListener.
     */
    View.OnClickListener myButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast needs the clicked button to be a direct child of the row LinearLayout.
            LinearLayout row = (LinearLayout) v.getParent();
            CharSequence idString = ((TextView) row.findViewById(R.id.contactId)).getText();
            // The position is found through the id text in the contactId view. Headers have a null
            // id and never match. If nothing matches, clickedItem keeps its previous value.
            for (int i = 0; i < getCount(); i ++) {
                if (idString.toString().equals(getItem(i).getId())) {
                    clickedItem = i;
                    break;
                }
            }
            // This is called even when no position matched.
            itemButtonClickListener.onClick(row);
        }
    };

    /**
     * Constructor sets context an list content, sets callback for ringtones.
     */
    public ContactArrayAdapter(Activity context, List<ContactData> items, View.OnClickListener itemButtonClickListener) {
        super(context, R.layout.contactitem, items);
        this.context = context;
        this.items = items;
        this.selectedItems = new ArrayList<ContactData>();
        this.itemButtonClickListener = itemButtonClickListener;
        this.sections = new ArrayList<String>();
        this.sectionStarts = new ArrayList<Integer>();
        showRingtones = true;
    }

    /**
     * Return type of ListView entry.
     */
    @Override
    public int getItemViewType(int position) {
        ContactData entry = items.get(position);
        // A null id marks a section header, as created in add(contact, section); the special id
        // marks the default ringtone entry.
        if (entry.getId() == null) {
            return 0;
        } else if (entry.getId().equals("MortRing#DefaultRingtone")) {
            return 2;
        }
        return 1;
    }

    /**
     * Sections 0 (section heading) and 1 (normal list entry) are always present,
     * 2 (fake entry for showing ringtones for default ringtone) may or may not be.
     */
    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values returned by getItemViewType (0..2). The
        // list then only passes a convertView of the same type, so a reused view has the right
        // layout.
        return 3;
    }

    /**
     * Called, when list needs to show an item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Get type of ListView entry.
        int type = getItemViewType(position);

        if (convertView != null) {
            // Reuse view
            view = convertView;
        } else {
            // Create new view. Either heading entry or normal contact entry.
            if (type != 0) {
                view = context.getLayoutInflater().inflate(R.layout.contactitem, null);
            } else {
                view = context.getLayoutInflater().inflate(android.R.layout.preference_category, null);
            }
        }
        // Get data item from list.
        ContactData item = items.get(position);
        if (type != 0) {
            // Not section entry. Show name, etc.
            view.findViewById(R.id.individual).setVisibility(item.isIndividual() ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.contactId)).setText(item.getId());
            ((TextView) view.findViewById(R.id.contactName)).setText(item.getName());
            // Groups never show sounds. The default ringtone entry (type 2) shows them even when
            // showRingtones is false.
            if (!item.isGroup() && (showRingtones || type == 2)) {
                // show ringtone and sms sound, if it is no group and either ringtones are shown or it is the default ringtone entry
                ((TextView) view.findViewById(R.id.ringtone)).setText(item.getRingtoneFile());
                view.findViewById(R.id.ringtone).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.smssound)).setText(item.getSmsSoundFile());
                view.findViewById(R.id.smssound).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ringtone).setVisibility(View.GONE);
                view.findViewById(R.id.smssound).setVisibility(View.GONE);
            }
        } else {
            // just show the heading.
            ((TextView) view.findViewById(android.R.id.title)).setText(item.getName());
        }
        // ContactData does not override equals, so this is an identity check: selectedItems must
        // hold the same instances as the list.
        if (selectedItems.contains(item)) {
            // highlight item, if currently selected.
            view.setBackgroundColor(0xFF186D8C);
        } else {
            // A reused view may still carry the highlight, so the background is always reset.
            view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        return view;
    }

    /**
     * Clear items and section data.
     */
    @Override
    public void clear() {
        sections.clear();
        sectionStarts.clear();
        super.clear();
    }

    /**
     * Add item to list. If section heading has not been added to list (because it is new),
     * add it before the contact.
     */
    public void add(ContactData contact, String section) {
        // Sections must arrive grouped. A section name seen before gets no new header, so the
        // contact is appended under the latest header.
        if (!sections.contains(section)) {
            sections.add(section);
            // getCount() before the header is added is the header's own position. Example: header
            // A at 0 with two contacts at 1 and 2, so header B starts at 3.
            this.sectionStarts.add(getCount());
            ContactData header = new ContactData();
            header.setName(section);
            add(header);
        }
        add(contact);
    }

    /**
     * Get list position of item, which has been clicked last.
     */
    public int getClickedItem() {
        return clickedItem;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside the known sections throws IndexOutOfBoundsException.
        return sectionStarts.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        int result = 0;
        // Returns the last section whose start is at or before position. With starts [0, 3],
        // position 2 gives 0 and position 3 gives 1. With no sections it returns 0.
        for (int i = 0; i < sectionStarts.size(); i ++) {
            Integer pos = sectionStarts.get(i);
            if (position < pos) {
                break;
            }
            result = i;
        }
        return result;
    }

    @Override
    public Object[] getSections() {
        // Array order matches sectionStarts, so an array index is a valid sectionIndex.
        return sections.toArray();
    }

    /**
     * Should ringtone and sms sound of individual ringtones be shown?
     */
    public boolean isShowRingtones() {
        return showRingtones;
    }

    /**
     * Set, if ringtone and sms sound of individual ringtones be shown?
     */
    public void setShowRingtones(boolean showRingtones) {
        this.showRingtones = showRingtones;
    }

    /**
     * Get list of currently selected contacts.
     */
    public List<ContactData> getSelectedItems() {
        // Returns the live list; changes to it affect highlighting on the next redraw.
        return selectedItems;
    }

    /**
     * Set list of currently selected contacts.
     */
    public void setSelectedItems(List<ContactData> selectedItems) {
        // The caller's list is kept as given, not copied. No redraw is triggered here.
        this.selectedItems = selectedItems;
    }
}
