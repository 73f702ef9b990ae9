package com.privofen.game.dialog;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner that the user cannot close; its owner dismisses it.
 */
public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
