/*
 * Bean pairing a keyword's id with its text. Its static listClasses is shared across the process
 * and starts null.
 */
package com.calmeria.medical.utils;

import java.util.List;

public class KeywordsClass {

	public String detailid;// 关键字id
	public String keyword;// 关键字
	public static List<KeywordsClass> listClasses;

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
