/*
 * Lets the user pick pictures from the gallery (at most five per pick) or the camera, shows them
 * in a five-column grid, and sends a feedback post with them. Picked LocalMedia items live in
 * adapter.datas, which both picker callbacks fill and SubmitResultCallback later reads. On submit,
 * SubmitResultCallback sizes urlData, resets selectedIndex and runs compressAndUpload on the first
 * picture, handing FeedbackUploadCallback the title and text. When no picture was picked, it calls
 * submitFeedback at once with an empty urlData. adapter and urlData are lateinit, so initView must
 * run before any picker result, and urlData must be set before submitFeedback.
 */
package com.dorritro.module.user.setting.module

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.user.setting.listener.CameraPermissionListener
import app.user.setting.listener.FeedbackSubmitListener
import app.user.setting.listener.FeedbackUploadCallback
import app.user.setting.listener.StoragePermissionListener
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ImageUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.UrlConstant
import com.dorritro.lms.sdk.network.HTTP
import com.dorritro.lms.sdk.network.IResponseCallback
import com.dorritro.lms.sdk.utils.PermissionsUtils
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.lms.sdk.weiget.LmsChooseDialog
import org.xutils.http.RequestParams
import com.dorritro.module.setting.adapter.PhotoAdapter
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.util.GlideEngine
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

/**
 * 反馈
 */
class FeedbackActivity : BaseActivity<BasePresenter<Any>>() {

    companion object {
        /**
         * Passed as the second argument of uploadFile in compressAndUpload; the companion keeps
         * one value for all instances.
         */
        private val defaultCode = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_activity_feedback
    }

