/*
 * Shows the saved user's name, nickname, sex and birthday, and routes to the screens that change
 * them. onCreate wires the back arrow and four rows to one click handler. onResume refills the
 * text from the "vfilmUserMsg" preferences each time the screen comes back. onClick passes the
 * saved token, user id and user name to the chosen change screen.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * The logged-in user's profile as UserLogin and FragmentUser keep it in the "vfilmUserMsg"
 * preferences. Each row opens its change screen with the extras token, userid and username.
 */
public class UserInfo extends Activity implements OnClickListener {

	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Kept in a field because onResume and every click read it again, so they always see the
		// latest saved values.
		shared = getSharedPreferences("vfilmUserMsg", MODE_PRIVATE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rl_info_nickname).setOnClickListener(this);
		findViewById(R.id.rl_info_sex).setOnClickListener(this);
		findViewById(R.id.rl_info_birthday).setOnClickListener(this);
		findViewById(R.id.rl_info_password).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each return, since the change screens write here.
		((TextView) findViewById(R.id.tv_info_username)).setText(shared.getString("UserName", ""));
		((TextView) findViewById(R.id.tv_info_nickname)).setText(shared.getString("UserNickname", ""));
		((TextView) findViewById(R.id.tv_info_sex)).setText(shared.getString("UserSex", ""));
		((TextView) findViewById(R.id.tv_info_birthday)).setText(shared.getString("UserBirthday", ""));
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on a row, which here means the back arrow, ends the activity
		// instead of starting a screen.
		Class<?> screen;
		switch (v.getId()) {
		case R.id.rl_info_nickname:
			screen = UserChangeNickName.class;
			break;
		case R.id.rl_info_sex:
			screen = UserChangeSex.class;
			break;
		case R.id.rl_info_birthday:
			screen = UserChangeBirthday.class;
			break;
		case R.id.rl_info_password:
			screen = UserChangePassword.class;
			break;
		default:
			finish();
			return;
		}
		Intent intent = new Intent(this, screen);
		// A key that was never saved is passed as a null extra; the values are read at click time,
		// not when the screen opened.
		intent.putExtra("token", shared.getString("token", null));
		intent.putExtra("userid", shared.getString("UserID", null));
		intent.putExtra("username", shared.getString("UserName", null));
		startActivity(intent);
	}
}
