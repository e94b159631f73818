/*
 * Moves the register flow from the account page to the password page. It checks the network, that
 * the account field holds a well-formed email, and that the code field is non-empty. It then shows
 * the password page with its back image and hides the account page. Two alpha animations then run:
 * an 800 ms fade-out on the account page and a 700 ms fade-in on the password page that starts 100
 * ms later.
 */
package app.user.listener

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.ui.widget.LoginEmailEditView
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.RegisterActivity
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import app.util.showRegisterToast
import com.dorritro.module.user.ui.RegisterNextTipDialogListener

class RegisterNextClickListener(private val activity: RegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        if (!NetworkUtils.isConnected()) {
            TipDialog.Builder(activity)
                .setTitle(R.string.user_dialog_oops)
                .setMessage(activity.getString(R.string.network_tip))
                .setConfirmButton(
                    activity.getString(R.string.user_confirm),
                    RegisterNextTipDialogListener()
                ).create().show()
            return
        }
        val email = activity.findViewById<LoginEmailEditView>(R.id.register_account_edit).text

        // Checks run in the order network, empty account, account format, empty code; the first
        // failure shows its message and returns.
        if (TextUtils.isEmpty(email)) {
            showRegisterToast(activity, activity.getString(R.string.login_register_account_empty))
            return
        }


        if (!RegexUtils.isEmail(email)) {
            showRegisterToast(activity, activity.getString(R.string.login_register_account_error))
            return
        }

        if (TextUtils.isEmpty(activity.findViewById<EditText>(R.id.forget_code_edit_register).text.toString())) {
            showRegisterToast(activity, activity.getString(R.string.login_forget_code_empty))
            return
        }


        activity.findViewById<ScrollView>(R.id.register_password_lay).setVisibility(View.VISIBLE)
        activity.findViewById<ImageView>(R.id.app_head_back1).setVisibility(View.VISIBLE)

        // The back image gets a RegisterBackClickListener, so pressing it finishes the whole
        // activity rather than returning to the account page.
        activity.findViewById<ImageView>(R.id.app_head_back1).setOnClickListener(RegisterBackClickListener(activity))

        // Setting the account page to GONE also frees its layout space for the password page.
        activity.findViewById<ScrollView>(R.id.register_account_lay).setVisibility(View.GONE)

        val toOutAnimatorView = activity.findViewById<ScrollView>(R.id.register_account_lay)
        val toInAnimatorView = activity.findViewById<ScrollView>(R.id.register_password_lay)

        val animatorSet1 = AnimatorSet()
        // Keyframes 1, 0, 0 complete the fade within the first half of the interpolated progress,
        // then hold at zero for the rest.
        val outXAnimator = ObjectAnimator.ofFloat(toOutAnimatorView, "alpha", 1f, 0f, 0f)
        animatorSet1.playTogether(outXAnimator)

        animatorSet1.duration = 800
        animatorSet1.interpolator = DecelerateInterpolator()
        animatorSet1.start()

        val animatorSet2 = AnimatorSet()
        // Keyframes 0, 1, 1 likewise reach full opacity within the first half. With the 100 ms
        // delay and 700 ms duration, it ends at 800 ms, together with the fade-out.
        val inXAnimator = ObjectAnimator.ofFloat(toInAnimatorView, "alpha", 0f, 1f, 1f)
        animatorSet2.playTogether(inXAnimator)

        animatorSet2.duration = 700
        animatorSet2.startDelay = 100
        animatorSet2.interpolator = DecelerateInterpolator()
        animatorSet2.start()


    }
}
