/*
 * Shared option change listener instance that declares no methods of its own.
 */
package app.ui.listeners;

import com.dorritro.btmobile.ui.widget.picker.OnOptionChangedListener;

public final class EmptyOptionChangedListener implements OnOptionChangedListener {

    public static final EmptyOptionChangedListener INSTANCE = new EmptyOptionChangedListener();
}
