/*
 * Lets a signed-in user switch between the two sex values "男" and "女", and saves the choice on the
 * server and in the "vfilmUserMsg" preferences. init takes token, userid and username from the
 * launching intent and preselects a check mark from the stored UserSex value. A tap on either row
 * sets the sex field and starts submitRun on a new thread. submitRun keeps the raw reply in result
 * and posts RESULT or ERROR to handler, which parses result on the main thread, stores the
 * server's sex on success and closes the screen. Every other profile field is sent as the empty
 * string it starts with.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;

import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改性别界面
 *
 */

public class UserChangeSex extends Activity implements OnClickListener{
	/**
	 * Message codes that submitRun posts and handler switches on.
	 */
	private final static int ERROR=-1;
	private final static int RESULT=0;
	private static final String Tag="UserEditPassword";
	private SharedPreferences shared;
	private String userid="";    //用户ID
	private String username="";    //用户名
	private String nickname="";    //昵称
	private String password="";    //旧密码
	private String newpassword="";    //新密码
	private String newpassword2="";    //确认新密码
	private String userpic="";    //头像
	private String sex="";    //性别（值为：男|女）
	private String birthday="";    //生日
	private String address="";
	private String token;
	private String result;
	private RelativeLayout rl_sex_male,rl_sex_female;
	private ImageView iv_sex_male,iv_sex_female;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_sex);
		init();
	}
	private void init(){
		this.shared = getSharedPreferences("vfilmUserMsg", MODE_PRIVATE);
		this.token=getIntent().getStringExtra("token");
		this.userid=getIntent().getStringExtra("userid");
		this.username=getIntent().getStringExtra("username");
		rl_sex_male=(RelativeLayout) findViewById(R.id.rl_sex_male);
		rl_sex_female=(RelativeLayout) findViewById(R.id.rl_sex_female);
		iv_sex_male=(ImageView) findViewById(R.id.iv_sex_male);
		iv_sex_female=(ImageView) findViewById(R.id.iv_sex_female);
		ImageView ivBack=(ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_sex_male.setOnClickListener(this);
		rl_sex_female.setOnClickListener(this);
		// Preselects from the value saved at login or by an earlier change here; if it is neither
		// value, both check marks keep their layout visibility.
		String location_sex=shared.getString("UserSex", null);
		if(location_sex.equals("男")){
			iv_sex_male.setVisibility(View.VISIBLE);
			iv_sex_female.setVisibility(View.GONE);
		}else if(location_sex.equals("女")){
			iv_sex_male.setVisibility(View.GONE);
			iv_sex_female.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sex_male:
			iv_sex_male.setVisibility(View.VISIBLE);
			iv_sex_female.setVisibility(View.GONE);
			sex="男";
			// Each tap starts a separate thread and request, and the check mark changes at once,
			// before the server answers.
			new Thread(submitRun).start();
			break;
		case R.id.rl_sex_female:
			iv_sex_male.setVisibility(View.GONE);
			iv_sex_female.setVisibility(View.VISIBLE);
			sex="女";
			new Thread(submitRun).start();
			break;
		default:
			break;
		}
	}
    Runnable submitRun =new Runnable(){
		public void run() {
			Log.i(Tag, "userid:"+userid);
			Log.i(Tag, "username:"+username);
			Log.i(Tag, "sex:"+sex);
			result=ServiceInterface.HttpChangeUserData(token,userid,username,nickname, password, newpassword, newpassword2, userpic, sex, birthday, address);
			Log.i(Tag, "result:"+result);
			// A null reply and the literal "error" both count as failure; any other text goes to
			// handler as RESULT and is parsed there.
			if(result!=null&& !result.equals("error")){
		    	Log.i(Tag, "result!=null:"+result);
		    	handler.sendEmptyMessage(RESULT);
		    }else{
		    	Log.i(Tag, "result=null:"+result);
		    	handler.sendEmptyMessage(ERROR);
		    }
		}
	};
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views; it reads the result field the worker wrote before posting.
	 */
	Handler handler=new Handler(){
	    public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case ERROR:
		    	 Toast.makeText(UserChangeSex.this, "网络异常,请重新尝试", Toast.LENGTH_SHORT).show();
			    break;
		    case RESULT:
		    	try {
					JSONObject obj=new JSONObject(result);
					String getCode=obj.getString("code");
					//获取提示信息
					String info=obj.getString("info");
					Log.i(Tag, "obj:"+obj);
					//判断提示结果
					if(getCode.equals("success")){
				        //修改成功时保存新的性别
				        String sex=obj.getJSONObject("result").getString("sex");
				        
						// Stores the sex from result.sex in the reply, not the tapped value, so
						// the saved preference matches what the server returned; the local
						// variable shadows the field.
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserSex", sex);
						editor.commit();
						Toast.makeText(UserChangeSex.this, info, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						//出错时提示错误信息
						Toast.makeText(UserChangeSex.this, info, Toast.LENGTH_SHORT).show();
						// On failure the preference stays unchanged and the screen still closes,
						// discarding the check mark set in onClick.
						finish();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks code, info or result.sex, only
					// prints the trace; the screen stays open showing the tapped check mark.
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
