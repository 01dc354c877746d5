/*
 * Mutable holder used alike for films, cinemas and showings. Fields that a screen does not fill
 * stay null, or 0 for id and enable, so readers of the text fields must expect nulls.
 */
package cn.syveza.winnerc.entity;

/**
 * A film, a cinema or a showing: each screen fills the fields it shows.
 */
public class FilmEntity {
	private int id;
	private String name;
	private String url;
	private String tag;
	/**
	 * Score is text, so it is shown exactly as given, with no rounding here.
	 */
	private String score;
	private String category;
	private String duration;
	private String introduce;
	/**
	 * introduce1, time1 and money1 are separate fields from introduce, time and money; setting one
	 * never changes the other.
	 */
	private String introduce1;
	private String time;
	private String time1;
	/**
	 * Prices are Strings, so no arithmetic is done on them here.
	 */
	private String money;
	private String money1;
	private String distance;
	/**
	 * recentScenes holds a single string, not a list of showings.
	 */
	private String recentScenes;
	/**
	 * An int flag that stays 0 unless setEnable is called.
	 */
	private int enable;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getIntroduce1() {
		return introduce1;
	}
	public void setIntroduce1(String introduce1) {
		this.introduce1 = introduce1;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime1() {
		return time1;
	}
	public void setTime1(String time1) {
		this.time1 = time1;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getMoney1() {
		return money1;
	}
	public void setMoney1(String money1) {
		this.money1 = money1;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getRecentScenes() {
		return recentScenes;
	}
	public void setRecentScenes(String recentScenes) {
		this.recentScenes = recentScenes;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
}
