/*
 * Shows the saved battery test reports of one report type as a list and lets the user open, view
 * or delete them. The report type comes from the fragment arguments, and getReportFiles reads the
 * matching folder to build the adapter's list. A tap opens a PDF in an outside viewer through a
 * content or file URI; any other file opens in the in-app image browser. A long press asks for
 * confirmation, deletes the file, then rebuilds the adapter's list from disk. The click handlers
 * read adapter.list by position, so it must stay in step with the folder.
 */
package com.dorritro.module.battery.module.report.fragment

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.battery.report.fragment.listener.ReportPageChangeListener
import app.battery.report.fragment.listener.ReportShareClickListener
import app.ui.listeners.PreviewCloseListener
import com.blankj.utilcode.util.SizeUtils
import com.dorritro.btmobile.lib.config.FileConfig
import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.tools.RecycleViewDivider
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.ui.widget.picture.MNImageBrowserActivity
import com.dorritro.btmobile.ui.widget.picture.engine.GlideImageEngine
import com.dorritro.btmobile.ui.widget.picture.model.ImageBrowserConfig
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.report.adapter.ReportAdapter
import java.io.File
import java.util.Collections

class BatteryTestReportFragment : BaseFragment<BasePresenter<Any>>() {
    /**
     * Set in initViews; every listener below reads it, so none of them may run before initViews.
     */
    lateinit var adapter: ReportAdapter
    var reportType = 0
    override fun getLayoutId(): Int {
        return R.layout.battery_fragment_battery_report
    }

