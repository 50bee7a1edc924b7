/*
 * A bean holding one item number, kept as a plain string.
 */
package cn.torrofen.actapp.model;

/**
 * 试题编号列表的一项
 *
 */
public class oginfo {
	private String og;

	public String getOg() {
		return og;
	}

	public void setOg(String og) {
		this.og = og;
	}
}
