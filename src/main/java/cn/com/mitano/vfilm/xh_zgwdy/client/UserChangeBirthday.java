/*
 * Lets the user pick a new birthday on a date wheel and sends it to the server as a profile
 * update. At start, the birthday stored in the vfilmUserMsg preferences seeds the wheel, and the
 * token, user id and user name come from the launching intent. Pressing submit copies the wheel's
 * value into the birthday field and starts a worker thread that sends the update. The worker hands
 * the reply to a main-thread handler through the shared result field. On a success code the
 * handler writes the new birthday back to the preferences, then closes the screen.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.birthday.JudgeDate;
import cn.com.mitano.vfilm.xh_zgwdy.util.birthday.ScreenInfo;
import cn.com.mitano.vfilm.xh_zgwdy.util.birthday.WheelMain;

import com.baidu.mobstat.StatService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeBirthday extends Activity{
	/**
	 * Uses the same pattern as the JudgeDate check below, so a stored value that passes that check
	 * can be parsed here.
	 */
	private DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
	
	private String token;
	private String userid="";
	private String username="";
	private String nickname="";
	private String password="";
	private String newpassword="";
	private String newpassword2="";
	private String userpic="";
	private String sex="";
	private String birthday="";
	private String address="";
	
	/**
	 * Message codes from the worker to the handler: RESULT means a non-null reply other than
	 * "error", and ERROR means everything else.
	 */
	private final static int RESULT = 0;
	private final static int ERROR = -1;
	private static final String Tag = "UserEditPassword";
	/**
	 * The worker thread assigns this before it posts a message, and the handler reads it
	 * afterwards, so the handler sees the reply that triggered it.
	 */
	private String result;
	private WheelMain wheelMain;
	
	private SharedPreferences shared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		getBirthday();
		
	}

	private void getBirthday() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.user_change_birthday, null);
		setContentView(timepickerview);
		
		shared = getSharedPreferences("vfilmUserMsg", MODE_PRIVATE);
		// Read once while the picker is set up; a submit click later overwrites this field with
		// the wheel's value.
		birthday = shared.getString("UserBirthday", null);
		
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		userid = intent.getStringExtra("userid");
		username = intent.getStringExtra("username");
		
		
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true);
        TextView submit = (TextView) timepickerview.findViewById(R.id.submit);
        ImageView ivBack=(ImageView) timepickerview.findViewById(R.id.back);
        ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a non-null, non-empty wheel value starts the upload; otherwise the click
				// does nothing and shows no message.
				birthday = wheelMain.getTime();
				Log.i(Tag, "run_birthday:"+birthday);
				if (null != birthday&&!birthday.equals("")){
					birthday = wheelMain.getTime();
					new Thread(submitRun).start();
				}
			}
		});
        
        // The picker gets the screen height before its wheels are built by initDateTimePicker at
        // the end of this method.
        wheelMain.screenheight = screenInfo.getHeight();
        // Start the picker at the stored birthday, or today if none is stored
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(birthday, "yyyy-MM-dd")){
            try {
                // If parsing fails, the calendar keeps the current date, so the wheel starts at
                // today.
                calendar.setTime(dateFormat.parse(birthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so a stored 1990-05-17 gives year 1990, month 4 and day
        // 17.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
       
		wheelMain.initDateTimePicker(year,month,day);
	}
	
	Runnable submitRun = new Runnable() {
		public void run() {
			Log.i(Tag,"userid:"+userid);
			Log.i(Tag, "username:"+username);
			Log.i(Tag, "birthday:"+birthday);
			result = ServiceInterface.HttpChangeUserData(
					token, userid, username, nickname ,password ,newpassword,newpassword2, userpic, sex,birthday, address);
			// Any non-null reply other than the literal "error" counts as a response and is parsed
			// as JSON in the handler.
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
				Toast.makeText(UserChangeBirthday.this, "网络异常,请重新尝试", Toast.LENGTH_SHORT).show();
				break;
			case RESULT:
				try {
					String getCode;
					String info;
					JSONObject obj = new JSONObject(result);
					getCode = obj.getString("code");
					info = obj.getString("info");
					Log.i(Tag, "userInfo-obj:"+obj);
					
					// Only a success code updates the stored birthday, but the server's info text
					// is shown and the screen closes for any reply that parses; a JSONException
					// only logs and leaves the screen open.
					if(getCode.equals("success")){
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserBirthday", birthday);
						editor.commit();
					}
					Toast.makeText(UserChangeBirthday.this, info, Toast.LENGTH_SHORT).show();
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
        // Reports the resume to StatService; onPause below reports the matching pause.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
