/*
 * A form that posts a user's comment for the item named by the "id" and "classid" intent extras. A
 * submit tap with non-empty text disables the button and posts on a worker thread through
 * ServiceInterface.HttpGetSubPlPostData. The worker reports back to the UI thread through handler:
 * code 2 for success, which shows a toast and closes the screen, or code 1 for failure, which
 * shows a toast and re-enables the button.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;

import com.baidu.mobstat.StatService;

public class VideoCommentSubmit extends Activity implements View.OnClickListener {
	private ImageView ivBack; // 返回按钮
	private EditText etSubComment; // 提交点评控件
	private Button btnSubComment; // 提交评论按钮
	/**
	 * Written on the worker thread and read there only, for the log and the success check.
	 */
	private String result; // 提交点评的结果
	private String classid; // 新闻分类id
	private String id; // 新闻id
	private String text; // 提交点评内容
	private static final String TAG = "comment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_subcomment);
		// getStringExtra gives null for a missing extra, and that null is passed on as is to the
		// post.
		id = getIntent().getStringExtra("id");
		classid = getIntent().getStringExtra("classid");
		Log.i(TAG, "id:" + id);
		Log.i(TAG, "classid:" + classid);
		ivBack = (ImageView) findViewById(R.id.back);
		etSubComment = (EditText) findViewById(R.id.etSubComment);
		btnSubComment = (Button) findViewById(R.id.btnSubComment);
		Log.i(TAG, "btnSubComment:" + btnSubComment);
		ivBack.setOnClickListener(this);
		btnSubComment.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnSubComment:
			text = etSubComment.getText().toString();
			Log.i(TAG, "提交点评:" + text);
			// getText().toString() never yields null, so only the empty check matters here;
			// whitespace-only text such as "  " still gets posted.
			if (text != null && !text.equals("")) {
				Log.i(TAG, "启动线程");
				// The post runs on a worker thread, which reads the text field captured just
				// above; the button stays off until it answers, so one tap posts one comment.
				btnSubComment.setEnabled(false);
				new Thread(subCommentRun).start();
			} else {
				Log.i(TAG, "空");
				Toast.makeText(VideoCommentSubmit.this, "别啥也不说呀,说两句呗",
						Toast.LENGTH_SHORT).show();
				Log.i(TAG, "空空空空");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Created on the main thread, so both branches run on the UI thread, where touching the button
	 * and views is allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(VideoCommentSubmit.this, "好像没网了~",
						Toast.LENGTH_SHORT).show();
				btnSubComment.setEnabled(true);
				break;
			case 2:
				Toast.makeText(VideoCommentSubmit.this, "成功提交,等管理员审核吧~",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	Runnable subCommentRun = new Runnable() {
		@Override
		public void run() {
			// The two ids, the fixed middle arguments and the typed text go to the server as
			// given.
			result = ServiceInterface.HttpGetSubPlPostData(classid, id, "", "1",
					"", "", text);
			Log.i(TAG, "result_comment:" + result);
			// Null or the literal "error" is treated as a network failure.
			if (result != null && !result.equals("error")) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Pairs with onPause for Baidu StatService page tracking.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
