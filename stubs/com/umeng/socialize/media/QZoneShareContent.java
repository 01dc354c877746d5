// Stand-in for the Umeng share SDK, which no registry serves: the content shared to QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends ShareContent {
}
