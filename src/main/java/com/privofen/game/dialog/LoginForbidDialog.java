/*
 * Shows a message in a fixed-size, non-cancelable BaseDialog with a single confirm button that
 * calls Listener.onConfirm. Callers pass the text to showDialog and close the dialog with
 * dismissDialog.
 */
package com.privofen.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privofen.game.util.Utils;

public class LoginForbidDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    /**
     * Unlike the login dialogs, this one registers no back-press hook on the inner dialog, so
     * confirm is the only exit this class wires up.
     */
    private final BaseDialog mDialog;

    private View mSubmit;
    private TextView mMessage;

    private Listener listener;

    public interface Listener {
        void onConfirm();
    }

    public LoginForbidDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mDialog = new BaseDialog(context);
        View rootView = View.inflate(context, Utils.getLayoutId(context, "layout_login_forbid"), null);
        this.initViews(rootView);
        this.mDialog.setContentView(rootView);
        this.mDialog.setCancelable(false);
        this.mDialog.setCanceledOnTouchOutside(false);
    }

    private void initViews(View rootView) {
        this.mSubmit = rootView.findViewById(Utils.getViewId(mContext, "submit"));
        this.mMessage = rootView.findViewById(Utils.getViewId(mContext, "message"));
        this.mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Confirm does not dismiss anything here. The dialog stays open until a caller acts on
        // onConfirm, and if the listener is null a tap does nothing.
        if (v.getId() == this.mSubmit.getId()) {
            if (this.listener == null) {return;}
            this.listener.onConfirm();
        }
    }

    /**
     * The text is set before show, so the message is already in place when the window appears. The
     * window is then sized from named dimension resources, or left unsized if there is no window.
     */
    public void showDialog(String desc) {
        this.mMessage.setText(desc);
        this.mDialog.show();
        // 调整尺寸
        Window dialogWindow = this.mDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = Utils.getDimen(this.mContext, "x1080");
            params.height = Utils.getDimen(this.mContext, "y666");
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
