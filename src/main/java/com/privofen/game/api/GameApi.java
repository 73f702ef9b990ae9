/*
 * Runs a game SDK's account, payment and reporting flows behind one object that GameApi.Builder
 * creates after checking the app key and secret. Login moves through a chain of cached dialogs in
 * DialogUtil. Their listeners call NetworkCallbackImpl, which starts a UserNetwork2, SmsNetwork2
 * or GameInfoNetwork2 request tagged with a request code. Replies come back through
 * networkCallback, which routes on that code, updates mCurrentPlayer, the saved preferences and
 * mIsUserLoggedIn, and fires the stored game listeners. getToken and verifyToken block their
 * caller on a lock until networkCallback fills the matching field and notifies. onCreate or
 * onRestart must run before any call that shows a dialog, because they create mDialogUtil.
 */
package com.privofen.game.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.privofen.game.activity.PaymentActivity;
import com.privofen.game.callback.OnCheckLoginCompletedListener;
import com.privofen.game.callback.OnLoginFinishedListener;
import com.privofen.game.callback.OnLogoutFinishedListener;
import com.privofen.game.callback.OnPayFinishedListener;
import com.privofen.game.callback.PrivacyAgreeListener;
import com.privofen.game.common.PreferenceManager;
import com.privofen.game.dialog.AgreePrivacyDialog;
import com.privofen.game.dialog.ForgetPhoneDialog;
import com.privofen.game.dialog.ForgetVerCodeDialog;
import com.privofen.game.dialog.GoVerifyIdDialog;
import com.privofen.game.dialog.LoginAccountDialog;
import com.privofen.game.dialog.LoginForbidDialog;
import com.privofen.game.dialog.LoginPhoneDialog;
import com.privofen.game.dialog.LoginVerCodeDialog;
import com.privofen.game.dialog.RegisterPhoneDialog;
import com.privofen.game.dialog.RegisterVerCodeDialog;
import com.privofen.game.dialog.VerifyIdDialog;
import com.privofen.game.dialog.WelcomeBackDialog;
import com.privofen.game.entity.Player;
import com.privofen.game.entity.constant.LoginFinishType;
import com.privofen.game.entity.constant.LogoutFinishType;
import com.privofen.game.entity.constant.UserLoginStatus;
import com.privofen.game.entity.impl.PayResultModel;
import com.privofen.game.entity.impl.PlayerModel;
import com.privofen.game.network.GameInfoNetwork2;
import com.privofen.game.network.INetworkHandler;
import com.privofen.game.network.SmsNetwork2;
import com.privofen.game.network.UserNetwork2;
import com.privofen.game.network.model.JsonData;
import com.privofen.game.network.model.ListJsonDataModel;
import com.privofen.game.network.util.StringRequest;
import com.privofen.game.network.util.VolleySingleton;
import com.privofen.game.util.Utils;
import com.privofen.game.widget.ToastManager;

public class GameApi {


	
	private static final String TAG = GameApi.class.getSimpleName();
	/**
	 * Set to true by either Builder.create variant once the key checks pass; nothing in this class
	 * sets it back to false.
	 */
	public static boolean isReady = false;
	/**
	 * Together with the secret key and the device id, this is handed to StringRequest.setAuthInfo
	 * in init, so it is set once for all requests.
	 */
	private long mAppKey;
	private String mSecretKey;
	/**
	 * Set by init(Activity, String); it is sent as the payment page's gameName extra and with
	 * phone registration. If it is still null, pay's string concatenation sends the text "null".
	 */
	private String mGameName;/**游戏真名称**/
	/**
	 * Controls printing of caught stack traces and whether the role-activity and battle upload
	 * replies show a success toast.
	 */
	private boolean mIsLogEnabled = false;
	/**
	 * Set to true by successful login replies and by the welcome-back timer. Set to false by
	 * logout, failed checks and cancelling the welcome-back timer. The check-login reply passes
	 * its value to the listener.
	 */
	private boolean mIsUserLoggedIn = false;
	/**
	 * Player taken from the first entry of the latest successful login, registration or reset
	 * reply. A null or empty player makes isUserLoggedIn, logout and verifyToken answer locally
	 * without a request.
	 */
	private PlayerModel mCurrentPlayer;
	/**
	 * Rebuilt around the given Activity by onCreate and onRestart, which throws away every cached
	 * dialog; it stays null until one of them runs.
	 */
	private DialogUtil mDialogUtil;
	private NetworkCallbackImpl mNetworkCallbackImpl = new NetworkCallbackImpl();
	/**
	 * Each of these listeners is kept only until its reply is handled, then set to null so it
	 * fires once; a second call made before the reply replaces the first listener.
	 */
	private OnLoginFinishedListener mLoginFinishedListener;
	private OnLogoutFinishedListener mLogoutFinishedListener;
	private OnCheckLoginCompletedListener mCheckLoginCompletedListener;

	/** 检测用户的登录状态，结果包括：未登录，或已登录（token未过期）. **/
	private UserLoginStatus mCheckLoginStatus = UserLoginStatus.UNKNOWN;
	/** token检测状态，结果包括：token已失效，token有效. **/
	private UserLoginStatus mVerifyTokenStatus = UserLoginStatus.UNKNOWN;
	/** 生成的用户登录令牌. **/
	private String mGeneratedToken = null;
	/**
	 * Each lock pairs with one result field: mGenTokenLock with mGeneratedToken and mVerifyLock
	 * with mVerifyTokenStatus. networkCallback writes the field and then notifies under the same
	 * lock.
	 */
	private final Object mCheckLoginLock = new Object();
	private final Object mGenTokenLock = new Object();
	private final Object mVerifyLock = new Object();
	/**
	 * Set by pay and cleared by the broadcast receiver after it delivers or drops a payment
	 * result, so only the latest pay call's listener is told.
	 */
	private OnPayFinishedListener mPayFinishedListener;
	/**
	 * Holds one callback only. Besides exit, it is told onRoleExit after a logout reply and after
	 * a failed permanent-token login.
	 */
	private ExitCallback mExitGameCallback;
	/**
	 * Created lazily on the main looper, so the welcome-back report always runs on the UI thread
	 * whatever thread the reply arrived on.
	 */
	private Handler mHandler;
	private Runnable mWelcomBackRunnable;
	/** 欢迎页面停留3秒. */
	private final int WELCOME_BACK_INTERVAL = 3000;

	/**
	 * Static copy of the current player's birthday, refreshed at the end of networkCallback for
	 * the replies that reach that point.
	 */
	public static String birthday = "";

	/**
	 * Private, so instances come only from Builder.create.
	 */
	private GameApi(Context context, long appKey, String secretKey) {
		init(context, appKey, secretKey);
	}



	/**
	 * Keeps the application context, not the passed one, in the static appContext, and registers
	 * the device id, app key and secret with StringRequest before any request is built.
	 */
	private void init(Context context, long appKey, String secretKey) {
		mAppKey = appKey;
		mSecretKey = secretKey;
		// appContext is static, so each newly created GameApi overwrites it for every instance.
		appContext = context.getApplicationContext();
		StringRequest.setAuthInfo(Utils.getDeviceId(context), appKey, secretKey);
	}

	/**
	 * Resets login state in three places: the in-memory player, the user data saved by
	 * PreferenceManager and the Volley cookies. Logout, role exit, failed checks and the
	 * login-forbid dialog all call it.
	 */
	private void clearExistedData() {
		mCurrentPlayer = null;
		PreferenceManager.getInstance(appContext).clearUserPreference();
		VolleySingleton.getInstance(appContext).removeAllCookies();
	}

	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	/**
	 * Builds the runnable once and reuses it, so removeCallbacks in cancelWelcomeBackRunnable
	 * matches the instance that was posted. When it runs, it marks the user logged in and reports
	 * VISITOR_LOGIN or NORMAL_LOGIN according to mCurrentPlayer.isUserVisitor().
	 */
	private Runnable getWelcomeBackWaitRunnable() {
		if (mWelcomBackRunnable == null) {
			mWelcomBackRunnable = new Runnable() {
				@Override
				public void run() {
					LoginFinishType type;
					mIsUserLoggedIn = true;
					type = mCurrentPlayer.isUserVisitor() ? LoginFinishType.VISITOR_LOGIN
							: LoginFinishType.NORMAL_LOGIN;
					if (mNetworkCallbackImpl != null) {
						mNetworkCallbackImpl.handleLoginFinishedCallback(type, mCurrentPlayer);
					}
				}
			};
		}
		return mWelcomBackRunnable;
	}

