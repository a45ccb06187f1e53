package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabHost.TabSpec code run, as on a device. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
