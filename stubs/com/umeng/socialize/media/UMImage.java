// Stand-in for the Umeng share SDK, which no registry serves: an image to share, from a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final Context context;
	final int resId;

	public UMImage(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}
}
