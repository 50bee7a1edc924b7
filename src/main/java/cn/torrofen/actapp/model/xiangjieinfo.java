/*
 * A bean for one word-detail row: a name, Chinese and English text, an example sentence and an int
 * flag. The flag starts at 0 when it is never set, which by its rule means the example sentence
 * stays hidden until the flag is set to -1.
 */
package cn.torrofen.actapp.model;

/**
 * 单词详解列表的一项
 *
 */
public class xiangjieinfo {
	private String name;
	private String chinese;
	private String english;
	private String liju_tv;
	/**
	 * -1 shows the example sentence, any other value hides it.
	 */
	private int biaoji;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getLiju_tv() {
		return liju_tv;
	}

	public void setLiju_tv(String liju_tv) {
		this.liju_tv = liju_tv;
	}

	public int getBiaoji() {
		return biaoji;
	}

	public void setBiaoji(int biaoji) {
		this.biaoji = biaoji;
	}
}
