/*
 * Lets a signed-in user change their password after confirming a code sent by the server. Four
 * inputs (old, new, confirm, code) each report to afterTextChanged, which reruns check() to
 * recolour the confirm button, and the confirm click runs submit(), which checks again, validates
 * in a fixed order and calls LMS.setPassword. The get-code link starts a one-second countdown on
 * mCountdownHandler and requests a code at the same time. The countdown state (mCountDown and the
 * link's enabled flag and text) is shared by the runnable and the request's failure callback, and
 * both restore it to 60 and re-enable the link. setListener depends on the views that initView
 * looks up.
 */
package com.dorritro.lms.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.encryption.Encryption;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.utils.NetworkUtil;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.lms.sdk.weiget.ExpandEditText;
import com.dorritro.lms.sdk.weiget.LmsClassicDialog;
import com.dorritro.lms.sdk.weiget.LmsLoadDialog;
import com.dorritro.lms.sdk.weiget.TToast;

/**
 * 修改密码
 */
public class LmsModifyPassActivity extends LmsBaseActivity implements TextWatcher {

    private ExpandEditText mEtOldPass;
    private ExpandEditText mEtNewPass;
    private ExpandEditText mEtConfirmPass;
    private Button mBtnConfirm;
    private TextView mTvGetCode;

