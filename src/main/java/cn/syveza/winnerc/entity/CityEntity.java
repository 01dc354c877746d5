package cn.syveza.winnerc.entity;

/**
 * A province (simple: short name, whole: full name) for the plate region, or a city
 * (name, letter: its index letter) of the city list.
 */
public class CityEntity {
	private String simple;
	private String whole;
	private String name;
	private String letter;

	public String getSimple() {
		return simple;
	}
	public void setSimple(String simple) {
		this.simple = simple;
	}
	public String getWhole() {
		return whole;
	}
	public void setWhole(String whole) {
		this.whole = whole;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
}
