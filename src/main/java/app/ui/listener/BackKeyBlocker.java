package app.ui.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyBlocker implements DialogInterface.OnKeyListener {

    /**
     * Holds no state, so one shared instance can serve any number of dialogs.
     */
    public static final BackKeyBlocker INSTANCE = new BackKeyBlocker();

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes every key event, so keys never reach the dialog's default handling
        return true;
    }
}
