// Stand-in for the ShareSDK one-key share menu (cn.sharesdk), which no registry serves.
// show() collects the title, text, address and picture, lets the customize callback change them (asked as
// for WeChat, the platform the share sheet stands in for here), and hands them to the system share
// sheet (Intent.ACTION_SEND chooser).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String titleUrl;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
		// the share sheet never signs in
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	/**
	 * The site name and the site address given to setSiteUrl are dropped here, whereas OnekeyShare
	 * keeps them with the other share fields.
	 */
	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (params.url == null) {
			params.setUrl(titleUrl);
		}
		if (callback != null) {
			callback.onShare(new Platform(Wechat.NAME), params);
		}
		String text = params.text == null ? "" : params.text;
		if (params.url != null && !text.contains(params.url)) {
			text = text.length() == 0 ? params.url : text + " " + params.url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (params.imagePath != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
		}
		Intent chooser = Intent.createChooser(send, params.title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
