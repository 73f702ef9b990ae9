/*
 * First step of password recovery: asks for a phone number in a BaseDialog the user cannot cancel,
 * and hands a valid number to the Listener. The back view and the hardware back key both call
 * onBack. Next validates the number with StringUtils.isPhone and shows a toast on failure;
 * otherwise it calls onNext. Callers set the listener and optionally the phone, then call
 * showDialog.
 */
package com.privofen.game.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.privofen.game.util.EditUtils;
import com.privofen.game.util.StringUtils;
import com.privofen.game.util.Utils;
import com.privofen.game.widget.ToastManager;

public class ForgetPhoneDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final BaseDialog mDialog;

    private View mBack;
    private EditText mPhone;
    private View mNext;

    private String phone;

    private Listener listener;

    public ForgetPhoneDialog(Context context) {
        super(context);
        mContext = context;

        mDialog = new BaseDialog(mContext);

        @SuppressLint("InflateParams")
        View view = View.inflate(mContext, Utils.getLayoutId(mContext, "layout_forget_phone"), null);
        initViews(view);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);//按手机上的返回键不能取消
        mDialog.setCanceledOnTouchOutside(false);//触碰外部的时候不能取消
        // The back key reaches here through BaseDialog.onBackPressed. Because the dialog is not
        // cancelable, it stays open until the listener closes it.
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
        mPhone = view.findViewById(Utils.getViewId(mContext, "et_phone"));
        mNext = view.findViewById(Utils.getViewId(mContext, "next"));


        if (phone != null) {
            mPhone.setText(phone);
        }

        mBack.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mBack.getId()) {
            if (listener != null)
            listener.onBack();
        }

        if (id == mNext.getId()) {
            // Reads the current field text rather than the stored phone, so edits made by the user
            // take precedence.
            String phone = EditUtils.getText(mPhone);

            if (!StringUtils.isPhone(phone)) {
                ToastManager.toastShort(mContext, "请输入正确的手机号");
                return;
            }

            // Without a listener, a valid number is dropped and nothing happens.
            if (listener == null) return;
            listener.onNext(phone);
        }
    }

    /**
     * Can be called before or after the views exist; it keeps the stored value and the field in
     * step.
     */
    public void setPhone(String phone) {
        this.phone = phone;

        if (mPhone != null) {
            mPhone.setText(phone);
        }
    }

    public void showDialog() {
        mDialog.show();

        Window window = mDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Applied after show, so it replaces the width that BaseDialog.show set.
        attributes.width = Utils.getDimen(mContext, "x1080");
        attributes.height = Utils.getDimen(mContext, "y1066");
        window.setAttributes(attributes);
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onBack();
        void onNext(String phone);
    }

}
