/*
 * Typed view lookups for the cranking test fragment, taken through requireView. Reading them
 * before the fragment's view exists, or after it is destroyed, throws IllegalStateException
 * instead of returning null.
 */
@file:Suppress("unused", "ObjectPropertyName")
package kotlinx.android.synthetic.main.fragment_cranking_test

import androidx.fragment.app.Fragment
import com.dorritro.btmobile.ui.widget.MainTabLay
import com.dorritro.btmobile.ui.widget.NoScrollViewPager
import com.dorritro.module.battery.R

/**
 * The lookup is repeated on every read, so the result is good only for the current view instance.
 */
val Fragment.fragment_cranking_tab: MainTabLay get() = requireView().findViewById(R.id.fragment_cranking_tab)
val Fragment.fragment_cranking_viewpager: NoScrollViewPager get() = requireView().findViewById(R.id.fragment_cranking_viewpager)
