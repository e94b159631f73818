/*
 * Reads all of its settings from the static config in onCreate and sets up the window and content.
 * It fills a pager with one ImageView per image, leaves the loading to the config's imageEngine,
 * and keeps a one-based page number in step with the pager. The static weak reference lets
 * MNImageBrowser reach the live instance without holding it past its lifetime.
 */
package com.dorritro.btmobile.ui.widget.picture;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorritro.btmobile.ui.R;
import com.dorritro.btmobile.ui.widget.picture.model.ImageBrowserConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Full-screen pager over the images of {@link #imageBrowserConfig}, from its fromIndex, with a number
 * indicator and the caller's overlay view on top.
 */
public class MNImageBrowserActivity extends AppCompatActivity {
    /** Set by the caller before it starts this activity. */
    public static ImageBrowserConfig imageBrowserConfig;
    public static WeakReference<MNImageBrowserActivity> activityReference;

    public ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityReference = new WeakReference<>(this);
        // The config must be non-null when onCreate runs. Copying it to a local keeps this
        // instance on the config it started with.
        final ImageBrowserConfig config = imageBrowserConfig;
        if (config.fullScreenMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.ui_activity_image_browser);
        imageList = config.imageList;
        final TextView number = findViewById(R.id.browser_number);
        // The number is hidden for other indicator types but is still updated below.
        number.setVisibility(config.indicatorType == ImageBrowserConfig.IndicatorType.Indicator_Number ? View.VISIBLE : View.GONE);
        // partView must have no parent, since addView throws IllegalStateException otherwise.
        if (config.partView != null) {
            ((FrameLayout) findViewById(R.id.browser_custom)).addView(config.partView);
        }
        ViewPager pager = findViewById(R.id.browser_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own ImageView.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Every page the pager creates gets a new ImageView, and destroyItem removes that
                // view when the pager drops the page.
                ImageView imageView = new ImageView(MNImageBrowserActivity.this);
                config.imageEngine.loadImage(MNImageBrowserActivity.this, imageList.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The number is shown one-based: position 2 of 5 images reads 3/5. The config's
                // listener gets the zero-based position.
                number.setText((position + 1) + "/" + imageList.size());
                if (config.onPageChangeListener != null) {
                    config.onPageChangeListener.onPageSelected(position);
                }
            }
        });
        pager.setCurrentItem(config.fromIndex, false);
        // Set directly because showing fromIndex 0, which is already the current page, does not
        // call onPageSelected.
        number.setText((config.fromIndex + 1) + "/" + imageList.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer browser created before this one is
        // destroyed stays reachable.
        if (activityReference != null && activityReference.get() == this) {
            activityReference = null;
        }
    }
}
