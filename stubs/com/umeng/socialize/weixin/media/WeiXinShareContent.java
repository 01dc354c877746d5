// Stand-in for the Umeng share SDK, which no registry serves: the content shared to WeChat friends.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

public class WeiXinShareContent extends ShareContent {
}
