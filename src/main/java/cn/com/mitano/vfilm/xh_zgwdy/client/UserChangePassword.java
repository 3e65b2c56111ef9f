/*
 * Changes the user's password by sending the old password and the new one twice as a profile
 * update. The token, user id and user name come from the launching intent. On submit, all three
 * fields must be filled and the two new entries must match before a worker thread sends the
 * request. The reply reaches a main-thread handler through the shared result field. On a success
 * code the handler stores the returned user id, name and picture in the vfilmUserMsg preferences
 * and closes the screen; otherwise it only shows the server's info text.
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

public class UserChangePassword extends Activity implements OnClickListener{
	private String token;
	private String userid="";
	private String username="";
	private String nickname="";
	/**
	 * Sent in the request's password slot, where the birthday and nickname screens pass an empty
	 * string.
	 */
	private String oldpassword="";
	private String newpassword="";
	private String newpassword2="";
	private String userpic="";
	private String sex="";
	private String birthday="";
	private String address="";
	
	private TextView submit;
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_new2_password;
	private final static int RESULT = 0;
	private final static int ERROR = -1;
	private static final String Tag = "wtf";
	private String result;
	private SharedPreferences shared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_password);
		init();
	}
	private void init() {
		shared = getSharedPreferences("vfilmUserMsg", MODE_PRIVATE);
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		userid = intent.getStringExtra("userid");
		username = intent.getStringExtra("username");
		
		submit = (TextView) findViewById(R.id.submit);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_new2_password = (EditText) findViewById(R.id.et_new2_password);
		
		ImageView ivBack=(ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit:
			oldpassword = et_old_password.getText().toString();
			newpassword = et_new_password.getText().toString();
			newpassword2 = et_new2_password.getText().toString();
			// If any field is empty, the click ends silently with no message.
			if(oldpassword==null||newpassword==null||newpassword2==null||oldpassword.equals("")||newpassword.equals("")||newpassword2.equals("")){
				break;
			}
			// The two new entries must be equal character for character, so "abc1" and "abc1 "
			// differ and show the mismatch message.
			if(!newpassword.equals(newpassword2)){
				Toast.makeText(UserChangePassword.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			new Thread(submitRun).start();
			break;
		}
	}
	
	Runnable submitRun = new Runnable() {
		public void run() {
			Log.i(Tag,"userid:"+userid);
			Log.i(Tag, "username:"+username);
			// Nickname, picture, sex, birthday and address are still their empty initial values
			// when the request is sent.
			result = ServiceInterface.HttpChangeUserData(
					token, userid, username, nickname ,oldpassword ,newpassword,newpassword2, userpic, sex,birthday, address);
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
				Toast.makeText(UserChangePassword.this, "网络异常,请重新尝试", Toast.LENGTH_SHORT).show();
				break;
			case RESULT:
				try {
					String getCode;
					String info;
					JSONObject obj = new JSONObject(result);
					getCode = obj.getString("code");
					info = obj.getString("info");
					Log.i(Tag, "obj:"+obj);
					// Unlike the birthday and nickname screens, this one closes only on success;
					// otherwise it stays open, shows the server's info text, and the user can
					// submit again.
					if(getCode.equals("success")){
						JSONObject temp = obj.getJSONObject("result");
						Log.i(Tag, "result:"+temp);
						// The result object must hold userId, userName and userPic; a missing key
						// throws JSONException before any put, so the preferences are never partly
						// updated.
						String location_userId = temp.getString("userId");
						String location_userName = temp.getString("userName");
						String location_userHead = temp.getString("userPic");
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserID", location_userId);
						editor.putString("UserName", location_userName);
						editor.putString("UserPhoto", location_userHead);
						editor.commit();
						finish();
					}
					Toast.makeText(UserChangePassword.this, info, Toast.LENGTH_SHORT).show();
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
        // Reports the pause to StatService, matching the onResume call above.
        super.onPause();
        StatService.onPause(this);
    }
}
