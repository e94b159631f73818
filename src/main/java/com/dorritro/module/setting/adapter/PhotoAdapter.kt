/*
 * RecyclerView adapter that shows the picked LocalMedia photos followed by one trailing add tile.
 * getItemViewType marks only the last position as the add tile. onBindViewHolder uses that type to
 * bind either the add button or a photo with its delete icon. Deleting removes the entry from the
 * shared datas list and redraws every tile, and tile clicks go to the optional listener.
 */
package com.dorritro.module.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.entity.LocalMedia
import com.dorritro.btmobile.lib.tools.loadRoundedImage
import com.dorritro.module.user.R

class PhotoAdapter(
    val mContext: Context,
    var datas: ArrayList<LocalMedia>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: OnClickItemListener? = null

    /**
     * Both image views are looked up once per inflated item, and the same holder type serves add
     * and photo tiles.
     */
    inner class PhotoViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var imageView: ImageView? = view!!.findViewById(R.id.item_photo_img)
        var deleteImageView: ImageView? = view!!.findViewById(R.id.item_photo_delete_img)
    }

    /**
     * An empty list still yields 1 so the add tile shows; for example 3 photos give 4 items.
     */
    override fun getItemCount(): Int {
        if (datas.size != 0) {
            return datas.size + 1
        }
        return 1
    }

    // 1: the trailing "add" item, 2: a photo item
    override fun getItemViewType(position: Int): Int {
        return if (position != itemCount - 1) {
            2
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        val holder = holder1 as PhotoViewHolder
        if (getItemViewType(position) == 1) {
            // With five photos the add tile lands at position 5 and is hidden; for example 5
            // photos give itemCount 6, so the last index is 5.
            if (position == 5) {
                //>=6时 隐藏添加按钮
                holder.deleteImageView!!.visibility = View.GONE
                holder.imageView!!.visibility = View.GONE
            } else {
                holder.deleteImageView!!.visibility = View.GONE
                holder.imageView!!.visibility = View.VISIBLE
                if (datas.size == 0) {
                    holder.imageView?.setImageResource(R.mipmap.setting_faceback_add_ic)
                    loadRoundedImage(holder.imageView!!, R.mipmap.setting_faceback_add_ic)
                } else {
                    holder.imageView?.setImageResource(R.mipmap.setting_faceback_add_ic)
                    loadRoundedImage(holder.imageView!!, R.mipmap.setting_faceback_add_ic)
                }
                holder.imageView?.setOnClickListener { listener?.onAddClick() }
            }
        } else {
            holder.deleteImageView!!.visibility = View.VISIBLE
            holder.deleteImageView!!.setOnClickListener {
                // Uses the position captured at bind time; the full refresh rebinds every tile so
                // later tiles get their new indexes.
                datas.removeAt(position)
                notifyDataSetChanged()
            }
            val bean = datas[position]
            if (bean.realPath != null) {
                Glide.with(holder.imageView!!)
                    .load(bean.realPath)
                    .apply(
                        RequestOptions
                            .bitmapTransform(MultiTransformation(CenterCrop()))
                            .placeholder(com.dorritro.btmobile.lib.R.mipmap.ic_connect)
                            .error(com.dorritro.btmobile.lib.R.mipmap.ic_connect)
                    )
                    .into(holder.imageView!!)
            }
            // The listener receives the bound position together with its LocalMedia entry.
            holder.imageView?.setOnClickListener { listener?.onItemClick(position, bean) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.setting_item_photo, parent, false)
        return PhotoViewHolder(view)
    }

    interface OnClickItemListener {
        fun onAddClick()
        fun onItemClick(position: Int, bean: LocalMedia?)
    }
}
