/*
 * Connects the payment layer to Google Play in-app billing. Init reads a public key from the
 * manifest meta-data, sets up an IabHelper, binds the billing service and starts a polling thread.
 * A purchase then runs through a fixed chain: Pay, launchPurchaseFlow, mPurchaseFinishedListener,
 * consumeAsync, mConsumeFinishedListener and server_check. server_check saves the purchase locally
 * and posts it, encrypted, to the billing server through ExecuteTask, and Result reads the reply.
 * A flag string carried through the task decides whether the game is told the outcome: "1" marks a
 * live purchase, "0" a leftover consumed after setup and "2" a resend from the saved store. The
 * saved store is read every two minutes by Runnable_paydata until it is empty.
 */
package brasaria.android.channels.Google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateMD5;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Google_Charging extends Brasaria_Base_Charging {
	private static final String TAG = "Google == > ";
	
	/**
	 * Holds the latest server request; server_check and net_run each replace it with a new
	 * ExecuteTask.
	 */
	private ExecuteTask mTask;
	/**
	 * Rebuilt from the billing base URL plus App_Url before every send, by both the UI thread and
	 * the polling thread.
	 */
	private String SYNOK_URL;
	private static final String App_Url = "/palmBilling/googlePlayPay/query.do?";
	private Runnable_paydata mRunnable_paydata;
	/**
	 * Key of the manifest meta-data entry whose string value is handed to IabHelper as the public
	 * key.
	 */
	private static final String App_KEY = "EncodedPublicKey";
	private IabHelper mHelper;
	/**
	 * Product id that Pay() buys; Pay(JSONObject, ...) or Analysis_ChargrInfo must set it from
	 * "google_product_id" first.
	 */
	private String SKU;
	private Brasaria_Google_SaveResult SaveResult = null;
	private Brasaria_Statistics_SendDebugLogs mSendDebugLogs;
	/**
	 * Never changed in this class, so a successful setup always goes on to query the inventory.
	 */
	private boolean ISGooglePlay = true;
	
	/**
	 * Request code given to launchPurchaseFlow; handleActivityResult uses it to match the purchase
	 * result.
	 */
	private static final int RC_REQUEST = 10001;
	private String base64EncodedPublicKey = null;
	
	/**
	 * Reads the key from meta-data; an empty key reports Brasaria_InitFail(0) and skips
	 * init_Google, so mHelper stays null.
	 */
	@Override
	public void Init() {
		Logs.i("info", TAG + "Init  start.");
		ApplicationInfo Info = null;
		try {
			Info = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mSendDebugLogs = new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity);
		
		base64EncodedPublicKey = Info.metaData.getString(App_KEY);
		Logs.i("info", TAG + "base64EncodedPublicKey = "+base64EncodedPublicKey);
		if(Brasaria_Statics.IsNull(base64EncodedPublicKey)){
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
		}else{
			init_Google();
		}
		
	}

	/**
	 * 名称: 初始化谷歌支付
	 */
	private void init_Google(){
		// IabHelper setup is asynchronous: a failure is only logged, and a success queries owned
		// items so leftovers get consumed.
		mHelper = new IabHelper(Brasaria_Entry_Model.mActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(Logs.isShowLog);
		try {
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Logs.i("info", TAG + "初始化 检测是否可以支付  result.getMessage() = " + result.getMessage() + "  result.getResponse()  = " + result.getResponse() + "  result.toString() = " + result.toString());
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Logs.i("info", TAG + "Problem setting up in-app billing: " + result);
					return;
				}

				if(ISGooglePlay){
					// IAB  is fully set up. Now, let's get an inventory of stuff we own.
					Logs.i("info", TAG + "Setup successful. Querying inventory.");
					// Clears the helper's busy flag so queryInventoryAsync is not refused while
					// another operation is marked as running.
					mHelper.flagEndAsync();
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
		} catch(Exception e) {
			e.printStackTrace();
			Logs.i("info", TAG + "异常了. e ="+e);
		};

		// The polling thread starts right away, whether or not setup later succeeds, so saved
		// purchases get resent.
		mRunnable_paydata = new Runnable_paydata();
		mRunnable_paydata.start();
		Logs.i("info", TAG + "Init  end.");
		skuList = new ArrayList<String>();
		// A second, direct binding to the Play billing service, kept in billingservice and used
		// only by getSkuDetails.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		Brasaria_Entry_Model.mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
	}
	
	/**
	 * Always returns true; the outcome reaches the game only through the
	 * PaymentFail/PaymentSuccess callbacks. Code 100 covers missing subscription support, missing
	 * charge info and a launch exception.
	 */
	@Override
	public boolean Pay() {
		Logs.i("info", TAG + "Pay start");
		mSendDebugLogs = new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity);
		if (mHelper.subscriptionsSupported() == false) {
			Logs.i("info", "Base_Charging您的设备不支持 google 支付");
			paymentFailCallback(100);
		} else {
			if(Brasaria_Entry_Model.getInstance().mChargeInfo == null){
				Logs.i("info", "Base_ChargingPAY 道具ID 错误");
				paymentFailCallback(100);
			}else{
				SendDebugLogs("googleplay start pay orderId ="+Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_paying"), false);
				Logs.i("info", TAG + "Pay start  mHelper = " + mHelper);
				try {
					// The game's order id goes in as developer payload; later steps read it back
					// with getDeveloperPayload as the local key "ssid".
					mHelper.launchPurchaseFlow(Brasaria_Entry_Model.mActivity, SKU, RC_REQUEST, mPurchaseFinishedListener, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
				} catch (Exception ex) {
					// Resets the helper's busy state after a failed launch so the next purchase
					// can start.
					mHelper.flagEndAsync();
					Logs.i("info", TAG + "Pay start  IllegalStateException " + ex);
					Logs.i("info", "Base_ChargingPAY 未知 错误");
					paymentFailCallback(100);
				}				
			}
		}
		
		return true;
	}

	/**
	 * Closes the dialog, takes the product id from the data and pays; a missing
	 * "google_product_id" reports failure -4.
	 */
	public boolean Pay(JSONObject data, Brasaria_GW_ShowDialog show) {
		try {
			if(show != null){
				show. closeDialog();
			}
			SKU = data.getString("google_product_id");
			Pay();
			
		} catch (Exception e) {
			e.printStackTrace();
			paymentFailCallback(-4);
		}
		return true;
	}

	private IInAppBillingService billingservice;
	/**
	 * billingservice stays null until the service connects and is null again after a disconnect;
	 * getSkuDetails checks it first.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logs.i("info", TAG + "mServiceConn == onServiceDisconnected ");
			billingservice = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logs.i("info", TAG + "mServiceConn == onServiceConnected ");
			billingservice = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * 名称: 获取 所有的内购商品
	 */
	private ArrayList<String> skuList;
	private Bundle querySkus;
	private JSONArray sku_list;
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that builds
	 * this object. It stops the loading indicator shown by Channel_Spreads. Message 0 delivers the
	 * JSON product list; any other message delivers an empty string.
	 */
	Handler iapHandler = new Handler() {

		public void handleMessage(Message msg) {
			Brasaria_Loading.stop_Loading();
			if (msg.what == 0) {
				Logs.i("info", TAG + "iapHandler == 获取成功 ");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", sku_list.toString());
				}
			} else{
				Logs.i("info", TAG + "iapHandler == 获取失败 ");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", "");
				}
			}
		}
	};
	/**
	 * Runs on the worker thread from ExecuteThread and makes a blocking call (API version 3, type
	 * "inapp"). For ids "a" and "b", ITEM_ID_LIST is [a, b], and each DETAILS_LIST entry becomes
	 * an object with productId, price, title, type and description. A missing service, null list,
	 * RemoteException or JSONException sends message 1.
	 */
	private void getSkuDetails(String... value) {
		skuList.clear();
		sku_list = null;
		sku_list = new JSONArray();
		for (String sku : value) {
			skuList.add(sku);
		}
		
		querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		if (billingservice == null) {
			iapHandler.sendEmptyMessage(1);
		} else {
			try {
				Bundle skuDetails = billingservice.getSkuDetails(3, Brasaria_Entry_Model.mActivity.getPackageName(), 
						"inapp", querySkus);
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				if (responseList != null) {
					Logs.i("info", TAG + "SkuDetails  responseList  = " + responseList.size());
					for (String thisResponse : responseList) {
						SkuDetails d = new SkuDetails(thisResponse);

						JSONObject skuItem = new JSONObject();
						skuItem.put("productId",d.getSku());
						skuItem.put("price",d.getPrice());
						skuItem.put("title",d.getTitle());
						skuItem.put("type",d.getType());
						skuItem.put("description",d.getDescription());
						sku_list.put(skuItem);
					}
					iapHandler.sendEmptyMessage(0);
				} else {
					// Bundle query fails
					iapHandler.sendEmptyMessage(1);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				iapHandler.sendEmptyMessage(1);
			} catch (JSONException e1) {
				iapHandler.sendEmptyMessage(1);
			}
		}
	}
	/**
	 * Runs the query off the calling thread, then prepares a looper and loops on it, so the thread
	 * stays alive after the query.
	 */
	private void ExecuteThread(final String... params) {

		new Thread() {
			public void run() {
				getSkuDetails(params);
				Looper.prepare();
				Looper.loop();
			}
		}.start();

	}
	@Override
	public boolean Exit() {

		return false;
	}

	/**
	 * Disposes the helper, then unbinds only if the service connected and has not been unbound;
	 * IsunbindService keeps a second call from unbinding again. Exceptions are ignored.
	 */
	@Override
	public void Destroyed() {
		try {
			if (mHelper != null) {
				mHelper.flagEndAsync();
				mHelper.dispose();
				mHelper = null;
			}
			if (billingservice != null && Brasaria_Entry_Model.mActivity != null && IsunbindService) {
				IsunbindService = false;
				Brasaria_Entry_Model.mActivity.unbindService(mServiceConn);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void SwitchAccount() {
	}

	@Override
	public void Goto_UserCenter() {

	}

	@Override
	public void logout() {

	}

	/**
	 * Returns false when the charge data has no "google_product_id", leaving SKU unchanged.
	 */
	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		Logs.i("info", "Analysis_ChargrInfo  data = " + data);
		try {
			SKU = data.getString("google_product_id");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean Login() {

		return false;
	}

	@Override
	public String GetEnableInterface() {
		return Brasaria_Statics.GetEnableInterface(true, false, false);
	}

	@Override
	public boolean Action_Pause() {

		return false;
	}

	@Override
	public void ShowFloatFrame() {

	}

	@Override
	public void CloseFloatFrame() {

	}

	// ----------------------------------------

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}
	
	/**
	 * Forwards the result to IabHelper, which calls mPurchaseFinishedListener for RC_REQUEST. A
	 * null intent or missing helper is only logged, and exceptions are ignored.
	 */
	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if(data != null && !Brasaria_Statics.IsNull(data.toString()) && mHelper != null){
			try {
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					// not handled, so handle it ourselves (here's where you'd
					// perform any handling of activity results not related to in-app
					// billing...
					Logs.i("info", TAG + "onActivityResultBrasariaPay is not null");
				} else {
					Logs.i("info", TAG + "onActivityResult handled by IABUtil.");
				}
			} catch(Exception e) {

			}
		}else{
			Logs.i("info", TAG + "onActivityResultBrasariaPay null");
		}
	}

	// Listener that's called when we finish querying the items we own; leftover purchases get consumed
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query is only logged. Otherwise the first owned purchase is consumed, and the
		// chain repeats until the inventory is empty.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Logs.i("info", TAG + "Query inventory finished.");
			if (result.isFailure()) {
				Logs.i("info", TAG + "Failed to query inventory: " + result);
				return;
			}else{
				
				if (inventory.getAllPurchases().size() > 0) {
					Logs.i("info", TAG + "Query inventory finished. inventory.getAllPurchases()).size() = " + inventory.getAllPurchases().size());
					// The helper runs one operation at a time: the first leftover is consumed
					// here, the next once it is done (mConsumeFinishedListener_budan asks again).
					mHelper.consumeAsync(inventory.getPurchase(inventory.getAllPurchases().get(0).getSku()), mConsumeFinishedListener_budan);
				}
			}
			Logs.i("info", TAG + "Query inventory was successful.");
		}
	};

	/**
	 * Handles leftovers found after setup. A success goes to the server with flag "0", so the game
	 * is not called back, and then the inventory is queried again for the next leftover. A failure
	 * ends the chain.
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener_budan = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logs.i("info", TAG + "mConsumeFinishedListener_budan Consumption finished. Purchase: " + purchase + ", result: " + result);

			SendDebugLogs("googleplay OnConsumeFinishedListener orderId =" + (purchase == null?"NULL":purchase.getDeveloperPayload()) + ", google_orderId =" + (purchase == null?"NULL":purchase.getOrderId()) + ", result =" + (result == null?"NULL":result.toString()));
			if (result.isSuccess()) {
				Logs.i("info", TAG + "mConsumeFinishedListener_budan  Consumption successful. Provisioning.");
				server_check(result, purchase, "0");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}else{
				Logs.i("info", TAG + "mConsumeFinishedListener_budan Error while consuming: " + result);
			}

		}
	};

	/**
	 * A null purchase (cancelled or failed flow) reports 102. Otherwise the item is consumed at
	 * once, before server verification, so it can be bought again.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logs.i("info", TAG + "Purchase finished: " + result + ", purchase: " + purchase);
			SendDebugLogs("googleplay onIabPurchaseFinished orderId =" + (purchase == null?"NULL":purchase.getDeveloperPayload()) + ", google_orderId = "+ (purchase == null?"NULL":purchase.getOrderId()) + ", result =" + (result == null?"NULL":result.toString()));
			if (purchase == null) {
				Logs.i("info", TAG + "mPurchaseFinishedListener: 失败了 ");
				paymentFailCallback(102);
				return;
			}
			Logs.i("info", TAG + "mPurchaseFinishedListener++++++++ ");
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	/**
	 * A successful consume goes to the server with flag "1", so Result will notify the game; a
	 * failed consume reports 102 directly.
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logs.i("info", TAG + "Consumption finished. Purchase: " + purchase + ", result: " + result);

			SendDebugLogs("googleplay onConsumeFinished orderId =" + (purchase == null?"NULL":purchase.getDeveloperPayload()) + " , google_orderId = " + (purchase == null?"NULL":purchase.getOrderId()) + ", result =" + (result == null?"NULL":result.toString()));

			if (result.isSuccess()) {
				Logs.i("info", TAG + "Consumption successful. Provisioning.");
				server_check(result, purchase, "1");
			} else {
				Logs.i("info", TAG + "Error while consuming: " + result);
				paymentFailCallback(102);
			}
		}
	};

	/**
	 * Does nothing when the billing URL is empty: no record is saved or sent. Sign is an MD5 of
	 * payload|orderId|purchaseState|sku|"null".
	 */
	private void server_check(IabResult result, Purchase purchase, String flag) {
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url())) {

		} else {
			SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + App_Url;

			String Sign = DK_CreateMD5.Create_MD5(purchase.getDeveloperPayload() + "|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSku() + "|" + "null");

			// The record is saved before the request, so if the request fails the polling thread
			// can resend it later under flag "2".
			SaveResult = new Brasaria_Google_SaveResult();
			SaveResult.setGoodid(purchase.getSku());
			SaveResult.setOther_ssid(purchase.getOrderId());
			SaveResult.setPurchase_Info(purchase.getOriginalJson());
			SaveResult.setPurchase_sign(purchase.getSignature());
			SaveResult.setResult(Integer.toString(purchase.getPurchaseState()));
			SaveResult.setSign(Sign);
			SaveResult.setssid(purchase.getDeveloperPayload());
			SaveResult.setSynok_url(SYNOK_URL);
			SaveResult.setPrice("");

			if (SaveResult != null) {
				Brasaria_Google_SaveResult.save(Brasaria_Entry_Model.mActivity, SaveResult);
			}

			JSONObject data = new JSONObject();
			try {
				data.put("ssid", purchase.getDeveloperPayload());
				data.put("result", purchase.getPurchaseState());
				data.put("other_ssid", purchase.getOrderId());
				data.put("goodid", purchase.getSku());
				data.put("sign", Sign);
				data.put("purchase_Info", purchase.getOriginalJson());
				data.put("purchase_sign", purchase.getSignature());
				data.put("price","");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 加密
			String jsonStr = DK_CreateSecret.EncryptByDESFromStringKey(data.toString(), Brasaria_Statics.SecretKey);

			mTask = new ExecuteTask();
			// The parameter order matters to GetData: URL, body, flag, Google order id, then
			// payload (local order id).
			mTask.execute(SYNOK_URL, "jsonStr=" + jsonStr + "&dk=" + Brasaria_Statics.SecretDK, flag, purchase.getOrderId(), purchase.getDeveloperPayload());
		}
	}

	/**
	 * The thread is created once and loops forever, calling net_run every two minutes. The run
	 * flag only decides whether net_run does any work. GetData stops polling while a request is in
	 * flight, and Result restarts it.
	 */
	class Runnable_paydata implements Runnable {
		private Thread mThread = null;
		private boolean run = false;

		@Override
		public void run() {
			Logs.i("info", TAG + "Runnable_paydata run = " + run);
			while (true) {			
				try {
					net_run();
					Thread.sleep(2 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Re-enables polling; the thread is created only on the first call.
		 */
		public void start() {
			Logs.i("info", TAG + "Runnable_paydata start");
			run = true;
			if (mThread == null) {
				mThread = new Thread(this);
				mThread.start();
			}
		}

		public void stop() {
			Logs.i("info", TAG + "stop");
			run = false;
		}

		/**
		 * Resends one saved record with flag "2", so the game is never called back for it. When
		 * the store is empty, polling pauses until the next Result restarts it.
		 */
		private void net_run() {
			Logs.i("info", TAG + "net_run  run = " + run);
			if (run) {
				Logs.i("info", TAG + "net_run  url  = " + Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url());
				if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url())) {

				} else {
					SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + App_Url;
					Logs.i("info", TAG + "net_run  SYNOK_URL  = " + SYNOK_URL);

					Brasaria_Google_SaveResult SaveResult = Brasaria_Google_SaveResult.getSaveResult(Brasaria_Entry_Model.mActivity);
					if (SaveResult != null) {
						Logs.i("info", TAG + "net_run  SaveResult  != null ");
						JSONObject data = new JSONObject();
						try {
							data.put("ssid", SaveResult.getssid());
							data.put("result", SaveResult.getResult());
							data.put("other_ssid", SaveResult.getOther_ssid());
							data.put("goodid", SaveResult.getGoodid());
							data.put("sign", SaveResult.getSign());
							data.put("purchase_Info", SaveResult.getPurchase_Info());
							data.put("purchase_sign", SaveResult.getPurchase_sign());
							data.put("price", SaveResult.getPrice());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Logs.i("info", TAG + "发起请求 biu biu biu biu biu biu... ");
						// 加密
						String jsonStr = DK_CreateSecret.EncryptByDESFromStringKey(data.toString(), Brasaria_Statics.SecretKey);

						mTask = new ExecuteTask();
						mTask.execute(SYNOK_URL, "jsonStr=" + jsonStr + "&dk=" + Brasaria_Statics.SecretDK, "2", SaveResult.getOther_ssid(), SaveResult.getssid());
					}else{
						Logs.i("info", TAG + "net_run  SaveResult  === null 没有数据了！ 暂停检查！ ");
						mRunnable_paydata.stop();
					}
				}
			}
		}

	}

	/**
	 * doInBackground needs exactly five parameters, in the order server_check and net_run pass
	 * them; onPostExecute hands the reply to Result on the UI thread unless the task was
	 * cancelled.
	 */
	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return GetData(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				Result(result);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Packs the flag, both ids and the parsed reply into one JSON string so Result can recover
	 * them. A null reply is stored as "". A reply that is not JSON makes the put throw, leaving
	 * "res" absent. In both cases Result ends up with data == null.
	 */
	private String GetData(String url, String data, String flag, String ssid, String brasaria_ssid) {

		mRunnable_paydata.stop();

		JSONObject mapres = new JSONObject();
		String res = null;

		try {

			SendDebugLogs("googleplay send http orderId =" + (brasaria_ssid == null?"NULL":brasaria_ssid) + ", google_orderId = " + (ssid == null?"NULL":ssid));
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			res = go_http.Get_HttpString(url, data, false, true, null, 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			mapres.put("flag", flag);
			mapres.put("ssid", ssid);
			mapres.put("brasaria_ssid", brasaria_ssid);
			mapres.put("res", res == null ? "" :new JSONObject(res));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return mapres.toString();
	}

	/**
	 * If the wrapper cannot be parsed, flag stays "0" and no callback fires. With no reply object,
	 * only flag "1" reports 102, and the saved record stays for a resend. A result of "OK" deletes
	 * the record by payload and, for flag "1", reports success. A result of "fail" deletes it and,
	 * for flag "1", reports 102. Any other result keeps the record.
	 */
	private void Result(String json) {
		String ssid = null, flag = "0", brasaria_ssid = null;
		JSONObject data = null;
		Logs.i("info", " Result json =  " + json);
		try {
			JSONObject mapres = new JSONObject(json);
			flag = mapres.getString("flag");
			ssid = mapres.getString("ssid");
			brasaria_ssid = mapres.getString("brasaria_ssid");
			data = mapres.getJSONObject("res");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SendDebugLogs("googleplay Result orderId =" + (brasaria_ssid == null?"NULL":brasaria_ssid) + ", google_orderId" + (ssid == null?"NULL":ssid) + ", data =" + (data == null?"NULL":data.toString()));
		// Polling restarts after every reply, so any record still saved is resent on the next
		// cycle.
		mRunnable_paydata.start();
		Logs.i("info", "Result  data = " + data);
		if (data == null) {
			if (flag.equals("1")) {
				paymentFailCallback(102);
			}

		} else {
			String result = null;
			try {
				result = data.getString("result");
			} catch (JSONException e) {

				e.printStackTrace();
			}

			if (result != null && result.equals("OK")) {
				SaveResult = null;
				if (flag.equals("1")) {
					PaymentSuccessCallback();
				}
				Brasaria_Google_SaveResult.delete(Brasaria_Entry_Model.mActivity, brasaria_ssid);
			} else if (result != null && result.equals("fail")) {
				if (flag.equals("1")) {
					paymentFailCallback(102);
				}
				Brasaria_Google_SaveResult.delete(Brasaria_Entry_Model.mActivity, brasaria_ssid);
			} else {
				if (flag.equals("1")) {
					paymentFailCallback(102);
				}
			}
		}
	}
	/**
	 * Starts true and is cleared by Destroyed when it unbinds, so unbindService runs at most once.
	 */
	private boolean IsunbindService = true;	
	
	/**
	 * Only "SkuDetails" is handled, and the whole array, including that first element, is passed
	 * on as the ids to query. The return value is always null; the result arrives later through
	 * mSpreadsCallBack.
	 */
	@Override
	public String Channel_Spreads(String... data) {
		if (data[0].equals("SkuDetails")) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			ExecuteThread(data);
		}
		return null;
	}

	/**
	 * Failure codes used in this class: 100 for setup or launch problems, 102 for purchase,
	 * consume or server failures, and -4 for bad pay data.
	 */
	private void paymentFailCallback(int ID) {
		Brasaria_Statics.PaymentFail(ID);
	}

	private void PaymentSuccessCallback( ) {
		Brasaria_Statics.PaymentSuccess();
	}

	/**
	 * Runs on the UI thread. When no statistics URL is set, the log line is dropped and a new
	 * sender is created instead.
	 */
	private void SendDebugLogs(final String logs) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String url = Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
				if(url == null){
					mSendDebugLogs = new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity);
				}else{
					mSendDebugLogs.SendLog("googleplay_sdk_pay", logs);
				}
			}
		});
	}
}
