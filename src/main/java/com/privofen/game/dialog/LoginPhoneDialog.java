/*
 * Collects a phone number for login in a non-cancelable BaseDialog and offers a link that switches
 * to username login. Once the agreement box is ticked and StringUtils.isPhone accepts the number,
 * onClick passes it to Listener.onLogin. The account-login link calls onAccountLogin, and the back
 * key reaches onBack through the inner dialog's hook. setMobile can prefill the field whether or
 * not the views exist yet.
 */
package com.privofen.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.privofen.game.util.EditUtils;
import com.privofen.game.util.PrivacyUtils;
import com.privofen.game.util.StringUtils;
import com.privofen.game.util.Utils;
import com.privofen.game.widget.ToastManager;

public class LoginPhoneDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final BaseDialog mDialog;

    private EditText mPhone;
    private View mNext;
    private View mAccountLogin;
    private CheckBox mAllowPrivacy;
    private TextView mPrivacy;

    /**
     * Holds the number given to setMobile. Text the user types is never copied back into this
     * field.
     */
    private String phone;
    private Listener listener;

    public interface Listener {
        void onBack();

        void onLogin(String phone);

        void onAccountLogin();
    }

    public LoginPhoneDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mDialog = new BaseDialog(context);
        View rootView = View.inflate(context, Utils.getLayoutId(context, "layout_login_phone"), null);
        this.initViews(rootView);
        this.mDialog.setContentView(rootView);
        this.mDialog.setCancelable(false);
        this.mDialog.setCanceledOnTouchOutside(false);
        this.mDialog.setOnBackPressListener(new BaseDialog.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    private void initViews(View rootView) {
        this.mPhone = rootView.findViewById(Utils.getViewId(mContext, "et_phone"));
        this.mNext = rootView.findViewById(Utils.getViewId(mContext, "next"));
        this.mAccountLogin = rootView.findViewById(Utils.getViewId(mContext, "account_login"));
        this.mAllowPrivacy = rootView.findViewById(Utils.getViewId(mContext, "allow_privacy"));
        this.mPrivacy = rootView.findViewById(Utils.getViewId(mContext, "privacy"));
        if (this.phone != null) {
            this.mPhone.setText(this.phone);
        }
        // PrivacyUtils builds the clickable agreement text, with this dialog passed as the
        // listener argument. A transparent highlight and LinkMovementMethod make the spans
        // tappable without a coloured flash.
        CharSequence text = PrivacyUtils.getPrivacyText(getContext(), "已阅读并同意淘气泡游戏服务协议，隐私协议，未成年保护协议", this);
        this.mPrivacy.setText(text);
        this.mPrivacy.setHighlightColor(Color.TRANSPARENT);
        this.mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        this.mNext.setOnClickListener(this);
        this.mAccountLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 下一步
        if (id == this.mNext.getId()) {
            // The terms are checked before the number format, so with the box unticked an invalid
            // number only produces the terms toast.
            if (!this.mAllowPrivacy.isChecked()) {
                ToastManager.toastShort(this.mContext, "您还未同意我们的条款");
                return;
            }
            // This local variable shadows the field, so onLogin receives exactly what is typed
            // now, even if it differs from the number given to setMobile.
            String phone = EditUtils.getText(this.mPhone);
            if (!StringUtils.isPhone(phone)) {
                ToastManager.toastShort(this.mContext, "请输入正确的手机号");
                return;
            }
            if (this.listener == null) {return;}
            this.listener.onLogin(phone);
        }
        if (id == this.mAccountLogin.getId()) {
            if (this.listener == null) {return;}
            this.listener.onAccountLogin();
        }
        // No click listener is set on the privacy text here. A click carrying its id would toggle
        // the checkbox through performClick.
        if (id == this.mPrivacy.getId()) {
            this.mAllowPrivacy.performClick();
        }
    }

    /**
     * Stores the number and, if the views already exist, writes it into the field. It returns
     * this, so a call such as setMobile(phone).showDialog() works.
     */
    public LoginPhoneDialog setMobile(String phone) {
        this.phone = phone;
        if (this.mPhone != null) {
            this.mPhone.setText(phone);
        }
        return this;
    }

    /**
     * The window is sized after show from dimension resources looked up by name. If getWindow
     * returns null, sizing is skipped.
     */
    public void showDialog() {
        this.mDialog.show();
        // 调整尺寸
        Window dialogWindow = this.mDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = Utils.getDimen(this.mContext, "x1080");
            params.height = Utils.getDimen(this.mContext, "y1066");
            dialogWindow.setAttributes(params);
        }
    }

    public void dismissDialog() {
        this.mDialog.dismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
