/*
 * Lets a user reset a forgotten password using a phone number and an SMS captcha. A background
 * thread starts a loop on the handler that runs once a second. The loop enables the submit button
 * only while the phone and password fields hold text. Tapping the code button checks the phone
 * number, posts an SMS request and starts the countdown on that button. Tapping submit runs
 * registerOK's checks in a fixed order, and if all pass, recoverPost sends the hashed passwords; a
 * successful reset broadcasts "loginOk" and closes the screen. registerPost builds a registration
 * request with location data and stores the returned user profile when the server accepts it.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.TimeDown;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 *
 */
public class ForgetpasswordActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Submit button; the handler loop enables it and changes its background, not a text watcher.
	 */
	private Button register_btn;
	private EditText tel;
	/**
	 * New password field, bound to the view id editText; it is compared trimmed with repwd, and
	 * its untrimmed length must be at least 6.
	 */
	private EditText pwd;
	private EditText repwd;
	private Button getcode;
	private EditText edcaptcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
		allClickListener();
		change();
	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage and any runnable
	 * posted to it run on the UI thread, where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is the only kind sent, once per loop tick. The button turns on as soon as
			// tel and pwd both hold any text, even spaces; repwd and the captcha are left to
			// registerOK.
			if (msg.what == 1) {
				if(!tel.getText().toString().equals("")&&!pwd.getText().toString().equals("")){
					register_btn.setEnabled(true);
					register_btn.setBackground(getResources().getDrawable(R.drawable.background_button_login_ok));

				}else {
					register_btn.setEnabled(false);
					register_btn.setBackground(getResources().getDrawable(R.drawable.background_button_login));
				}
			}
		}
	};

	/**
	 * The new thread only sends the first message. postDelayed(this, 1000) queues the same
	 * runnable on the handler, so every later run happens on the main thread once a second until
	 * onDestroy clears the queue.
	 */
	private void change() {
		// 创建线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 通知主线程修改数据
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				// 每隔1s发送一条消息，通知主线程要修改数据了。
				handler.postDelayed(this, 1000);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending message and runnable, which ends the one-second loop;
		// without it the runnable would keep posting itself and touching this activity's views
		// after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化界面ui
	 */
	private void initView() {
		register_btn = (Button) findViewById(R.id.register_btn);
		tel = (EditText) findViewById(R.id.tel);
		pwd = (EditText) findViewById(R.id.editText);
		repwd = (EditText) findViewById(R.id.repwd);
		getcode = (Button) findViewById(R.id.get_code);
		edcaptcha = (EditText) findViewById(R.id.captcha);
	}

	/**
	 * 事件点击监听
	 */
	private void allClickListener() {
		register_btn.setOnClickListener(this);
		getcode.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		/**
		 * 点击获取验证码时需要验证手机号是否正确并且计时器
		 */
		if (view.getId() == R.id.get_code) {
			// The empty check trims, but the format check gets the untrimmed text, so an input
			// padded with spaces passes the first test and is then judged by Tools.isMobileNO
			// exactly as typed.
			if (tel.getText().toString().trim().equals("")) {
				UtilToast.show(this, "请输入手机号");
			} else if (!Tools.isMobileNO(tel.getText().toString())) {
				UtilToast.show(this, "手机格式不正确");
			} else if (view.getId() == R.id.get_code) {
				// The request is sent before the countdown starts, and the countdown runs whatever
				// the server replies.
				sendsmsPost();
				TimeDown.Time(getcode);
			}
		} else {
			//点击注册按钮时,验证数据并且注册
			registerOK();
		}
	}

	/**
	 * 发送短信的 Post请求
	 */
	private void sendsmsPost() {
		FinalHttp http = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		// The action value recover_pass names the flow this code is for; the phone number is sent
		// as typed.
		ajaxParams.put("action", "recover_pass");
		ajaxParams.put("from", "android");
		ajaxParams.put("tel", tel.getText().toString());
		http.post(AppUrl.SENDSMS, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String s) {
				Log.d("短信", s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					String code = jsonObject.optString("code");
					// A 200 reply changes nothing on screen here. Only 513 produces a toast; any
					// other code, or a body that is not JSON, is silent apart from the log.
					if (code.equals("200")) {
						JSONObject data = jsonObject.optJSONObject("data");
					}
					if (code.equals("513")) {
						UtilToast.show(ForgetpasswordActivity.this, "该号码已注册");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 验证注册用户的数据
	 */
	private void registerOK() {
		// The checks stop at the first failure: matching passwords, phone format, non-empty
		// captcha, then length. For example, if pwd and repwd are both "abc12", the match test
		// passes, but the length is 5 < 6, so a toast is shown and nothing is sent.
		if (!pwd.getText().toString().trim().equals(repwd.getText().toString().trim())) {
			Log.e("ddd---->", "password mismatch");
			UtilToast.show(this, "两次密码不一致");
		} else if (!Tools.isMobileNO(tel.getText().toString())) {
			UtilToast.show(this, "手机格式不正确");
		} else if (edcaptcha.getText().toString().trim().isEmpty()) {
			UtilToast.show(this, "验证码不能为空");
		} else {
			// Length is measured on the untrimmed text, while the match test above trims both
			// sides.
			if (pwd.getText().toString().length() < 6) {
				UtilToast.show(this, "密码不得小于6位");
			} else if (pwd.getText().toString().length() < 6) {
				UtilToast.show(this, "密码不得小于6位");
			} else {
				recoverPost();
			}
		}
	}

	/**
	 * 找回密码时验证信息的接口
	 */
	private void recoverPost() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("tel", tel.getText().toString());
		ajaxParams.put("captcha", edcaptcha.getText().toString());
		// Both password fields go through EncryptUtils before they are added, so the typed text
		// itself is not put into the request parameters.
		ajaxParams.put("password", EncryptUtils.encryptSHA384ToString(pwd.getText().toString()));
		ajaxParams.put("repassword", EncryptUtils.encryptSHA384ToString(repwd.getText().toString()));
		finalHttp.post(AppUrl.RECOVER_PASS, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String s) {
				Log.d("recoverPost", s);

				// Runs before parsing, so it also happens when the body is not JSON.
				LoadingView.stopLoading();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// On 200 the login title in MyFragment is hidden through its static view, and
					// "loginOk" is broadcast before finish().
					if (code.equals("200")) {
						UtilToast.show(ForgetpasswordActivity.this, "密码修改成功");
						MyFragment.index_title_login.setVisibility(View.INVISIBLE);
						Intent intent = new Intent();
						intent.setAction("loginOk");
						sendBroadcast(intent);
						finish();
					} else if (code.equals("510")) {
						UtilToast.show(ForgetpasswordActivity.this, "验证码错误");
					} else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
						//或者此地方添加跳转登录界面
						UtilToast.show(ForgetpasswordActivity.this, "登录过期，请重新登录");
					} else {
						// Any other code shows the server's msg text as sent.
						UtilToast.show(ForgetpasswordActivity.this, msg);
					}
				} catch (JSONException e) {
					// A body that is not JSON is reported as a failed change, the same as a
					// network failure below.
					e.printStackTrace();
					UtilToast.show(ForgetpasswordActivity.this, "密码修改失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UtilToast.show(ForgetpasswordActivity.this, "密码修改失败");
			}
		});
	}

	/**
	 * 验证完成之后，提交注册数据提交注册时使用的Post请求
	 */
	private void registerPost() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		// Location is sent as "jd,wd" from the app-wide zoomBean, so that bean must be set before
		// this runs.
		ajaxParams.put("location", MarriedApp.zoomBean.getJd() + "," + MarriedApp.zoomBean.getWd());
		ajaxParams.put("from", "android");
		ajaxParams.put("cid", MarriedApp.zoomBean.getCid());
		ajaxParams.put("tel", tel.getText().toString());
		ajaxParams.put("captcha", edcaptcha.getText().toString());
		ajaxParams.put("password", EncryptUtils.encryptSHA384ToString(pwd.getText().toString()));
		ajaxParams.put("repassword", EncryptUtils.encryptSHA384ToString(repwd.getText().toString()));

		finalHttp.post(AppUrl.REGISTER, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// Loading starts here and stops in both onSuccess and onFailure, so the indicator
				// covers the whole request.
				LoadingView.getInstance();
				LoadingView.startLoading(ForgetpasswordActivity.this);
				super.onStart();
			}

			@Override
			public void onSuccess(String s) {
				Log.d("registerPost", s);

				LoadingView.getInstance();
				LoadingView.stopLoading();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// The checks below are separate ifs, but a reply carries one code, so at most
					// one branch acts; codes other than these four show no message.
					if (code.equals("200")) {
						JSONObject data = jsonObject.optJSONObject("data");
						String userid = data.optString("user_id");
						String tel = data.optString("tel");
						String user_name = data.optString("user_name");
						String userhead = data.optString("user_head_img");
						String sex = data.optString("sex");
						String address = data.optString("address");
						String token = data.optString("user_token");

						// These SPUtils keys (userid, tel, user_name, userhead, sex, token) are
						// the ones InfoActivity reads back with SPUtils.get; isLogin is stored
						// after the profile fields.
						SPUtils.put(ForgetpasswordActivity.this, "userid", userid);
						SPUtils.put(ForgetpasswordActivity.this, "tel", tel);
						SPUtils.put(ForgetpasswordActivity.this, "user_name", user_name);
						SPUtils.put(ForgetpasswordActivity.this, "userhead", userhead);
						SPUtils.put(ForgetpasswordActivity.this, "sex", sex);
						SPUtils.put(ForgetpasswordActivity.this, "address", address);
						SPUtils.put(ForgetpasswordActivity.this, "token", token);
						SPUtils.put(ForgetpasswordActivity.this, "isLogin", true);
						UtilToast.show(ForgetpasswordActivity.this, "注册成功");

						MyFragment.index_title_login.setVisibility(View.INVISIBLE);
						finish();
					}
					if (code.equals("516")) {
						UtilToast.show(ForgetpasswordActivity.this, "短信宝错误");
					}
					if (code.equals("515")) {
						UtilToast.show(ForgetpasswordActivity.this, "每日验证码不能超过4条");
					}
					if (code.equals("513")) {
						UtilToast.show(ForgetpasswordActivity.this, "该号码已注册");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LoadingView.stopLoading();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
