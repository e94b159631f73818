/*
 * Shared click listener that finishes whatever activity the image browser reports as current,
 * which closes the preview.
 */
package app.ui.listeners;

import android.view.View;

import com.dorritro.btmobile.ui.widget.picture.MNImageBrowser;

public final class PreviewCloseListener implements View.OnClickListener {

    public static final PreviewCloseListener INSTANCE = new PreviewCloseListener();

    @Override
    public void onClick(View v) {
        MNImageBrowser.getCurrentActivity().finish();
    }
}
