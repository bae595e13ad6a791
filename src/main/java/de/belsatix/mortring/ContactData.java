package de.belsatix.mortring;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Data of one contact/group entry.
 */
public class ContactData {
    /**
     * Contact id (or one of the special entries)
     */
    protected String id;

    /**
     * Name for contact or group. Symbol name for special entries.
     */
    protected String name;

    /**
     * Ringtone URI for contact or group. May have special values.
     */
    protected String ringtoneUri;

    /**
     * Ringtone file name.
     */
    protected String ringtoneFile;

    /**
     * Sms sound URI for contact or group. May have special values.
     */
    protected String smsSoundUri;

    /**
     * Sms sound file name.
     */
    protected String smsSoundFile;

    /**
     * Has the contact (phone) numbers?
     */
    protected boolean hasPhone;

    /**
     * Is the contact favorite?
     */
    protected boolean starred;

    /**
     * Is it a (stand alone) contact or a group (of contacts)?
     */
    protected boolean isGroup = false;

    /**
     * List of groups the contact is member of.
     */
    protected List<String> groups = new ArrayList<String>();

    /**
     * Should this contact be individual?
     */
    protected boolean individual;

    /**
     * Comparator to sort contacts by name.
     */
    public static class NameComparator implements Comparator<ContactData> {
        @Override
        public int compare(ContactData lhs, ContactData rhs) {
            int result = 0;
            // Null contacts and null names sort first; two of them compare equal.
            if (lhs == null || lhs.getName() == null) {
                if (rhs == null || rhs.getName() == null) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (rhs == null || rhs.getName() == null) {
                result = 1;
            } else {
                // Comparison ignores case (via lower-casing in the default locale) and surrounding
                // spaces, so "Anna " and "anna" compare as 0.
                String lname = lhs.getName().toLowerCase().trim();
                String rname = rhs.getName().toLowerCase().trim();
                result = lname.compareTo(rname);
            }
            return result;
        }
    }

    /**
     * RingtoneComparator to compare ringtone names for display.
     */
    public static class RingtoneComparator implements Comparator<ContactData> {
        @Override
        public int compare(ContactData lhs, ContactData rhs) {
            int result = 0;
            String lringtone = lhs.getRingtoneFile();
            String rringtone = rhs.getRingtoneFile();
            // Unlike NameComparator, a null file sorts last. Non-null names compare
            // case-sensitively.
            if (lringtone == null && rringtone == null) {
                result = 0;
            } else if (lringtone == null) {
                result = 1;
            } else if (rringtone == null) {
                result = -1;
            } else {
                result = lringtone.compareTo(rringtone);
            }
            return result;
        }
    }

    /**
     * A null id marks a section header in ContactArrayAdapter; "MortRing#DefaultRingtone" marks
     * the default ringtone entry.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasPhone() {
        return hasPhone;
    }

    public void setHasPhone(boolean hasPhone) {
        this.hasPhone = hasPhone;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public String getRingtoneFile() {
        return ringtoneFile;
    }

    public void setRingtoneFile(String ringtoneFile) {
        this.ringtoneFile = ringtoneFile;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getGroups() {
        return groups;
    }

    public boolean isIndividual() {
        return individual;
    }

    public void setIndividual(boolean individual) {
        this.individual = individual;
    }

    public String getSmsSoundUri() {
        return smsSoundUri;
    }

    public void setSmsSoundUri(String smsUri) {
        this.smsSoundUri = smsUri;
    }

    public String getSmsSoundFile() {
        return smsSoundFile;
    }

    public void setSmsSoundFile(String smsSoundFile) {
        this.smsSoundFile = smsSoundFile;
    }

    /**
     * The given list is stored as is, not copied.
     */
    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
