/*
 * A bean for one statistics row; all three values, the count included, are stored as strings and
 * never parsed here.
 */
package cn.torrofen.actapp.model;

/**
 * 查询统计列表的一项：序号、分类名、查询次数
 *
 */
public class tongjiinfo {
	private String id;
	private String name;
	private String num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
