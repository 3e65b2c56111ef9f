/*
 * Lets a user request a password reset by entering a user name and an email address. A tap on
 * confirm checks that both fields are filled in and that the email matches a format regex, then
 * calls the service on a new thread. The thread stores the reply in the shared result field and
 * sends message 1 for a usable reply or 0 for none; the handler on the main thread reads result
 * and shows the server's message, closing the screen on success.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdAct extends Activity implements View.OnClickListener {

	private EditText et_user_name, et_user_emails;
	private String user_name, user_email;
	private Button btn_user_confirm;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forgetpwd);
		initsetupview();

	}

	private void initsetupview() {
		back = (ImageView) findViewById(R.id.back);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_emails = (EditText) findViewById(R.id.et_user_emails);
		btn_user_confirm = (Button) findViewById(R.id.btn_user_confirm);
		back.setOnClickListener(this);
		btn_user_confirm.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forget_pwd, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_user_confirm:
			user_name = et_user_name.getText().toString();
			user_email = et_user_emails.getText().toString();
			// Checks run in order, name empty, email empty, then email format, and only the first
			// failure is shown.
			if (user_name.equals("")) {
				Toast.makeText(ForgetPwdAct.this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (user_email.equals("")) {
				Toast.makeText(ForgetPwdAct.this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			} else {
				if(EmailFormat(user_email)){
					new Thread(userFindPwdRun).start();
				} else{
					Toast.makeText(ForgetPwdAct.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * 正则表达式实现
	 * @param email 
	 * @return 有效返回true, 无效返回false
	 */
	private boolean EmailFormat(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(regex);
		Matcher mc = pattern.matcher(email);
		return mc.matches();

	}


	String result;

	Runnable userFindPwdRun = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread; the reply is kept in result for the handler to parse, so
			// result must be set before the message is sent.
			result = ServiceInterface.HttpGetUserForgetpwdData(user_name,
					user_email);
			// A null reply or the literal "error" is reported as a network error; any other text
			// is taken to be JSON.
			if (result != null && !result.equals("error")) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created along with the activity on the main thread, so its handleMessage runs there and may
	 * show toasts and finish the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Tools.makeText(ForgetPwdAct.this, "网络连接错误");
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(result);
					Log.i("TAG", obj.toString());
					String getCode = obj.getString("code");
					// Only "success" closes the screen; an "error" code shows the server's text,
					// and any other code does nothing.
					if (getCode.equals("success")) {
						String getsuccessInfo = obj.getString("result");
						Toast.makeText(ForgetPwdAct.this, getsuccessInfo, Toast.LENGTH_SHORT)
								.show();
						ForgetPwdAct.this.finish();
					} else if (getCode.equals("error")) {
						String geterrorInfo = obj.getString("result");
						Toast.makeText(ForgetPwdAct.this, geterrorInfo, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
