/*
 * Copies the list entry at each selected page index into PreviewActivity.message, so the more icon
 * can show it.
 */
package app.ui.listeners

import com.dorritro.btmobile.ui.PreviewActivity
import com.dorritro.btmobile.ui.widget.picture.listeners.OnPageChangeListener

class PreviewPageChangeListener(
  private val activity: PreviewActivity,
  private val sourceImages: ArrayList<String>
) : OnPageChangeListener {
  override fun onPageSelected(position: Int) {
    // Position 2 selects the third entry.
    activity.message = sourceImages[position]
  }
}
