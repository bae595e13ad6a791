package de.belsatix.mortring;

import android.content.Context;
import android.content.SharedPreferences;

public class GroupHelper {
	private Context context;

	public GroupHelper(Context context) {
		this.context = context;
	}
        /**
         * Reads preferences directly. The lowest-numbered matching checked group wins and
         * overwrites both URIs, even with null. Favorites are ignored.
         */
        public static boolean searchCurrentSounds(Context context, ContactData pcd) {
		boolean found = false;
		SharedPreferences sharedPref = MainPreferences.getSharedPreferences(context);
		int nr = sharedPref.getInt("group_ringtones", 0);
		for (int i=1;i<=nr;i++)
		{
			String group=sharedPref.getString("group_name_"+i, null);
			if (pcd.groups.contains(group) && sharedPref.getBoolean("group_checked_"+i, true))
			{
				pcd.setRingtoneUri(sharedPref.getString("group_ringtone_"+i, null));
				pcd.setSmsSoundUri(sharedPref.getString("group_sms_"+i, null));
				found = true;
				break;
			}
		}
		return found;
	}
}
