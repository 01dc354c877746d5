// Stand-in for the Umeng share SDK, which no registry serves: the content shared to WeChat Moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

public class CircleShareContent extends ShareContent {
}
