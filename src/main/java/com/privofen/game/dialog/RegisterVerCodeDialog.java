/*
 * Shows a fixed-size, non-cancelable dialog where a user enters a verification code and a password
 * twice for the phone number set through setPhone. The views are inflated by resource name and
 * placed in a separate BaseDialog, while this class handles their clicks. Requesting a code starts
 * a 60-second Countdown and notifies the Listener, and the shared countdown field blocks new
 * requests until that timer finishes. Submit checks the fields in order and hands phone, code and
 * password to the Listener, which also gets back presses from both the back view and the system
 * back key.
 */
package com.privofen.game.dialog;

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

/**
 * 注册获取验证码
 */
public class RegisterVerCodeDialog extends Dialog implements View.OnClickListener {


    private final Context mContext;
    /**
     * mDialog is the window actually shown and dismissed; the inflated content is set on it, not
     * on this Dialog.
     */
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


    // 手机号
    private String phone;

    /**
     * Builds the whole view tree here, so every view field is set before any other method runs;
     * cancel and outside-touch are turned off so the only way out is through the listener
     * callbacks.
     */
    public RegisterVerCodeDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mDialog = new BaseDialog(context);

        View dialogView = View.inflate(context, Utils.getLayoutId(context, "layout_register_vercode"), null);
        initViews(dialogView);
        mDialog.setContentView(dialogView);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // The system back key reaches the same Listener.onBack as a tap on the back view.
        mDialog.setOnBackPressListener(new BaseDialog.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (listener != null){
                    listener.onBack();
                }
            }
        });
    }

    private void initViews(View view){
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

        if (null != phone){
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
        // The back branch returns at once; the branches after it are separate checks against the
        // same id.
        if (id == mBack.getId()) {
            if (listener != null){
                listener.onBack();
            }
            return;
        }

        if (id == mGetVerCode.getId()) {
            getVerCode();
        }

        // Checks run in order and stop at the first failure with a toast: empty code, empty
        // password, empty repeat, then mismatch; for example "abc" and "abd" pass the first three
        // and stop at the last, so the listener is never called.
        if (id == mSubmit.getId()){
            // 验证码
            String code = EditUtils.getText(mVerCode);
            if (code.isEmpty()){
                ToastManager.toastShort(mContext, "请输入验证码");
                return;
            }
            // 密码
            String password = EditUtils.getText(mPassword);
            if (password.isEmpty()){
                ToastManager.toastShort(mContext, "请输入密码");
                return;
            }
            // 重复密码
            String verPassword = EditUtils.getText(mVerPassword);
            if (verPassword.isEmpty()){
                ToastManager.toastShort(mContext, "请再次输入密码");
                return;
            }
            if (!password.equals(verPassword)){
                ToastManager.toastShort(mContext, "两次输入的密码不一致");
                return;
            }
            // phone is passed as stored, so it is null if setPhone was never called; with no
            // listener a valid submit does nothing.
            if (listener != null){
                listener.onSubmit(phone, code, password);
            }
        }

        // The toggle's selected state mirrors the field's visibility so its drawable can show it;
        // each tap flips both together.
        if (id == mPasswordVisible.getId()) {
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

    /**
     * The size is applied after show(), from dimension resources looked up by name, replacing the
     * window's own size.
     */
    public void showDialog() {
        mDialog.show();
        Window window = mDialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int width = Utils.getDimen(mContext, "x1080");
            int height = Utils.getDimen(mContext, "y1246");
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    /**
     * 设置手机号
     * @param phone
     */
    public void setPhone(String phone) {
        // Kept for getVerCode and submit, then written to the label once the views exist.
        this.phone = phone;
        if (null == mPhone){
            return;
        }
        mPhone.setText(phone);
    }

    /**
     * 获取验证码
     */
    public void getVerCode(){
        // A non-null countdown means a timer is running, so further taps during the 60 seconds are
        // ignored.
        if (null != countdown){
            return;
        }
        // The timer starts before the listener check, so the button stays locked even when no
        // listener is set.
        countdown = new Countdown();
        countdown.start();
        if (listener == null){
            return;
        }
        listener.onGetVerCode(phone);
    }

    /**
     * Runs for 60 000 ms with a tick every 200 ms, so the shown number changes close to each whole
     * second.
     */
    private class Countdown extends CountDownTimer {

        public Countdown(){
            super(60 * 1000, 200);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mGetVerCode == null || mCountdown == null){
                return;
            }
            mGetVerCode.setVisibility(View.GONE);
            mCountdown.setVisibility(View.VISIBLE);
            // Integer division drops the fraction: 59 800 ms shows "59", and anything under 1 000
            // ms shows "0".
            String retTime = millisUntilFinished / 1000 + "";
            mCountdown.setText(retTime);
        }

        @Override
        public void onFinish() {
            if (mGetVerCode == null || mCountdown == null){
                return;
            }
            mGetVerCode.setVisibility(View.VISIBLE);
            mCountdown.setVisibility(View.GONE);
            // Clearing the field here is what lets getVerCode start a new timer.
            countdown = null;
        }
    }
    /*******************************************************************************************
     **                                     属性方法
     ****************************************************************************************/
    private Countdown countdown;
    private Listener listener;

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public interface Listener {
        /**
         * 点击获取验证码
         * @param phone
         */
        void onGetVerCode(String phone);
        /**
         * 点击提交
         * @param phone 电话
         * @param code 验证码
         * @param password 密码
         */
        void onSubmit(String phone, String code, String password);
        /**
         * 点击返回
         */
        void onBack();
    }
}
