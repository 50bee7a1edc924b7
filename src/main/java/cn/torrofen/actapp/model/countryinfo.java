/*
 * A bean holding one region name, read and set as a plain string.
 */
package cn.torrofen.actapp.model;

/**
 * 地区列表的一项
 *
 */
public class countryinfo {
	private String country;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
