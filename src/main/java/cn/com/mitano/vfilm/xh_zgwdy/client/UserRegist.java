/*
 * Registers a new account from name, email, password and confirmation. getRegistData runs its
 * checks in a fixed order and stops at the first failure with a toast. Only when all checks pass
 * does it start userRegistRun on a new thread. That thread stores the reply in result and posts 1
 * or 0 to handler, which toasts and closes the screen on code "success" and otherwise shows the
 * server's info. Registering saves nothing locally and does not sign the user in.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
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
 * 用戶注冊界面
 * 
 */
public class UserRegist extends Activity {
	private final String TAG = "userregist";
	EditText et_user_name;
	EditText et_user_password;
	EditText et_user_email;
	private EditText et_user_confirmpassword;
	private Button user_regists;
	/* 用戶注冊输入框信息 */
	String user_name;
	String user_password;
	String user_email;
	private String confirmpassword;
	ImageView ivBack;
	String result;
	private TextView disclaimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist);
		init();
	}

	private void init() {
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_password = (EditText) findViewById(R.id.et_user_password);
		et_user_email = (EditText) findViewById(R.id.et_user_email);
		et_user_confirmpassword = (EditText) findViewById(R.id.et_user_confirmpassword);
		user_regists = (Button) findViewById(R.id.user_regists);
		disclaimer = (TextView) findViewById(R.id.disclaimer);
		disclaimer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击条款
				Intent intent = new Intent(UserRegist.this,UserDisclaimer.class);
				startActivity(intent);
			}
		});
		// 点击注册按钮
		user_regists.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getRegistData();
			}
		});
		// 返回按钮
		ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void getRegistData() {
		user_name = et_user_name.getText().toString();
		user_password = et_user_password.getText().toString();
		user_email = et_user_email.getText().toString();
		confirmpassword = et_user_confirmpassword.getText().toString();
		
		boolean isSpecial = false;
		// Digits that may not start the nickname; the loop below compares each one with the first
		// character.
		String[] num = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		// Any of these substrings anywhere in the name rejects it, including the plain space and
		// the two-character dash entry.
		String[] regEx = new String[]{
				"\"", "`", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(",
				")", "+", "=", "|", "{", "}", "'", ":", ";", "'", ",", "\\",
				"[", "]", ".", "<", ">", "/", "?", "·", "！", "@", "#", "￥",
				"%", "…", "&", "*", "（", "）", "——", "+", "|", "｛", "｝", "【",
				"】", "‘", "’", "“", "”", "；", "：", "。", "，", "、", "？", "[",
				"]", "〈", "〉", "～", "ˉ", "ˇ", "¨", "〃", "々", "—", "‖", "〔",
				"〕", "《", "》", "「", "」", "『", "』", "〖", "〗", "\u3000", "′", "％"," "};
		// Computed before the empty check; for an empty name every contains test is false, so the
		// empty-name toast is the one shown.
		boolean hasSpecialChar = containsAny(user_name,regEx);
		if (user_name == null || user_name.equals("")) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else if(user_email == null || user_email.equals("")){
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
		}else {
			// This is reached only with a non-empty name, so taking the first character cannot
			// fail.
			String firstChar = user_name.subSequence(0, 1).toString();
			// 昵称是否符合规范
			if (hasSpecialChar) {
				Toast.makeText(this, "不能使用特殊字符", Toast.LENGTH_SHORT).show();
			} else if(user_name.length() > 20){
				Toast.makeText(this, "昵称不大于20位字符", Toast.LENGTH_SHORT).show();
			}else{
				//昵称开头是否为数字
				for (int i = 0; i < num.length; i++) {
					if (firstChar.equals(num[i])) {
						isSpecial = true;
					} else {
						isSpecial = false;
					}

					if (isSpecial) {
						break;
					}
				}
				if (isSpecial) {
					Toast.makeText(this, "昵称不能以数字开头", Toast.LENGTH_SHORT).show();
				} else {
					// 密码是否符合规范
					if (user_password.length() < 6) {
						Toast.makeText(this, "密码长度应该大于6字符",
								Toast.LENGTH_LONG).show();
					} else if (user_password.length() > 21) {
						Toast.makeText(this, "密码长度不能大于21字符",Toast.LENGTH_LONG).show();
					}else{
						// The confirmation is range-checked on its own before the comparison, so a
						// short confirmation reports its length rather than a mismatch.
						if (confirmpassword.length() < 6) {
							Toast.makeText(this, "确认密码长度应该大于6字符",
									Toast.LENGTH_LONG).show();
						} else if (confirmpassword.length() > 21) {
							Toast.makeText(this, "确认密码长度不能大于21字符",
									Toast.LENGTH_LONG).show();
						}else {
							// 判断两次输入的密码是否一致
							if (user_password.equals(confirmpassword)) {
								new Thread(userRegistRun).start();
							} else {
								Toast.makeText(this,
										"两次输入的密码不一致,请重新输入",Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}

	// 判断非法字符
	public boolean containsAny(String word, String[] regEx){
		// Returns true at the first entry found as a substring of word, e.g. "a b" matches " ";
		// the else branch only keeps temp false. word must be non-null because contains is called
		// on it.
		boolean temp = false;
		for(int i = 0; i < regEx.length;i++){
			if(word.contains(regEx[i])){
				temp=true;
				break;
			}else{
				temp=false;
			}
		}
		return temp;
		
	}
	Runnable userRegistRun = new Runnable() {
		public void run() {
			// Sends the fields getRegistData read and validated on the tap.
			result = ServiceInterface.HttpGetUserRegisterData(
					user_name, user_password, user_email, "1");
			Log.i(TAG, "result:" + result);

			// null and "error" mean network failure (message 0); anything else is parsed by
			// handler.
			if (result != null && !result.equals("error")) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}

		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.makeText(UserRegist.this, "网络连接错误");
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(result);
					// 获取提示结果
					String getCode = obj.getString("code");
					// 获取提示信息
					String getInfo = obj.getString("info");
					Log.i(TAG, "obj:" + obj);
					Log.i(TAG, "getCode:" + getCode);
					Log.i(TAG, "getInfo:" + getInfo);
					// 判断提示结果
					if (getCode.equals("success")) {
						// 注册成功
						Tools.makeText(UserRegist.this, "注册成功");
						// Returns to the screen that opened this one, e.g. UserLogin through its
						// registration link.
						finish();
					} else {
						// 出错时提示错误信息
						Tools.makeText(UserRegist.this, getInfo);

					}
				} catch (JSONException e) {
					// Malformed JSON only prints a trace; no toast appears and the form keeps its
					// entries.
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
