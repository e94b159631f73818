/*
 * Presenter for the register view; it holds only a weak reference to the view passed in.
 */
package com.dorritro.module.user.presenter

import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.user.ui.view.IRegisterView
import java.lang.ref.WeakReference

class RegisterPresenter(activity: IRegisterView) : BasePresenter<IRegisterView>() {
    init {
        viewReference = WeakReference(activity)
    }
}