	/**
	 * Posts the login report WELCOME_BACK_INTERVAL (3000 ms) after the welcome-back dialog
	 * appears. This gives the user time to tap switch account before the game is told about the
	 * login.
	 */
	private void prepareWelcomeBackWaitLogic() {
		getHandler().postDelayed(getWelcomeBackWaitRunnable(), WELCOME_BACK_INTERVAL);
	}

	/**
	 * Removes the pending report before dropping the reference, so the next call builds a fresh
	 * runnable. It also clears the logged-in flag that the runnable would otherwise have set.
	 */
	private void cancelWelcomeBackRunnable() {
		getHandler().removeCallbacks(getWelcomeBackWaitRunnable());
		mWelcomBackRunnable = null;
		mIsUserLoggedIn = false;
	}

	public Context getAppContext() {
		return appContext;
	}
	/** 上下文. */
	public static Context appContext;
	/**
	 * Activity given to init(Activity, String). It is used for the toasts on server codes 501 and
	 * 502 and as the context of the identity verification request.
	 */
	private Context mContext;

	/**
	 * 隐私政策处理
	 * 
	 * 调用时机：在游戏启动时，第一次执行“初始化”函数之前调用
	 *
	 * @return 参数“return value 是true” 用户同意之后执行初始化函数    ，其他，不执行任何操作。
	 * */
	public boolean agreePrivacy(PrivacyAgreeListener listener) {
		if (PreferenceManager.getInstance(appContext).isAgreePrivacy()) {
			if (listener != null) {
				listener.onAgree();
			}
			return true;
		}

		final AgreePrivacyDialog dialog = mDialogUtil.getAgreePrivacyDialog();
		dialog.showDialog(new AgreePrivacyDialog.Listener() {
			@Override
			public void onAgree() {
				dialog.dismissDialog();
				// Saving the agreement before notifying means a later call takes the short path
				// without showing the dialog again.
				PreferenceManager.getInstance(appContext).setAgreePrivacy(true);
				if (listener != null) {
					listener.onAgree();
				}
			}

			@Override
			public void onReject() {
				// Rejecting ends the whole process, so the game gets no callback for a refusal.
				System.exit(0);
			}
		});
		return false;
	}

	/** * 获取当前玩家信息和用户登陆状态. */
	public Player getCurrentPlayerInfo() {
		return mCurrentPlayer;
	}

	/**
	 * 检测当前的用户登录状态.
	 * @param listener 参数“boolean”，必须要用户已经登录 返回“true”，其他，返回false
	 * */
	public void isUserLoggedIn(OnCheckLoginCompletedListener listener) {
		if (mCurrentPlayer == null || mCurrentPlayer.isUserInfoEmpty()) {
			clearExistedData();
			if (listener != null) {
				listener.onCheckLoginCompleted(false);
			}
			return;
		}

		mCheckLoginCompletedListener = listener;
		mNetworkCallbackImpl.checkLogin(appContext, mCurrentPlayer.getToken());
	}

	/**
	 * 登录，登录成功后若未实名会弹出引导实名认证视窗。
	 * 
	 * 调用时机：在“开始游戏”按钮的点击事件里调用
	 * */
	public void login(OnLoginFinishedListener listener) {
		mLoginFinishedListener = listener;

		PlayerModel user = PreferenceManager.getInstance(appContext).getUserInfo();
		String mobile = PreferenceManager.getInstance(appContext).getUserMobile();
		if (!isUserLogin(user)) {

			mDialogUtil.getLoginPhoneDialog().setMobile(mobile).showDialog();

		} else {

			mDialogUtil.getProgressDialog().show();
			mNetworkCallbackImpl.loginByPermanentToken(appContext, user.getToken());

		}
	}

	/**
	 * A saved user counts only when it is non-null, its token passes Utils.isNull and its info is
	 * not empty. An empty-info user also has its cookies removed, so the fresh login starts
	 * without the old session.
	 */
	private boolean isUserLogin(PlayerModel user) {
		if (user == null) {
			return false;
		}

		if (Utils.isNull(user.getToken())) {
			return false;
		}

		if (user.isUserInfoEmpty()) {
			VolleySingleton.getInstance(appContext).removeAllCookies();
			return false;
		}

		return true;
	}



	/**
	 * 登出
	 */
	public void logout(OnLogoutFinishedListener listener) {
		if (mCurrentPlayer == null || mCurrentPlayer.isUserInfoEmpty()) {
			clearExistedData();
			if (listener != null) {
				listener.onLogoutFinished(LogoutFinishType.LOGOUT_SUCCESS);
			}

			return;
		}
		mLogoutFinishedListener = listener;
		mNetworkCallbackImpl.logout(appContext);
	}

	/**
	 *  desc: 游戏退出监听，多处游戏调用会出现多处调用,只接受最后一次注册的监听 <br />
	 *
	 * <p>
	 * 目前只接受最后注册监听 ，如果需要多处调用需统一注册监听回调方法管理回调
	 *
	 * @param listener
	 *            [exit]  <br />
	 * */
	public void addExitGameListener(ExitCallback listener) {
		mExitGameCallback = listener;
	}
	/**
	 * Compares by reference, so passing a different callback leaves the current one in place.
	 */
	public void removeExitGameListener(ExitCallback listener){
		if (mExitGameCallback == listener){
			mExitGameCallback = null;
		}
	}


	/** *
	 * @param activity  activity 上下文的Activity  <br />
	 * @param gameName  游戏名称   <br />
	 *desc:初始化数据
	 * */
	public void init(Activity activity, String gameName) {
		mGameName = gameName;
		mContext = activity;

	}



	/**
	 * onGameExit comes only from exit with isGameExit true. onRoleExit also comes from logout
	 * replies and failed permanent-token logins through the stored mExitGameCallback.
	 */
	public interface ExitCallback{
		/**
		 *
		 * desc: 退出角色
		 * <p>
		 *            通知最后一个注册监听回调方法，通知游戏调用游戏对应方法<br />
		 */
		public void onRoleExit();

		/**
		 *
		 * desc: 退出游戏
		 * <p>
		 *            通知最后一个注册监听回调方法，通知游戏调用游戏对应方法<br />
		 */
		public void onGameExit();
	};

	/**
	 * onCreate
	 * 生命周期调用
	 */
	public void onCreate(Activity activity) {
		if (mDialogUtil != null){
			mDialogUtil = null;
		}
		// Replacing DialogUtil throws away all dialogs cached for the previous Activity, so later
		// dialogs attach to the one passed here.
		mDialogUtil = new DialogUtil(activity);
	}

	/**
	 * onDestroy 生命周期调用
	 */
	public void onDestroy(Activity activity) {
		// Only the progress dialog is dismissed and dropped, so the next getProgressDialog builds
		// one for the current context; other cached dialogs are kept. mDialogUtil must already
		// exist from onCreate.
		if (mDialogUtil.mProgressDialog != null && mDialogUtil.mProgressDialog.isShowing()) {
			mDialogUtil.mProgressDialog.dismiss();
		}
		mDialogUtil.mProgressDialog = null;
	}

