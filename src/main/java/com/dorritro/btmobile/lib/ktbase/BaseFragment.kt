/*
 * Base class for fragments. onCreateView inflates getLayoutId; onViewCreated then sets up an
 * optional toolbar from title and showTitle and calls initViews and initData in that order. The
 * host must be an AppCompatActivity, because the fragment's toolbar is installed as that
 * activity's support action bar. Visibility is reported through onVisible and onInvisible, which
 * are driven both by resume and pause and by hide and show changes. Callbacks posted to handler
 * are removed when the view is destroyed.
 */
package com.dorritro.btmobile.lib.ktbase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.btmobile.lib.R
import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseFragment<P : BasePresenter<*>> : RxFragment() {
    /**
     * Assigned in onAttach; reading it before attach throws because it is lateinit.
     */
    protected lateinit var mActivity: Activity
    var toolbar: Toolbar? = null
    lateinit var mTitleText: TextView
    lateinit var mToolbarMenuText: TextView
    lateinit var mToolbarMenuImg: ImageView
    protected val handler = Handler(Looper.getMainLooper())

    /**
     * 布局资源ID
     */
    protected abstract fun getLayoutId(): Int

    protected open fun initViews() {}

    /**
     * 初始化数据
     */
    protected open fun initData() {}

    /*** 设置题目  */
    protected open var title: String = ""

    /*** 能否显现题目  */
    protected var showTitle : Boolean = true


    /**
     * 初始化标题栏
     */
    private fun initToolbar() {
        // Looks only inside this fragment's own view. When the toolbar is absent the method
        // returns before the lateinit views are assigned. The activity cast that follows throws
        // ClassCastException unless the host is an AppCompatActivity.
        toolbar = requireView().findViewById(R.id.toolbar_lay)
        if (null == toolbar) return
        mTitleText = requireView().findViewById(R.id.toolbar_title)
        mToolbarMenuText = requireView().findViewById(R.id.toolbar_menu_text)
        mToolbarMenuImg = requireView().findViewById(R.id.toolbar_menu_img)

        (activity as AppCompatActivity).run { setSupportActionBar(toolbar) }
        // An empty title hides the text even when showTitle is true; only a non-empty title clears
        // the toolbar's own title and turns off the default action bar title.
        if (showTitle) {
            mTitleText.visibility = View.VISIBLE
            if (TextUtils.isEmpty(title)) {
                mTitleText.visibility = View.GONE
            } else {
                mTitleText.text = title
                //去掉原有的标题,防止与自定义题目重叠
                toolbar!!.setTitle("")
                //去掉默许题目
                (activity as AppCompatActivity).run { supportActionBar?.setDisplayShowTitleEnabled(false) }
            }
        } else {
            mTitleText.visibility = View.GONE
        }
        mToolbarMenuText.visibility = View.GONE
        mToolbarMenuImg.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requires an Activity context; the cast fails for any other Context.
        this.mActivity = context as Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        val rootView: View = inflater.inflate(getLayoutId(), container, false)
        RxPermissions(requireActivity())
        val TAG = javaClass.simpleName
        Log.i(TAG, "onCreateView: ")
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onDestroy: ")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onDestroyView: ")
        // Removes queued runnables so none run after the views they may touch are gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDetach() {
        super.onDetach()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onDetach: ")
    }

    /**
     * Fragment不可见时调用
     */
    protected abstract fun onInvisible()

    /**
     * Fragment可见时调用
     */
    protected abstract fun onVisible()

    /**
     * Fragment被暗藏或许显现都邑调用
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onResume and onPause call these hooks too, so onVisible runs on every resume and on
        // every unhide, and can run more than once while the fragment stays visible.
        if (hidden) {
            onInvisible()
        } else {
            onVisible()
        }
    }

    override fun onPause() {
        super.onPause()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onPause: ")
        onInvisible()
    }

    override fun onResume() {
        super.onResume()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onResume: ")
        onVisible()
    }

    override fun onStart() {
        super.onStart()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onStart: ")
    }

    override fun onStop() {
        super.onStop()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onStop: ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is set up first, so initViews and initData can already change the title or
        // the menu views.
        initToolbar()
        initViews()
        initData()
    }
}
