// Stand-in for the Umeng share SDK, which no registry serves: what the per-platform share
// contents have in common (text, title, image, link); the setters keep what they get.
package com.umeng.socialize.media;

public abstract class ShareContent {

	String shareContent;
	String title;
	UMImage shareImage;
	String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
