/*
 * Shows a username-and-password login form inside a separate BaseDialog and reports what the user
 * does to one Listener. The constructor inflates the layout by resource name, wires the views and
 * turns off the platform's cancelling. Both the back button and the inner dialog's back-press hook
 * call onBack. onClick requires the agreement box and two non-empty fields before calling
 * onSubmit, and it also routes the forget, register and password-visibility buttons. showDialog
 * and dismissDialog act on the inner dialog, not on this Dialog itself.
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
import com.privofen.game.util.Utils;
import com.privofen.game.widget.ToastManager;

public class LoginAccountDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    /**
     * The window that is actually shown. Showing, dismissing and sizing all go through this
     * object.
     */
    private final BaseDialog mDialog;

    private View mBack;
    private EditText mUsername;
    private EditText mPassword;
    private View mPasswordVisible;
    private View mForget;
    private View mRegister;
    private View mSubmit;
    private CheckBox mAllowPrivacy;
    private TextView mPrivacy;

    /**
     * Null until setListener is called. Every callback site checks it first, so events that arrive
     * before then are dropped without effect.
     */
    private Listener listener;

    public interface Listener {
        void onBack();

        void onSubmit(String username, String password);

        void onForget();

        void onRegister();
    }

    public LoginAccountDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mDialog = new BaseDialog(context);
        // The layout and every view id are looked up by string name through Utils, so a renamed
        // resource is only caught at run time.
        View rootView = View.inflate(context, Utils.getLayoutId(context, "layout_login_account"), null);
        this.initViews(rootView);
        this.mDialog.setContentView(rootView);
        // With back-key cancelling and outside-touch cancelling both off, the dialog stays up
        // until a caller dismisses it.
        this.mDialog.setCancelable(false);
        this.mDialog.setCanceledOnTouchOutside(false);
        // The back key is forwarded to the same onBack callback that the on-screen back button
        // uses.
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
        this.mBack = rootView.findViewById(Utils.getViewId(mContext, "back"));
        this.mUsername = rootView.findViewById(Utils.getViewId(mContext, "et_username"));
        this.mPassword = rootView.findViewById(Utils.getViewId(mContext, "et_password"));
        this.mPasswordVisible = rootView.findViewById(Utils.getViewId(mContext, "password_visible"));
        this.mForget = rootView.findViewById(Utils.getViewId(mContext, "forget"));
        this.mRegister = rootView.findViewById(Utils.getViewId(mContext, "register"));
        this.mSubmit = rootView.findViewById(Utils.getViewId(mContext, "submit"));
        this.mAllowPrivacy = rootView.findViewById(Utils.getViewId(mContext, "allow_privacy"));
        this.mPrivacy = rootView.findViewById(Utils.getViewId(mContext, "privacy"));
        // PrivacyUtils turns the agreement sentence into styled text and receives this dialog as
        // the listener argument.
        CharSequence text = PrivacyUtils.getPrivacyText(getContext(), "已阅读并同意淘气泡游戏服务协议，隐私协议，未成年保护协议", this);
        this.mPrivacy.setText(text);
        // A transparent highlight keeps tapped spans from flashing a background colour.
        // LinkMovementMethod is what lets those spans receive taps at all.
        this.mPrivacy.setHighlightColor(Color.TRANSPARENT);
        this.mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        this.mBack.setOnClickListener(this);
        this.mPasswordVisible.setOnClickListener(this);
        this.mForget.setOnClickListener(this);
        this.mRegister.setOnClickListener(this);
        this.mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button returns at once. The checks after it are separate ifs, so a click id is
        // compared against each remaining button in turn.
        if (id == this.mBack.getId()) {
            if (this.listener != null) {
                this.listener.onBack();
            }
            return;
        }
        // 登录
        if (id == this.mSubmit.getId()) {
            // The agreement box is tested before the fields, so if it is unticked the user sees
            // only the terms toast, even when both fields are empty.
            if (!this.mAllowPrivacy.isChecked()) {
                ToastManager.toastShort(this.mContext, "您还未同意我们的条款");
                return;
            }
            String username = EditUtils.getText(this.mUsername);
            String password = EditUtils.getText(this.mPassword);
            // Only emptiness is tested. This class applies no length or format rule to either
            // value.
            if (username.isEmpty()) {
                ToastManager.toastShort(this.mContext, "请输入用户名");
                return;
            }
            if (password.isEmpty()) {
                ToastManager.toastShort(this.mContext, "请输入密码");
                return;
            }
            // A null listener returns from the whole method, not just from this branch. The later
            // branches compare other views' ids.
            if (this.listener == null) {return;}
            this.listener.onSubmit(username, password);
        }
        if (id == this.mForget.getId()) {
            if (this.listener == null) {return;}
            this.listener.onForget();
        }
        if (id == this.mRegister.getId()) {
            if (this.listener == null) {return;}
            this.listener.onRegister();
        }
        // 是否可见密码
        if (id == this.mPasswordVisible.getId()) {
            // The field's own mode is read on each click and flipped. The toggle view's selected
            // state is then set to match the new mode.
            if (EditUtils.isPasswordVisible(this.mPassword)) {
                EditUtils.setPasswordVisible(this.mPassword, false);
                this.mPasswordVisible.setSelected(false);
            } else {
                EditUtils.setPasswordVisible(this.mPassword, true);
                this.mPasswordVisible.setSelected(true);
            }
        }
        // No click listener is set on the privacy text in this class. If a click with its id does
        // arrive, performClick toggles the checkbox just as a tap on the box would.
        if (id == this.mPrivacy.getId()) {
            this.mAllowPrivacy.performClick();
        }
    }

    /**
     * Width and height come from dimension resources looked up by name and are written into the
     * window attributes after show. A null window skips the sizing step.
     */
    public void showDialog() {
        this.mDialog.show();
        // 调整尺寸
        Window dialogWindow = this.mDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = Utils.getDimen(this.mContext, "x1080");
            params.height = Utils.getDimen(this.mContext, "y1191");
            dialogWindow.setAttributes(params);
        }
    }

    public void dismissDialog() {
        this.mDialog.dismiss();
    }

    /**
     * Replaces any earlier listener. Passing null silences every callback.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
