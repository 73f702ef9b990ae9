/*
 * A prompt the user cannot cancel, saying that identity verification is needed; it is hosted in a
 * BaseDialog with a single next view. Next and the back key both go to the Listener, which owns
 * navigation. Nothing in the class closes the window except dismissDialog. Callers set the
 * listener, then call showDialog.
 */
package com.privofen.game.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privofen.game.util.Utils;

public class GoVerifyIdDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final BaseDialog mDialog;

    private View mNext;

    private Listener listener;

    public GoVerifyIdDialog(Context context) {
        super(context);
        mContext = context;

        mDialog = new BaseDialog(mContext);

        @SuppressLint("InflateParams")
        View view = View.inflate(mContext, Utils.getLayoutId(mContext, "layout_go_verify_id"), null);
        initViews(view);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);//按手机上的返回键不能取消
        mDialog.setCanceledOnTouchOutside(false);//触碰外部的时候不能取消
        // The back key is the only way back, because no back view is wired. Since the dialog is
        // not cancelable, the listener decides what happens.
        mDialog.setOnBackPressListener(new BaseDialog.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (listener != null)
                    listener.onBack();
            }
        });
    }

    private void initViews(View view) {
        mNext = view.findViewById(Utils.getViewId(mContext, "next"));

        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mNext.getId()) {
            // Without a listener, next does nothing.
            if (listener == null) return;
            listener.onNext();
        }
    }

    public void showDialog() {
        mDialog.show();

        Window window = mDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Applied after show, so it replaces the width that BaseDialog.show computed.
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
        void onNext();
    }

}
