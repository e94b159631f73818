/*
 * Bottom navigation listener that turns the selected menu item into a tab index and asks the main
 * activity to show that tab.
 */
package app.main;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.dorritro.btmobile.MainActivity;
import com.dorritro.btmobile.R;

public final class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The cranking item maps to 1, charging to 2, and any other id to 0; returning true marks
        // the item as selected.
        activity.showTab(id == R.id.main_tab_cranking ? 1 : id == R.id.main_tab_charging ? 2 : 0);
        return true;
    }
}
