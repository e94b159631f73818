/*
 * Lists saved report files in a RecyclerView, one row per file name in list. Each row shows a
 * fixed subject string and a time taken from the file name. The row layout gets click and
 * long-click handlers that receive this adapter and the row position. OnItemListener declares the
 * matching callbacks, and the lateinit listener field must be assigned before anything reads it.
 */
package com.dorritro.module.battery.module.report.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.battery.report.adapter.listener.ReportImageClickListener
import app.battery.report.adapter.listener.ReportImageLongClickListener
import com.dorritro.module.battery.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReportAdapter(private val context: Context, val list : MutableList<String>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var listener : OnItemListener
    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (list.isEmpty()) return
        if (holder is ReportViewHolder) {
            holder.subjectText!!.text = context.getString(R.string.battery_report_file_name)
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss" , Locale.CANADA)
            val item = list[position]
            // File names are timestamps in milliseconds
            val itemName = item.replace(".jpg" , "").replace(".png" , "").replace(".pdf" , "")
            // A name that is not a plain number, such as "report.pdf", makes toLong throw
            // NumberFormatException, and the row then shows the current time instead.
            val formatDate = try {
                sdf.format(Date(itemName.toLong()))
            } catch (e : Exception) {
                sdf.format(Date())
            }
            holder.timeText!!.text = formatDate
            // The click handler also receives the unmodified file name with its extension, while
            // the long-click handler receives only the position.
            holder.itemLayout!!.setOnClickListener(ReportImageClickListener(this, position, item))
            holder.itemLayout.setOnLongClickListener(ReportImageLongClickListener(this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.battery_item_report, parent , false))

    interface OnItemListener {
        fun onItemClick(index : Int , itemName : String)
        fun onItemLongClick(index : Int): Boolean
    }

    inner class ReportViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val itemLayout: View? = view.findViewById(R.id.item_report_lay)
        var subjectText: TextView? = view.findViewById(R.id.item_report_subject)
        var timeText: TextView? = view.findViewById(R.id.item_report_time)
    }
}
