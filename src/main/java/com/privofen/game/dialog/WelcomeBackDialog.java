/*
 * Shows a short full-width banner at the top of the screen that greets a returning user by phone
 * number and offers a switch-account link. Instances come only from getDialog; the wrapped
 * BaseDialog uses a top-in-out style and starts non-cancelable. showDialog sizes the window and
 * schedules its own dismissal three seconds later on the main thread, and a tap on the link goes
 * to Listener.onSwitchAccount.
 */
package com.privofen.game.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privofen.game.util.Utils;

/**
 * 欢迎回来消息提示
 */
public class WelcomeBackDialog implements View.OnClickListener {
    private final Looper looper = Looper.getMainLooper();
    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread whatever thread called
     * showDialog.
     */
    private final Handler handler = new Handler(looper);

    private final BaseDialog mDialog;
    private final Context mContext;

    private TextView mSwitchAccount;
    private TextView mPhone;

    private WelcomeBackDialog(Context context) {
        mDialog = new BaseDialog(context, Utils.getStyleId(context,"DialogTopInOutStyle"));
        mContext = context;

        View view = View.inflate(context, Utils.getLayoutId(context, "dialog_welcome_back"), null);
        initView(view);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void initView(View view) {
        mSwitchAccount = view.findViewById(Utils.getViewId(mContext, "tv_switch_account"));
        mPhone = view.findViewById(Utils.getViewId(mContext, "phone"));

        mSwitchAccount.setOnClickListener(this);
    }


    public static WelcomeBackDialog getDialog(Context context) {
        return new WelcomeBackDialog(context);
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    /**
     * 展示弹窗
     */
    public void showDialog() {
        mDialog.show();
        Window window = mDialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Anchored to the top and stretched to full width; only the height comes from a named
            // dimension resource.
            lp.gravity = Gravity.TOP;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = Utils.getDimen(mContext, "y200");
            lp.height = height;
            window.setAttributes(lp);
        }
        //延时3秒
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, 3000);
    }

    /**
     * 设置点击对话框外是否可以取消
     *
     * @param isCanceled
     * @return
     */
    public WelcomeBackDialog isCancelable(boolean isCanceled) {
        mDialog.setCanceledOnTouchOutside(isCanceled);
        mDialog.setCancelable(isCanceled);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mSwitchAccount.getId()) {
            listener.onSwitchAccount();
        }
    }

    /*******************************************************************************************
     **                                     属性方法
     ****************************************************************************************/
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPhone(String phone) {
        mPhone.setText(phone);
    }

    public interface Listener {
        /**
         * 切换账号
         */
        void onSwitchAccount();
    }
}
