/*
 * Edits the user's nickname and sends it to the server as a profile update. The text box is
 * prefilled from the nickname stored in the vfilmUserMsg preferences, and the token, user id and
 * user name come from the launching intent. A submit click checks the length, then a worker thread
 * posts the reply to a main-thread handler. On a success code the handler stores the nickname the
 * server returns, then closes the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;

import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeNickName extends Activity implements OnClickListener{
	private String token;
	private String userid="";
	private String username="";
	/**
	 * Holds the stored nickname at start and the typed text after submit; the password, picture,
	 * sex, birthday and address fields stay empty strings in the request.
	 */
	private String nickname="";
	private String password="";
	private String newpassword="";
	private String newpassword2="";
	private String userpic="";
	private String sex="";
	private String birthday="";
	private String address="";
	
	private TextView submit;
	private EditText et_nickname;
	
	private final static int RESULT = 0;
	private final static int ERROR = -1;
	private static final String Tag = "UserEditPassword";
	private String result;
	private SharedPreferences shared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_nickname);
		init();
	}
	private void init() {
		shared = getSharedPreferences("vfilmUserMsg", MODE_PRIVATE);
		nickname = shared.getString("UserNickname", null);
		
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		userid = intent.getStringExtra("userid");
		username = intent.getStringExtra("username");
		
		submit = (TextView) findViewById(R.id.submit);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		
		ImageView ivBack=(ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(nickname!=null&&!nickname.equals("")){
			et_nickname.setText(nickname);
		}
		
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit:
			nickname = et_nickname.getText().toString();
			// Rejects empty text and anything of 10 or more characters, so "abcdefghi" (9) is sent
			// while "abcdefghij" (10) shows the length message.
			if(nickname==null||nickname.equals("")||nickname.length()>=10){
				Toast.makeText(UserChangeNickName.this, "昵称必须少于10位字符", Toast.LENGTH_SHORT).show();
				break;
			}
			// The network call runs off the main thread; the handler brings its outcome back to
			// the main thread.
			new Thread(submitRun).start();
			break;
		}
	}
	
	Runnable submitRun = new Runnable() {
		public void run() {
			result = ServiceInterface.HttpChangeUserData(
					token, userid, username, nickname ,password ,newpassword,newpassword2, userpic, sex,birthday, address);
			// A null reply or the literal "error" becomes ERROR, which shows a retry message and
			// keeps the screen open.
			if ((result != null) && !result.equals("error")) {
				handler.sendEmptyMessage(RESULT);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(UserChangeNickName.this, "网络异常,请重新尝试", Toast.LENGTH_SHORT).show();
				break;
			case RESULT:
				try {
					String getCode;
					String info;
					JSONObject obj = new JSONObject(result);
					getCode = obj.getString("code");
					info = obj.getString("info");
					if(getCode.equals("success")){
						// The saved nickname comes from the server's result object rather than the
						// typed text, so the preferences hold what the server returned.
						JSONObject temp = obj.getJSONObject("result");
						Log.i(Tag, "userInfo-temp:"+temp);
						String location_userNickname = temp.getString("nickname");
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserNickname", location_userNickname);
						editor.commit();
					}
					Toast.makeText(UserChangeNickName.this, info, Toast.LENGTH_SHORT).show();
					// The screen closes after any reply that parses, whether it succeeded or not;
					// a JSONException only logs and leaves the screen open.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
