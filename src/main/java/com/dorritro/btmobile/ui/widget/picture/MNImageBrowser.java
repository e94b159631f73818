/*
 * Reads the activity's static weak reference, which onCreate sets and onDestroy clears. The result
 * is null before any browser opens, after it closes, or once the activity has been collected.
 */
package com.dorritro.btmobile.ui.widget.picture;

import androidx.fragment.app.FragmentActivity;

/**
 * The image browser seen from its overlay's listeners.
 */
public class MNImageBrowser {
    /** The open browser, or null when none is open. */
    public static FragmentActivity getCurrentActivity() {
        return MNImageBrowserActivity.activityReference == null ? null : MNImageBrowserActivity.activityReference.get();
    }
}
