/*
 * Shows the signed-in user's name and rounded avatar and routes taps on its rows to other
 * activities. Login state and profile fields live in the "vfilmUserMsg" preferences. setData reads
 * them on creation, on resume and when the fragment is unhidden. getUserInfo fetches fresh profile
 * data on a worker thread and passes it through the shared result field to the main-thread
 * handler, which writes it back to preferences. Avatars are cached under headPath:
 * showiv_user_photo decodes a cached file or downloads one through DownLoadImg and DownImage, and
 * createFramedPhoto clips every avatar to a rounded 150 by 150 bitmap.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUser extends Fragment implements View.OnClickListener {

	private MainActivity activity;

	private static final String Tag = "fragmentuser";
	private Button btn_user_login;
	private RelativeLayout user_layout_history, user_layout_download,
			user_layout_collect, user_layout_setting;
	private RelativeLayout user_layout;
	private TextView tv_user_name;
	private ImageView iv_user_photo;

	/**
	 * Message codes sent from getUserInfoRun to handler; only GETUSERDATA has a branch that
	 * changes the screen.
	 */
	private static final int GETUSERDATA = 0;
	private static final int ERROR = -1;
	/**
	 * Written by the worker thread before it posts GETUSERDATA, and read by the handler
	 * afterwards.
	 */
	private String result;
	private SharedPreferences shared;
	private boolean isLogin;
	private String token, location_userId, location_userName, location_userHead,
			location_userNickname;
	/**
	 * Relative to the SD card. IsFileExists receives this relative form, while decodeFile receives
	 * srcHeadPath, which has the card root in front.
	 */
	private String headPath = "vfilm/Img/userHead/"; // 用户头像存放路径
	private DownLoadImg dLoadImg;
	private IoFileTools ioFileTools;
	private String srcHeadPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_user_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();

		// init must come first, because setData and the handler use the views and preferences it
		// sets.
		init();// 初始化函数
		setData();
		// Sends the id, name and token that setData just loaded; when logged out they are still
		// null.
		getUserInfo();// 获得用户信息
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(Tag, "onHiddenChanged hidden=" + hidden);
		// Redraws from preferences each time the fragment is shown again.
		if (!hidden) {

			setData();

		}
	}

	public void init() {

		// This store holds the isLogin flag, token and profile fields. setData reads it; the
		// handler and DownLoadImg write to it.
		shared = activity.getSharedPreferences("vfilmUserMsg",
				Context.MODE_PRIVATE);
		ioFileTools = new IoFileTools();

		srcHeadPath = ioFileTools.GetSDCard() + headPath;

		tv_user_name = (TextView) activity.findViewById(R.id.tv_user_name);
		iv_user_photo = (ImageView) activity.findViewById(R.id.iv_user_photo);
		btn_user_login = (Button) activity.findViewById(R.id.btn_user_login);
		user_layout = (RelativeLayout) activity
				.findViewById(R.id.user_layout);
		user_layout_history = (RelativeLayout) activity
				.findViewById(R.id.user_layout_history);
		user_layout_download = (RelativeLayout) activity
				.findViewById(R.id.user_layout_download);
		user_layout_collect = (RelativeLayout) activity
				.findViewById(R.id.user_layout_collect);
		user_layout_setting = (RelativeLayout) activity
				.findViewById(R.id.user_layout_setting);

		btn_user_login.setOnClickListener(this);
		user_layout.setOnClickListener(this);
		user_layout_history.setOnClickListener(this);
		user_layout_download.setOnClickListener(this);
		user_layout_collect.setOnClickListener(this);
		user_layout_setting.setOnClickListener(this);

	}

	private void setData() {
		try {

			// Guards against a call before init has created the preferences.
			if (shared != null) {

				isLogin = shared.getBoolean("isLogin", false);

				if (isLogin) {
					btn_user_login.setVisibility(View.GONE);

					token = ((shared.getString("token", null)).toString());

					location_userId = ((shared.getString("UserID",
							null)).toString());
					location_userName = ((shared.getString("UserName", null)).toString());
					location_userNickname = ((shared.getString("UserNickname", null)).toString());
					location_userHead = ((shared.getString("UserPhoto", null)).toString());
					// Nickname is preferred; an empty or null nickname falls back to the user
					// name.
					if (location_userNickname != null && !location_userNickname.equals("")) {
						tv_user_name.setText(location_userNickname);
					} else {
						tv_user_name.setText(location_userName);
					}
					Log.i(Tag, "iv_user_photoPhoto:本地." + location_userHead);
					// With no stored picture name, the image view keeps whatever it showed before.
					if (location_userHead != null && !location_userHead.equals("") ) {
						showiv_user_photo(location_userHead);
					}
					Log.i(Tag, "location_userId:" + location_userId);
					Log.i(Tag, "location_userName:" + location_userName);
					Log.i(Tag, "location_userNickname:" + location_userNickname);
					Log.i(Tag, "location_userHead:" + location_userHead);

				} else {
					// Logged out: show the login button, the default head image and the "未登录"
					// label.
					btn_user_login.setVisibility(View.VISIBLE);

					iv_user_photo.setImageResource(R.drawable.user_defult_head_photo);
					tv_user_name.setText("未登录");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/* 请求用户数据 */

	Runnable getUserInfoRun = new Runnable() {

		@Override
		public void run() {
			Log.i(Tag, "location_userId:" + location_userId);
			Log.i(Tag, "location_userName:" + location_userName);
			result = ServiceInterface.HttpGetUserInfoData(location_userId,
					location_userName, token);

			// A null or "error" reply counts as failure. Views are not touched here because this
			// runs off the main thread; the handler carries the work back to it.
			if (result != null && !result.equals("error")) {
				handler.sendEmptyMessage(GETUSERDATA);

			} else {
				handler.sendEmptyMessage(ERROR);
			}

		}
	};

	public void getUserInfo() {

		// Each call starts a new thread, and nothing stops two requests from running at once.
		new Thread(getUserInfoRun).start();
	}

	/*
	 * 主界面UI更新操作
	 */

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GETUSERDATA: // 请求到了用户数据

				try {
					// Expects "code" equal to "success" and a "result" object. Every getString
					// runs before the editor, so one missing field throws JSONException and skips
					// the whole save.
					JSONObject obj = new JSONObject(result);
					String str = obj.getString("code");
					if (str.equals("success")) {
						JSONObject temp = obj.getJSONObject("result");
						Log.i(Tag, "userInfo-temp:" + temp);
						location_userId = temp.getString("userId");
						location_userName = temp.getString("userName");
						location_userHead = temp.getString("userPic");
						String nickname = temp.getString("nickname");
						String sex = temp.getString("sex");
						String birthday = temp.getString("birthday");
						String address = temp.getString("address");
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserID", location_userId);
						editor.putString("UserName", location_userName);
						editor.putString("UserPhoto", location_userHead);
						editor.putString("UserNickname", nickname);
						editor.putString("UserSex", sex);
						editor.putString("UserBirthday", birthday);
						editor.putString("UserAddress", address);
						editor.commit();

						try {
							Log.i(Tag, "userPhoto:" + location_userHead);

							// Here an absent picture arrives as the text "null", while setData
							// tests for an empty string.
							if (location_userHead != null
									&& !location_userHead.equals("null")) {
								// Shows the cached file or starts a download that sets the image
								// later. The next lines then decode the cache path directly.
								showiv_user_photo(location_userHead);
								String fileName = srcHeadPath + location_userHead;
								 Log.i(Tag, "fileName:" + fileName);
								iv_user_photo.setImageBitmap(createFramedPhoto(
										150, 150, BitmapFactory
												.decodeFile(fileName), 150));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

				break;

			}
			super.handleMessage(msg);
		}
	};

	public void showiv_user_photo(final String data) throws Exception {

		// For data "a.jpg" this checks "vfilm/Img/userHead/a.jpg" and then decodes srcHeadPath +
		// "a.jpg".
		if (ioFileTools.IsFileExists(headPath + data)) {
			String fileName = srcHeadPath + data;
			 Log.i(Tag, "fileName----------------:" + fileName);
			iv_user_photo.setImageBitmap(createFramedPhoto(150, 150,
					BitmapFactory.decodeFile(fileName), 150));
		} else {
			Log.i(Tag, "data: " + data);
			new Thread(new Runnable() {
				public void run() {
					Log.i(Tag, "data_run: " + data);
					// Keeps the text after the last slash. "x/y/p.png" gives "p.png" and the URL
					// server + "d/file/avator/p.png". With no slash, lastIndexOf returns -1, so +1
					// starts at 0 and the whole string is kept.
					String userpicname = data
							.substring(data.lastIndexOf("/") + 1);
					String fileurl = ServiceInterface.getServer() + "d/file/avator/"
							+ userpicname;
					dLoadImg = new DownLoadImg(iv_user_photo, userpicname,
							fileurl);
					// doInBackground does not read this argument; it uses the fields set in the
					// constructor.
					dLoadImg.execute(data);

				}
			}).start();
		}
	}

	/**
	 * Downloads one avatar into the cache in the background. On success it saves the bare file
	 * name as UserPhoto and shows the framed bitmap.
	 */
	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {

		ImageView imageView;
		Bitmap drawable;
		String imgname;
		String fileurl;

		DownLoadImg(ImageView imageView, String imgname, String fileurl) {
			this.imageView = imageView;
			this.imgname = imgname;
			this.fileurl = fileurl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			DownImage downImage = new DownImage();
			// Down returns the relative path, or null on failure, in which case the decode yields
			// no bitmap and onPostExecute changes nothing.
			String imgpath = downImage.Down(fileurl, "vfilm/Img/userHead", imgname);
			drawable = BitmapFactory.decodeFile(ioFileTools.GetSDCard()
					+ imgpath);

			return drawable;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {

				SharedPreferences.Editor editor = shared.edit();
				// Only the bare file name is stored, so the next setData passes it to
				// showiv_user_photo, which then finds the file in the cache.
				editor.putString("UserPhoto", imgname);
				editor.commit();
				imageView.setImageBitmap(createFramedPhoto(150, 150, drawable,
						150));
			}
		}

	}

	class DownImage {

		public String Down(String fileurl, String dir, String filename) {
			String imgpath = dir + "/" + filename; // 存放路径
			// A cached file returns its path with no network access.
			if (ioFileTools.IsFileExists(imgpath))
				return imgpath;
			URL url;
			HttpURLConnection httpURLConnection = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			File file = null;
			try {

				url = new URL(fileurl);
				// 打开连接
				httpURLConnection = (HttpURLConnection) url.openConnection();
				inputStream = httpURLConnection.getInputStream();
				ioFileTools.DoMakeDir(dir);

				file = ioFileTools.DoCreateFile(imgpath);

				outputStream = new FileOutputStream(file);

				// 长度未知或过小时用默认缓冲区
				int filelength = httpURLConnection.getContentLength();
				// A 100000-byte image gives a 2000-byte buffer, about 50 reads. An unknown length
				// of -1 gives 1024 bytes.
				byte[] buffer = new byte[filelength >= 50 ? filelength / 50 : 1024];
				int length;

				while ((length = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length); // 将缓冲区的数据输出到outputStream中
					outputStream.flush();
					// Pauses 10 ms per chunk, so 50 chunks add about half a second. An
					// interruption ends the download as a failure.
					Thread.sleep(10);
				}

			} catch (MalformedURLException e) {
				// A null path tells the caller the download failed.
				imgpath = null;
			} catch (IOException e) {
				e.printStackTrace();
				imgpath = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
				imgpath = null;
			} finally {
				// 未下载完的文件删除，否则以后会被当作已缓存的图片
				ioFileTools.DoEndDownload(inputStream, outputStream, httpURLConnection, imgpath == null ? file : null);
			}

			return imgpath;
		}
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.user_layout:
			// This branch checks the isLogin field set by setData; the login button below checks
			// MyApplication.isLogin instead.
			if (isLogin) {

				Intent intent = new Intent();
				intent.setClass(activity, UserInfo.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent();
				intent.setClass(activity, UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_user_login:
			if (MyApplication.isLogin) {

				Intent intent = new Intent();
				intent.setClass(activity, UserInfo.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent();
				intent.setClass(activity, UserLogin.class);
				// Started with request code 1. On return, onResume runs setData, so a new login
				// shows up.
				startActivityForResult(intent, 1);
			}
			break;

		case R.id.user_layout_history:

			Intent intent2 = new Intent();
			intent2.setClass(activity, History.class);
			startActivity(intent2);

			break;
		case R.id.user_layout_download:
			
			Intent intent_download = new Intent();
			intent_download.setClass(activity, DownloadActivity.class);
			startActivity(intent_download);
			
			break;
		case R.id.user_layout_collect:

			Intent intent4 = new Intent();
			intent4.setClass(activity, CollectionActivity.class);
			startActivity(intent4);

			break;
		case R.id.user_layout_setting:

			Intent intent5 = new Intent();
			intent5.setClass(activity, UserSettings.class);
			startActivity(intent5);

			break;

		case R.id.user_regists:

			Intent intent6 = new Intent();
			intent6.setClass(activity, UserRegist.class);
			startActivity(intent6);

			break;

		default:
			break;
		}
	}

	/**
	 * The sizes are used as pixel counts as given. The image is stretched into the full box
	 * whatever its own aspect ratio, and a corner radius equal to the side makes the corners as
	 * round as the box allows.
	 */
	private Bitmap createFramedPhoto(int widthDp, int heightDP, Bitmap image,
			float outerRadiusRat) {
		// Create the bitmap
		Drawable imageDrawable = new BitmapDrawable(image);
		Bitmap output = Bitmap.createBitmap(widthDp, heightDP,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Draw a rounded rectangle
		RectF outerRect = new RectF(0, 0, widthDp, heightDP);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Only the alpha of this shape matters: under SRC_IN the image's own colours replace the
		// red.
		paint.setColor(0XFFFF0000);
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);

		// Set the paint to use 'SRC_IN' Porter-Duff mode to allow the image to
		// be cut into the shape drawn above
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Image is actually drawn here
		imageDrawable.setBounds(0, 0, widthDp, heightDP);
		// On restore, this layer is composited with the SRC_IN paint, so image pixels survive only
		// inside the rounded rectangle.
		canvas.saveLayer(outerRect, paint, Canvas.ALL_SAVE_FLAG);
		imageDrawable.draw(canvas);
		canvas.restore();

		return output;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(Tag, "onResume");
		setData();// 隐藏转换回来时重新让数据显示
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		// Ends the StatService page tracking that onResume began.
		super.onPause();
		StatService.onPause(this);
	}
}
