/*
 * Dialog base for the wrappers in this package: it applies a named style and a window animation,
 * and offers several show variants that differ only in window gravity, width, height and the dim
 * flag. Every show variant attaches the stored MyOnDismissListener before showing, so a listener
 * passed to setOnDismissListener takes effect only from the next show call. Back presses and
 * onCreate are forwarded to optional callbacks.
 */
package com.privofen.game.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.privofen.game.util.Utils;

public class BaseDialog extends Dialog {
	private Context mContext;
	private boolean isPauseClose = true;
	/**
	 * Starts as a no-op so that every show variant can attach a non-null listener.
	 */
	MyOnDismissListener myOnDismissListener;
	Window window;
	private OnBackPressListener onBackPressListener;
	private OnDialogCreateListener onDialogCreateListener;


	public BaseDialog(Context context) {
		super(context ,Utils.getStyleId(context ,"BaseDialog"));
		mContext = context;
		init(Utils.getStyleId(context ,"translucent"));
	}

	public BaseDialog(Context context, int dialogAnimationId) {
		super(context ,Utils.getStyleId(context ,"BaseDialog"));
		mContext = context;
		init(dialogAnimationId);
	}

	private void init(int dialogAnimationId) {
		myOnDismissListener = new MyOnDismissListener() {

			@Override
			public void onDismiss() {
			}
		};
		// Cached window, reused by show and showFillScreen.
		window = getWindow();
		window.setWindowAnimations(dialogAnimationId);
	}

	@Override
	public void show() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		// Requires the context to be an Activity; any other Context makes this cast throw.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Width is the shorter screen side minus a margin. For example, on a 1080x1920 display
		// where dip2px returns 30 for 10, the width becomes 1050.
		layoutParams.width = Math.min(display.getWidth(), display.getHeight())
				- Utils.dip2px(mContext ,10);
		this.getWindow().setAttributes(layoutParams);
	}

	public void showAllFillBottom() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		((Activity) mContext).getWindowManager().getDefaultDisplay();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
	}

	public void showFillScreenWidth() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		// Clears dim-behind so the content under the top-aligned window stays undimmed.
		layoutParams.flags = (layoutParams.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(layoutParams);
	}

	public void showFillScreen() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(layoutParams);
	}

	@Override
   	public void setOnDismissListener(OnDismissListener listener) {
		// Only stores the listener, which must be a MyOnDismissListener or the cast throws; it is
		// attached at the next show call.
		this.myOnDismissListener = (MyOnDismissListener) listener;
   	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setOnDialogCreateListener(OnDialogCreateListener onDialogCreateListener) {
		this.onDialogCreateListener = onDialogCreateListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(onDialogCreateListener != null){
			onDialogCreateListener.onDialogCreate();
		}
	}

	@Override
	public void onBackPressed() {
		// Dialog.onBackPressed cancels only when the dialog is cancelable. With
		// setCancelable(false) the dialog stays open, and the callback alone decides what happens.
		super.onBackPressed();
		if(onBackPressListener != null) onBackPressListener.onBackPress();
	}

	public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
		this.onBackPressListener = onBackPressListener;
	}

	public interface OnDialogCreateListener{
		void onDialogCreate();
	}

	public interface OnBackPressListener{
		void onBackPress();
	}

	/**
	 * Adapts the framework dismiss callback to a parameterless onDismiss.
	 */
	public static abstract class MyOnDismissListener implements OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			onDismiss();
		}
		public abstract void onDismiss();
	}
}
