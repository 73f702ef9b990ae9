/*
 * Shows the code-entry step of phone login. It displays the phone set through setPhone and asks
 * the Listener to send a code through getVerCode. Submit passes that phone together with the typed
 * code to onSubmit. The Countdown timer and getVerCode share the countdown field: while the field
 * is non-null, new requests are ignored, and onFinish clears it and brings the request button
 * back. Back presses and the back button both call onBack.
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

public class LoginVerCodeDialog extends Dialog implements View.OnClickListener {

    /**
     * Runs for 60000 ms and ticks every 200 ms. Each tick hides the request button and shows the
     * remaining seconds, and the finish swaps the two views back.
     */
    private class Countdown extends CountDownTimer {
        public Countdown() {
            super(60000, 200);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The text is rewritten five times a second, but the number shown changes only once a
            // second.
            if (mGetVerCode == null || mCountdown == null) {return;}
            mGetVerCode.setVisibility(View.GONE);
            mCountdown.setVisibility(View.VISIBLE);
            // The milliseconds left, cut down to whole seconds. For example, 59800 gives "59" and
            // 999 gives "0".
            String text = "" + millisUntilFinished / 1000;
            mCountdown.setText(text);
        }

        @Override
        public void onFinish() {
            if (mGetVerCode == null || mCountdown == null) {return;}
            mGetVerCode.setVisibility(View.VISIBLE);
            mCountdown.setVisibility(View.GONE);
            // Clearing the field is what allows getVerCode to start a new countdown.
            countdown = null;
        }
    }

    private final Context mContext;
    private final BaseDialog mDialog;

    private View mBack;
    private EditText mVerCode;
    private TextView mPhone;
    private View mSubmit;
    private View mGetVerCode;
    private TextView mCountdown;

    /**
     * Set only through setPhone and sent unchanged with both onSubmit and onGetVerCode. It is null
     * if setPhone was never called.
     */
    private String phone;
    private LoginVerCodeDialog.Listener listener;
    private Countdown countdown;

    public interface Listener {
        void onBack();

        void onSubmit(String phone, String code);

        void onGetVerCode(String phone);
    }

    public LoginVerCodeDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mDialog = new BaseDialog(context);
        View rootView = View.inflate(context, Utils.getLayoutId(context, "layout_login_vercode"), null);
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
        this.mBack = rootView.findViewById(Utils.getViewId(mContext, "back"));
        this.mVerCode = rootView.findViewById(Utils.getViewId(mContext, "et_ver_code"));
        this.mPhone = rootView.findViewById(Utils.getViewId(mContext, "phone"));
        this.mSubmit = rootView.findViewById(Utils.getViewId(mContext, "submit"));
        this.mGetVerCode = rootView.findViewById(Utils.getViewId(mContext, "get_ver_code"));
        this.mCountdown = rootView.findViewById(Utils.getViewId(mContext, "countdown"));
        if (this.phone != null) {
            this.mPhone.setText(this.phone);
        }
        this.mBack.setOnClickListener(this);
        this.mGetVerCode.setOnClickListener(this);
        this.mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 返回
        if (id == this.mBack.getId()) {
            if (this.listener != null) {
                this.listener.onBack();
            }
            return;
        }
        // 获取验证码
        if (id == this.mGetVerCode.getId()) {
            // The button goes through the same guard as an outside call to getVerCode, so taps
            // during a countdown do nothing.
            this.getVerCode();
        }
        // 登录
        if (id == this.mSubmit.getId()) {
            // Only emptiness is checked. The code's length and characters are left to the
            // listener.
            String code = EditUtils.getText(this.mVerCode);
            if (code.isEmpty()) {
                ToastManager.toastShort(this.mContext, "请输入验证码");
                return;
            }
            if (this.listener == null) {return;}
            // The stored phone field is sent, not the text of the phone view.
            this.listener.onSubmit(this.phone, code);
        }
    }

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

    /**
     * Stores the number used by both callbacks. It also shows the number in the phone text view
     * once the views exist.
     */
    public void setPhone(String phone) {
        this.phone = phone;
        if (this.mPhone == null) {return;}
        this.mPhone.setText(phone);
    }

    /**
     * The timer starts before the listener is checked, so the button stays locked for 60 seconds
     * even when no listener is set. A call while the timer runs returns at once and sends no
     * request. For example, calls at 0 s and 30 s give one onGetVerCode, and a call after onFinish
     * at about 60 s gives a second one.
     */
    public void getVerCode() {
        if (this.countdown != null) {return;}
        this.countdown = new Countdown();
        this.countdown.start();
        if (this.listener == null) {return;}
        this.listener.onGetVerCode(this.phone);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
