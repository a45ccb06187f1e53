package host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets the framework's own ActivityGroup code run, so its LocalActivityManager starts children as on a device,
 * and shows its dialogs as Android does. */
@Implements(ActivityGroup.class)
public class PassThroughActivityGroup extends ManagedDialogActivity {
}
