/*
 * Opens a full-screen image browser when the preview image is clicked. onClick inflates an
 * overlay, stores its close and more icons on PreviewActivity, then builds an ImageBrowserConfig
 * with a fixed image list and a page listener that writes the current entry into activity.message.
 * The config is assigned to a static field on MNImageBrowserActivity before the intent, which
 * carries no extras, is sent. The browser then starts with a scale-up animation from the preview
 * button.
 */
package app.ui.listeners

import android.app.ActivityOptions
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.dorritro.btmobile.ui.PreviewActivity
import com.dorritro.btmobile.ui.R
import com.dorritro.btmobile.ui.widget.picture.MNImageBrowserActivity
import com.dorritro.btmobile.ui.widget.picture.engine.GlideImageEngine
import com.dorritro.btmobile.ui.widget.picture.model.ImageBrowserConfig

class ImageBrowserClickListener(
  private val activity: PreviewActivity
) : View.OnClickListener {
  /**
   * 点击图片显示大图模式
   */
  override fun onClick(v: View?) {
    val imageBrowserView   = LayoutInflater.from(activity).inflate(R.layout.ui_preview_lay, null)

    activity.closeImg = imageBrowserView.findViewById<ImageView>(R.id.iv_close)
    activity.moreImg = imageBrowserView.findViewById<ImageView>(R.id.iv_more)
    
    activity.closeImg.setOnClickListener(PreviewCloseListener.INSTANCE)
    activity.moreImg.setOnClickListener(MoreUrlClickListener(activity))


    val urlStringArrays = ArrayList<String>()

    urlStringArrays.add("http://gallery.example/15149572836867.jpg")
    urlStringArrays.add("http://gallery.example/15149656480663.jpg")
    urlStringArrays.add("http://covers.example/class/cover/%E5%8A%A8%E6%BC%AB.png")
    urlStringArrays.add("")

    val builder = ImageBrowserConfig()
    builder.fromIndex = 0
    builder.imageEngine = GlideImageEngine()

    // The config gets a copy while the page listener keeps the original, in the same order, so a
    // page index picks the matching entry in both.
    val sourceImages = ArrayList<String>()
    sourceImages.addAll(urlStringArrays)
    builder.imageList = sourceImages
    builder.isUrl = false
    builder.partView = imageBrowserView
    builder.onPageChangeListener = PreviewPageChangeListener(activity, urlStringArrays)


    val button = activity.findViewById<Button>(R.id.preview_btn)
    val configImages = builder.imageList
    if (configImages == null || configImages.size <= 0 || builder.imageEngine == null) {
      return
    }
    if (builder.indicatorType == null) {   // 不单独设置,使用默认value
      builder.indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number
    }
    MNImageBrowserActivity.imageBrowserConfig = builder

    val intent = Intent(activity, MNImageBrowserActivity::class.java)

    // The scale-up starts at the button centre from a zero-size rectangle; for example, a 200x80
    // button starts at (100, 40).
    val optionsCompat =
          ActivityOptions.makeScaleUpAnimation(
          button, button.width / 2,  // 动画开始的坐标宽度
          button.height / 2, // 动画开始的坐标高度
              0,  // 动画开始的界面宽度
              0)   // 动画开始的界面高度
    try {
      val bundle = optionsCompat.toBundle()
      activity.startActivity(intent, bundle)
    } catch (e: IllegalArgumentException) {
      // 带缩放动画启动失败时，改用普通方式启动
      e.printStackTrace()
      activity.startActivity(intent)
      // This must directly follow startActivity; the 0 gives this activity no exit animation.
      activity.overridePendingTransition(R.anim.browser_enter_anim, 0)
    }
  }
}