    override fun initView() {
        setTitleText(getString(R.string.setting_feedback_title))
        // Five columns per row, so a full gallery pick of five pictures fills exactly one row.
        findViewById<RecyclerView>(R.id.setting_feedback_recycler).layoutManager = GridLayoutManager(this, 5)
        // The adapter must exist before any picker callback runs, since both callbacks dereference
        // this lateinit field.
        adapter = PhotoAdapter(this, selectedMedia)
        findViewById<RecyclerView>(R.id.setting_feedback_recycler).adapter = adapter
        adapter.listener = object : PhotoAdapter.OnClickItemListener {
            // Tapping an existing picture is ignored; only the add tile reacts.
            override fun onItemClick(index: Int, item: LocalMedia?) {
            }

            override fun onAddClick() {
                // A new dialog is built on every add tap, and its camera and gallery choices each
                // get a permission listener tied to this activity and dialog.
                val dialog = LmsChooseDialog(this@FeedbackActivity)
                val cameraListener = CameraPermissionListener(this@FeedbackActivity, dialog)
                dialog.setCameraListener(cameraListener)
                val photoListener = StoragePermissionListener(this@FeedbackActivity, dialog)
                dialog.setGalleryListener(photoListener)
                dialog.show()
            }
        }
        findViewById<Button>(R.id.setting_feedback_btn).setOnClickListener(FeedbackSubmitListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The results go to the base class first, then to the PermissionsUtils singleton with this
        // activity.
        PermissionsUtils.getInstance()
            .onRequestPermissionsResult(this@FeedbackActivity, requestCode, permissions, grantResults)
    }

    override fun initData() {
    }

    /**
     * Runs once storage access is granted and opens the gallery for images only.
     */
    val photoListener: PermissionsUtils.IPermissionsResult =
        object : PermissionsUtils.IPermissionsResult {
            override fun passPermissions() {
                // 配置图片选择器，打开相册多选图片
                val callback = object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: ArrayList<LocalMedia?>) {
                        // The list is cleared first because the picker gets the current pictures
                        // as preselected data, so its result is the whole new selection rather
                        // than additions; with two pictures shown, keeping one and adding two
                        // yields three, and the grid shows three.
                        adapter.datas.clear()
                        adapter.notifyDataSetChanged()
                        // Null entries are skipped, and the grid is refreshed after each kept
                        // item.
                        for (media in result) {
                            if (media != null) {
                                Log.i("1111","压缩::"+media.compressPath)
                                Log.i("1111","原图::"+media.path)
                                Log.i("1111","裁剪::"+media.cutPath)
                                Log.i("1111","是否开启原图::"+media.isOriginal)
                                Log.i("1111","原图路径::"+media.originalPath)
                                Log.i("1111","Android Q 特有Path::"+media.realPath)
                                adapter.datas.add(media)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onCancel() {
                    }
                }
                // No camera tile appears in the gallery and at most five pictures can be chosen;
                // setSelectedData passes adapter.datas so the current pictures start ticked.
                PictureSelector.create(this@FeedbackActivity).openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine()).setMaxSelectNum(5).setSelectedData(adapter.datas)
                    .isDisplayCamera(false).forResult(callback)
            }

            // A denied storage permission is ignored silently.
            override fun forbidPermission() {
            }

        }

    /**
     * Runs once camera access is granted and takes a single photo.
     */
    val cameraListener: PermissionsUtils.IPermissionsResult =
        object : PermissionsUtils.IPermissionsResult {
            override fun passPermissions() {
                // 配置图片选择器，只打开相机拍照
                val callback = object : OnResultCallbackListener<LocalMedia?> {
                    // Unlike the gallery path, results are appended to the existing list instead
                    // of replacing it, and a null list is tolerated.
                    override fun onResult(result: ArrayList<LocalMedia?>?) {
                        if (result != null) {
                            for (media in result) {
                                if (media != null) {
                                    Log.i("1111","压缩::"+media.compressPath)
                                    Log.i("1111","原图::"+media.path)
                                    Log.i("1111","裁剪::"+media.cutPath)
                                    Log.i("1111","是否开启原图::"+media.isOriginal)
                                    Log.i("1111","原图路径::"+media.originalPath)
                                    Log.i("1111","Android Q 特有Path::"+media.realPath)
                                    adapter.datas.add(media)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }

                    override fun onCancel() {
                    }

                }
                // Camera only; no maximum count or preselected data is passed here.
                PictureSelector.create(this@FeedbackActivity).openCamera(SelectMimeType.ofImage()).forResult(callback)
            }

            // A denied camera permission is ignored silently.
            override fun forbidPermission() {
            }

        }

    val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    /**
     * Handed to PhotoAdapter at construction; the picker callbacks work through adapter.datas.
     */
    val selectedMedia: ArrayList<LocalMedia> = ArrayList()
    /**
     * Index of the picture being uploaded; SubmitResultCallback sets it to 0 before the first
     * compressAndUpload.
     */
    var selectedIndex = 0
    var logFileId: String = ""
    /**
     * One slot per picture, sent whole as imgFileId; it is lateinit, so submitFeedback throws if
     * it runs before SubmitResultCallback assigns it.
     */
    lateinit var urlData: Array<String?>
    lateinit var adapter: PhotoAdapter

    /**
     * Posts the feedback as form fields; dismissProgressHud runs on both reply and failure, so a
     * progress HUD shown earlier is closed either way.
     */
    fun submitFeedback(fileName: String, content: String) {
        val params = RequestParams()
        params.addBodyParameter("title", fileName)
        params.addBodyParameter("content", content)
        params.addBodyParameter("imgFileId", urlData)
        Log.e("qzx", "----xxx" + logFileId)
        // An empty string means no log file, and the field is left out of the body.
        if (!TextUtils.isEmpty(logFileId)) {
            params.addBodyParameter("logFileId", logFileId)
        }
        val url = UrlConstant.BASE_URL + "api/v1/user/feedBack/askQuestion"
        HTTP.getInstance().post(url, params, object : IResponseCallback {
            override fun onResponse(result: String) {
                dismissProgressHud()
                println("type json===>" + result)
                // The code is compared as text: "2000" closes the screen with a success toast,
                // "401" shows the logout tip, and any other code is turned into a message by
                // StringUtils.getResString.
                val code = JSON.parseObject(result).getString("code")
                if (code == "2000") {
                    ToastTools.showToast(
                        this@FeedbackActivity,
                        getString(R.string.tip_submitted_successfully)
                    )
                    finish()
                } else if (code == "401") {
                    showLogoutTip(getString(R.string.http_code401))
                } else {
                    ToastTools.showToast(
                        this@FeedbackActivity,
                        StringUtils.getResString(this@FeedbackActivity, code)
                    )
                }
            }

            // A null exception message becomes the text "null" before the lookup.
            override fun onFail(e: Exception) {
                dismissProgressHud()
                ToastTools.showToast(
                    this@FeedbackActivity,
                    StringUtils.getResString(BaseApplication.instance, e.message.toString())
                )
            }

        })
    }

    /**
     * 将多媒体的本地路径压缩到本地缓存并压缩，然后上传
     */
    fun compressAndUpload(srcPath: String, fileName: String, content: String) {
        val file = File(srcPath)
        val target = cacheDir.path + File.separator + "images"
        // The copy keeps the source file name under cacheDir/images, so two sources with the same
        // name overwrite one copy; for example, DCIM/a.png becomes <cacheDir>/images/a.png holding
        // JPEG data despite its extension.
        val destPath = target + File.separator + file.name
        val destFile = File(destPath)
        val parFile = destFile.parentFile
        // Creates cacheDir/images on first use.
        if (!parFile.exists()) {
            parFile.mkdirs()
        }
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(destFile)
            // The bitmap is decoded within bounds of 612 by 816 pixels, then written as JPEG at
            // quality 80.
            val bitmap = ImageUtils.getBitmap(file, 612, 816)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        } finally {
            outputStream?.flush()
            outputStream?.close()
        }
        // Uploads the cached JPEG; FeedbackUploadCallback receives the title and text for the
        // following step.
        LMS.getInstance()
            .uploadFile(destFile, defaultCode, 13, 20,
            FeedbackUploadCallback(this,fileName,content))
    }
}
