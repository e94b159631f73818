package com.dorritro.module.user.setting.module

import com.dorritro.btmobile.lib.classic.listener.OnClickListener

/**
 * Carries the binding screen to the bind sheet's confirm button (DialogUtils.ShowBindingDialog).
 */
class BindingActivityClickListener(val activity: BindingActivity) : OnClickListener
