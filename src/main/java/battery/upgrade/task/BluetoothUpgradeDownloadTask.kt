/*
 * Runnable that waits half a second, then records the URL as the view model's fileId. It then
 * enqueues a FileOkhttpService job with the URL and a generated file name packed into an Intent.
 */
package battery.upgrade.task

import android.content.Intent
import android.util.Log
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.service.FileOkhttpService
import com.dorritro.module.battery.module.upgrade.BluetoothUpgradeViewModel

class BluetoothUpgradeDownloadTask(
    private val viewModel: BluetoothUpgradeViewModel,
    private val url: String
) : Runnable {
    override fun run() {
        try {
            Thread.sleep(500L)
            viewModel.fileId = url

            // The name is BTCore_ plus the current epoch milliseconds, then .zip.
            val name = "BTCore_${System.currentTimeMillis()}.zip"
            val intent = Intent().apply {
                putExtra("url", url)
                putExtra("file_name", name)
            }
            FileOkhttpService.enqueueWork(BaseApplication.getInstance(), intent)

            Log.w("123", "下载文件")
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
