/*
 * Connects a game's string-based calls to the Brasaria login and payment library and to Tune,
 * Facebook and GoogleSDK. onCreate stores the Activity and builds the device and package helpers.
 * It also starts Tune and Facebook, reads app link targets and sets up GoogleSDK. Most later calls
 * parse a JSON string and post the library call to the UI thread. Login, payment, share and
 * friend-list results come back through library callbacks, which report to the game via SDKPatch's
 * static methods. pay keeps the price and user id in fields so that its success callback can
 * report revenue to Tune and Facebook.
 */
package com.sdk.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.ourpalmlib.R;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.veltato.googlepush.GoogleSDK;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry;

/**
 * Process-wide singleton that forwards game calls to the Brasaria, Tune, Facebook and GoogleSDK
 * libraries. Calls whose result arrives later through SDKPatch return the VOID marker at once.
 * onCreate must run before any other method, because act, device and packageInfo are only set
 * there.
 */
public class SDK {
	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static SDK msdk = new SDK();
	/**
	 * Asynchronous entry points return this so the caller gets a non-null string, while the real
	 * outcome arrives later through SDKPatch.
	 */
	private final String VOID = "VOID";
	/**
	 * Set only in onCreate and read by nearly every other method, so it stays null until onCreate
	 * has run.
	 */
	private Activity act;
	private MystiqueDevice device;
	private MystiquePackage packageInfo;

	private SDK() {

	}

	public static SDK getInstance() {
		return msdk;
	}

	/**
	 * Stores the receiver in a static field of SDKPatch. Every SDKPatch report uses that field, so
	 * this must be called before any library callback can fire.
	 */
	public void setCallbacker(SDKCallback sc) {
		SDKPatch.sdkCallback = sc;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		act = activity;
		// Built here because getDeviceID, getDeviceInfo and the GoogleSDK device id below all read
		// it.
		device = new MystiqueDevice(act);
		packageInfo = new MystiquePackage(act.getApplication());
		// tune
		String tuneADId = act.getResources().getString(R.string.tuneADId);
		String tuneADKey = act.getResources().getString(R.string.tuneADKey);
		// Later code calls Tune.getInstance() without initialising it, including the deferred app
		// link handler, onResume and the payment and tracking calls, so this must come first.
		Tune.init(act, tuneADId, tuneADKey);

		// Fb appLink
		FacebookSdk.sdkInitialize(act);
		// The handler runs asynchronously. Only a non-null link whose target URI is also non-null
		// becomes Tune's referral URL, and any other result is ignored.
		AppLinkData.fetchDeferredAppLinkData(act,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(
							AppLinkData appLinkData) {
						if (appLinkData != null) {
							Uri targetUri = appLinkData.getTargetUri();
							if (targetUri != null) {
								Tune.getInstance().setReferralUrl(
										targetUri.toString());
							}

						}
					}
				});
		// Checks the launching intent for a direct app link, separately from the deferred lookup
		// above.
		getAppLinks();

		// These two channels use English push messages, all others Chinese
		String channelId = Brasaria_Entry.getInstance(act).getChannelId();
		// compareTo returns 0 only for an exact string match, so any other channel id, including
		// one that only differs in case, falls to "cn".
		if (channelId.compareTo("3104290031042900") == 0
				|| channelId.compareTo("3103390031033900") == 0) {
			GoogleSDK.getInstance().setLanguage("en");
		} else {
			GoogleSDK.getInstance().setLanguage("cn");
		}

