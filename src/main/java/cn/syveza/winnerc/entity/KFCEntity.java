/*
 * Bundles one item's display strings, coordinates, share values, counters and several money
 * strings as independent fields, each copied in and out through a getter and setter with no
 * conversion or checks. No field is derived from another here, so a value such as distance is
 * filled by the caller and is not computed from lat and lng. Money values are kept as strings,
 * which leaves any parsing and formatting to the code that reads them. toString prints all fields
 * in declaration order.
 */
package cn.syveza.winnerc.entity;

public class KFCEntity {

    private String bg_url;
    private String iv_url;
    private String name;
    private String message;
    private String url;
    private String vp_url;
    /**
     * The explicit 0 matches Java's default for int, and arrival and sweep below start the same
     * way; the setters accept any int, including negative values.
     */
    private int number = 0;
    private String privilege_money;
    /**
     * id, lat and lng are primitives, so an unset value reads as 0 or 0.0 and never as null, and
     * callers cannot tell a missing value from a real zero.
     */
    private int id;
    private double lat;
    private double lng;
    /**
     * The four share fields are independent strings; setting share_url does not fill share_id, the
     * title or the message.
     */
    private String share_id; // 分享id
    private String share_url; // 分享url
    private String share_title; // 分享标题
    private String share_message; // 分享内容
    private String address;
    /**
     * Stored as text next to the numeric lat and lng; nothing here keeps the three consistent, so
     * changing the coordinates leaves distance unchanged.
     */
    private String distance;
    private int arrival = 0;
    private int sweep = 0;
    /**
     * Like lat and lng, these three doubles read as 0.0 until they are set.
     */
    private double om;
    private double m;
    private double cm;
    /**
     * money, privilege_money and the numbered privilege money fields are strings, so a value such
     * as "12.50" is kept exactly as given, and an empty or non-numeric string is accepted without
     * error.
     */
    private String money;
    private String privilege2;
    private String privilege1;
    private String privilege2_money;
    private String privilege1_money;

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_message() {
        return share_message;
    }

    public void setShare_message(String share_message) {
        this.share_message = share_message;
    }

    public double getM() {
        return m;
    }

    public void setM(double m) {
        this.m = m;
    }

    public double getCm() {
        return cm;
    }

    public void setCm(double cm) {
        this.cm = cm;
    }

    public double getOm() {
        return om;
    }

    public void setOm(double om) {
        this.om = om;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getArrival() {
        return arrival;
    }

    public void setArrival(int arrival) {
        this.arrival = arrival;
    }

    public int getSweep() {
        return sweep;
    }

    public void setSweep(int sweep) {
        this.sweep = sweep;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrivilege_money() {
        return privilege_money;
    }

    public void setPrivilege_money(String privilege_money) {
        this.privilege_money = privilege_money;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPrivilege2() {
        return privilege2;
    }

    public void setPrivilege2(String privilege2) {
        this.privilege2 = privilege2;
    }

    public String getPrivilege1() {
        return privilege1;
    }

    public void setPrivilege1(String privilege1) {
        this.privilege1 = privilege1;
    }

    public String getPrivilege2_money() {
        return privilege2_money;
    }

    public void setPrivilege2_money(String privilege2_money) {
        this.privilege2_money = privilege2_money;
    }

    public String getPrivilege1_money() {
        return privilege1_money;
    }

    public void setPrivilege1_money(String privilege1_money) {
        this.privilege1_money = privilege1_money;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    public String getIv_url() {
        return iv_url;
    }

    public void setIv_url(String iv_url) {
        this.iv_url = iv_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVp_url() {
        return vp_url;
    }

    public void setVp_url(String vp_url) {
        this.vp_url = vp_url;
    }

    /**
     * Wraps each string field in single quotes, so a null prints as 'null' and an empty string as
     * ''; numbers print bare, with doubles showing a decimal point such as 0.0. A new field
     * appears here only if it is added by hand.
     */
    @Override
    public String toString() {
        return "KFCEntity{" +
                "bg_url='" + bg_url + '\'' +
                ", iv_url='" + iv_url + '\'' +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", url='" + url + '\'' +
                ", vp_url='" + vp_url + '\'' +
                ", number=" + number +
                ", privilege_money='" + privilege_money + '\'' +
                ", id=" + id +
                ", lat=" + lat +
                ", lng=" + lng +
                ", share_id='" + share_id + '\'' +
                ", share_url='" + share_url + '\'' +
                ", share_title='" + share_title + '\'' +
                ", share_message='" + share_message + '\'' +
                ", address='" + address + '\'' +
                ", distance='" + distance + '\'' +
                ", arrival=" + arrival +
                ", sweep=" + sweep +
                ", om=" + om +
                ", m=" + m +
                ", cm=" + cm +
                ", money='" + money + '\'' +
                ", privilege2='" + privilege2 + '\'' +
                ", privilege1='" + privilege1 + '\'' +
                ", privilege2_money='" + privilege2_money + '\'' +
                ", privilege1_money='" + privilege1_money + '\'' +
                '}';
    }
}
