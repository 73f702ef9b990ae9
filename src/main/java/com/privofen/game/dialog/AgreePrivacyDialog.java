/*
 * Shows a privacy consent prompt that the user cannot cancel, inside a BaseDialog, and reports the
 * choice to a Listener. The constructor inflates the layout, wires the agree and reject views and
 * sets up the linked consent text. showDialog stores the listener, shows the window and then sizes
 * it. Agree notifies the listener and dismisses the dialog, while reject notifies it and ends the
 * process.
 */
package com.privofen.game.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privofen.game.util.PrivacyUtils;
import com.privofen.game.util.Utils;

public class AgreePrivacyDialog extends Dialog implements View.OnClickListener {

    /**
     * Consent text passed to PrivacyUtils.getPrivacyText, which builds the CharSequence shown in
     * the content view.
     */
    private final String CONTENT = "我们非常重视您的个人信息和隐私保护。在您使用本游戏前，请务必审慎阅读、 充分理解《服务协议》和《隐私协议》的全部内容，了解本游戏对您个人信息的处理规则。同时，您应特别注意前述协议中我们对您个人信息收集、保存、使用、共享规则等条款，以及您的用户权利等条款。如您已经详细阅读并同意遵守以上所有协议请点击“同意”进入游戏。";

    private final Context mContext;
    /**
     * The window the user actually sees; the Dialog superclass of this class only supplies a
     * context, and the content view is hosted here.
     */
    private final BaseDialog mDialog;

    private TextView mContent;
    private View mAgree;
    private View mReject;

    private Listener listener;

    public AgreePrivacyDialog(Context context) {
        super(context);
        mContext = context;

        mDialog = new BaseDialog(mContext);

        @SuppressLint("InflateParams")
        View view = View.inflate(mContext, Utils.getLayoutId(mContext, "layout_agree_privacy"), null);
        initViews(view);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);//按手机上的返回键不能取消
        mDialog.setCanceledOnTouchOutside(false);//触碰外部的时候不能取消
    }

    private void initViews(View view) {
        mContent = view.findViewById(Utils.getViewId(mContext, "content"));
        mAgree = view.findViewById(Utils.getViewId(mContext, "agree"));
        mReject = view.findViewById(Utils.getViewId(mContext, "reject"));

        CharSequence privacy = PrivacyUtils.getPrivacyText(getContext(), CONTENT, null);
        mContent.setText(privacy);
        // A transparent highlight hides the tap colour, and LinkMovementMethod lets clickable
        // spans in the text respond to taps.
        mContent.setHighlightColor(Color.TRANSPARENT);
        mContent.setMovementMethod(LinkMovementMethod.getInstance());

        mAgree.setOnClickListener(this);
        mReject.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mAgree.getId()) {
            // Both branches need a listener: with none set, agree leaves the dialog open and
            // reject does not exit.
            if (listener == null) return;
            listener.onAgree();
            dismissDialog();
        }

        if (id == mReject.getId()) {
            if (listener == null) return;
            listener.onReject();

            // The process ends as soon as onReject returns, so any work the listener does must
            // finish synchronously.
            System.exit(0);
        }
    }

    public void showDialog(Listener listener) {
        this.listener = listener;

        mDialog.show();

        Window window = mDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Set after show so these sizes replace the width that BaseDialog.show has just applied.
        attributes.width = Utils.getDimen(mContext, "x1080");
        attributes.height = Utils.getDimen(mContext, "y1200");
        window.setAttributes(attributes);
    }

    public void dismissDialog() {
        // The listener is cleared first so that later clicks on the dismissed views do nothing.
        listener = null;

        mDialog.dismiss();
    }

    public interface Listener {
        void onAgree();
        void onReject();
    }

}
