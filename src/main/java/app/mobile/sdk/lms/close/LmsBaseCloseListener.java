/*
 * Click listener that finishes the base LMS activity it holds when its view is clicked, which
 * closes that screen.
 */
package app.mobile.sdk.lms.close;

import android.view.View;

import com.dorritro.lms.sdk.activity.LmsBaseActivity;

public final class LmsBaseCloseListener implements View.OnClickListener {

    public final LmsBaseActivity activity;

    public LmsBaseCloseListener(LmsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