		// Language and device id are both set before GoogleSDK.onCreate is called.
		GoogleSDK.getInstance().setDevice_Id(device.getDeviceID());
		GoogleSDK.getInstance().onCreate(act);
	}

	/**
	 * Reads an app link target from the Activity's current intent. When one is present, it passes
	 * the host followed by the path, with no scheme or query, to native code under the key fb_url.
	 * For example, host h and path /p give "h/p". An intent without a link sends nothing.
	 */
	public void getAppLinks() {
		SDKLog.w("call getAppLinks");
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(act,
				act.getIntent());
		if (targetUrl != null) {
			SDKLog.w("Activity App Link Target URL: " + targetUrl.getHost()
					+ targetUrl.getPath());
			SDKPatch.setFBUrl("fb_url", targetUrl.getHost() + targetUrl.getPath());
		}
	}

	/**
	 * Registers the login listener and the spreads callback on the UI thread, and the data
	 * argument is not used. The game learns whether init worked only through the listener's
	 * Brasaria_InitSuccess or Brasaria_InitFail.
	 */
	public String init(String data) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The first argument is the fixed value "1". The version text and version code
					// come from the app's package info, with the code converted to a string.
					Brasaria_Entry
							.getInstance(act)
							.Brasaria_Init("1", packageInfo.getVersionText(),
									packageInfo.getVersionCode() + "",
									new Brasaria_CallBackListener() {
										@Override
										public void Brasaria_ExitGame() {
											// 接口游戏状态为关闭
											try {
												// Finishes the Activity and then kills this process.
												// If finish throws, the catch block still kills the
												// process.
												act.finish();
												android.os.Process
														.killProcess(android.os.Process
																.myPid());
											} catch (Exception e) {
												android.os.Process
														.killProcess(android.os.Process
																.myPid());
												e.printStackTrace();
											}
										}

										@Override
										public void Brasaria_LoginSuccess(
												String sign,
												String client_sSerial) {
											// 登录成功，sign为token，client_sSerial为登录返回的用户信息
											try {
												// client_sSerial must be JSON with an id field, and
												// that id becomes openid. If parsing fails or id is
												// missing, get throws, the exception is printed, and
												// no login success is reported.
												JSONObject brasaria = new JSONObject(
														client_sSerial);
												// The library supplies no values for refresh_token,
												// pay_token, pf, pf_key or expired_time. They are
												// filled with empty strings and 0 so the game always
												// receives the same set of keys.
												JSONObject loginData = new JSONObject();

												String userID = brasaria
														.get("id").toString();
												loginData.put("type",
														"android");
												loginData.put("openid", userID);
												loginData.put("token", sign);
												loginData.put("refresh_token",
														"");
												loginData.put("pay_token", "");
												loginData.put("pf", "");
												loginData.put("pf_key", "");
												loginData.put("expired_time", 0);
												SDKPatch.loginSuccess(loginData
														.toString());
												// GoogleSDK receives the whole login JSON string,
												// not just the user id.
												GoogleSDK.getInstance()
														.registerWithUserId(
																loginData.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void Brasaria_SwitchingAccount(
												boolean status, String sign,
												String client_sSerial) {
										}

										@Override
										public void Brasaria_LogoutSuccess() {
											// 退出登录成功
											SDKPatch.logoutSuccess();
										}

										@Override
										public void Brasaria_LogoutFail(int code) {
											SDKPatch.logoutFail();
										}

										@Override
										public void Brasaria_LoginFail(int code) {
											// 调用登录接口时，登录失败的时候返回数据，
											SDKPatch.loginFail();
										}

										@Override
										public void Brasaria_InitSuccess() {
											// 调用init接口，init成功时执行的方法。
											SDKPatch.initSuccess();
										}

										@Override
										public void Brasaria_InitFail(int code) {
											SDKPatch.initFail();
										}
									});
					// Set after Brasaria_Init inside the same Runnable. If Brasaria_Init throws,
					// this registration is skipped.
					Brasaria_Entry
							.getInstance(act)
							.Brasaria_SetSpreadsCallBack(
									new Brasaria_SpreadsCallBack() {
										@Override
										public void Brasaria_Spreads(String id,
												String... arg) {
											// "PhotoShare" and "GetFriendInfo" results are
											// forwarded, and other spread ids are ignored. For
											// "PhotoShare" an arg[0] of "0" means success, and any
											// other value means failure; "GetFriendInfo" carries
											// the friends as JSON, or "" when there are none.
											if (id.equals("PhotoShare")) {
												if ("0".equals(arg[0])) {
													SDKPatch.shareSuccess();
												} else {
													SDKPatch.shareFail();
												}
											} else if (id.equals("GetFriendInfo")) {
												if ("".equals(arg[0])) {
													SDKPatch.getFriendListFailed();
												} else {
													SDKPatch.getFriendListSuccess(arg[0]);
												}
											}
										}
									});
				} catch (Exception e) {
					// An exception from either registration is only printed, so the game gets no
					// init failure report in that case.
					e.printStackTrace();
				}
			}
		});
		return VOID;
	}

	/**
	 * Unlike most calls here, this sends the role data directly on the calling thread. A type of
	 * "0" maps to 1, and any other or missing type maps to 2. Missing fields become empty strings
	 * through optString.
	 */
	public String sendUserInfo(String jsonStr) {
		try {
			JSONObject data = new JSONObject(jsonStr);
			/*
			 * sec_name ： 服务器名称 sec ： 服务器ID role_name : 角色名
			 * role_id : 角色ID level : 等级 vip : vip等级
			 */
			int type = 2;
			if ("0".equals(data.optString("type"))) {
				type = 1;
			}
			Brasaria_Entry.getInstance(act).Brasaria_SetGameInfo(type,
					data.optString("sec_name"), data.optString("sec"),
					data.optString("role_name"), data.optString("role_id"),
					data.optString("level"), data.optString("vip"));
		} catch (JSONException e) {
			// Malformed JSON is printed and nothing is sent, but VOID is still returned.
			e.printStackTrace();
		}
		return VOID;
	}

	/**
	 * Returns the stored helper's value directly, and the argument is ignored.
	 */
	public String getDeviceID(String data) {

		return device.getDeviceID();
	}

	public String getDeviceInfo(String data) {

		return device.getDeviceDetail();
	}

	public void onResume() {
		SDKLog.d("onResume");
		AppEventsLogger.activateApp(act);
		Brasaria_Entry.getInstance(act).Brasaria_onResume();
		// Tune reads referral sources from the current Activity before measureSession records the
		// session.
		Tune.getInstance().setReferralSources(act);
		Tune.getInstance().measureSession();
	}

	public void onRestart() {
		SDKLog.d("onRestart");
		Brasaria_Entry.getInstance(act).Brasaria_onRestart();
	}

	public void onStart() {
		SDKLog.d("onStart");
		Brasaria_Entry.getInstance(act).Brasaria_onStart();
	}

	public void onPause() {
		SDKLog.d("onPause");
		// Pairs with activateApp in onResume.
		AppEventsLogger.deactivateApp(act);
		Brasaria_Entry.getInstance(act).Brasaria_onPause();
	}

	public void onStop() {
		SDKLog.d("onStop");
		Brasaria_Entry.getInstance(act).Brasaria_onStop();
	}

	public void onNewIntent(Intent intent) {
		SDKLog.d("onNewIntent");
		Brasaria_Entry.getInstance(act).Brasaria_onNewIntent(intent);
	}

	public void onDestroy() {
		SDKLog.d("onDestroy");
		Brasaria_Entry.getInstance(act).Brasaria_onDestroy();
		GoogleSDK.getInstance().onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Brasaria_Entry.getInstance(act).Brasaria_onConfigurationChanged(newConfig);
	}
	
	/**
	 * Only opens the library's login flow. The outcome arrives through the listener registered in
	 * init.
	 */
	public String login(String data) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(act).Brasaria_Login();
			}
		});
		return VOID;
	}

	public String logout(String data) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(act).Brasaria_Logout();
			}
		});
		return VOID;
	}

	/**
	 * pay writes these on the UI thread and the payment success callback reads them later. A
	 * second pay before the first succeeds overwrites them, so the revenue and user reported are
	 * those of the latest order.
	 */
	private double orderPrice;
	private String userId;
	public String pay(final String jsonStr) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject(jsonStr);
					// Price arrives in hundredths, so "499" becomes 4.99 for Tune and Facebook.
					// The raw string, "499", is what goes to Brasaria_Pay, and currency defaults to
					// "2" when absent.
					orderPrice = Double.parseDouble(data.optString("price")) / 100;
					userId = data.optString("userId");

					Brasaria_Entry.getInstance(act).Brasaria_Pay(
							data.optString("product_id"),
							data.optString("price"),
							data.optString("currency", "2"),
							data.optString("product_name"),
							data.optString("product_num"),
							data.optString("description"),
							data.optString("notify_url"), data.optString("ext"),
							new Brasaria_PaymentCallBack() {

								@Override
								public void Brasaria_PaymentSuccess(int code,
										String ssid, String pbid) {
									// Reports ssid as order_id and pbid as product_id to the game
									// before the tracking events are posted.
									JSONObject resData = new JSONObject();
									try {
										resData.put("order_id", ssid);
										resData.put("product_id", pbid);
										SDKPatch.chargeSuccess(resData
												.toString());
										act.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Tune tune = Tune.getInstance();
												tune.setUserId(userId);
												// Revenue is tagged as USD whatever currency was
												// sent to Brasaria_Pay. The advertiser ref id is the
												// same Tune id string resource that onCreate used.
												tune.measureEvent(new TuneEvent(
														"purchase")
														.withRevenue(
																orderPrice)
														.withCurrencyCode("USD")
														.withAdvertiserRefId(
																act.getResources()
																		.getString(
																				R.string.tuneADId)));
												// A plain Pay_user event is recorded after the
												// purchase event.
												tune.measureEvent("Pay_user");

												AppEventsLogger logger = AppEventsLogger
														.newLogger(act);
												logger.logPurchase(BigDecimal
														.valueOf(orderPrice),
														Currency.getInstance("USD"));
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void Brasaria_PaymentFail(int code,
										String ssid, String pbid) {
									SDKPatch.chargeFail();
								}

								@Override
								public void Brasaria_OrderSuccess(int code,
										String ssid, String pbid) {
									SDKLog.d("Brasaria_OrderSuccess");
									SDKPatch.chargeCancel();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return VOID;
	}

	public String openUserCenter(String jsonStr) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(act).Brasaria_GoCenter();
			}
		});
		return VOID;
	}

	public String switchUser(String jsonStr) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(act).Brasaria_SwitchAccount();
			}
		});
		return VOID;
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent on the caller's thread, and a null URL does
	 * nothing. If no app can handle the URI, startActivity throws ActivityNotFoundException.
	 */
	public String loadBrowserUrl(String url) {
		if (url != null) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			act.startActivity(it);
		}
		return VOID;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Brasaria_Entry.getInstance(act).Brasaria_onActivityResult(requestCode,
				resultCode, data);
	}

	/**
	 * log_json must hold a JSON object in string form. Its top-level keys and values are copied
	 * into a HashMap, with nested objects kept as JSONObject values, and sent with log_id and
	 * log_key. A missing log_json gives "", which the JSONObject constructor rejects, so nothing
	 * is sent.
	 */
	public String sendLog(final String jsonStr) {
		SDKLog.d("---------sendLog = " + jsonStr);
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject(jsonStr);
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject logData = new JSONObject(
							data.optString("log_json"));
					if (logData != null) {
						Iterator<String> it = logData.keys();
						while (it.hasNext()) {
							String k = it.next();
							map.put(k, logData.opt(k));
						}
					}
					Brasaria_Entry.getInstance(act).Brasaria_SendGameInfoLog(
							data.optString("log_id"),
							data.optString("log_key"), map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return VOID;
	}

	/**
	 * A null input sends nothing. Otherwise parsing and the share request run on the UI thread.
	 */
	public String share(final String jsonStr) {
		if (jsonStr != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject data = new JSONObject(jsonStr);
						shareFacebookLink(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return VOID;
	}

	public void shareFacebookLink(JSONObject data) {
	
			// After the "share" spread id, the fields are passed in the order caption,
			// description, link, picture, and any missing field becomes an empty string. When
			// called directly rather than through share, this runs on the caller's thread.
			Brasaria_Entry.getInstance(act).Brasaria_Channel_Spreads("share",
					data.optString("caption"), data.optString("description"),
					data.optString("link"), data.optString("picture"));

	}
	/**
	 * Returns the channel id at once, and the argument is unused.
	 */
	public String getChannelId(String jsonStr) {
		SDKLog.d("wanghuan getChannelId");
		SDKLog.d(Brasaria_Entry.getInstance(act).getChannelId());
		return Brasaria_Entry.getInstance(act).getChannelId();
	}
	public String enterServiceQuestion(String jsonStr) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_OpService_Entry.getInstance()
						.EnterServiceQuestion();
			}
		});
		return VOID;
	}
	public String trackEvent(final String eventCode) {
		if (eventCode != null && !"".equals(eventCode)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		return VOID;
	}

	/**
	 * Maps each package name of every running process to that process's index in the
	 * ActivityManager list. A package found in several processes keeps the last index. For
	 * example, processes [A: {p,q}, B: {q}] give {"p":0,"q":1}. A null list returns "{}".
	 */
	public String getRunTimePackageNames(String data) {
		JSONObject packageIndexes = new JSONObject();
		ActivityManager am = (ActivityManager) act.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runApp = am.getRunningAppProcesses();
		if (runApp != null) {
			for (int j = 0; j < runApp.size(); j++) {

				String[] pkgList = runApp.get(j).pkgList;
				for (int i = 0; i < pkgList.length; i++) {
					String pkgName = pkgList[i];
					try {
						packageIndexes.put(pkgName, j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return packageIndexes.toString();
	}

	/**
	 * On each call it sets the Tune user email, name and id from the JSON, with missing fields
	 * becoming empty strings, and then measures the event. Only level_achieved carries a level,
	 * which must be an integer string.
	 */
	public String trackMTCEvent(final String jsonStr) {
		if (jsonStr != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SDKLog.w("trackMTCEvent = " + jsonStr);
					try {
						JSONObject data = new JSONObject(jsonStr);
						Tune tune = Tune.getInstance();
						tune.setUserEmail(data.optString("email"));
						tune.setUserName(data.optString("userName"));
						tune.setUserId(data.optString("userId"));
						if (data.optString("eventName").compareTo(
								"level_achieved") == 0) {
							String level = data.optString("level");
							tune.measureEvent(new TuneEvent("level_achieved")
									.withLevel(Integer.parseInt(level)));
						} else {
							tune.measureEvent(data.optString("eventName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return VOID;
	}

	/**
	 * content must hold a JSON object in string form. Each top-level value is read with getString
	 * and stored as a Bundle string under the same key, then logged under eventName. Missing or
	 * malformed content throws JSONException, and no event is logged.
	 */
	public String trackFaceBookEvent(final String jsonStr) {
		if (jsonStr != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SDKLog.w("trackFaceBookEvent = " + jsonStr);
					try {
						JSONObject data = new JSONObject(jsonStr);
						AppEventsLogger logger = AppEventsLogger.newLogger(act);
						Bundle parameters = new Bundle();
						JSONObject dict = new JSONObject(
								data.optString("content"));
						Iterator<String> it = dict.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = dict.getString(key);
							parameters.putString(key, value);
						}
						logger.logEvent(data.optString("eventName"), parameters);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return VOID;
	}

	/**
	 * The answer is handled under the same GetFriendInfo id in the spreads callback set by init. A
	 * null argument sends nothing.
	 */
	public String getFriendList(String jsonStr) {
		if (jsonStr != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Brasaria_Entry.getInstance(act).Brasaria_Channel_Spreads("GetFriendInfo");
				}
			});
		}
		return VOID;
	}

}
