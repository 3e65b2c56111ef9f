/*
 * Signs a user in. getLoginData checks that both fields are filled and starts userLoginRun on a
 * new thread, which stores the server reply in result and posts 1 or 0 to handler. handler parses
 * result on the main thread. On code "success" it copies token, user id, name, nickname, photo,
 * sex, birthday and address into the "vfilmUserMsg" preferences, sets isLogin and closes;
 * otherwise it shows the server's message and stays open. The UserSex key written here is the one
 * UserChangeSex reads to preselect its check mark.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶登陸界面
 * 
 */

public class UserLogin extends Activity {
	private final String TAG = "userlogin";
	EditText et_user_name;
	EditText et_user_password;
	TextView tv_regist_text;
	Button btn_user_login;
	String user_name;
	String user_password;
	String result;
	ImageView ivBack;
	private SharedPreferences shared;
	private TextView tv_forgetpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		init();
	}

	private void init() {

		this.shared = getSharedPreferences("vfilmUserMsg",
				MODE_PRIVATE);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_password = (EditText) findViewById(R.id.et_user_password);
		tv_regist_text = (TextView) findViewById(R.id.tv_regist_text);
		btn_user_login = (Button) findViewById(R.id.btn_user_login);
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		
		// Opens UserRegist on top; this screen stays in the back stack, so it reappears when
		// registration finishes.
		tv_regist_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserLogin.this, UserRegist.class);
				startActivity(intent);
			}
		});
		btn_user_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getLoginData();
			}
		});
		ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_forgetpwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserLogin.this, ForgetPwdAct.class);
				startActivity(intent);
			}
		});
	}

	private void getLoginData() {
		user_name = et_user_name.getText().toString();
		user_password = et_user_password.getText().toString();
		// Only the empty string is rejected; a name or password made of spaces passes and is sent
		// as typed.
		if (user_name.equals("")) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (user_password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(userLoginRun).start();
		}
	}

	Runnable userLoginRun = new Runnable() {
		public void run() {
			// Runs off the main thread; user_name and user_password were set by getLoginData just
			// before this thread started.
			result = ServiceInterface.HttpGetUserLoginData(user_name,
					user_password, null);
			// null and the literal "error" become message 0, the network error toast; any other
			// reply becomes 1 and is parsed by handler.
			if (result != null && !result.equals("error")) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Built on the main thread, so handleMessage can update the UI; it reads the shared result
	 * field that the worker wrote before posting.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.makeText(UserLogin.this, "网络连接错误");
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(result);
					String getCode = obj.getString("code");
					String getInfo = obj.getString("info");
					Log.i(TAG, "getCode:" + getCode);
					Log.i(TAG, "getInfo:" + getInfo);
					if (getCode.equals("success")) {
						// getString throws if any of these keys is missing, which jumps to the
						// catch before anything is saved, leaving the user signed out.
						JSONObject getResult = obj.getJSONObject("result");
						String token = getResult.getString("token");
						String userId = getResult.getString("userId");
						String userName = getResult.getString("userName");
						String nickname = getResult.getString("nickname");
						String userPic = getResult.getString("userPic");
						String sex = getResult.getString("sex");
						String birthday = getResult.getString("birthday");
						String address = getResult.getString("address");
						Toast.makeText(UserLogin.this, getInfo,
								Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("token", token);
						editor.putString("UserID", userId);
						editor.putString("UserName", userName);
						editor.putString("UserNickname", nickname);
						editor.putString("UserPhoto", userPic);
						editor.putString("UserSex", sex);
						editor.putString("UserBirthday", birthday);
						editor.putString("UserAddress", address);
						editor.putBoolean("isLogin", true);
						// commit writes synchronously, so the log reads below already see the new
						// values.
						editor.commit();
						Log.i(TAG,
								"sharedUserID-:"
										+ shared.getString("UserID", null));
						Log.i(TAG,
								"shared-UserName:"
										+ shared.getString("UserName", null));
						Log.i(TAG,
								"shared-UserNicname:"
										+ shared.getString("UserNicname", null));
						Log.i(TAG,
								"shared-UserPhoto:"
										+ shared.getString("UserPhoto", null));
						Log.i(TAG,
								"shared-UserSex:"
										+ shared.getString("UserSex", null));
						Log.i(TAG,
								"shared-UserBirthday:"
										+ shared.getString("UserBirthday", null));
						Log.i(TAG,
								"shared-UserAddress:"
										+ shared.getString("UserAddress", null));
						Log.i(TAG,
								"shared-isLogin:"
										+ shared.getBoolean("isLogin", false));
						finish();
					} else {
						// On failure the text shown is result.info from the nested object, not the
						// top-level info logged above.
						JSONObject getResult = obj.getJSONObject("result");
						String errorCode = getResult.getString("errorCode");
						String info = getResult.getString("info");
						Log.i(TAG, "getResult:" + getResult);
						Log.i(TAG, "errorCode:" + errorCode);
						Tools.makeText(UserLogin.this, info);
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed; no toast appears and the screen stays open.
					e.printStackTrace();
				}
				break;

			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Matched by StatService.onPause in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
