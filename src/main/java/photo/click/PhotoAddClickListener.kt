/*
 * Handles the add-photo button. While the adapter holds fewer than 6 items it calls
 * listener.onAddClick, and otherwise it shows a toast about the picture limit.
 */
package photo.click

import android.view.View
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.module.setting.adapter.PhotoAdapter

class PhotoAddClickListener(private var adapter: PhotoAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (adapter.datas.size < 6) {
            adapter.listener!!.onAddClick()
        } else {
            ToastTools.showToast(
                adapter.mContext,
                "You can select up to five pictures"
            )
        }


    }

}
