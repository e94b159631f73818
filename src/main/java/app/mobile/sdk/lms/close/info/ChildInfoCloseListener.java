/*
 * Click listener that finishes the child info activity it holds when its view is clicked, which
 * closes that screen.
 */
package app.mobile.sdk.lms.close.info;

import android.view.View;

import com.dorritro.lms.sdk.activity.info.LmsChildInfoActivity;

public final class ChildInfoCloseListener implements View.OnClickListener {

    public final LmsChildInfoActivity activity;

    public ChildInfoCloseListener(LmsChildInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
