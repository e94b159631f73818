/*
 * Forwards a tap on a photo to the adapter's listener, with the position and LocalMedia bound at
 * construction.
 */
package photo.click

import android.view.View
import com.luck.picture.lib.entity.LocalMedia
import com.dorritro.module.setting.adapter.PhotoAdapter

class PhotoItemClickListener(private var adapter: PhotoAdapter,private var position: Int,private var data: LocalMedia) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener!!.onItemClick(position,data)
    }
}
