/*
 * Deletes the item at the bound position from the adapter's list, then refreshes the whole
 * adapter.
 */
package photo.click

import android.view.View
import com.dorritro.module.setting.adapter.PhotoAdapter

class PhotoDeleteClickListener(private var adapter: PhotoAdapter,private var position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.datas.remove(adapter.datas[position])
        adapter.notifyDataSetChanged()
    }
}
