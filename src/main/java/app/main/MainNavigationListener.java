package app.main;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorritro.btmobile.MainActivity;

public final class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * The activity is set once at construction; the field is final.
     */
    public final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }
}