    private Handler mCountdownHandler = new Handler();
    private LmsClassicDialog mDialog;
    private LmsLoadDialog mLoadDialog;
    /**
     * Seconds remaining, where 60 is both the start value and the value restored when a countdown
     * ends or the code request fails.
     */
    private int mCountDown = 60;
    private EditText mEtCode;
    /**
     * Each tick decrements first, so the label runs from 59S down to 1S. Posted at t=0 it shows
     * 59S and reposts itself every 1000 ms. On the tick where the count reaches 0, about 59 s
     * after the click, it restores 60, the enabled link and its label, and does not repost.
     */
    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            mCountDown -= 1;
            if (mCountDown > 0) {
                mCountdownHandler.postDelayed(mCountdownRunnable, 1000);
                mTvGetCode.setText(String.format("%1$dS", mCountDown));
            } else {
                mCountDown = 60;
                mTvGetCode.setEnabled(true);
                mTvGetCode.setText(R.string.lms_sign_get_code);
                mCountdownHandler.removeCallbacks(mCountdownRunnable);
            }
        }
    };

    /**
     * Returns true only when all four fields are non-empty and shows the result through the button
     * background alone. The button stays clickable either way, which is why submit() calls this
     * again.
     */
    private boolean check() {
        String oldPass = Encryption.encodeKey(mEtOldPass.getText());
        String newPass = mEtNewPass.getText();
        String confirmPass = mEtConfirmPass.getText();
        String strCode = mEtCode.getText().toString().trim();
        boolean allow = !(TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmPass) || TextUtils.isEmpty(strCode));
        mBtnConfirm.setBackgroundResource(allow ? R.drawable.lms_btn_bg : R.drawable.shape_gray_aaaaaa_bg);
        return allow;
    }


    /**
     * 展示对话框
     *
     * @param msg           提示
     * @param leftText      左面按钮文字
     * @param rightText     右面按钮文字
     * @param leftListener  左面按钮监听
     * @param rightListener 右面按钮监听
     */
    private void showDialog(String msg, int leftText, int rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // A text id of -1 skips that button, and every call here passes -1 for the right one, so
        // only the left button is set.
        mDialog.setMessage(msg);
        if(leftText != -1) {
            mDialog.setLeftListener(leftText, leftListener);
        }
        if(rightText != -1) {
            mDialog.setRightListener(rightText, rightListener);
        }
        mDialog.show();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LmsModifyPassActivity.class);
        // Needed because the caller may pass a non-activity Context such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 修改密码
     */
    private void submit() {
        // The checks below run in a fixed order, and the first failure shows its message and
        // stops, so the user sees one problem at a time. For example, a wrong old password is
        // reported before the new password's format is examined.
        if(!check()) {
            return;
        }
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }

        String oldPass = Encryption.encodeKey(mEtOldPass.getText());
        String newPass = mEtNewPass.getText();
        String confirmPass = mEtConfirmPass.getText();
        String strCode = mEtCode.getText().toString().trim();

        if(TextUtils.isEmpty(mEtOldPass.getText())) {
            showDialog(getString(R.string.lms_tip_enter_password), R.string.lms_app_ok, -1, null, null);
            return;
        }

        // The account value stored under "PASS" is compared with the encoded input, so both sides
        // must use the same encodeKey encoding.
        String s = LMS.getInstance().getAccountManagerHelper().getAccountDataByKey("PASS", true);
        if(!oldPass.equals(s)) {
            showDialog(getString(R.string.lms_tip_change_password_error), R.string.lms_app_ok, -1, null, null);
            return;
        }

        if(TextUtils.isEmpty(newPass)) {
            showDialog(getString(R.string.lms_tip_enter_password), R.string.lms_app_ok, -1, null, null);
            return;
        }

        // Format rules for the new password are delegated to StringUtils.isRegisterPassword.
        if(!StringUtils.isRegisterPassword(newPass)) {
            showDialog(getString(R.string.lms_login_password_error_tip), R.string.lms_app_ok, -1, null, null);
            return;
        }

        if(TextUtils.isEmpty(confirmPass)) {
            showDialog(getString(R.string.lms_sign_confirm_password), R.string.lms_app_ok, -1, null, null);
            return;
        }

        // oldPass is encoded, so the new password is compared in the same encoding
        if(oldPass.equals(Encryption.encodeKey(newPass))) {
            showDialog(getString(R.string.lms_ui_same_as_old_noes), R.string.lms_app_ok, -1, null, null);
            return;
        }

        if(!newPass.equals(confirmPass)) {
            showDialog(getString(R.string.lms_tip_password_inconsistency), R.string.lms_app_ok, -1, null, null);
            return;
        }

        if(TextUtils.isEmpty(strCode)) {
            showDialog(getString(R.string.lms_tip_enter_code), R.string.lms_app_ok, -1, null, null);
            return;
        }

        // The loading dialog stays up until the callback dismisses it. The new password is sent as
        // typed, not encoded, together with the trimmed code.
        mLoadDialog.setMessage(R.string.lms_tip_loading);
        mLoadDialog.show();
        LMS.getInstance().setPassword(newPass, strCode, new ICommonCallback() {
            @Override
            public void callback(CommonBean bean) {
                mLoadDialog.dismiss();
                // Only code 2000 counts as success and closes the screen. Any other code keeps the
                // form open and shows the server's msg text.
                if (bean.code == 2000) {
                    TToast.shortToast(mContext, R.string.lms_forget_result_msg);
                    finish();
                } else {
                    showDialog(bean.msg, R.string.lms_app_ok, -1, null, null);
                }
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit of any of the four fields, because this activity is registered as the
        // watcher of each one.
        check();
    }

    @Override
    public void initView() {
        setTitle(R.string.lms_person_change_password);
        mLoadDialog = new LmsLoadDialog(mContext);
        mDialog = new LmsClassicDialog(mContext);
        mTvGetCode = (TextView) findViewById(R.id.tv_get_code);
        mEtOldPass = (ExpandEditText) findViewById(R.id.et_old_pass);
        mEtNewPass = (ExpandEditText) findViewById(R.id.et_new_pass);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mEtConfirmPass = (ExpandEditText) findViewById(R.id.et_confirm_pass);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        // Sets the initial grey or active background before any text is typed.
        check();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_get_code) {
            if (!NetworkUtil.isConnected(mContext)) {
                TToast.shortToast(mContext, R.string.lms_setting_http_error);
                return;
            }
            // disabled until the countdown ends or the request fails
            mTvGetCode.setEnabled(false);
            // Removing first ensures only one countdown chain is pending before the immediate post
            // starts a new one.
            mCountdownHandler.removeCallbacks(mCountdownRunnable);
            mCountdownHandler.post(mCountdownRunnable);
            // The countdown starts before the request returns. On success only a notice is shown,
            // and the countdown keeps running.
            LMS.getInstance().sendVerifyCode(LMS.getInstance().getLoginName(), "2", new IResponseCallback() {
                @Override
                public void onResponse(String s) {
                    showDialog(getString(R.string.lms_send_email_tip), R.string.lms_app_ok, -1, null, null);
                }

                @Override
                public void onFail(Exception e) {
                    // Undoes the countdown the same way the runnable's final tick does, so another
                    // code can be requested at once.
                    mTvGetCode.setEnabled(true);
                    mTvGetCode.setText(R.string.lms_sign_get_code);
                    mCountdownHandler.removeCallbacks(mCountdownRunnable);
                    mCountDown = 60;
                    showDialog(getString(R.string.lms_request_fail), R.string.lms_app_ok, -1, null, null);
                }
            });

        } else if (i == R.id.btn_confirm) {
            submit();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent is reached only for touches that no view consumed, such as taps on
        // empty space. It hides the keyboard for the three password fields, and the code field is
        // not included.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(mEtOldPass.getWindowToken(), 0);
        mInputMethodManager.hideSoftInputFromWindow(mEtNewPass.getWindowToken(), 0);
        mInputMethodManager.hideSoftInputFromWindow(mEtConfirmPass.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_modify_pass;
    }

    @Override
    public void setListener() {
        super.setListener();
        mEtOldPass.addTextChangedListener(this);
        mEtNewPass.addTextChangedListener(this);
        mEtCode.addTextChangedListener(this);
        mEtConfirmPass.addTextChangedListener(this);

        mTvGetCode.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

}
