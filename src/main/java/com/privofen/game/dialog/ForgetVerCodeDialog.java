/*
 * Second step of password recovery: for a phone set through setPhone, it requests a verification
 * code and collects a new password entered twice, inside a BaseDialog the user cannot cancel.
 * getVerCode starts a 60-second Countdown that swaps the request view for a seconds label and
 * blocks repeat requests until the countdown finishes. Submit checks each field in turn and passes
 * the stored phone, the code and the password to the Listener. The eye views toggle plain-text
 * display of each password field, and both the back view and the back key call onBack.
 */
package com.privofen.game.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.privofen.game.util.EditUtils;
import com.privofen.game.util.Utils;
import com.privofen.game.widget.ToastManager;

public class ForgetVerCodeDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final BaseDialog mDialog;

    private View mBack;
    private TextView mPhone;
    private EditText mVerCode;
    private View mGetVerCode;
    private TextView mCountdown;
    private EditText mPassword;
    private EditText mVerPassword;
    private View mPasswordVisible;
    private View mVerPasswordVisible;
    private View mSubmit;

    /**
     * Set only through setPhone. It is used for the code request and for submit, and is never read
     * back from the label.
     */
    private String phone;

    /**
     * Non-null while a countdown runs; it is the lock that blocks repeated code requests.
     */
    private Countdown countdown;

    private Listener listener;

    public ForgetVerCodeDialog(Context context) {
        super(context);
        mContext = context;

        mDialog = new BaseDialog(mContext);

        @SuppressLint("InflateParams")
        View view = View.inflate(mContext, Utils.getLayoutId(mContext, "layout_forget_vercode"), null);
        initViews(view);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);//按手机上的返回键不能取消
        mDialog.setCanceledOnTouchOutside(false);//触碰外部的时候不能取消
        mDialog.setOnBackPressListener(new BaseDialog.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (listener != null)
                    listener.onBack();
            }
        });
    }

    private void initViews(View view) {
        mBack = view.findViewById(Utils.getViewId(mContext, "back"));
        mPhone = view.findViewById(Utils.getViewId(mContext, "phone"));
        mVerCode = view.findViewById(Utils.getViewId(mContext, "et_ver_code"));
        mGetVerCode = view.findViewById(Utils.getViewId(mContext, "get_ver_code"));
        mCountdown = view.findViewById(Utils.getViewId(mContext, "countdown"));
        mPassword = view.findViewById(Utils.getViewId(mContext, "et_password"));
        mVerPassword = view.findViewById(Utils.getViewId(mContext, "et_ver_password"));
        mPasswordVisible = view.findViewById(Utils.getViewId(mContext, "password_visible"));
        mVerPasswordVisible = view.findViewById(Utils.getViewId(mContext, "ver_password_visible"));
        mSubmit = view.findViewById(Utils.getViewId(mContext, "submit"));

        if (phone != null) {
            mPhone.setText(phone);
        }

        mBack.setOnClickListener(this);
        mGetVerCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mPasswordVisible.setOnClickListener(this);
        mVerPasswordVisible.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mBack.getId()) {
            if (listener != null)
            listener.onBack();
        }

        // Goes through the public getVerCode, so callers and the button share the same countdown
        // lock.
        if (id == mGetVerCode.getId()) {
            getVerCode();
        }

        if (id == mSubmit.getId()) {
            // The checks run in a fixed order and stop at the first failure, so only one toast
            // appears. For example, an empty code with both passwords filled gives only the code
            // prompt.
            String verCode = EditUtils.getText(mVerCode);
            if (verCode.isEmpty()) {
                ToastManager.toastShort(mContext, "请输入验证码");
                return;
            }

            String password = EditUtils.getText(mPassword);
            if (password.isEmpty()) {
                ToastManager.toastShort(mContext, "请输入密码");
                return;
            }

            String verPassword =EditUtils.getText(mVerPassword);
            if (verPassword.isEmpty()) {
                ToastManager.toastShort(mContext, "请再次输入密码");
                return;
            }

            // Compared with equals, so every character and its case must match.
            if (!password.equals(verPassword)) {
                ToastManager.toastShort(mContext, "两次输入的密码不一致");
                return;
            }

            // phone is null here if setPhone was never called.
            if (listener != null)
            listener.onSubmit(phone, verCode, password);
        }

        if (id == mPasswordVisible.getId()) {
            // The eye view's selected state is kept equal to whether the password text is shown.
            if (EditUtils.isPasswordVisible(mPassword)) {
                EditUtils.setPasswordVisible(mPassword, false);
                mPasswordVisible.setSelected(false);
            } else {
                EditUtils.setPasswordVisible(mPassword, true);
                mPasswordVisible.setSelected(true);
            }
        }

        if (id == mVerPasswordVisible.getId()) {
            if (EditUtils.isPasswordVisible(mVerPassword)) {
                EditUtils.setPasswordVisible(mVerPassword, false);
                mVerPasswordVisible.setSelected(false);
            } else {
                EditUtils.setPasswordVisible(mVerPassword, true);
                mVerPasswordVisible.setSelected(true);
            }
        }
    }

    public void showDialog() {
        mDialog.show();

        Window window = mDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Utils.getDimen(mContext, "x1080");
        attributes.height = Utils.getDimen(mContext, "y1246");
        window.setAttributes(attributes);
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public void setPhone(String phone) {
        this.phone = phone;
        if (mPhone == null) return;
        mPhone.setText(phone);
    }

    public void getVerCode() {
        // A tap during a running countdown is ignored completely, including the listener call.
        if (countdown != null) return;
        countdown = new Countdown();
        // The countdown starts before the listener check, so the timer runs even when no listener
        // is set.
        countdown.start();

        if (listener == null) return;
        listener.onGetVerCode(phone);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private class Countdown extends CountDownTimer {

        public Countdown() {
            // 200 ms ticks keep the label close to the true remaining time, even though it shows
            // whole seconds.
            super(60 * 1000, 200);//从60秒倒计时到0 每隔200毫秒递减时间
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mGetVerCode == null || mCountdown == null) return;
            mGetVerCode.setVisibility(View.GONE);
            mCountdown.setVisibility(View.VISIBLE);

            // Integer division truncates. For example, 59800 ms left shows "59", and 999 ms shows
            // "0".
            String countdown = (millisUntilFinished / 1000) + "";
            mCountdown.setText(countdown);
        }

        @Override
        public void onFinish() {
            if (mGetVerCode == null || mCountdown == null) return;
            mGetVerCode.setVisibility(View.VISIBLE);
            mCountdown.setVisibility(View.GONE);

            // Clearing the field lets getVerCode start another request.
            countdown = null;
        }
    }

    public interface Listener {
        void onBack();
        void onSubmit(String phone, String verCode, String password);
        void onGetVerCode(String phone);
    }

}
