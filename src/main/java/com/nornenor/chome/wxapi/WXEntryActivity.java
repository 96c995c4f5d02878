/*
 * Receives the WeChat open SDK's callbacks for payment, sharing and login authorization, and turns
 * login results into app events. onCreate and onNewIntent pass each incoming intent to the IWXAPI,
 * which reports results through onResp. On a successful authorization, a request stored earlier
 * under "WXlogin" decides the route. Type "1" calls wxCheakPhoneBind, which leads on to wxLogin
 * when the account is already bound. Type "2" posts the code straight away. Login outcomes go out
 * on EventBus as an EvenBean of type EVENBUS_WXLOGIN, whose data is a JSON map of string flags
 * such as type, isSuccess, isBind, isLoginSuccess, msg, unionId and code.
 */
package com.nornenor.chome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.R;
import com.nornenor.chome.bean.AskBean;
import com.nornenor.chome.bean.EvenBean;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.okhttp.OkHttpManager;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.SPUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Created in onCreate; onNewIntent uses it, so it must be set before a second intent arrives.
	 */
	private IWXAPI wxapi;
	/**
	 * Holds the last authorization code taken from a SendAuth response; the handler's worker
	 * thread reads it from here rather than taking it as an argument.
	 */
	private String code;

	// what == 1 时在子线程中用 code 请求 access_token
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// getAccessToken does blocking HTTP I/O, which Android does not allow on the main
				// thread, so it runs on a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getAccessToken(code);
					}
				}).start();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		// The tracking helper sees the intent before the default handling runs.
		PushAutoTrackHelper.onNewIntent(this, intent);
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that
		// launched the activity.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		// Binds the API to the app id in Const.WEIXIN_APPKEY; handleIntent then decodes the
		// launching intent and dispatches it to onReq or onResp.
		wxapi = WXAPIFactory.createWXAPI(this, Const.WEIXIN_APPKEY);
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(final BaseResp resp) {
		LogUtil.e("haslLogcat onResp");
//微信小程序返回
		if (resp.getType()==ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			/* 接受小程序返回的信息。
			extMsg	String	第三方向微信终端发送的透传信息 */
			String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;

		}
		//支付返回
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Every payment result ends with finish(); only the logged text differs between
			// success, the ERR_COMM error and other codes.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_COMM:
					LogUtil.e("haslLogcat resp.errStr" + resp.errStr);
					finish();
					break;
				case BaseResp.ErrCode.ERR_OK:
					LogUtil.e("haslLogcat 支付完成");
					finish();
					break;
				default:
					LogUtil.e("haslLogcat 支付失败");
					finish();
					break;
			}
		}else
		//分享返回
		if (resp.getType() ==  ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			// Share results are only logged, and the finish() after the switch closes the activity
			// for every errCode.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					LogUtil.e("haslLogcat 分享成功");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					LogUtil.e("haslLogcat 取消分享");
					break;
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					LogUtil.e("haslLogcat 分享失败");
					break;
				default:
					LogUtil.e("haslLogcat 未知原因");
					break;
			}
			finish();
		}else
		//登录返回授权
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK: {
					// If the response is not a SendAuth.Resp, nothing is posted and the case
					// simply breaks.
					if (resp instanceof SendAuth.Resp) {
						code = ((SendAuth.Resp) resp).code;
						LogUtil.e("haslLogcat 授权成功 code"+code);
						// Reads the JSON saved in the "HAn" preferences by whoever started the
						// authorization; if it is missing or cannot be parsed, askBean stays null
						// and no event is posted.
						String askJson  = SPUtils.getInstance("HAn").getString("WXlogin");
						AskBean askBean = null;
						try {
							// A parse failure is caught so that a bad stored value cannot crash
							// the callback.
							askBean = JSON.parseObject(askJson, AskBean.class);
						}catch (Exception e){
							e.printStackTrace();
						}
						if(askBean!=null) {
							LogUtil.e("haslLogcat 授权成功 askBean.getType()"+askBean.getType());
							//type 1：微信登录，2：绑定手机号
							if ("1".equals(askBean.getType())) { //微信登录,检查是否绑定手机号
								wxCheakPhoneBind(code);
							} else
								if ("2".equals(askBean.getType())) { //绑定手机号
									// Binding only needs the raw code, so listeners receive type
									// "2" with the code and both isBind and isLoginSuccess set to
									// "0".
									Map<String, String> mMap = new HashMap<>();
									mMap.put("type", "2");
									mMap.put("isSuccess", "1");//1和0 true，false
									// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
									mMap.put("isBind", "0");
									mMap.put("isLoginSuccess", "0");
									mMap.put("msg", "");
									mMap.put("unionId", "");
									mMap.put("code", code);
									String str = JSON.toJSONString(mMap);
									EvenBean evenbean = new EvenBean();
									evenbean.setType(Const.EVENBUS_WXLOGIN);
									evenbean.setData(str);
									EventBus.getDefault().post(evenbean);
								}
						}
					}
					break;
				}
				// Cancellation sends the same type "2" payload as the binding case but with an
				// empty code, which is how listeners can tell there is nothing to bind.
				case BaseResp.ErrCode.ERR_USER_CANCEL: {
					LogUtil.e("haslLogcat 授权取消");
					Map<String, String> mMap = new HashMap<>();
					mMap.put("type", "2");
					mMap.put("isSuccess", "1");//1和0 true，false
					// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
					mMap.put("isBind", "0");
					mMap.put("isLoginSuccess", "0");
					mMap.put("msg", "");
					mMap.put("unionId", "");
					mMap.put("code", "");
					String str = JSON.toJSONString(mMap);
					EvenBean evenbean = new EvenBean();
					evenbean.setType(Const.EVENBUS_WXLOGIN);
					evenbean.setData(str);
					EventBus.getDefault().post(evenbean);

					break;
				}
				// A denied authorization produces exactly the same payload as a cancellation; only
				// the log line differs.
				case BaseResp.ErrCode.ERR_AUTH_DENIED: {
					LogUtil.e("haslLogcat 授权被拒绝");
					Map<String, String> mMap = new HashMap<>();
					mMap.put("type", "2");
					mMap.put("isSuccess", "1");//1和0 true，false
					// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
					mMap.put("isBind", "0");
					mMap.put("isLoginSuccess", "0");
					mMap.put("msg", "");
					mMap.put("unionId", "");
					mMap.put("code", "");
					String str = JSON.toJSONString(mMap);
					EvenBean evenbean = new EvenBean();
					evenbean.setType(Const.EVENBUS_WXLOGIN);
					evenbean.setData(str);
					EventBus.getDefault().post(evenbean);
					break;
				}
				// Any other errCode also reports an empty type "2" payload.
				default:
					LogUtil.e("haslLogcat 未知错误");
					Map<String, String> mMap = new HashMap<>();
					mMap.put("type", "2");
					mMap.put("isSuccess", "1");//1和0 true，false
					// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
					mMap.put("isBind", "0");
					mMap.put("isLoginSuccess", "0");
					mMap.put("msg", "");
					mMap.put("unionId", "");
					mMap.put("code", "");
					String str = JSON.toJSONString(mMap);
					EvenBean evenbean = new EvenBean();
					evenbean.setType(Const.EVENBUS_WXLOGIN);
					evenbean.setData(str);
					EventBus.getDefault().post(evenbean);
					break;
			}
			// Every authorization response, whatever its errCode, closes the activity.
			finish();
		}

	}

	//*****************微信登陆流程1检查手机号是否绑定****************
	// bindStatus 为 0 时已绑定，直接登录；为 1 时未绑定，通知界面去绑定手机号
	public void wxCheakPhoneBind(String code) {
		Map<String, String> mMap = new HashMap<>();
		// The request body carries only the authorization code.
		mMap.put("code", code);
		OkHttpManager.getInstance(getApplicationContext())
				.postAsynHttpWithoutToken(200, new OkHttpManager.HttpCallBack() {
					@Override
					public void onResponse(int requestId, String json) {
						LogUtil.e("haslLogcat response" + json);
						// The response is expected to look like {result:{isSuccess},
						// data:{bindStatus, unionId}}.
						JSONObject jsonObject = (JSONObject) JSON.parse(json);
						boolean isSuccess = jsonObject.getJSONObject("result").getBoolean("isSuccess");
						if (isSuccess) {
							jsonObject = jsonObject.getJSONObject("data");
							String status = jsonObject.getString("bindStatus");
							String unionId = jsonObject.getString("unionId");
							// A bindStatus of "0" means a phone number is already bound, so login
							// continues with the unionId. A value of "1" posts "未绑定" together with
							// the unionId so listeners can start binding. Any other status, or
							// isSuccess false, posts nothing.
							if ("0".equals(status)) {
								wxLogin(unionId);
							} else if ("1".equals(status)) {
								Map<String, String> mMap = new HashMap<>();
								mMap.put("type", "1");
								mMap.put("isSuccess", "1");//1和0 true，false
								// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
								mMap.put("isBind", "0");
								mMap.put("isLoginSuccess", "0");
								mMap.put("msg", "未绑定");
								mMap.put("unionId", unionId);
								String str = JSON.toJSONString(mMap);
								EvenBean evenbean = new EvenBean();
								evenbean.setType(Const.EVENBUS_WXLOGIN);
								evenbean.setData(str);
								EventBus.getDefault().post(evenbean);
							}
						}
					}

					@Override
					public void onFailure(int requestId, String error_msg) {
						// A failed bind check is only logged; listeners receive no event.
						LogUtil.e("haslLogcat response" + error_msg);

					}
				}, Const.WEIXIN_CHEAK_BIND, mMap);
	}

	//微信登陆流程2 拿到unionId 登录
	public void wxLogin(String code) {
		// Callers pass the unionId from the bind check here; it is sent under the key "code" with
		// type "wechat" and channel "chome".
		Map<String, String> mMap = new HashMap<>();
		mMap.put("channel", "chome");
		mMap.put("userId", "");
		mMap.put("code", code);
		mMap.put("type", "wechat");
		OkHttpManager.getInstance(getApplicationContext()).postAsynHttpLogin(200, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(int requestId, String json) {
				LogUtil.e("haslLogcat response");
				JSONObject jsonObject = (JSONObject) JSON.parse(json);
				boolean isSuccess = jsonObject.getJSONObject("result").getBoolean("isSuccess");
				if (isSuccess) {
					jsonObject = jsonObject.getJSONObject("data");
					String token = jsonObject.getString("token");
					// The token is stored encrypted under Const.HSAL_TOKEN before the event is
					// posted below.
					SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN, token);
					// The request map is reused as the event payload, so the event also carries
					// channel, userId and code (the unionId); its "type" is overwritten with "1"
					// further down.
					mMap.put("isSuccess", "1");//1和0 true，false
					// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
					mMap.put("isBind", "1");
					mMap.put("isLoginSuccess", "1");
					mMap.put("msg", "登录成功");
				} else {
					// The server answered but refused the login; isBind stays "1" because this
					// path is reached only when bindStatus was "0".
					mMap.put("isSuccess", "1");//1和0 true，false
					// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
					mMap.put("isBind", "1");
					mMap.put("isLoginSuccess", "0");
					mMap.put("msg", "登录失败");
				}

				mMap.put("unionId", "");
				mMap.put("type", "1");
				String str = JSON.toJSONString(mMap);
				EvenBean evenbean = new EvenBean();
				evenbean.setType(Const.EVENBUS_WXLOGIN);
				evenbean.setData(str);
				EventBus.getDefault().post(evenbean);
			}

			@Override
			public void onFailure(int requestId, String error_msg) {
				LogUtil.e("haslLogcat response" + error_msg);
				mMap.put("type", "1");
				// A transport failure sets isSuccess to "0", while a server-side refusal keeps it
				// at "1"; listeners can use this to tell the two apart.
				mMap.put("isSuccess", "0");//1和0 true，false
				// isBind 代表用户是否绑定手机号1,isLoginSuccess 代表用户是否登录成功1 ,0
				mMap.put("isBind", "0");
				mMap.put("isLoginSuccess", "0");
				mMap.put("msg", "登录失败");
				mMap.put("unionId", "");
				String str = JSON.toJSONString(mMap);
				EvenBean evenbean = new EvenBean();
				evenbean.setType(Const.EVENBUS_WXLOGIN);
				evenbean.setData(str);
				EventBus.getDefault().post(evenbean);
			}
		}, Const.HAEJ_GET_TOKEN, mMap);
	}

	// 用授权 code 请求 access_token，响应只做解析，不返回结果
	private String getAccessToken(String code) {
		// Builds the OAuth token request, which exchanges the authorization code using
		// grant_type=authorization_code.
		URI uri = URI
				.create("https://api.weixin.qq.com/sns/oauth2/access_token?"
						+ "appid=YOUR_WX_APP_ID"
						+ "&secret=YOUR_WX_APP_SECRET"
						+ "&code="
						+ code + "&grant_type=authorization_code");

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);

		try {
			// This call blocks until the server answers, which is why callers run it off the main
			// thread.
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// Any status other than 200 skips reading the body and falls through to the final
			// return.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						httpEntity.getContent(), "UTF-8"));
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				// A body that is not valid JSON throws here, and the catch below logs it.
				new org.json.JSONObject(sb.toString().trim());
				LogUtil.e("haslLogcat accessToken response received");
				return null;
			}
		} catch (Exception e) {
			LogUtil.e("haslLogcat accessToken e" + e);
		}
		return null;
	}

}
