/*
 * Pairs a per-instance map, created empty, with a boolean flag that defaults to false.
 */
package com.calvemex.estate.entity;

import java.util.HashMap;
import java.util.Map;

public class PicEntity {
	
	public Map<String,Object> map;

	public PicEntity() {
		this.map = new HashMap<>();
	}
	public boolean flg;

}
