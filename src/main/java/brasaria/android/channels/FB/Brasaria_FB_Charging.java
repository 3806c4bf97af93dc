/*
 * Adapts the Facebook Android SDK to the Brasaria_Base_Charging channel interface. Init wires one
 * CallbackManager to both the LoginManager login callback and the ShareDialog share callback, and
 * onActivityResultBrasariaPay must feed activity results into it for either callback to fire.
 * Login and Channel_Spreads set CallbackFlag before starting a flow, and the shared login callback
 * reads it to choose between finishing a sign-in through updateUI and replaying the pending share
 * held in ShareData. A sign-in fetches the Graph me node, stores nickname, uid and token in
 * Brasaria_Statics.mHashMap_Login, then runs Brasaria_LoginAuth on a new thread. Share and
 * friend-list results go back as strings through Brasaria_Statics.mSpreadsCallBack.
 */
package brasaria.android.channels.FB;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_FB_Charging extends Brasaria_Base_Charging {


	/**
	 * Passed as the platform id to each Brasaria_LoginAuth created in updateUI.
	 */
	private final static String userPlatformId = "0231"; //与登陆服务器进行校验 

	private final static String Log = "FBPlay ==>";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String PICTURE = "picture";
	private static final String FIELDS = "fields";
	/**
	 * Joins to "id,name,picture" and is sent as the fields parameter of the me request.
	 */
	private static final String REQUEST_FIELDS = TextUtils.join(",",
			new String[] { ID, NAME, PICTURE });

	private CallbackManager callbackManager;
	private Facebook_SDK mFacebook_SDK;
	private Brasaria_LoginAuth mLoginAuth = null;

	private final static int ISlogincallback = 0;
	private final static int ISPermissionscallback = 1;

	/**
	 * Routes the shared login callback: ISlogincallback finishes a sign-in, ISPermissionscallback
	 * resumes a share. Every entry point sets it before starting a flow, so a stale value would
	 * send a login result down the wrong path.
	 */
	private int CallbackFlag = ISlogincallback;

	private AccessTokenTracker accessTokenTracker;
	private ShareDialog shareDialog;
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;

	/**
	 * Argument array of the last share request from Channel_Spreads, kept so the share can be
	 * replayed after a login completes.
	 */
	private String[] ShareData;
	
	/**
	 * Reports share outcomes to mSpreadsCallBack under the key PhotoShare for both link and photo
	 * shares, with 0 for success, 1 for error and 2 for cancel. The login callback reuses codes 1
	 * and 2 when a share-triggered login fails.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Logs.i("info", " shareCallback    onCancel  ");
			Brasaria_Loading.stop_Loading(); 
			if(Brasaria_Statics.mSpreadsCallBack != null){
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "2");
			}
		}

		@Override
		public void onError(FacebookException error) {
			Logs.i("info", " shareCallback    onError  = "+ error.getMessage()+" s "+ error.getLocalizedMessage());
			Brasaria_Loading.stop_Loading();
			if(Brasaria_Statics.mSpreadsCallBack != null){
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "1");
			}
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Logs.i("info", " shareCallback    onSuccess  ");
			Brasaria_Loading.stop_Loading();
			if(Brasaria_Statics.mSpreadsCallBack != null){
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "0");
			}
		}
	};

	/**
	 * Must run before any other method: callbackManager, mFacebook_SDK and shareDialog are created
	 * only here, and Login, logout and onActivityResultBrasariaPay dereference them.
	 */
	@Override
	public void Init() {

		// 进行SDk的初始化
		FacebookSdk
				.sdkInitialize(Brasaria_Entry_Model.mActivity.getApplicationContext());

		// 1. 注册回调
		// 回调管理器，它将在登入的生命周期中管理所有的回调。 您必须在onActivityResult调用该函数。 需要调用CallbackManager.Factory.create()方法 来创建一个调用管理器回调。
		callbackManager = CallbackManager.Factory.create();
		// 使用LoginManager注册回调
		// 确保LoginManager在您的Activity中使用单实例。 这允许在登录流程中使用它传回任何响应，从而允许它管理自己的呼叫。 如果是多个实例使用 则只有上次创建的会成功！
		LoginManager.getInstance() 
				.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						Logs.i("info", "callbackManager = " + loginResult.toString());
						 if(CallbackFlag == ISlogincallback){
							 updateUI();
						 }else{
							 // This resumes the share kept in ShareData, the full argument array
							 // from Channel_Spreads, with data[0] as the share type.
							 ShareFaceBook(ShareData);
						 }
						
					}

					@Override
					public void onCancel() {
						Logs.i("info", "onCancelonCancelonCancelonCancel");
						if(CallbackFlag == ISlogincallback){
							Brasaria_Statics.IsExecute = false;
							// Code 11 marks a cancelled sign-in; onError below reports code 10
							// instead.
							Brasaria_Statics.LoginFail(11,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
						}else{
							if(Brasaria_Statics.mSpreadsCallBack != null){
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "2");
							}
						} 
						
					}

					@Override
					public void onError(FacebookException exception) {
						Logs.i("info", "onErroronErroronErroronError");
						if(CallbackFlag == ISlogincallback){
							Brasaria_Statics.IsExecute = false;
							Brasaria_Statics.LoginFail(10,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
						}else{
							if(Brasaria_Statics.mSpreadsCallBack != null){
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "1");
							}
						} 
						
					}
				});

		// 2. 实例化Facebook_SDK
		mFacebook_SDK = new Facebook_SDK();
		mFacebook_SDK.setReadPermissions("user_friends");

		// 3. 注册 AccessTokenTracker
		accessTokenTracker = new AccessTokenTracker() {

			// 新旧 AccessToken 回调
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
					AccessToken currentAccessToken) {

				Logs.i("info", " accessTokenTracker  ");

			}
		};
		shareDialog = new ShareDialog(Brasaria_Entry_Model.mActivity);

		// 这里的 shareCallback是分享的回调
		shareDialog.registerCallback(callbackManager, shareCallback);

		// 现在先直接赋值
		canPresentShareDialog = true;
		canPresentShareDialogWithPhotos = true;
		
		
	}
	/**
	 * Runs after a successful Facebook login. It shows a loading indicator; in this method, only
	 * the null-token branch stops it, and that branch also logs out and reports code 10 with the
	 * cancel message.
	 */
	private void updateUI() {
		Logs.i("info", Log +" onUserInfoFetched  updateUI updateUIupdateUI");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);
		
		boolean enableButtons = (accessToken != null);
		
		if (enableButtons) {

			// 利用AccessToken 创建 GraphRequest.newMeRequest 创建图请求其包含有关当前登录用户的信息。
			// 创建图请求并传回回调
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) { 
							// The profile can still be null right after login, so NickName is put
							// only when present. Uid and accessToken come from the captured token,
							// not from the returned JSON object.
							Profile profile = Profile.getCurrentProfile();
							String userId = accessToken.getUserId();
							String token = accessToken.getToken();
							
							Logs.i("info", "Base_ChargingDK_LOGIN_SUCCESS DkErrorCode.DK_LOGIN_SUCCESS");
							// 登陆成功 
							Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
							if(profile!=null)
								Brasaria_Statics.mHashMap_Login.put("NickName", profile.getName());
							Brasaria_Statics.mHashMap_Login.put("Uid", userId);
							Brasaria_Statics.mHashMap_Login.put("accessToken", token);
														
							// The auth object is built here but started by the check runnable on a
							// new thread, so its work runs off this callback's thread.
							mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity,userPlatformId,mOnCompleteListener);
							new Thread(check).start();
							
						}
					});
			Bundle parameters = new Bundle();
			// 设置需要获取的字段  拼接形式
			parameters.putString(FIELDS, REQUEST_FIELDS);
			// 设置请求参数
			request.setParameters(parameters);
			// 执行请求
			GraphRequest.executeBatchAsync(request); 
		} else {
			Brasaria_Loading.stop_Loading();
			Brasaria_Statics.IsExecute = false;
			mFacebook_SDK.Logout();
			Brasaria_Statics.LoginFail(10,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
		} 
	}


	/**
	 * Relies on mLoginAuth having been assigned just before the thread is started.
	 */
	private  Runnable check = new Runnable()
	{
		public void run()
		{ 
			mLoginAuth.start();
		}
	};
	/**
	 * Both outcomes drop the finished mLoginAuth. On failure it also calls mFacebook_SDK.Logout
	 * before passing the server's code and message to LoginFail.
	 */
	private Brasaria_LoginAuth.OnCompleteListener mOnCompleteListener = new Brasaria_LoginAuth.OnCompleteListener() {

		@Override
		public void onComplete_Success(String brasaria_token, String userinfo) {
			mLoginAuth = null;
			Brasaria_Statics.LoginSuccess(brasaria_token, userinfo);

		}

		@Override
		public void onComplete_Fail(int code, String message) {
			mLoginAuth = null;
			mFacebook_SDK.Logout();
			Brasaria_Statics.LoginFail(code,message);

		}


	};

	@Override
	public boolean Pay() {

		return false;
	}

	@Override
	public boolean Login() {
		CallbackFlag = ISlogincallback;
		mFacebook_SDK.Logout();
		mFacebook_SDK.Login_OnClick();
		return true;
	}

	@Override
	public void Destroyed() {

		// Stops the tracker that onStart starts.
		if (accessTokenTracker != null)
			accessTokenTracker.stopTracking();
 
	}

	@Override
	public void SwitchAccount() {
		//合作商自行处理
	}

	@Override
	public void Goto_UserCenter() { 
		Logs.i("info", Log+" Goto_UserCenterGoto_UserCenter  ");
		//合作商自行处理
	}

	@Override
	public void logout() { 
		mFacebook_SDK.Logout();
		Brasaria_Statics.LogoutSuccess();
	}

	@Override
	public boolean Analysis_ChargrInfo(JSONObject info) {
		//用于拓展接口info的解析 
		return false;
	}

	@Override
	public String GetEnableInterface() { 
		return Brasaria_Statics.GetEnableInterface(false, false, true);
	}

	@Override
	public void ShowFloatFrame() {
		//合作商自行处理
	}

	@Override
	public void CloseFloatFrame() {
		//合作商自行处理
	}

	@Override
	public void onStart() {

		// Restarts tracking after Destroyed stopped it; the isTracking check skips the call when
		// tracking is already running.
		if (accessTokenTracker != null)
			if (!accessTokenTracker.isTracking())
				accessTokenTracker.startTracking();
	}

	@Override
	public void onResume() { 
		
	}

	@Override
	public void onPause() {  
		Logs.i("info", Log+" onPause =  ");
		//合作商自行处理
	} 

	@Override
	public void onStop() {
		//合作商自行处理
	}


	@Override
	public void onRestart() {
		//合作商自行处理
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//合作商自行处理
	}

	@Override
	public boolean Exit() {
		//合作商自行处理 
		return false;
	}

	@Override
	public String Channel_Spreads(String... data) { 
		Logs.i("info", "Base_Charging Channel_Spreads data ="+data[0]);
		if(data[0].equals("Login")){
			CallbackFlag = ISlogincallback;
			 mFacebook_SDK.Logout();
			 mFacebook_SDK.Login_OnClick();
		}else if(data[0].equals("share")){
			// share expects title, description and link in data[1] to data[3], plus an optional
			// image URL in data[4].
			ShareData = data;
			CallbackFlag = ISPermissionscallback;
			if(CheckFbPermissions()){
				 ShareFaceBook(ShareData);
			}
		}else  if (data[0].equals("PhotoShare")) {
			ShareData = data;
			CallbackFlag = ISPermissionscallback;
			if(CheckFbPermissions()){
				 ShareFaceBook(ShareData);
			}
		}else  if (data[0].equals("GetFriendInfo")) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			
			// GetFriendInfo needs a current AccessToken, and the reply goes asynchronously to
			// requestCompleted. With no Facebook user the list is reported empty at once.
			AccessToken accesstoken = AccessToken.getCurrentAccessToken();
			if (accesstoken == null) {
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", "");
				}
				return "";
			}
			// Requests the user's taggable_friends edge. The callback stops the loading indicator
			// before requestCompleted parses the reply.
			GraphRequest request = GraphRequest.newGraphPathRequest(
					accesstoken ,accesstoken.getUserId() + "/taggable_friends",
	                new GraphRequest.Callback() {
	                    @Override
	                    public void onCompleted(GraphResponse response) {
	                    	Brasaria_Loading.stop_Loading();
	                        Logs.i("info","GraphResponse: " + response);
	                        requestCompleted(response);
	                    }
	                });

	        Bundle parameters = request.getParameters();
	        request.setParameters(parameters);

	        GraphRequestBatch batch = new GraphRequestBatch(request);
	        GraphRequest.executeBatchAsync(batch);
			
		}
		
		
		
		return "";
	}

	/**
	 * For PhotoShare, each element after data[0] is a local image path. For share, data needs at
	 * least four elements or data[3] throws, and data[4] becomes the image URL only when it is
	 * present and non-empty.
	 */
	private void ShareFaceBook(String... data) {
		if (data[0].equals("PhotoShare")) {
			 
				for(int i = 1 ; i < photos.size();i++){
					photos.remove(i);
				}
				// Leaves photos empty before the task adds this request's images, so images from
				// an earlier share are not sent again.
				photos.clear();
				new ExecuteTask().execute(data);
			 
		}else if (data[0].equals("share")) {
			Profile profile = Profile.getCurrentProfile();
			
			ShareLinkContent.Builder mBuilder = new ShareLinkContent.Builder();
			mBuilder.setContentTitle(data[1]);// 标题
			mBuilder.setContentDescription(data[2]); // 描述
			mBuilder.setContentUrl(Uri.parse(data[3])); // 链接地址
			if(data.length >= 5)
				if(!(data[4] == null) && !data[4].equals(""))
					mBuilder.setImageUrl(Uri.parse(data[4]));
			ShareLinkContent mShareContent = mBuilder.build();

			// Shows the link dialog when allowed; otherwise it posts directly only with a current
			// profile and the publish_actions permission. With neither, nothing is shared and
			// shareCallback never fires.
			if (canPresentShareDialog) {
				shareDialog.show(mShareContent);
			} else if (profile != null && hasPublishPermission()) {
				ShareApi.share(mShareContent, shareCallback);
			}
		}
	}

	/**
	 * Decodes the images on a background thread, then builds and presents the photo share on the
	 * UI thread in onPostExecute.
	 */
	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Starts at 1 because params[0] is the PhotoShare key, so {"PhotoShare", "/a.png",
			// "/b.png"} adds two photos. A missing file gives the builder a null bitmap from
			// getDiskBitmap.
			for(int i = 1 ; i < params.length ; i++){
				String path =  params[i];
				 
				// Create a SharePhoto object and add it to the list
				 SharePhoto photo = new SharePhoto.Builder()
	                        .setBitmap(getDiskBitmap(path))
	                        .build();
				   photos.add(photo);
			}
		
			return "OK";
		}


		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String res) {
			if(isCancelled()){
				 
			}
			// Uses every photo collected by doInBackground. Dialog results reach shareCallback
			// through the registration made in Init.
			SharePhotoContent content = new SharePhotoContent.Builder()
	                .setPhotos(photos)
	                .build();
			if (canPresentShareDialogWithPhotos) {
				shareDialog.show(content);
			} else if(hasPublishPermission()) {
				ShareApi.share(content, shareCallback);
			}
		}
	}

	/**
	 * Returns true, so the share branches in Channel_Spreads call ShareFaceBook at once without
	 * starting a login first.
	 */
	private boolean CheckFbPermissions(){
		return true;
	}
	/**
	 * Sends exactly one GetFriendInfo callback. That callback carries an empty string on an error,
	 * on a reply with no JSON, or when data is absent; otherwise it carries the data array as
	 * text. For example, a reply of {"data":[{"id":"1"}]} sends [{"id":"1"}].
	 */
	private void requestCompleted(GraphResponse response) { 

        FacebookRequestError error = response.getError();
        FacebookException exception = (error == null ? null : error.getException());

        if(response.getJSONObject() == null && exception == null){
        	if(Brasaria_Statics.mSpreadsCallBack != null){
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", "");
			} 
        }
        
        if (exception != null) {
        	if(Brasaria_Statics.mSpreadsCallBack != null){
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", "");
			} 
        } else if (response.getJSONObject() != null) {
        	JSONArray friends = response.getJSONObject().optJSONArray("data");  
        	if(Brasaria_Statics.mSpreadsCallBack != null){
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", friends == null ? "" : friends.toString());
			} 
		}

    }
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// True only when there is a current token that was granted publish_actions.
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}
	/**
	 * Returns null when the file does not exist or decodeFile cannot decode it. It also returns
	 * null on any exception, such as the NullPointerException that new File throws for a null
	 * path.
	 */
	private Bitmap getDiskBitmap(String pathString)
	{
	    Bitmap bitmap = null;
	    try
	    {
	        File file = new File(pathString);
	        if(file.exists())
	        {
	            bitmap = BitmapFactory.decodeFile(pathString);
	        }
	    } catch (Exception e)
	    {
	        // 读取失败时返回 null
	    }

	    return bitmap;
	}
	   
	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,Intent data) {
		// Must be called from the host activity's onActivityResult; without it, neither the login
		// callback nor the share dialog callback fires.
		callbackManager.onActivityResult(requestCode, resultCode, data); 
	}

	/**
	 * Images for the current photo share; ShareFaceBook clears the list and ExecuteTask fills it.
	 */
	private ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
	 
	
	@Override
	public void GoSnsShare(int sharetype,String shareTitle,String shareContent,String shareLocalImgPath,String shareNetImgUrl) {
		// Handles only sharetype 0. When IsNull reports no network image URL, the local file is
		// shared as a photo. Otherwise it makes a link share with the network URL as the link and
		// the local path in the image slot, data[4].
		if(sharetype == 0){
			if(Brasaria_Statics.IsNull(shareNetImgUrl))
				Channel_Spreads("PhotoShare", shareLocalImgPath);
			else
				Channel_Spreads("share", shareTitle,shareContent,shareNetImgUrl,shareLocalImgPath);
		}
	}


}
