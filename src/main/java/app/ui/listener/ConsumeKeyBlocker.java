package app.ui.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Behaves exactly like BackKeyBlocker: every key, back included, returns true.
 */
public final class ConsumeKeyBlocker implements DialogInterface.OnKeyListener {

    public static final ConsumeKeyBlocker INSTANCE = new ConsumeKeyBlocker();

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes every key event, so keys never reach the dialog's default handling
        return true;
    }
}
