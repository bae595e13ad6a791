package host;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the host's part of Activity.navigateUpTo, which Robolectric leaves undone: as on a
 * device, the parent activity comes to the front and this one finishes. Registered for every run in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowUpActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		activity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
		// Always reports success, whereas Android returns false when no instance of the parent
		// activity is found.
		return true;
	}
}
