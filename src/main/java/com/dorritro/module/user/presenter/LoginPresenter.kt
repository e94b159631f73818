/*
 * Presenter for the login view; it holds only a weak reference to the view passed in.
 */
package com.dorritro.module.user.presenter

import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.user.ui.view.ILoginView
import java.lang.ref.WeakReference

class LoginPresenter(activity: ILoginView) : BasePresenter<ILoginView>() {
    init {
        viewReference = WeakReference(activity)
    }
}