	/** *
	 *setLogEnabled(boolean enabled)
	 *是否开启SDK日志
	 *true: Log信息会打印
	 *false: Log信息不会打印
	 *<p>
	 *         cautions. <br />
	 * @param "boolean" *                 是否开启
	 * */
	public void setLogEnabled(boolean enabled) {
		mIsLogEnabled = enabled;
	}


	/**
	 * GameApi pay(Activity activity, String transactionId, String itemName, long
	 * priceInCent, long itemAmount, long totalPaidCent, String discount, OnPayFinishedListener
	 * listener)
	 * @param activity                  由当前支付方法传递的Activity
	 * @param transactionId             交易ID
	 * @param itemName                  交易物品名称
	 * @param priceInCent               交易物品单价
	 * @param itemAmount                交易物品数量
	 * @param totalPaidCent             交易总计
	 * @param discount                  优惠（也可以用来添加购买物品的其他属性，如购买的NPC等)
	 * @param listener                  支付监听器
	 *                 支付
	 */
	public void pay(Activity activity, String transactionId, String itemName, long priceInCent, long itemAmount, long totalPaidCent,
					String discount, OnPayFinishedListener listener) {
		// A null activity or a negative total returns silently, with no listener call and no
		// receiver registered; a total of 0 goes on to the payment page.
		if (activity == null || totalPaidCent < 0) {
			return;
		}

		// Each call registers its own receiver on the given activity, and the receiver unregisters
		// itself after the first payment callback it handles.
		GameApiBroadcastReceiver receiver = new GameApiBroadcastReceiver();
		receiver.setCurrentActivity(activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.tqpgame.payment.callback");
		// Android 13 and later accept RECEIVER_NOT_EXPORTED. Earlier versions use the overload
		// that takes a permission name, here one derived from the package name, so that the
		// registration stays private.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// The listener is stored before the payment activity starts, so the receiver finds it when
		// the result broadcast arrives.
		mPayFinishedListener = listener;
		Intent intent = new Intent(activity, PaymentActivity.class);
		// Appending "" turns a null string into the text "null" rather than a null extra; the
		// discount is passed through unchanged.
		intent.putExtra("gameName",  mGameName + "");
		intent.putExtra("tradeNo", transactionId + "");
		intent.putExtra("itemName", itemName + "");
		intent.putExtra("itemCount", itemAmount);
		intent.putExtra("itemPriceInCent", priceInCent);
		intent.putExtra("totalMoneyInCent", totalPaidCent);
		intent.putExtra("discountInfo", discount);
		activity.startActivity(intent);
	}

	/** * 关闭游戏.

	 * @param listener  传递的监听信息
	 */
	public void exit(Activity activity, ExitCallback listener , boolean isGameExit) {


		// A null listener returns before anything is done, so no data is cleared even for a role
		// exit.
		if (listener == null){
			return;
		}
		//true  退出游戏  false  退出角色
		if (isGameExit){
			listener.onGameExit();
		}else {
			// A role exit clears only local data and cookies; no logout request goes to the
			// server, unlike logout().
			clearExistedData();
			listener.onRoleExit();
		}
	}



	/**
	 * 上传游戏角色活动信息
	 *
	 * @param serverId  		区服      	
	 * @param roleId			游戏角色id
	 * @param roleName			游戏角色名称
	 * @param roleGrade			游戏角色等级
	 * @param roleVipGrade		游戏角色vip等级
	 * @param balance			充值余额
	 * @param activityTitle      活动标题 	
	 * @param startTime        	 开始时间
	 * @param endTime			结束时间	
	 * @param extra         其他
	 * */
	public void postGameInfo(String serverId,
							 String roleId,

							 String roleName,
							 long  roleGrade,
							 long roleVipGrade,
							 long balance,
							 String activityTitle,
							 long startTime,
							 long endTime,
							 String extra

	) {
		// Starts the upload and returns at once. The reply only produces a toast, and only when
		// logging is enabled.
		mNetworkCallbackImpl.postPlayerActivityToServer(appContext, serverId, roleId, roleName,
				roleGrade, roleVipGrade, balance,activityTitle,startTime , endTime , extra);
	}
	
	/**
	 *
	 * desc: postBattleInfo <br />
	 *
	 * <p>
	 * 用户上传战斗信息
	 *
	 *
	 * </p>
	 *
	 * @param battleId
	 *            战斗唯一标识
	 * @param battleBeginTime
	 *            战斗开始时间
	 *            (long)
	 * @param playerId
	 *            玩家编号 可以由系统编号生成
	 * @param playerName
	 *            玩家名称
	 * @param enemyId
	 *            敌对玩家编号
	 * @param enemyName
	 *            敌对玩家名称
	 * @param battleResult
	 *            战斗结果
	 * @param battleExp
	 *            是否是战胜
	 *            (boolean)
	 * @param battleTime
	 * 				战斗时间 (long)
	 * @param extra
	 * 			 扩展字段
	 */
	public void postGameBattleInfo(
									String battleId,
									long battleBeginTime,
									String playerId,
									String playerName,
									String enemyId,
									String enemyName,
									String battleResult,
									boolean battleExp,
									long battleTime,
									String extra) {
		// Works like postGameInfo: the upload is started with the application context, and the
		// reply only toasts when logging is on.
		mNetworkCallbackImpl.postGameBattleInfo(appContext, battleId, battleBeginTime, playerId, playerName,
				enemyId,enemyName,battleResult,battleExp,battleTime , extra);
	}

	/**
	 * String getToken(long userId)
	 *
	 * @param userId
	 *            用户id
	 * @return 令牌
	 *              获取Token<br>
	 *         cautions:该方法会阻塞等待结果，需在子线程调用 <br />
	 */
	public String getToken(long userId) {
		// The field is reset before the request starts, and the loop tests the field rather than
		// relying on the notify alone, so a reply that lands before wait() is reached is not
		// missed. Failed replies store "" instead of null to end the wait, so "" means no token.
		// If the thread is interrupted, the current field value is returned.
		mGeneratedToken = null;
		mNetworkCallbackImpl.generateToken(appContext, userId);
		synchronized (mGenTokenLock) {
			try {
				while (mGeneratedToken == null) {
					mGenTokenLock.wait();
				}
			} catch (InterruptedException e) {
				if (mIsLogEnabled) {
					e.printStackTrace();
				}
			}
		}
		return mGeneratedToken;
	}

	/** *
	 *          验证token(String userId, String token)
	 * @param userId
	 *            用户id（未使用）
	 * @param token
	 *            参数token
	 * @return 布尔值
	 */
	public boolean verifyToken(String userId, String token) {
		// Without a usable current player, or with a null token, it clears data and returns false
		// without a request; the userId parameter is never sent.
		if (mCurrentPlayer == null || mCurrentPlayer.isUserInfoEmpty() || token == null) {
			clearExistedData();
			return false;
		}

		// Resetting to UNKNOWN is what makes the loop wait. Only ALREADY_LOGIN yields true, so an
		// interruption, which leaves the status UNKNOWN, returns false.
		mVerifyTokenStatus = UserLoginStatus.UNKNOWN;
		mNetworkCallbackImpl.verifyToken(appContext, token);
		synchronized (mVerifyLock) {
			try {
				while (mVerifyTokenStatus == UserLoginStatus.UNKNOWN) {
					mVerifyLock.wait();
				}
			} catch (InterruptedException e) {
				if (mIsLogEnabled) {
					e.printStackTrace();
				}
			}
		}
		return mVerifyTokenStatus == UserLoginStatus.ALREADY_LOGIN;
	}




	/** *
	 *
	 *onRestart(Activity activity)
	 *
	 * 需在Activity恢复时调用，一般放在相应Activity的onRestart()方法中
	 * <p>
	 *         cautions:在onRestart()方法里调 <br />
	 * */
	public void onRestart(Activity activity) {
		if (mDialogUtil != null){
			mDialogUtil = null;
		}
		// Same as onCreate: a new DialogUtil is built around the restarted Activity and the old
		// dialog cache is dropped.
		mDialogUtil = new DialogUtil(activity);
	}

	/**
	 *
	 *onBackPressed(Activity activity)<br />
	 *    如需要处理Activity返回键时调用,一般放在Activity的onBackPressed()方法中
	 *<br>
	 *         cautions:在onBackPressed()方法和其他与返回键有关的地方里调 <br />
	 * */

	public void onBackPressed(Activity activity) {			
		
	}
	/** *
	 *
	 *onNewIntent(Activity activity, Intent intent)  <br />
	 *    如需要处理Activity的onNewIntent()回调时调用,一般放在Activity的onNewIntent()方法中
	 *
	 * <p>
	 *         cautions:在onNewIntent()方法和其他与onNewIntent()有关的地方里调 <br />
	 * */
	public void onNewIntent(Activity activity, Intent newIntent) {
	}

	/** *
	 *
	 *onPause(Activity activity)
	 *    如需要处理Activity暂停时调用,可以放在相应Activity的onPause()方法中
	 *
	 * <p>
	 *         cautions:在onPause()方法和其他与暂停有关的地方里调 <br />
	 * */

	public void onPause(Activity activity) {
	}
	/** *
	 *
	 *onResume(Activity activity)
	 *    如需要处理Activity暂停状态回到前台时调用,可以放在相应Activity的onResume()方法中
	 *
	 * <p>
	 *         cautions:在onResume()方法和其他与前台相关的地方里调 <br />
	 * */
	public void onResume(Activity activity) {
	}

	/** *
	 *
	 *onStop(Activity activity)<br />
	 *    如需要处理Activity停止时，调用将被停止的Activity中接入,可以放在相应Activity的onStop()方法中
	 *
	 * <p>
	 *         cautions:在onStop()方法和其他与Activity停止相关的方法里调 <br />
	 * */
	public void onStop(Activity activity) {
	}

	/** *
	 *
	 *onActivityResult(Activity activity,int RequestCode,int ResultCode,Intent data)
	 *    可以放在相应Activity的onActivityResult()方法中
	 *
	 * <p>
	 *         cautions:在onActivityResult()方法和其他与onActivityResult有关的地方里调 <br />
	 * */
	public void onActivityResult(Activity activity,int RequestCode,int ResultCode,Intent data) {
	}


	/**
	 * @desc: desc:build方法 <br /> 
	 */	
	public static class Builder {
		/**
		 * Holds the arguments until create validates them and passes the context, key and secret
		 * to the private GameApi constructor.
		 */
		private final Context context;
		private final long appKey;
		private final String secretKey;
		private Bitmap iconBitmap;

		/**
		 * 
		 * <p> @param context  上下文【非空】
		 * @param appKey  GameID 【必须大于0】
		 * @param secretKey  【不能为空】
		 */
		public Builder(Context context, long appKey, String secretKey) {
			this.context = context;
			this.appKey = appKey;
			this.secretKey = secretKey;
		}

		public Builder setIconBitmap(Bitmap bitmap) {
			iconBitmap = bitmap;
			return this;
		}

		/**
		 * Throws IllegalArgumentException when appKey is 0 or less, or when Utils.isNull rejects
		 * the secret. For example, appKey 0 gives "appKey not correct: 0". Each call builds a new
		 * instance, which overwrites the static appContext.
		 */
		public GameApi create() throws IllegalArgumentException {
			if (appKey <= 0) {
				throw new IllegalArgumentException("appKey not correct: " + appKey);
			} else if (Utils.isNull(secretKey)) {
				throw new IllegalArgumentException("secretKey not correct: " + secretKey);
			}
			isReady = true;
			return new GameApi(context, appKey, secretKey);
		}


		/**
		 * Validation still throws synchronously to the caller. The ready instance is delivered
		 * later through a post to the main looper, so even a main-thread caller gets initComplete
		 * only after its current task finishes.
		 */
		public void create(final InitListener listener) throws IllegalArgumentException {
			if (appKey <= 0) {
				throw new IllegalArgumentException("appKey not correct: " + appKey);
			} else if (Utils.isNull(secretKey)) {
				throw new IllegalArgumentException("secretKey not correct: " + secretKey);
			}
			isReady = true;
			final GameApi gameApi = new GameApi(context, appKey, secretKey);

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.initComplete(gameApi);
					}
				}
			});


		}

		public interface InitListener {
			void initComplete(GameApi gameApi);
			void initError(String errorMsg);
		}
	}

	/**
	 *  desc: PaymentCallbackReceiver <br />
	 * 
	 */	
	private class GameApiBroadcastReceiver extends BroadcastReceiver {

		private Activity activity;

		public void setCurrentActivity(Activity activity) {
			this.activity = activity;
		}

		public void releaseActivity() {
			activity = null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the payment callback action does anything; any other intent leaves the receiver
			// registered.
			if ("action.tqpgame.payment.callback".equals(intent.getAction())) {
				Intent closePayment = new Intent("action.tqpgame.close.payment.page");
				// Sends the close broadcast through the activity that registered this receiver, so
				// the activity field must still be set at this point.
				activity.sendBroadcast(closePayment);
				PayResultModel result = null;
				try {
					// A missing extra or one of the wrong type leaves result null. The listener is
					// then skipped, but the cleanup below still unregisters the receiver.
					result = (PayResultModel) intent.getSerializableExtra("payResult");
				} catch (Exception e) {
					if (mIsLogEnabled) {
						e.printStackTrace();
					}
				}
				if (mPayFinishedListener != null && result != null) {
					// The user id and nickname are copied only when the result has no user id and
					// a player is logged in.
					if (Utils.isNull(result.getUserId()) && mCurrentPlayer != null) {
						result.setUserId(mCurrentPlayer.getUserId());
						result.setNickName(mCurrentPlayer.getNickName());
					}
					if (result.getIsSuccess()) {
						mPayFinishedListener.onPaySuccess(result);
					} else {
						mPayFinishedListener.onPayFail(result);
					}
				}
				// Unregistering here, and clearing the activity and listener afterwards, ensures a
				// later broadcast cannot reach a finished payment.
				activity.unregisterReceiver(this);
				activity = null;
				mPayFinishedListener = null;
			}
		}
	}

	/**
	 * 管理登录流程中的各个对话框
	 */
	private class DialogUtil {
		private RegisterVerCodeDialog registerVerCodeDialog;
		private RegisterPhoneDialog registerPhoneDialog;
		private ForgetVerCodeDialog forgetVerCodeDialog;
		private ForgetPhoneDialog forgetPhoneDialog;
		private LoginAccountDialog loginAccountDialog;
		private LoginVerCodeDialog loginVerCodeDialog;
		private LoginPhoneDialog loginPhoneDialog;
		private GoVerifyIdDialog goVerifyIdDialog;
		private VerifyIdDialog verifyIdDialog;
		private LoginForbidDialog loginForbidDialog;

		private WelcomeBackDialog welcomeBackDialog;
		private AgreePrivacyDialog agreePrivacyDialog;
		private ProgressDialog mProgressDialog;
		private final Context context;

		public DialogUtil(Activity activity) {
			this.context = activity;
		}

		/**
		 * Reads the dialogs through the outer mDialogUtil field. The privacy, welcome-back and
		 * progress dialogs are not dismissed here.
		 */
		public void dismissAll() {
			if (mDialogUtil.loginPhoneDialog != null) {
				mDialogUtil.loginPhoneDialog.dismissDialog();
			}
			if (mDialogUtil.loginVerCodeDialog != null) {
				mDialogUtil.loginVerCodeDialog.dismissDialog();
			}
			if (mDialogUtil.loginAccountDialog != null) {
				mDialogUtil.loginAccountDialog.dismissDialog();
			}
			if (mDialogUtil.forgetPhoneDialog != null) {
				mDialogUtil.forgetPhoneDialog.dismissDialog();
			}
			if (mDialogUtil.forgetVerCodeDialog != null) {
				mDialogUtil.forgetVerCodeDialog.dismissDialog();
			}
			if (mDialogUtil.registerPhoneDialog != null) {
				mDialogUtil.registerPhoneDialog.dismissDialog();
			}
			if (mDialogUtil.registerVerCodeDialog != null) {
				mDialogUtil.registerVerCodeDialog.dismissDialog();
			}

				if (mDialogUtil.goVerifyIdDialog != null) {
					mDialogUtil.goVerifyIdDialog.dismissDialog();
				}
				if (mDialogUtil.verifyIdDialog != null) {
					mDialogUtil.verifyIdDialog.dismissDialog();
				}

			if (mDialogUtil.loginForbidDialog != null) {
				mDialogUtil.loginForbidDialog.dismissDialog();
			}
		}

		/***
		 * getProgressDialog()
		 * <p>
		 *         cautions:. <br />
		 * @return ProgressDialog
		 */
		public ProgressDialog getProgressDialog() {
			// Built once per DialogUtil, with the theme and message looked up by resource name
			// through Utils; onDestroy drops it so that a new one is built.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(context,
						Utils.getStyleId(context, "GameDialogTheme"));
				mProgressDialog.setMessage(context.getResources().getString(
						Utils.getStringlId(context, "entering_app_text")));
			}

			return mProgressDialog;
		}

		public LoginPhoneDialog getLoginDialog() {
			return getLoginPhoneDialog();
		}

		public AgreePrivacyDialog getAgreePrivacyDialog() {
			if (agreePrivacyDialog != null) {
				return agreePrivacyDialog;
			}
			agreePrivacyDialog = new AgreePrivacyDialog(context);

			return agreePrivacyDialog;
		}

		public WelcomeBackDialog getWelcomeBackDialog() {
			// The listener set here is the only way out apart from the timer. Switch account
			// cancels the pending login report, starts a server logout whose reply clears data and
			// notifies the logout and exit listeners, and reopens the phone login dialog.
			if (welcomeBackDialog != null) {
				return welcomeBackDialog;
			}
			WelcomeBackDialog.Listener listener = new WelcomeBackDialog.Listener() {
				@Override
				public void onSwitchAccount() {
					welcomeBackDialog.dismissDialog();
						cancelWelcomeBackRunnable();
					mNetworkCallbackImpl.logout(context);
					getLoginDialog().showDialog();
				}
			};
			welcomeBackDialog = WelcomeBackDialog.getDialog(context);
			welcomeBackDialog.setListener(listener);

			return welcomeBackDialog;
		}

		public LoginPhoneDialog getLoginPhoneDialog() {
			if (loginPhoneDialog != null) {
				return loginPhoneDialog;
			}
			LoginPhoneDialog.Listener listener = new LoginPhoneDialog.Listener() {
				@Override
				public void onLogin(String phone) {
					// The code dialog has getVerCode called before it is shown, so a code is
					// requested as soon as the phone number is entered.
					loginPhoneDialog.dismissDialog();
					LoginVerCodeDialog codeDialog = getLoginVerCodeDialog();
					codeDialog.setPhone(phone);
					codeDialog.getVerCode();
					codeDialog.showDialog();
				}

				@Override
				public void onAccountLogin() {
					loginPhoneDialog.dismissDialog();
					getLoginAccountDialog().showDialog();
				}

				@Override
				public void onBack() {
				}
			};
			loginPhoneDialog = new LoginPhoneDialog(context);
			loginPhoneDialog.setListener(listener);

			return loginPhoneDialog;
		}

		public LoginVerCodeDialog getLoginVerCodeDialog() {
			if (loginVerCodeDialog != null) {
				return loginVerCodeDialog;
			}
			LoginVerCodeDialog.Listener listener = new LoginVerCodeDialog.Listener() {
				@Override
				public void onGetVerCode(String phone) {
					// Tags the SMS with REQUEST_SEND_SMS_LOGIN so a successful reply produces the
					// sent-message toast.
					mNetworkCallbackImpl.sendSms(context, phone,
							NetworkCallbackImpl.REQUEST_SEND_SMS_LOGIN);
				}

				@Override
				public void onSubmit(String phone, String verCode) {

					// A code login shares REQUEST_LOGIN_BY_PHONE with account login, so both
					// replies go through the same branch of networkCallback.
					mNetworkCallbackImpl.loginByVerCode(context, phone, verCode);
				}

				@Override
				public void onBack() {
					loginVerCodeDialog.dismissDialog();
					// Relies on loginPhoneDialog being cached already, which holds because this
					// dialog is opened from that dialog's listener.
					loginPhoneDialog.showDialog();
				}
			};
			loginVerCodeDialog = new LoginVerCodeDialog(context);
			loginVerCodeDialog.setListener(listener);

			return loginVerCodeDialog;
		}

		public LoginAccountDialog getLoginAccountDialog() {
			if (loginAccountDialog != null) {
				return loginAccountDialog;
			}
			LoginAccountDialog.Listener listener = new LoginAccountDialog.Listener() {
				@Override
				public void onSubmit(String account, String password) {
					// The account and password are saved to preferences by loginByAccount before
					// the request, whatever the server answers.
					mNetworkCallbackImpl.loginByAccount(context, account, password);
				}

				@Override
				public void onForget() {
					loginAccountDialog.dismissDialog();
					getForgetPhoneDialog().showDialog();
				}

				@Override
				public void onRegister() {
					loginAccountDialog.dismissDialog();
					getRegisterPhoneDialog().showDialog();
				}

				@Override
				public void onBack() {
					loginAccountDialog.dismissDialog();
					loginPhoneDialog.showDialog();
				}
			};
			loginAccountDialog = new LoginAccountDialog(context);
			loginAccountDialog.setListener(listener);

			return loginAccountDialog;
		}

		public ForgetPhoneDialog getForgetPhoneDialog() {
			if (forgetPhoneDialog != null) {
				return forgetPhoneDialog;
			}
			ForgetPhoneDialog.Listener listener = new ForgetPhoneDialog.Listener() {
				@Override
				public void onNext(String phone) {
					forgetPhoneDialog.dismissDialog();
					ForgetVerCodeDialog dialog = getForgetVerCodeDialog();
					dialog.setPhone(phone);
					// As with code login, a code is requested as soon as the phone number is
					// accepted.
					dialog.getVerCode();
					dialog.showDialog();
				}

				@Override
				public void onBack() {
					forgetPhoneDialog.dismissDialog();
					loginAccountDialog.showDialog();
				}
			};
			forgetPhoneDialog = new ForgetPhoneDialog(context);
			forgetPhoneDialog.setListener(listener);

			return forgetPhoneDialog;
		}

		public ForgetVerCodeDialog getForgetVerCodeDialog() {
			if (forgetVerCodeDialog != null) {
				return forgetVerCodeDialog;
			}
			ForgetVerCodeDialog.Listener listener = new ForgetVerCodeDialog.Listener() {
				@Override
				public void onGetVerCode(String phone) {
					mNetworkCallbackImpl.sendSms(context, phone,
							NetworkCallbackImpl.REQUEST_SEND_SMS_FIND_PASSWORD);
				}

				@Override
				public void onSubmit(String phone, String verCode, String password) {
					// Reorders the arguments to match resetAccountPassword's (phone, password,
					// code) order. A successful reply logs the user in and reports NORMAL_LOGIN.
					mNetworkCallbackImpl.resetAccountPassword(context, phone, password, verCode);
				}

				@Override
				public void onBack() {
					forgetVerCodeDialog.dismissDialog();
					forgetPhoneDialog.showDialog();
				}
			};
			forgetVerCodeDialog = new ForgetVerCodeDialog(context);
			forgetVerCodeDialog.setListener(listener);

			return forgetVerCodeDialog;
		}

		public RegisterPhoneDialog getRegisterPhoneDialog() {
			if (registerPhoneDialog != null) {
				return registerPhoneDialog;
			}
			RegisterPhoneDialog.Listener listener = new RegisterPhoneDialog.Listener() {
				@Override
				public void onNext(String phone) {
					registerPhoneDialog.dismissDialog();
					RegisterVerCodeDialog dialog = getRegisterVerCodeDialog();
					dialog.setPhone(phone);
					dialog.getVerCode();
					dialog.showDialog();
				}

				@Override
				public void onBack() {
					registerPhoneDialog.dismissDialog();
					loginAccountDialog.showDialog();
				}
			};
			registerPhoneDialog = new RegisterPhoneDialog(context);
			registerPhoneDialog.setListener(listener);

			return registerPhoneDialog;
		}

		public RegisterVerCodeDialog getRegisterVerCodeDialog() {
			if (registerVerCodeDialog != null) {
				return registerVerCodeDialog;
			}
			RegisterVerCodeDialog.Listener listener = new RegisterVerCodeDialog.Listener() {
				@Override
				public void onGetVerCode(String phone) {
					mNetworkCallbackImpl.sendSms(context, phone,
							NetworkCallbackImpl.REQUEST_SEND_SMS_REGISTER);
				}
				@Override
				public void onSubmit(String phone, String verCode, String password) {
					// The phone number is sent both as the account and as the phone, together with
					// mGameName.
					mNetworkCallbackImpl.registerByPhone(context, phone, phone, password, verCode,mGameName);
				}

				@Override
				public void onBack() {
					registerVerCodeDialog.dismissDialog();
					registerPhoneDialog.showDialog();
				}
			};
			registerVerCodeDialog = new RegisterVerCodeDialog(context);
			registerVerCodeDialog.setListener(listener);

			return registerVerCodeDialog;
		}

		public GoVerifyIdDialog getGoVerifyIdDialog() {
			if (goVerifyIdDialog != null) {
				return goVerifyIdDialog;
			}
			// Created before its listener because the listener refers to the field. The empty
			// onBack leaves the dialog up, so the user has to continue to verification.
			goVerifyIdDialog = new GoVerifyIdDialog(context);
			GoVerifyIdDialog.Listener listener = new GoVerifyIdDialog.Listener() {
				@Override
				public void onNext() {
					goVerifyIdDialog.dismissDialog();
					getVerifyIdDialog().showDialog();
				}

				@Override
				public void onBack() {
				}
			};
			goVerifyIdDialog.setListener(listener);

			return goVerifyIdDialog;
		}

		public VerifyIdDialog getVerifyIdDialog() {
			if (verifyIdDialog != null) {
				return verifyIdDialog;
			}
			verifyIdDialog = new VerifyIdDialog(context);
			VerifyIdDialog.Listener listener = new VerifyIdDialog.Listener() {
				@Override
				public void onSubmit(String name, String idCard) {
					// Uses the Activity from init rather than the dialog's context. The reply,
					// REQUEST_POST_REAL_IDCARD, closes this dialog and logs in again.
					mNetworkCallbackImpl.verifyId(mContext, name, idCard);
				}

				@Override
				public void onBack() {
					verifyIdDialog.dismissDialog();
					goVerifyIdDialog.showDialog();
				}
			};
			verifyIdDialog.setListener(listener);

			return verifyIdDialog;
		}

		public LoginForbidDialog getLoginForbidDialog() {
			if (loginForbidDialog != null) {
				return loginForbidDialog;
			}
			LoginForbidDialog.Listener listener = new LoginForbidDialog.Listener() {
				@Override
				public void onConfirm() {
						// Confirming the forbid notice clears all login data and closes every
						// login-chain dialog.
						clearExistedData();
					dismissAll();
				}
			};
			loginForbidDialog = new LoginForbidDialog(context);
			loginForbidDialog.setListener(listener);

			return loginForbidDialog;
		}
	}

	/**
	 * Starts each request with a fresh network object that has this handler and one of the request
	 * codes below. networkCallback then uses that code to decide which flow a reply belongs to.
	 */
	public  class NetworkCallbackImpl implements INetworkHandler {

		/**
		 * These codes only need to differ from one another, since each reply is routed by equality
		 * in networkCallback.
		 */
		public static final int REQUEST_LOGIN_BY_PHONE = 102;
		public static final int REQUEST_REGISTER_BY_PHONE = 103;
		public static final int REQUEST_LOGOUT = 105;
		public static final int REQUEST_VERIFY_TOKEN = 106;
		public static final int REQUEST_GENERATE_TOKEN = 107;
		public static final int REQUEST_SEND_SMS_REGISTER = 108;
		public static final int REQUEST_FORGET_PASS = 109;
		public static final int REQUEST_SEND_SMS_input_dialog = 110;
		public static final int REQUEST_LOGIN_BY_PERMANENT_TOKEN = 111;
		public static final int REQUEST_SEND_SMS_FIND_PASSWORD = 113;
		public static final int REQUEST_SEND_SMS_UPGRADE = 114;
		public static final int REQUEST_POST_ROLE_ACTIVITY = 115;
		public static final int REQUEST_CHECK_USER_LOGIN = 116;
		private static final int REQUEST_POST_BATTLE_RECORD = 120;
		private static final int REQUEST_POST_REAL_IDCARD = 121;
		public static final int REQUEST_SEND_SMS_LOGIN = 122;

		public void loginByPermanentToken(Context context, String token) {
			new UserNetwork2(context, this, REQUEST_LOGIN_BY_PERMANENT_TOKEN).loginByPermanentToken(token);
		}

		public void loginByAccount(Context context, String account, String password) {
			// Saves the account and password before the request is sent, so they are stored even
			// if the login fails.
			PreferenceManager.getInstance(appContext).saveUserMobile(account);
			PreferenceManager.getInstance(appContext).savePWD(password);
			new UserNetwork2(context, this, REQUEST_LOGIN_BY_PHONE).loginByAccount(account, password);
		}

		public void loginByVerCode(Context context, String account, String verCode) {
			PreferenceManager.getInstance(appContext).saveUserMobile(account);
			// The verification code is saved through savePWD, in the same slot as a password.
			PreferenceManager.getInstance(appContext).savePWD(verCode);
			new UserNetwork2(context, this, REQUEST_LOGIN_BY_PHONE).loginByVerCode(account, verCode);
		}

		public void registerByPhone(Context context, String account, String phone, String password, String verCode,String gameName) {
			PreferenceManager.getInstance(appContext).saveUserMobile(phone);
			PreferenceManager.getInstance(appContext).savePWD(password);
			new UserNetwork2(context, this, REQUEST_REGISTER_BY_PHONE).registerByPhone(
					account, phone, password, verCode,gameName);
		}

		public void logout(Context context) {
			new UserNetwork2(context, this, REQUEST_LOGOUT).logout();
		}

		public void sendSms(Context context, String phone, int tag) {
			// Only the register, find-password and login tags send a message; any other tag sends
			// nothing.
			switch (tag) {
			case REQUEST_SEND_SMS_REGISTER:
				new SmsNetwork2(context, this, tag).sendSmsCheckCodeForRegister(phone);
				break;
			case REQUEST_SEND_SMS_FIND_PASSWORD:
				new SmsNetwork2(context, this, tag).sendSmsCheckCodeForForgetPassword(phone);
				break;
			case  REQUEST_SEND_SMS_LOGIN:
				new SmsNetwork2(context, this, tag).sendSmsCheckCodeForLogin(phone);
				break;
			}
		}

		public void generateToken(Context context, long userId) {
			new UserNetwork2(context, this, REQUEST_GENERATE_TOKEN).generateToken(userId);
		}

		public void resetAccountPassword(Context context, String phone, String passWord, String verCode) {
			PreferenceManager.getInstance(appContext).saveUserMobile(phone);
			PreferenceManager.getInstance(appContext).savePWD(passWord);
			new UserNetwork2(context, this, REQUEST_FORGET_PASS).forgetPassword(phone, passWord, verCode);
		}

		/**
		 * Uses the same verifyToken call as verifyToken() below but a different code, so the reply
		 * reaches the check-login listener instead of the blocked verifyToken caller.
		 */
		public void checkLogin(Context context, String token) {
			new UserNetwork2(context, this, REQUEST_CHECK_USER_LOGIN).verifyToken(token);
		}

		public void verifyToken(Context context, String token) {
			new UserNetwork2(context, this, REQUEST_VERIFY_TOKEN).verifyToken(token);
		}



		public void verifyId(Context context, String realName, String idCard) {
			new UserNetwork2(context, this, REQUEST_POST_REAL_IDCARD).verifyId(realName, idCard);
		}


		/**
		 * postPlayerActivityToServer(Context context, String serverId, String roleId, String roleName,
		 *                              long roleGrade, long roleVipGrade, long balance,String activityTitle,
		 *                              long startTime, long endTime, String extra )
		 *  post用户上传游戏角色信息
		 *
		 * @param serverId  区服
		 * @param roleId  角色id
		 * @param roleName  角色名称
		 * @param roleGrade  角色等级
		 * @param roleVipGrade  vip等级
		 * @param balance  充值余额
		 * @param activityTitle  活动名称
		 * @param startTime  开始时间
		 * @param endTime   结束时间
		 * @param extra   拓展字段
		 */
		public void postPlayerActivityToServer(Context context, String serverId, String roleId, String roleName,
											   long roleGrade, long roleVipGrade, long balance,String activityTitle,
											   long startTime, long endTime, String extra ) {
			new GameInfoNetwork2(context, this, REQUEST_POST_ROLE_ACTIVITY).postPlayerActivityToServer(
					serverId, roleId, roleName, roleGrade, roleVipGrade, balance,activityTitle, startTime, endTime,extra);
		}

		/**
		 *
		 * desc: postGameBattleInfo  上传游戏战斗记录 <br />
		 *
		 * @param battleId
		 *            战斗唯一标识
		 * @param battleBeginTime
		 *            战斗开始时间
		 * @param playerId
		 *            玩家编号：这里玩家编号也可使用系统编号
		 * @param playerName
		 *            玩家名称
		 * @param enemyId
		 *            敌对玩家编号
		 * @param enemyName
		 *            敌对玩家名称
		 * @param battleResult
		 *            战斗结果 （用于自定义）
		 * @param battleExp
		 *            是否是战胜
		 * @param battleTime
		 *            战斗时间
		 * @param extra
		 *            拓展字段
		 */
		public void postGameBattleInfo(Context context, String battleId, long battleBeginTime, String playerId, String playerName,
											   String enemyId, String enemyName, String battleResult,
											   boolean battleExp, long battleTime,String extra ) {


			new GameInfoNetwork2(context, this, REQUEST_POST_BATTLE_RECORD).postGameBattleInfoToServer(
					battleId, battleBeginTime, playerId, playerName, enemyId,
					enemyName,battleResult,battleExp,battleTime , extra);
		}



		@Override
		public void networkCallback(Object result, int responseCode, int requestCode) {

			// The identity-verification loading state is cleared before anything else, whatever
			// the outcome of the reply.
			if (requestCode == REQUEST_POST_REAL_IDCARD) {
				if (mDialogUtil.verifyIdDialog != null) {
					mDialogUtil.verifyIdDialog.dismissLoading();
				}
			}
			// The progress dialog is dismissed on every reply, not only on the permanent-token
			// login that showed it.
			if (mDialogUtil.mProgressDialog != null && mDialogUtil.mProgressDialog.isShowing()) {
				mDialogUtil.mProgressDialog.dismiss();
			}

			JsonData response = (JsonData) result;
			if (response != null) {
				int code = response.getCode();
				String msg = response.getMessage();
				// Server codes 408, 501 and 502 end handling before any per-request branch, so the
				// request's own listener never fires. releaseTokenCaller still wakes a blocked
				// getToken or verifyToken. Code 408 also closes the login dialogs and shows the
				// forbid dialog with the server message.
				if (code == 408) {
					releaseTokenCaller(requestCode);
					mDialogUtil.dismissAll();
					mDialogUtil.getLoginForbidDialog().showDialog(msg);
					return;
				} else if (code == 501) {
					releaseTokenCaller(requestCode);
					ToastManager.toastLong(mContext, msg);
					return;
				} else if (code == 502) {
					releaseTokenCaller(requestCode);
					ToastManager.toastLong(mContext, msg);
					return;
				}
			}

			// Computed once for all branches; its failure toasts appear even for requests the
			// first switch handles on its own.
			boolean isCorrect = checkNetworkResponse(result, responseCode, requestCode);

			switch (requestCode) {
			// Logout clears local state and reports success whether or not isCorrect holds. For
			// example, an HTTP 500 reply shows the server-error toast and still logs the user out
			// locally.
			case REQUEST_LOGOUT:

					clearExistedData();
				if (mLogoutFinishedListener != null) {
					mLogoutFinishedListener.onLogoutFinished(LogoutFinishType.LOGOUT_SUCCESS);
					mLogoutFinishedListener = null;
				}

				if (mExitGameCallback != null){
					mExitGameCallback.onRoleExit();
				}

				mIsUserLoggedIn = false;
				return;
			case REQUEST_CHECK_USER_LOGIN:

				// A null result short-circuits before response.getCode(). A 403, a missing result
				// or a body code other than 200 all count as not logged in and clear the stored
				// data.
				if (responseCode == 403 || result == null || response.getCode() != 200) {

						clearExistedData();
					mIsUserLoggedIn = false;
					mCheckLoginStatus = UserLoginStatus.NOT_LOGIN;
				} else {

					mIsUserLoggedIn = true;
					mCheckLoginStatus = UserLoginStatus.ALREADY_LOGIN;
				}
				synchronized (mCheckLoginLock) {
					mCheckLoginLock.notify();
				}

				// The listener receives mIsUserLoggedIn as just set and is then dropped.
				if (mCheckLoginCompletedListener != null) {
					mCheckLoginCompletedListener.onCheckLoginCompleted(mIsUserLoggedIn);
				}

				mCheckLoginCompletedListener = null;

				return;
			case REQUEST_VERIFY_TOKEN:
				if (responseCode == 403 || result == null || response.getCode() != 200) {
					mVerifyTokenStatus = UserLoginStatus.NOT_LOGIN;
				} else {
					mVerifyTokenStatus = UserLoginStatus.ALREADY_LOGIN;
				}
				synchronized (mVerifyLock) {
					mVerifyLock.notify();
				}
				return;
			case REQUEST_GENERATE_TOKEN:
				// A failed reply starts from "". A reply whose list is empty leaves the field
				// null, which is turned into "" below. For example, a first user with token "abc"
				// gives "abc". A non-null value is what ends getToken's loop.
				if (!isCorrect) {
				    mGeneratedToken = "";
                }
				if (response != null) {
					ListJsonDataModel model = (ListJsonDataModel) response.getData();
					if (model != null) {
						if (!Utils.isListEmpty(model.getUserList())) {
                            mGeneratedToken = model.getUserList().get(0).getToken();
                        }
					}
				}
                if (mGeneratedToken == null) {
				    mGeneratedToken = "";
                }
				synchronized (mGenTokenLock) {
					mGenTokenLock.notify();
				}
				// break rather than return, so a correct token reply goes on into the later
				// checks.
				break;
			case REQUEST_LOGIN_BY_PERMANENT_TOKEN:
				// A rejected permanent token is handled like a logout: data is cleared, the logout
				// and exit listeners are told, and the phone login dialog opens for a manual
				// login.
				if (responseCode != 200 || result == null || response.getCode() != 200) {
						clearExistedData();

					if (mLogoutFinishedListener != null) {
						mLogoutFinishedListener.onLogoutFinished(LogoutFinishType.LOGOUT_SUCCESS);
						mLogoutFinishedListener = null;
					}

					if ( mExitGameCallback != null){
						mExitGameCallback.onRoleExit();
					}

					mIsUserLoggedIn = false;
					mDialogUtil.getLoginDialog().showDialog();
					return;
				}
				break;
			}

			// Everything below needs both an HTTP 200 and a body code of 200.
			if (!isCorrect) {
				return;
			}

			switch (requestCode) {
			//修改密码
			case REQUEST_SEND_SMS_FIND_PASSWORD:
				// Each SMS request only shows the sent-message toast on success; the user
				// continues in the dialog that is already open.
				ToastManager.toastShort(appContext, "短信已发送");
				return;
				//验证码登录发送
				case REQUEST_SEND_SMS_LOGIN:
					ToastManager.toastShort(appContext, "短信已发送");
					return;
			//注册
			case REQUEST_SEND_SMS_REGISTER:
				ToastManager.toastShort(appContext, "短信已发送");
				return;
			case REQUEST_SEND_SMS_UPGRADE:
				ToastManager.toastShort(appContext, "短信已发送");
				return;
			case REQUEST_SEND_SMS_input_dialog:
				ToastManager.toastShort(appContext, "短信已发送");
				return;
			case REQUEST_POST_ROLE_ACTIVITY:
				// Upload replies are silent unless logging is enabled.
				if (!mIsLogEnabled) {
					return;
				}
				ToastManager.toastShort(appContext, "事件上传成功!");
				return;
			case REQUEST_POST_BATTLE_RECORD:
				if (!mIsLogEnabled) {
					return;
				}
				ToastManager.toastShort(appContext, "战斗记录上传成功!");
				return;
			}
			
			// The user list in this model is shared by the request branches below.
			ListJsonDataModel model = (ListJsonDataModel) response.getData();
			
			if (requestCode == REQUEST_LOGIN_BY_PERMANENT_TOKEN) {
				// A successful permanent-token login does not report to the game at once. It shows
				// the welcome-back dialog and starts the timer that reports the login after 3000
				// ms. A null birthday also opens the identity-verification prompt.
				if (!Utils.isListEmpty(model.getUserList())) {
					mCurrentPlayer = model.getUserList().get(0);
					PreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
					WelcomeBackDialog dialog = mDialogUtil.getWelcomeBackDialog();
					dialog.setPhone(mCurrentPlayer.getAccount());
					dialog.showDialog();
					prepareWelcomeBackWaitLogic();
					if (mCurrentPlayer.getBirthday() == null) {
						mDialogUtil.dismissAll();
						mDialogUtil.getGoVerifyIdDialog().showDialog();
					}

				}
						}
			
			// Account and code logins close their dialogs and report NORMAL_LOGIN immediately,
			// with no welcome-back wait, before the identity prompt is checked.
			if (requestCode == REQUEST_LOGIN_BY_PHONE) {
				if (!Utils.isListEmpty(model.getUserList())) {
					mCurrentPlayer = model.getUserList().get(0);
					if (mDialogUtil.loginAccountDialog != null) {
						mDialogUtil.loginAccountDialog.dismissDialog();
					}
					if (mDialogUtil.loginVerCodeDialog != null) {
						mDialogUtil.loginVerCodeDialog.dismissDialog();
					}
					mIsUserLoggedIn = true;
					PreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
					handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
					if (mCurrentPlayer.getBirthday() == null) {
						mDialogUtil.dismissAll();
						mDialogUtil.getGoVerifyIdDialog().showDialog();
					}
				}
			}
			
			// A successful password reset is treated as a login: the player is saved and
			// NORMAL_LOGIN is reported, and no identity prompt follows.
			if (requestCode == REQUEST_FORGET_PASS) {
				if (!Utils.isListEmpty(model.getUserList())) {
					mCurrentPlayer = model.getUserList().get(0);
					if (mDialogUtil.forgetVerCodeDialog != null) {
						mDialogUtil.forgetVerCodeDialog.dismissDialog();
					}
					mIsUserLoggedIn = true;

					ToastManager.toastShort(appContext, "密码修改成功!");
					PreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
					handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
				}
			}
			
			// A successful registration logs the user in the same way as an account login,
			// including the identity prompt when the birthday is null.
			if (requestCode == REQUEST_REGISTER_BY_PHONE) {
				if (!Utils.isListEmpty(model.getUserList())) {
					mCurrentPlayer = model.getUserList().get(0);
					if (mDialogUtil.registerVerCodeDialog != null) {
						mDialogUtil.registerVerCodeDialog.dismissDialog();
					}
					mIsUserLoggedIn = true;
					PreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
					handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
					if (mCurrentPlayer.getBirthday() == null) {
						mDialogUtil.dismissAll();
						mDialogUtil.getGoVerifyIdDialog().showDialog();
					}
				}
			}

			if (requestCode == REQUEST_POST_REAL_IDCARD) {
				if (mDialogUtil.verifyIdDialog != null) {
					mDialogUtil.verifyIdDialog.dismissDialog();
				}
				// Logging in again with the current token sends the refreshed player back through
				// the permanent-token branch, welcome-back dialog included; the return skips the
				// birthday copy below.
				mNetworkCallbackImpl.loginByPermanentToken(appContext, mCurrentPlayer.getToken());
					return;
			}

			birthday = mCurrentPlayer.getBirthday();
		}
		


		/** Wakes a getToken or verifyToken caller with a failed result when its reply stops before its own case. */
		private void releaseTokenCaller(int requestCode) {
			if (requestCode == REQUEST_GENERATE_TOKEN) {
				// Storing "" rather than null is what makes getToken's wait loop end.
				mGeneratedToken = "";
				synchronized (mGenTokenLock) {
					mGenTokenLock.notify();
				}
			} else if (requestCode == REQUEST_VERIFY_TOKEN) {
				// NOT_LOGIN ends verifyToken's UNKNOWN loop and makes it return false.
				mVerifyTokenStatus = UserLoginStatus.NOT_LOGIN;
				synchronized (mVerifyLock) {
					mVerifyLock.notify();
				}
			}
		}

		/**
		 * Checks the reply in order: a null result fails silently; HTTP 403 shows a not-logged-in
		 * toast; any other non-200 HTTP code shows a message chosen for 409, 500 or the rest; a
		 * body code other than 200 shows the server message if there is one. For example, HTTP 200
		 * with body code 300 and message "x" toasts "x" and returns false.
		 */
		private boolean checkNetworkResponse(Object result, int responseCode, int requestCode) {
			if (result == null) {
				return false;
			}

			JsonData response = (JsonData) result;

			if (responseCode == 403) {
				ToastManager.toastShort(appContext, "当前帐号未登录");
				return false;
			}
			if (responseCode != 200) {
				String toastMessage = null;
				if (responseCode == 409) {
					toastMessage = "数据解析出了点问题";
				} else if (responseCode == 500) {
					toastMessage = "服务器出了点问题，请稍后再试";
				} else {
					toastMessage = "网络状况不太好，请稍后再试";
				}
				ToastManager.toastShort(appContext, toastMessage);
				return false;
			}
			if (response.getCode() != 200) {
				String message = response.getMessage();
				if (!Utils.isNull(message)) {
					ToastManager.toastShort(appContext, message);
				}
				return false;
			}
			return true;
		}

		/**
		 * With no stored listener nothing is posted. Otherwise the call moves to the main thread,
		 * reads the listener again when it runs, and then clears it, so one login is reported at
		 * most once.
		 */
		public void handleLoginFinishedCallback(final LoginFinishType loginFinishType, final Player unverifiedPlayer) {
			if (mLoginFinishedListener == null) {
				return;
			}
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mLoginFinishedListener != null) {
						mLoginFinishedListener.onLoginFinished(loginFinishType, unverifiedPlayer);
					}
					mLoginFinishedListener = null;
				}
			});
		}
	}

}
