package cn.syveza.winnerc.entity;

/** Tests share one class loader: drop the UserInfo singleton so that each test reads its own preferences. */
public class UserInfoReset {
	public static void clear() {
		UserInfo.instance = null;
	}
}
