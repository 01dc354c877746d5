/*
 * Keeps the user's session, settings and location as public fields of one lazily created object
 * backed by the SharedPreferences file named "user". getInstance loads every key once with a
 * default, callers then change the fields directly, and nothing reaches storage until save()
 * writes them all back with commit. UserMessageClear, UserMessageGesturesClear and clear each
 * reset a different subset of fields and then call save themselves. A new persisted field needs a
 * matching key and type in both getInstance and save, or it is lost or read back as its default.
 */
package cn.syveza.winnerc.entity;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {

	/**
	 * Static and package-private, so one object is shared by every caller in the process; it is
	 * assigned only in getInstance.
	 */
	static UserInfo instance;

	/**
	 * Private, so getInstance is the only way to get an object, and sp is therefore assigned
	 * before any method uses it.
	 */
	private UserInfo() {}

	/**
	 * Uses the context only on the first call; later calls return the cached object, ignore the
	 * argument and never read the stored values again.
	 */
	public static UserInfo getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfo();
			// PREFERENCES_USERINFO is an instance field initialized when the object is built, so
			// it already holds "user" here even though it is declared further down.
			instance.sp = context.getSharedPreferences(
					instance.PREFERENCES_USERINFO, Context.MODE_PRIVATE);
			instance.operators = instance.sp.getString("operators", "");
			// Counts and balances such as kb_number, get_flow and phone_fee default to the string
			// "0", while most other strings default to "", so a fresh install reads
			// numeric-looking text for them.
			instance.kb_number = instance.sp.getString("kb_number", "0");
			
			instance.isFirst = instance.sp.getString("isFirst", "");
			instance.qrcode = instance.sp.getString("qrcode", "");
			instance.tn = instance.sp.getString("tn", "");
			instance.codeUser = instance.sp.getString("codeUser", "");
			instance.WOUrl = instance.sp.getString("WOUrl", "");
			instance.userMain = instance.sp.getString("userMain", "");
			instance.uid = instance.sp.getString("uid", "");
			instance.token = instance.sp.getString("token", "");
			instance.name = instance.sp.getString("name", "");
			instance.header = instance.sp.getString("header", "");
			instance.pwd = instance.sp.getString("pwd", "");
			instance.get_flow = instance.sp.getString("get_flow", "0");
			instance.used_flow = instance.sp.getString("used_flow", "");

			instance.phone_fee = instance.sp.getString("phone_fee", "0");
			// This prebuilt query fragment is used only when the key is absent; once clear()
			// stores "" under this key, later loads read "" instead.
			instance.var = instance.sp.getString("var", "&var=0&plat=1");
			instance.neck_phone_fee = instance.sp.getString("neck_phone_fee",""
					);
			instance.integral_url = instance.sp.getString("integral_url", "");
			instance.city = instance.sp.getString("city", "");
			instance.province = instance.sp.getString("province", "");
			instance.lat = instance.sp.getString("lat", "");
			instance.lng = instance.sp.getString("lng", "");
			instance.city_now = instance.sp.getString("city_now", "");
			instance.integral = instance.sp.getString("integral", "0");

			// isRemember and _SwitchXX default to true, so both start on after a fresh install,
			// unlike the other booleans, which default to false.
			instance.isRemember = instance.sp.getBoolean("isRemember", true);
			instance._SwitchXX = instance.sp.getBoolean("_SwitchXX", true);
			instance.isLogin = instance.sp.getBoolean("isLogin", false);

			// leng defaults to 0, a value outside the 1 and 2 noted on its field.
			instance.leng = instance.sp.getInt("leng", 0);
			instance.IsShowCoupon = instance.sp.getInt("IsShowCoupon", 0);
			instance.isShowDialog = instance.sp.getInt("isShowDialog", 0);
			//用户是否是特权用户
			instance.privilege = instance.sp.getInt("privilege", 0);
			//是否显示抵油站
			instance.oilScene = instance.sp.getInt("oilScene", 0);
			instance.code = instance.sp.getInt("code", 0);
			// 新消息
			instance.newMessage = instance.sp.getInt("newMessage", 0);
			instance.new_indent = instance.sp.getInt("new_indent", 0);
			instance.coupon_number = instance.sp.getInt("coupon_number", 0);

			instance.integral_number = instance.sp.getInt("integral_number",
					0);
			instance.XGIsSuccessful = instance.sp.getInt("XGIsSuccessful", 0);

			instance.isWqp = instance.sp.getInt("isWqp", 0);

			instance.PhoneFeeFlow = instance.sp.getInt("PhoneFeeFlow", 0);

			instance.locateRequest = instance.sp.getInt("locateRequest", 0);

			instance.home_page = instance.sp
					.getBoolean("home_page", false);
			instance.card_boolean = instance.sp
					.getBoolean("card_boolean", false);
			instance.isGesturesSwitch = instance.sp.getBoolean(
					"isGesturesSwitch", false);

			// latitude and longitude are text that defaults to "0" and are kept apart from lat and
			// lng above, which default to "".
			instance.latitude = instance.sp.getString("latitude", "0");
			instance.longitude = instance.sp.getString("longitude", "0");
			instance.address = instance.sp.getString("address", "");
			instance.app_start_iv = instance.sp.getString("app_start_iv", "");
			instance.positioning_province = instance.sp.getString("positioning_province", "");
			instance.location_city = instance.sp.getString("location_city", "");
			instance.select_city = instance.sp.getString("select_city", "");
            instance.appMain = instance.sp.getString("appMain", "");
            instance.XGToken = instance.sp.getString("XGToken","");
            instance.about_url = instance.sp.getString("about_url","");
            instance.user_agreement_url = instance.sp.getString("user_agreement_url","");
            instance.discoverData = instance.sp.getString("discoverData","");

		}
		return instance;
	}

	/**
	 * Writes every field that getInstance loads, under the same keys, through one editor; commit()
	 * blocks until the write finishes, and its boolean result is ignored. Each call rewrites all
	 * keys, not only the changed ones.
	 */
	public void save() {
		sp.edit().putString("uid", uid).putString("token", token)
				.putString("integral", integral).putString("name", name)
				.putString("header", header).putString("pwd", pwd)
				.putString("integral_url", integral_url)
				.putString("about_url", about_url)
				.putString("user_agreement_url", user_agreement_url)

                .putString("kb_number", kb_number)
                .putString("userMain", userMain)
				.putString("lng", lng)
				.putString("city_now", city_now)
				.putString("lat", lat)
				.putString("codeUser", codeUser)
				
				.putString("province", province)
				.putBoolean("_SwitchXX", _SwitchXX)
				.putString("operators", operators)
				.putString("city", city)
				
				
				.putString("phone_fee", phone_fee)
				.putString("neck_phone_fee", neck_phone_fee)
				.putString("var", var)
				.putString("get_flow", get_flow)
				.putString("used_flow", used_flow)
				.putString("tn", tn)
				.putString("isFirst", isFirst)
				.putString("qrcode", qrcode)
				.putString("WOUrl", WOUrl)
				
				
				
				.putBoolean("isRemember", isRemember).putInt("code", code)
				.putBoolean("isLogin", isLogin)
				.putInt("leng", leng)
				.putInt("oilScene", oilScene)
				.putBoolean("home_page", home_page)
				.putBoolean("isGesturesSwitch", isGesturesSwitch)
				.putBoolean("card_boolean", card_boolean)
				.putString("latitude", latitude)
				.putString("longitude", longitude)
				.putString("address", address)
				.putString("app_start_iv", app_start_iv)
				.putString("positioning_province", positioning_province)
				.putString("location_city", location_city)
				.putString("select_city", select_city)
                .putString("appMain", appMain)
                .putString("XGToken", XGToken)
                .putString("discoverData", discoverData)

				.putInt("IsShowCoupon", IsShowCoupon)
				.putInt("XGIsSuccessful", XGIsSuccessful)
				.putInt("isShowDialog", isShowDialog)
				.putInt("coupon_number", coupon_number)
				.putInt("newMessage", newMessage)
				.putInt("new_indent", new_indent)
				.putInt("integral_number", integral_number)
				.putInt("isWqp", isWqp)
				.putInt("PhoneFeeFlow", PhoneFeeFlow)
				.putInt("locateRequest", locateRequest)
				.putInt("privilege", privilege).commit();
	}

	/**
	 * Resets the session, balance, flow, coupon, new-message and push fields, then saves. name,
	 * pwd, header, location and the gesture switch keep their values. The phone fee fields become
	 * "0" here but "" in clear().
	 */
	public void UserMessageClear() {
		uid = "";
		token = "";
		isWqp = 0;
		phone_fee = "0";
		neck_phone_fee = "0";

		get_flow = "0";
		used_flow = "0";
		coupon_number = 0;
		integral_number = 0;
		kb_number = "0";
		XGToken="";
		XGIsSuccessful = 0;
		_SwitchXX =true;
		codeUser="";
		newMessage = 0;
		// isLogin is not touched here, so it keeps whatever value it had when this save runs.
		save();
	}
	
	/**
	 * Resets the same fields as UserMessageClear and also turns isGesturesSwitch off; every other
	 * field, including isLogin, name and pwd, keeps its value when save runs.
	 */
	public void UserMessageGesturesClear() {
		uid = "";
		token = "";
		isWqp = 0;
		phone_fee = "0";
		neck_phone_fee = "0";
		get_flow = "0";
		used_flow = "0";
		coupon_number = 0;
		integral_number = 0;
		kb_number = "0";
		XGToken="";
		XGIsSuccessful = 0;
		isGesturesSwitch = false;
		_SwitchXX =true;
		codeUser="";
		newMessage = 0;
		save();
	}

	/**
	 * Resets every field except isGesturesSwitch and discoverData to empty, zero, false or a fixed
	 * value, then saves. var becomes "" and not its load default, while latitude and longitude go
	 * back to "0".
	 */
	public void clear() {
		city_now = "";
		province = "";
		var = "";
		privilege = 0 ;
		oilScene = 0;
		code = 0;
		
		city = "";
		operators = "";
		WOUrl = "";
		isFirst = "";
		qrcode = "";
		kb_number = "0";
		tn = "";
		 uid = "";
		 token = "";
		 name = "";
		 header = "";
		 pwd = "";
		 // integral becomes "" here, while getInstance would supply "0" for a missing key; the
		 // stored "" is what the next load reads.
		 integral = "";
		 _SwitchXX =true;
		 
		 isRemember = true;
		 leng = 0;
		 isLogin = false;
		 
		 phone_fee = "";
		 
		 integral_url ="";
		 neck_phone_fee = "";
		 get_flow = "";
		 used_flow = "";
		 lat = "";
		 lng = "";
		 home_page = false;
		 card_boolean = false;
		 userMain = "";
		 codeUser ="";
		 longitude = "0";
		 latitude = "0";
		 address = "";
		 app_start_iv ="";
		 positioning_province = "";
		 IsShowCoupon = 0;
		 isShowDialog = 0;
		 coupon_number = 0;
		 newMessage = 0;
		 new_indent = 0;
		 integral_number = 0;
		 
		 location_city = "";
		 select_city = "";

        appMain = "";
        isWqp = 0;
        XGToken = "";
        XGIsSuccessful =0;
        user_agreement_url ="";
        about_url ="";
		
		locateRequest = 0;
		
		PhoneFeeFlow = 0;
		save();
	}
	
	

	private String PREFERENCES_USERINFO = "user";

	/**
	 * Null until getInstance assigns it; save() and every reset method use it, so they work only
	 * on the object that getInstance returns.
	 */
	private SharedPreferences sp;


    /**
     * These public fields are the live values; assigning one changes memory only, and the next
     * save() copies it to storage.
     */
    public String operators; // 运营商
    public String kb_number; // 卡包数量
    public String isFirst; //判断广告是否第一次
    public String qrcode; // 体系二维码
    public String tn; // 易付宝标识,微信支付标识
    public String WOUrl ; // 沃支付
    public String codeUser; // 邀请码
    public int code;

    /**
     * 用户编号：用户的唯一标识
     */
    public String uid;

    /**
     * 令牌
     */
    public String token;

    /**
     * 用户昵称
     */
    public String name;

    public String header;

    /**
     * 用户密码
     */
    public String pwd;

    public String integral;

    public String get_flow; // 获得流量
    public String used_flow; // 已用流量
    /**
     * 手机余额
     */

    public String phone_fee;
    public String var;
    public String userMain;

    public String neck_phone_fee;

    public int coupon_number;// 优惠卷数量
    public int IsShowCoupon;// 是否显示红点

    public int isShowDialog;
    public int privilege; // 特权用户

    public int integral_number; // 积分数量
    public int oilScene;
    public int newMessage; // 新消息
    public int new_indent; // 新订单

    public boolean _SwitchXX;
    /**
     * 是否记住密码
     */
    public boolean isRemember;

    public boolean home_page; // 是否进入首页

    public boolean isGesturesSwitch;// 手势密码开关Switch

    public String integral_url;

    public int XGIsSuccessful;
    public int isWqp; // 1 提现
    public int PhoneFeeFlow;


    public String latitude; // 当前用户所在纬度
    public String longitude; // 当前用户所在经度
    public String address; // 当前用户地址
    public String app_start_iv; // 启动页URL
	public String positioning_province;// 定位省份
	public String province;// 省份
	public String location_city;// 定位城市
	public String city;
	public String select_city;// 切换选择的城市
    public String appMain; // 首页网页地址
    public String XGToken; // 信鸽Token值

    public int locateRequest; // 记录城市值

	public boolean isLogin;

	public boolean card_boolean;

    public int leng; // 1 男 2无

    // 纬度
    public String lat;

    // 经度
    public String lng;

    public String discoverData;//发现json

    public String city_now;

	public String user_agreement_url;//使用条款链接
	public String about_url;//关于链接




}
