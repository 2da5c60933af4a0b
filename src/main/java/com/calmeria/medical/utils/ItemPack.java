/*
 * Plain record of id, name, url and level, held in GlobalInfo.dataArray and lib.
 */
package com.calmeria.medical.utils;

public class ItemPack {
	
	public String id;
	public String name;
	public String url;
	public int level;
	
}
