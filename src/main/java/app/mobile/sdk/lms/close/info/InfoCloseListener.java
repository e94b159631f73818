/*
 * Click listener that finishes the info activity it holds when its view is clicked, which closes
 * that screen.
 */
package app.mobile.sdk.lms.close.info;

import android.view.View;

import com.dorritro.lms.sdk.activity.info.LmsInfoActivity;

public final class InfoCloseListener implements View.OnClickListener {

    public final LmsInfoActivity activity;

    public InfoCloseListener(LmsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
