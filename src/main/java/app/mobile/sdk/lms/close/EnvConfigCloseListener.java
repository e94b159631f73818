/*
 * Click listener that finishes the environment configuration activity it holds when its view is
 * clicked, which closes that screen.
 */
package app.mobile.sdk.lms.close;

import android.view.View;

import com.dorritro.lms.sdk.activity.LmsEnvConfigureActivity;

public final class EnvConfigCloseListener implements View.OnClickListener {

    public final LmsEnvConfigureActivity activity;

    public EnvConfigCloseListener(LmsEnvConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
