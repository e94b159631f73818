/*
 * Radio group listener that turns the checked button id into a tab index and forwards it to the
 * tab layout's selection listener.
 */
package app.ui.listeners.login;

import com.dorritro.btmobile.ui.R;
import com.dorritro.btmobile.ui.widget.MainTabLay;
import com.dorritro.btmobile.ui.widget.XRadioGroup;

public final class TabCheckedListener implements XRadioGroup.OnCheckedChangeListener {

    public final MainTabLay mainTabLay;

    public TabCheckedListener(MainTabLay mainTabLay) {
        this.mainTabLay = mainTabLay;
    }

    @Override
    public void onCheckedChanged(XRadioGroup group, int checkedId) {
        // If the tab layout has no listener set, the change is ignored.
        if (mainTabLay.getListener() != null) {
            // The left tab id maps to 0 and any other id to 1.
            mainTabLay.getListener().onSelect(checkedId == R.id.main_tab_left ? 0 : 1);
        }
    }
}
