package app.battery.report.fragment.listener

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import com.dorritro.btmobile.ui.widget.picture.MNImageBrowser
import com.dorritro.btmobile.ui.widget.picture.MNImageBrowserActivity
import com.dorritro.module.battery.module.report.fragment.BatteryTestReportFragment
import java.io.File
import java.net.URI

class ReportShareClickListener(private val fragment: BatteryTestReportFragment) : View.OnClickListener {
    override fun onClick(v: View?): Unit = fragment.run {
        // Takes the image list from the browser activity still held by activityReference and
        // shares its first entry; with no browser (or an empty list) there is nothing to share.
        val sourceImageList = MNImageBrowserActivity.activityReference?.get()?.imageList ?: listOf()
        val imgUrl = sourceImageList.firstOrNull() ?: return@run
        val contentUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri.parse(imgUrl)
            } else {
                Uri.fromFile(File(URI(Uri.parse(imgUrl).toString())))
            }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
        shareIntent.type = "image/jpeg"
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        startActivity(Intent.createChooser(shareIntent, "Share"))
        // Closes the image browser once the chooser has been started.
        MNImageBrowser.getCurrentActivity().finish()
    }
}
