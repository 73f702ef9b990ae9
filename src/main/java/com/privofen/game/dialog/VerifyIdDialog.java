/*
 * Shows a fixed-size, non-cancelable real-name verification dialog that collects a name and an ID
 * number inside a separate BaseDialog. Submit checks both fields, validates the number with
 * StringUtils.isIdCode, then shows a LoadingDialog and passes the values to the Listener. The
 * loading indicator stays up until the caller ends it through dismissLoading or dismissDialog, and
 * back presses from the back view or the system key go to Listener.onBack.
 */
package com.privofen.game.dialog;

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

/**
 * 实名认证
 */
public class VerifyIdDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final BaseDialog mDialog;
    /**
     * Shown on a valid submit and left for the caller to dismiss once its result arrives.
     */
    private final LoadingDialog loading;

    private View mBack;
    private EditText mName;
    private EditText mIdCode;
    private View mSubmit;

    public VerifyIdDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mDialog = new BaseDialog(context);
        this.loading = new LoadingDialog(context);

        View dialogView = View.inflate(context, Utils.getLayoutId(context, "layout_verify_id"), null);
        initViews(dialogView);
        mDialog.setContentView(dialogView);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // Because the dialog cannot be cancelled, back is only reported here; closing it is up to
        // the listener.
        mDialog.setOnBackPressListener(new BaseDialog.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (listener != null){
                    listener.onBack();
                }
            }
        });
    }

    private void initViews(View view) {
        mBack = view.findViewById(Utils.getViewId(mContext, "back"));
        mName = view.findViewById(Utils.getViewId(mContext, "et_name"));
        mIdCode = view.findViewById(Utils.getViewId(mContext, "et_id_code"));
        mSubmit = view.findViewById(Utils.getViewId(mContext, "submit"));

        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBack.getId()) {
            if (listener != null){
                listener.onBack();
            }
        }

        if (id == mSubmit.getId()){
            String realName = EditUtils.getText(mName);
            String idCode = EditUtils.getText(mIdCode);
            // The name is checked before the ID number, and the format only after both are
            // non-empty, so each toast names the first problem found.
            if (realName.isEmpty()){
                ToastManager.toastShort(mContext, "请输入姓名");
                return;
            }
            if (idCode.isEmpty()){
                ToastManager.toastShort(mContext, "请输入身份证号");
                return;
            }
            if (!StringUtils.isIdCode(idCode)) {
                ToastManager.toastShort(mContext, "请输入正确的身份证号");
                return;
            }
            // Without a listener the submit stops here, before the loading indicator, so it is
            // never shown with no callback to end it.
            if (listener == null){
                return;
            }
            loading.show();
            listener.onSubmit(realName, idCode);
        }
    }
    public void showDialog() {
        mDialog.show();
        Window window = mDialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int width = Utils.getDimen(mContext, "x1080");
            int height = Utils.getDimen(mContext, "y1191");
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
    }

    public void dismissDialog() {
        // Loading is dismissed together with the main dialog so it does not stay on screen after
        // the form closes.
        loading.dismiss();
        mDialog.dismiss();
    }

    /**
     * Used after a failed submit: hides the indicator but keeps the form open for another try.
     */
    public void dismissLoading(){
        loading.dismiss();
    }

    /*******************************************************************************************
     **                                     属性方法
     ****************************************************************************************/
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        /**
         * 点击提交
         * @param name
         * @param idCode
         */
        void onSubmit(String name, String idCode);

        /**
         * 返回
         */
        void onBack();
    }
}
