/*
 * Shows an order summary taken from Intent extras, fetches discount data, and lets the user pay
 * through Alipay or WeChat. A click asks the server for charge info, which is handed to
 * Pay.createPayment. The payment result returns through onActivityResult and is then checked with
 * the server. Every server reply arrives in networkCallback and is routed by the request-type
 * constant it was sent with. The charge reply must come first, because it stores mOrderNo, which
 * the result polls and the H5 checks use. The outcome is always sent as a package-local broadcast,
 * and the page closes five seconds later.
 */
package com.privofen.game.activity;

import java.util.Map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.privofen.game.entity.impl.PayResultModel;
import com.privofen.game.network.ChargeNetwork2;
import com.privofen.game.network.DiscountNetwork2;
import com.privofen.game.network.INetworkHandler;
import com.privofen.game.network.PaymentNetwork2;
import com.privofen.game.network.model.ChargeModel;
import com.privofen.game.network.model.DiscountModel;
import com.privofen.game.network.model.JsonData;
import com.privofen.game.pay.Pay;
import com.privofen.game.util.JsonUtils;
import com.privofen.game.util.Utils;
import com.privofen.game.widget.ToastManager;

/**
 * 支付页面
 * 
 */
public class PaymentActivity extends Activity
		implements
			View.OnClickListener,
			INetworkHandler {

	private String mGameName;
	private String mItemName;
	/**
	 * Quantity shown after the item name, for example "Gold x10"; it defaults to 0 when the extra
	 * is missing.
	 */
	private long mItemCount;
	/**
	 * Order total in cents; it is divided by 100 for display, so 1990 is shown as 19.9 before
	 * formatting and the "元" suffix.
	 */
	private long mTotalMoneyInCent;
	private ProgressDialog mProgressDialog;
	/**
	 * Empty until a charge reply supplies "order_no"; result polling and H5 checks send whatever
	 * value it holds.
	 */
	private String mOrderNo = "";
	/**
	 * Makes onClick refuse new payments; it is cleared on charge failure, on server codes 501 or
	 * 502, and on any non-success pay_result.
	 */
	private boolean isAlreadyInPayment = false;
	private Handler mHandler;

	/**
	 * Stays null until the first finish is scheduled; handleFinishRequest(false) treats a non-null
	 * value as "already scheduled".
	 */
	private Runnable mFinishActivityRunnable;
	/**
	 * Delay before the page closes after the result is broadcast.
	 */
	private static final long AUTO_FINISH_ACTIVITY_INTERVAL = 5 * 1000;
	private FinishActivityReceiver mFinishActivityReceiver;

	/**
	 * Request tags passed to each network object and returned in networkCallback's requestType.
	 */
	private static final int REQUEST_GENERATE_CHARGE_INFO = 181;
	private static final int REQUEST_GET_PAYMENT_RESULT = 182;
	private static final int REQUEST_GET_DISCOUNT_INFO = 183;
	private static final int REQUEST_CHECK_CHARGE = 184;
	
	private DiscountModel mDiscountModel;

	/**
	 * Defined but not referenced by any code in this class.
	 */
	private static final int CHARGE_RESULT_CALLBACK = 170;
	/**
	 * Delay before the first server result query after the payment activity returns.
	 */
	private static final long DEFAULT_REQUEST_PAYMENT_RESULT_INTERVAL = 1500;

	/**
	 * Timestamp shared by every isOperationFrequencyOkay call, whatever window each caller passes.
	 */
	protected long lastRequestedTime = 0;
	private String mPayChannel = null;
	private String mTradeNo;
	private long mItemPriceInCent;
	private boolean mIsSingleModePay;
	private String mDiscountInfo;
	private String mPayStatus;
	private PayResultModel mPayResult;

	/**
	 * With 3, a result query that keeps failing runs up to four times (the first try plus three
	 * retries) before the page reports failure.
	 */
	private static final int MAX_PAYMENT_RETRY_COUNT = 3;
	/**
	 * The H5 check gets one retry, so at most two checks in total.
	 */
	private static final int MAX_H5_PAYMENT_RETRY_COUNT = 1;
	private static final long REQUEST_PAYMENT_RESULT_RETRY_INTERVAL = 200;
	private int mPaymentRetryCount = 0;
	private int mH5PaymentRetryCount = 0;
	/**
	 * Discount token sent with the charge request; it stays null if the discount reply has not
	 * arrived or had no data.
	 */
	private String disToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayoutId(this, "activity_payment"));
		TextView tv_game_name = findViewById(Utils.getViewId(this,
				"tv_game_name"));
		TextView tv_product_name = findViewById(Utils.getViewId(
				this, "tv_product_name"));
		TextView tv_payment_account = findViewById(Utils.getViewId(
				this, "tv_payment_account"));
		View tv_back = findViewById(Utils.getViewId(this, "back"));
		View tv_payment_alipay = findViewById(Utils.getViewId(this,
				"tv_payment_alipay"));
		View tv_payment_wechat = findViewById(Utils.getViewId(this,
				"tv_payment_wechat"));
		tv_back.setOnClickListener(this);
		tv_payment_alipay.setOnClickListener(this);
		tv_payment_wechat.setOnClickListener(this);

		// Missing extras leave strings null and numbers at 0, so the screen can show "null x0".
		Intent intent = getIntent();
		if (intent != null) {
			mGameName = intent.getStringExtra("gameName");
			mTradeNo = intent.getStringExtra("tradeNo");
			mItemName = intent.getStringExtra("itemName");
			mItemCount = intent.getLongExtra("itemCount", 0);
			mItemPriceInCent = intent.getLongExtra("itemPriceInCent", 0);
			mTotalMoneyInCent = intent.getLongExtra("totalMoneyInCent", 0);
			mDiscountInfo = intent.getStringExtra("discountInfo");
			mIsSingleModePay = intent.getBooleanExtra("isSingleModePay", false);
		}
		if (!Utils.isNull(mGameName)) {
			tv_game_name.setText(mGameName);
		} else {
			tv_game_name.setText("游戏充值");
		}
		tv_product_name.setText(mItemName+" x"+mItemCount);
		tv_payment_account.setText(Utils.formatTo2Digits((double) mTotalMoneyInCent / 100) + "元");

		// Registered here and unregistered in onDestroy; any sender of the close action can end
		// the page at once, with no result broadcast.
		mFinishActivityReceiver = new FinishActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.tqpgame.close.payment.page");
		registerReceiver(mFinishActivityReceiver, filter);

		// This dialog stays up until a successful discount reply reaches networkCallback and
		// dismisses it.
		showWaitingNetworkResultDialog();
		loadDiscountData();
	}
	
	private void loadDiscountData() {
		DiscountNetwork2 discount = new DiscountNetwork2(this, this, REQUEST_GET_DISCOUNT_INFO);
		// mPayChannel is still null here, because no channel has been picked yet.
		discount.getDiscountInfo(mTotalMoneyInCent, mPayChannel, mTradeNo, mItemName, mItemCount, mItemPriceInCent, mDiscountInfo, mIsSingleModePay);
	}

	private void checkH5Charge(long delay) {
		// A delay of 0 runs the check straight away on the calling thread; any other value posts
		// it to the main-looper handler.
		if (delay == 0) {
			ChargeNetwork2 network = new ChargeNetwork2(this, this,
					REQUEST_CHECK_CHARGE);
			network.checkWxh5Charge(mOrderNo);
		} else {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ChargeNetwork2 network = new ChargeNetwork2(
							PaymentActivity.this, PaymentActivity.this,
							REQUEST_CHECK_CHARGE);
					network.checkWxh5Charge(mOrderNo);
				}
			}, delay);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the page directly; it goes through handleFinishRequest so the result
		// is broadcast once and the page closes after the delay.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleFinishRequest(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps less than 500 ms after the last accepted one are dropped, before the busy check
		// runs.
		if (!isOperationFrequencyOkay(500)) {
			return;
		}
		if (isAlreadyInPayment) {
			ToastManager.toastShort(this, "请完成正在支付的订单");
			return;
		}
		// View ids are looked up by resource name on every click, to match the ids fetched the
		// same way in onCreate.
		int res_back = Utils.getViewId(this, "back");
		int tv_payment_alipay = Utils.getViewId(this, "tv_payment_alipay");
		int tv_payment_wechat = Utils.getViewId(this, "tv_payment_wechat");
		if (id == res_back) {
			handleFinishRequest(false);
		} else if (id == tv_payment_alipay || id == tv_payment_wechat) {
			if (id == tv_payment_alipay) {
				mPayChannel = "newalipay";
			}
			if (id == tv_payment_wechat) {
				mPayChannel = "newwx";
			}
			showWaitingNetworkResultDialog();

			// Set before the request goes out, so a second tap during the network wait gets the
			// "finish the current order" toast.
			isAlreadyInPayment = true;
			ChargeNetwork2 net = new ChargeNetwork2(this, this,
					REQUEST_GENERATE_CHARGE_INFO);
			net.getRechargeInfo(mTotalMoneyInCent, mPayChannel, mTradeNo,
					mItemName, mItemCount, mItemPriceInCent, mDiscountInfo,
					mIsSingleModePay, disToken);
		}
	}

	@Override
	protected void onPause() {
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The order is re-checked on each return to the page, but only when the channel is "wxh5".
		if ("wxh5".equals(mPayChannel)) {
			checkH5Charge(0);
		}

	}

	@Override
	public void networkCallback(Object object, int statusCode, int requestType) {

		// A non-200 status uses its own paths: result and H5 queries retry until their limits and
		// then finish as failure, and a failed charge request frees the buttons again.
		if (statusCode != 200) {
			if (requestType == REQUEST_GET_PAYMENT_RESULT) {
				if (mPaymentRetryCount < MAX_PAYMENT_RETRY_COUNT) {
					mPaymentRetryCount++;
					getPaymentResultFromServer(REQUEST_PAYMENT_RESULT_RETRY_INTERVAL);
				} else {
					dismissProgressDialog();
					mPayStatus = "failure";
					handleFinishRequest(true);
				}
				return;
			} else if (requestType == REQUEST_GENERATE_CHARGE_INFO) {
				dismissProgressDialog();
				isAlreadyInPayment = false;
				return;
			} else if (requestType == REQUEST_CHECK_CHARGE) {
				if (mH5PaymentRetryCount < MAX_H5_PAYMENT_RETRY_COUNT) {
					mH5PaymentRetryCount++;
					checkH5Charge(REQUEST_PAYMENT_RESULT_RETRY_INTERVAL);
				} else {
					dismissProgressDialog();
					mPayStatus = "failure";
					handleFinishRequest(true);
				}
				return;
			}
			return;
		}

		if (isFinishing()) {
			return;
		}

		if (object == null) {
			return;
		}
		dismissProgressDialog();
		JsonData obj = (JsonData) object;

		int code = obj.getCode();
		String message = obj.getMessage();
		// Codes 501 and 502 end handling for every request type: the server message is shown and
		// payment is allowed again.
		if (code == 501) {
			isAlreadyInPayment = false;
			ToastManager.toastLong(this, message);
			return;
		}
		if (code == 502) {
			isAlreadyInPayment = false;
			ToastManager.toastLong(this, message);
			return;
		}
		if (requestType == REQUEST_CHECK_CHARGE) {
			if (code == 200) {
				ToastManager.toastShort(this, "支付成功");

				mPayStatus = "success";
				handleFinishRequest(false);
			} else {
				if (mH5PaymentRetryCount < MAX_H5_PAYMENT_RETRY_COUNT) {
					mH5PaymentRetryCount++;
					checkH5Charge(REQUEST_PAYMENT_RESULT_RETRY_INTERVAL);
				} else {
					dismissProgressDialog();
					ToastManager.toastShort(this, "支付失败");
					mPayStatus = "failure";
					handleFinishRequest(true);
				}
			}
		}

		// The order number is taken from the parsed charge JSON before the payment starts, so
		// later result polls can refer to it.
		if (requestType == REQUEST_GENERATE_CHARGE_INFO) {
			ChargeModel data = (ChargeModel) obj.getData();
			String charge_info = data.getCharge();
			Map<String, Object> charge = JsonUtils.parseMapJson(charge_info);
			mOrderNo = (String) charge.get("order_no");
			onChargeInfoReturned(charge_info);
		}
		if (requestType == REQUEST_GET_PAYMENT_RESULT) {
			ToastManager.toastShort(this, message);
			PayResultModel data=(PayResultModel) obj.getData();
			// With no data from the server, an empty model is filled so the broadcast still
			// carries a success flag.
			if(data==null){
				data=new PayResultModel();
			}
			String payResult = obj.getResult();
			if ("success".equals(payResult)){
				data.setIsSuccess(true);
				mPayStatus = "success";
			} else {
				data.setIsSuccess(false);
				mPayStatus = "failure";
			}
			mPayResult=data;
			// Stays true so taps are refused while the delayed finish is pending.
			isAlreadyInPayment = true;
			// Instant mode broadcasts this server result even if a finish was already scheduled.
			handleFinishRequest(true);
		}
		
		if(requestType==REQUEST_GET_DISCOUNT_INFO){
			mDiscountModel=(DiscountModel) obj.getData();
			if (mDiscountModel != null) {
				disToken = mDiscountModel.getToken();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only results from the payment flow started by Pay.createPayment are handled here.
			case Pay.REQUEST_CODE_PAYMENT :
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				if (data == null) {
					return;
				}
				Bundle extras = data.getExtras();
				if (extras == null) {
					return;
				}
				for (String key : extras.keySet()) {
					Log.d("Payment:::", key + " = " + extras.get(key));
				}
				String payResult = extras
						.getString("pay_result");
				// Any outcome other than success lets the user choose a channel again.
				if (!"success".equals(payResult)) {
					isAlreadyInPayment = false;
				}
				// "invalid" is treated as the chosen wallet app being missing; the toast names the
				// app for each known channel.
				if ("invalid".equals(payResult)) {
					if ("newalipay".equals(mPayChannel)) {
						ToastManager.toastShort(this, "未检测到支付宝客户端");
					} else if ("newwx".equals(mPayChannel)) {
						ToastManager.toastShort(this, "未检测到微信客户端");
					} else if ("qpay".equals(mPayChannel)) {
						ToastManager.toastShort(this, "未检测到QQ客户端");
					}
					mPayStatus = "cancel";
					return;
				}
				if ("cancel".equals(payResult)) {
					ToastManager.toastShort(this, "支付已取消");
					mPayStatus = "cancel";
					return;
				}
				if ("fail".equals(payResult)) {
					ToastManager.toastShort(this, "支付遇到问题，请稍后再试");
					mPayStatus = "failure";
					return;
				}
				// Reached for "success" and for any value that is not listed; both are checked
				// with the server.
				showWaitingPayResultDialog();
				// The return value is ignored; the call only refreshes lastRequestedTime when more
				// than five seconds have passed since the last stamp.
				isOperationFrequencyOkay(AUTO_FINISH_ACTIVITY_INTERVAL);
				getPaymentResultFromServer(DEFAULT_REQUEST_PAYMENT_RESULT_INTERVAL);
				
				break;
			default :
				break;
		}
	}

	/**
	 * The query is always posted to the handler; a negative delay falls back to 1500 ms.
	 */
	private void getPaymentResultFromServer(long delay) {
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PaymentNetwork2 paymentNetwork = new PaymentNetwork2(
						PaymentActivity.this, PaymentActivity.this,
						REQUEST_GET_PAYMENT_RESULT);
				paymentNetwork.getPaymentResult(mOrderNo);
			}
		}, delay < 0 ? DEFAULT_REQUEST_PAYMENT_RESULT_INTERVAL : delay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFinishActivityReceiver != null) {
			unregisterReceiver(mFinishActivityReceiver);
		}
		// Drops pending polls, H5 checks and the delayed finish so none of them run after destroy.
		getHandler().removeCallbacksAndMessages(null);
		mFinishActivityReceiver = null;
		mFinishActivityRunnable = null;
		mHandler = null;
	}

	/**
	 * Created on first use and bound to the main looper, so posted network calls and finish() run
	 * on the UI thread.
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	/**
	 * One cached instance; its existence also marks that a finish has been scheduled.
	 */
	private Runnable getFinishActivityRunnable() {
		if (null == mFinishActivityRunnable) {
			mFinishActivityRunnable = new Runnable() {
				@Override
				public void run() {
					finish();
				}
			};
		}
		return mFinishActivityRunnable;
	}

	/**
	 * Created on first use with the game dialog theme; each show method replaces the default
	 * message.
	 */
	private ProgressDialog getProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this,
					Utils.getStyleId(this, "GameDialogTheme"));

			mProgressDialog.setMessage(this.getResources().getString(
					Utils.getStringlId(this, "entering_app_text")));
		}
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The user may cancel this dialog while a network request is pending.
	 */
	private void showWaitingNetworkResultDialog() {
		if (getProgressDialog() == null) {
			return;
		}
		getProgressDialog().setMessage("正在请求网络");
		getProgressDialog().setCancelable(true);
		getProgressDialog().show();
	}

	/**
	 * The dialog cannot be dismissed while the server checks the payment.
	 */
	private void showWaitingPayResultDialog() {
		if (getProgressDialog() == null) {
			return;
		}
		getProgressDialog().setMessage("正在验证支付结果");
		getProgressDialog().setCancelable(false);
		getProgressDialog().setCanceledOnTouchOutside(false);
		getProgressDialog().show();
	}

	private void onChargeInfoReturned(String charge_info) {
		Pay.createPayment(this, charge_info);
	}

	/**
	 * A server result is sent unchanged; otherwise one is built from the order fields and
	 * mPayStatus, which is null if the user leaves before any payment.
	 */
	private void sendPaymentBroadcast() {
		// 发广播
		if (mPayResult == null) {
			mPayResult = new PayResultModel(mTotalMoneyInCent, mPayChannel,
					mTradeNo, mItemName, mItemCount, mItemPriceInCent,
					mDiscountInfo, mIsSingleModePay, "cancel");
			if (!Utils.isNull(mOrderNo)) {
				mPayResult.setOrderId(mOrderNo);
			}
			mPayResult.setStatus(mPayStatus);
			mPayResult.setIsSuccess("success".equals(mPayStatus));
		}
		Intent intent = new Intent("action.tqpgame.payment.callback");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("payResult", mPayResult);
		sendBroadcast(intent);
	}

	/**
	 * Example: with lastRequestedTime 1000 and a 500 ms window, now=1300 returns false and keeps
	 * 1000, while now=1600 returns true and stores 1600.
	 */
	private boolean isOperationFrequencyOkay(long durationInMilliseconds) {
		long now = System.currentTimeMillis();
		if (now - lastRequestedTime < durationInMilliseconds) {
			return false;
		} else {
			lastRequestedTime = now;
			return true;
		}
	}

	/**
	 * When instant is true it broadcasts and schedules a finish on every call; when false it does
	 * both only while mFinishActivityRunnable is still null.
	 */
	private void handleFinishRequest(boolean instant) {
		if (instant) {
			sendPaymentBroadcast();
			getHandler().postDelayed(getFinishActivityRunnable(),
					AUTO_FINISH_ACTIVITY_INTERVAL);
		} else {
			if (mFinishActivityRunnable == null) {
				sendPaymentBroadcast();
				getHandler().postDelayed(getFinishActivityRunnable(),
						AUTO_FINISH_ACTIVITY_INTERVAL);
			}
		}
	}

	@Override
	protected void onNewIntent(final Intent newIntent) {
		super.onNewIntent(newIntent);
	}

	class FinishActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes at once, without a result broadcast or the five-second delay.
			if ("action.tqpgame.close.payment.page"
					.equals(intent.getAction())) {
				finish();
			}
		}
	}
}
