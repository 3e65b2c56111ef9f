// Stand-in for the ShareSDK social share service (cn.sharesdk), which no registry serves.
// A share target known by its name, and the fields a share hands to it.
package cn.sharesdk.framework;

public class Platform {
	public static final int SHARE_VIDEO = 6;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		public int shareType;
		public String title, text, url, imagePath;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