    override fun initViews() {
        // The "reportType" argument wins over the field; without arguments the field keeps its
        // value, 0 by default.
        reportType = arguments?.getInt("reportType", reportType) ?: reportType
        adapter = ReportAdapter(requireContext(), getReportFiles(reportType))
        view!!.findViewById<RecyclerView>(R.id.fragment_report_recycle).setLayoutManager(LinearLayoutManager(context))
        view!!.findViewById<RecyclerView>(R.id.fragment_report_recycle).setAdapter(adapter)
        // A vertical divider 1 dp thick between rows, drawn in the item_divider colour.
        view!!.findViewById<RecyclerView>(R.id.fragment_report_recycle).addItemDecoration(RecycleViewDivider(requireContext(), LinearLayoutManager.VERTICAL, SizeUtils.dp2px(1.0f), R.color.item_divider))
        //列表点击、长按事件
        adapter.listener = object : ReportAdapter.OnItemListener {
            // Set again on each non-PDF tap, so these hold the buttons of the most recent preview
            // overlay.
            lateinit var moreImg: ImageView
            lateinit var closeImg: ImageView
            override fun onItemClick(i: Int, fileName: String) {
                // The match is case-sensitive, so "a.PDF" goes to the image branch below.
                if (fileName.endsWith(".pdf")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    var uri: Uri? = null
                    // From API 24 on, a file URI passed to another app fails the StrictMode check,
                    // so the file is shared through the app's FileProvider authority instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //提供 APP 间共享数据
                        uri = FileProvider.getUriForFile(context!!, context!!.applicationContext.packageName + ".fileprovider", File(getReportFilePath(fileName, reportType))
                        )
                        // A failed grant is caught and dropped; the viewer is still launched.
                        try {
                            //授权，特定的URI进行特定的权限授权
                            context!!.grantUriPermission(activity!!.applicationContext.packageName, uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            //添加标记，读/写权限
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        } catch (e: Exception) {
                        }
                        val builder = StrictMode.VmPolicy.Builder()
                        // Installs a policy built with no options, replacing the process-wide VM
                        // policy, so any detections set up elsewhere stop applying from this tap
                        // on.
                        StrictMode.setVmPolicy(builder.build())
                    } else {
                        uri = Uri.fromFile(File(getReportFilePath(fileName, reportType)))
                    }
                    intent.setDataAndType(uri, "application/pdf")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // If no app accepts application/pdf, or the start fails for another reason,
                    // the exception is caught and nothing opens.
                    try {
                        context!!.startActivity(intent)
                    } catch (e: Exception) {
                    }
                } else {
                    val customView = LayoutInflater.from(context).inflate(R.layout.ui_preview_lay, null)
                    closeImg = customView.findViewById(R.id.iv_close)
                    moreImg = customView.findViewById(R.id.iv_more)
                    closeImg.setOnClickListener(PreviewCloseListener.INSTANCE)
                    moreImg.setOnClickListener(ReportShareClickListener(this@BatteryTestReportFragment))
                    val list: ArrayList<String> = ArrayList()
                    // Reads the tapped row from adapter.list rather than fileName, so the path
                    // depends on the list matching the current rows.
                    val reportName: String? = adapter.list[i]
                    val imgPath = "${getReportDir(reportType)}${File.separator}$reportName"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val imgFile = File(imgPath)
                    val imgUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //提供 APP 间共享数据
                        FileProvider.getUriForFile(requireActivity(), requireActivity().applicationInfo.packageName + ".fileprovider", imgFile
                        )
                    } else {
                        Uri.fromFile(imgFile)
                    }
                    // Holds only the tapped image, so the browser shows a single page.
                    list.add("$imgUri")
                        val context: Context? = context
                        val config = ImageBrowserConfig()
                        config.fromIndex = 0
                        config.imageEngine = GlideImageEngine()
                        val imageList = ArrayList<String>()
                        imageList.addAll(list)
                        config.imageList = imageList
                        config.partView = customView
                        config.fullScreenMode = false
                        // Here "this" is the listener object, not the fragment.
                        config.onPageChangeListener = ReportPageChangeListener(this, list)
                        val recycleView = view?.findViewById<View>(R.id.fragment_report_recycle)
                        //打开图片浏览页，从列表中心缩放进入
                        val imageUrls = config.imageList
                        // The config is always freshly built with one image and an engine, so this
                        // check passes; the indicator style is filled in only when still unset.
                        if (imageUrls != null && imageUrls.size > 0 && config.imageEngine != null) {
                            if (config.indicatorType == null) {
                                config.indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number
                            }
                            // The browser reads its config from this static field, so it must be
                            // assigned before the activity is started.
                            MNImageBrowserActivity.imageBrowserConfig = config
                            val browserIntent = Intent(context!!, MNImageBrowserActivity::class.java)
                            // The browser zooms in from a zero-size rectangle at the centre of the
                            // list; for a 1080 by 1920 list that point is (540, 960).
                            val options = ActivityOptions.makeScaleUpAnimation(recycleView!!, recycleView.width / 2,
                                recycleView.height / 2, 0, 0)
                            try {
                                ContextCompat.startActivity(context, browserIntent, options.toBundle())
                            } catch (e: IllegalArgumentException) {
                                e.printStackTrace()
                                context.startActivity(browserIntent)
                                (context as Activity).overridePendingTransition(com.dorritro.btmobile.ui.R.anim.browser_enter_anim, 0)
                            }
                        }
                }
            }

            // The long press opens a confirmation dialog; returning true consumes the press so no
            // click follows it.
            override fun onItemLongClick(i: Int): Boolean {
                val builder: TipDialog.Builder = TipDialog.Builder(mActivity)
                    .setTitle(getString(R.string.battery_delete))
                    .setMessage(getString(R.string.battery_are_you_sure_to_delete))
                    .setConfirmButton(
                        "Yes",
                        object : TipDialog.OnClickListener {
                            override fun onClick(dialog: DialogInterface) {
                                val path = getReportDir(reportType) + File.separator + adapter.list[i]
                                val file = File(path)
                                // The file must exist, be a regular file and delete successfully;
                                // a missing path or a directory leads to the error toast.
                                if (file.exists() && file.isFile && file.delete()) {
                                    // Rescans the folder instead of removing one row, so the list
                                    // also picks up other changes on disk. It is refilled in place
                                    // because the adapter keeps this list object.
                                    val files = getReportFiles(reportType)
                                    adapter.list.clear()
                                    adapter.list.addAll(files)
                                    adapter.notifyDataSetChanged()
                                } else {
                                    ToastTools.showToast(
                                        mActivity,
                                        getString(R.string.battery_delete_error)
                                    )
                                }
                            }
                        })
                    .setCancelButton(
                        "No",
                        object : TipDialog.OnClickListener {
                            // Cancelling only closes the dialog and changes nothing.
                            override fun onClick(dialog: DialogInterface) {}
                        })
                val dialog = builder.create()
                dialog.show()
                return true
            }

        }
    }

    /**
     * 根据类型获取报告列表
     * @param reportType Int
     * @return List<String>
     */
    fun getReportFiles(reportType: Int): MutableList<String> {
        // Filled with whatever entries NormalUtils.listFilesRecursive collects from the type's
        // report folder.
        val files = ArrayList<String>()
        NormalUtils.listFilesRecursive(FileConfig.getReportDir(requireContext(), reportType), files)
        if (files.size > 1) {
            // Sorting then reversing gives descending order: "a.pdf" and "b.png" become "b.png",
            // "a.pdf". With zero or one entry the reverse alone leaves the list unchanged.
            Collections.sort(files)
        }
        Collections.reverse(files)
        return files
    }

    /**
     * 创建指定报告类型的实例
     * @param reportType Int
     * @return BatteryTestReportFragment
     */
    fun withReportType(reportType: Int): BatteryTestReportFragment {
        // Must be called on an existing instance but reads none of its state; the new fragment is
        // returned untouched otherwise.
        val fragment = BatteryTestReportFragment()
        // The Bundle keeps reportType too, so a fragment restored from saved state lists the same type.
        fragment.arguments = Bundle().apply { putInt("reportType", reportType) }
        // initViews reads the value from the arguments again, so this field only matters until
        // then.
        fragment.reportType = reportType
        return fragment
    }

    /**
     * Uses requireContext, so it may only be called while the fragment is attached.
     */
    fun getReportDir(reportType: Int): String? {
        return FileConfig.getReportDir(requireContext(), reportType)
    }

    private fun getReportFilePath(reportName: String, reportType: Int): String? {
        // Builds the same folder plus separator plus name path as the tap and delete handlers.
        return getReportDir(reportType) + File.separator + reportName
    }

    /**
     * Visibility changes need no work here; the list is built once in initViews.
     */
    override fun onVisible() {

    }
    override fun onInvisible() {

    }
    companion object {
        /** 当前类默认值  */
        const val DEFAULT_VALUE = 0
    }

}
