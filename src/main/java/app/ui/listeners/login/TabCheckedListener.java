package app.ui.listeners.login;

import com.dorritro.btmobile.ui.widget.MainTabLay;
import com.dorritro.btmobile.ui.widget.XRadioGroup;

public final class TabCheckedListener implements XRadioGroup.OnCheckedChangeListener {

    /**
     * The layout is set once at construction; the field is final.
     */
    public final MainTabLay mainTabLay;

    public TabCheckedListener(MainTabLay mainTabLay) {
        this.mainTabLay = mainTabLay;
    }
}
