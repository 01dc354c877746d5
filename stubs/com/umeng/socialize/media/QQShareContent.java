// Stand-in for the Umeng share SDK, which no registry serves: the content shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends ShareContent {
}
