/*
 * Holds the page size, the preference-store name and code tables that turn server codes into
 * Chinese display labels; each map is filled by a static initializer when the class loads.
 */
package com.calvemex.estate.app;

import java.util.HashMap;
import java.util.Map;

public class Macro {

	/**
	 * 每页条数
	 */
	public static String PAGESIZE = "10";

	/**
	 * Name of the shared-preferences store that the receivers open through SharePreferenceUtil.
	 */
	public static final String DATA = "DATA_MYOWNER";

	/**缴费类型*/
	public static String WYFee_ONE = "1"; // 物业费
	public static String WYFee_TWO = "2"; // 停车费
	public static String WYFee_THREE = "3"; // 水费
	public static String WYFee_FOUR = "4"; // 电费

	/**消息类型*/
	public static String NOTICE_ONE = "1"; // 缴费消息
	public static String NOTICE_TWO = "2"; // 商家消息
	public static String NOTICE_THREE = "3"; // 报修信息

	/**二手*/
	public static String NEAR_FLEA_THREE = "3"; // 二手转让
	public static String NEAR_FLEA_FOUR = "4"; // 二手求购


	/** 实名认证状态 */
	public static Map<String, String> certifyMap = new HashMap<String, String>();
	static {
		// Keys here are strings, while OwerInfoEntity keeps the same status as an int, so convert
		// it before lookup; a code other than 1 or 2 gets null.
		certifyMap.put("1", "是");
		certifyMap.put("2", "否");
	}

	/** 缴费状态 */
	public static Map<String, String> isPayFee = new HashMap<String, String>();
	static {
		isPayFee.put("1", "未缴费");
		isPayFee.put("2", "支付宝已缴");
		isPayFee.put("3", "已缴费");
		isPayFee.put("4", "微信已缴");
	}

	// 物业服务状态 1、未分派，2、已分派，3、评价，4、已完成
	/** 物业服务状态 */
	public static Map<Integer, String> preServiceMap = new HashMap<Integer, String>();
	static {
		// Integer keys, unlike certifyMap and isPayFee; a get with a String key such as "1"
		// returns null.
		preServiceMap.put(1, "未分派");
		preServiceMap.put(2, "已分派");
		preServiceMap.put(3, "评价");
		preServiceMap.put(4, "已完成");
	}

	/**
   * 类型 1发起活动，2发起求助，3二手转让，4二手求购，5出租，6求租，7出售，8求购
   */
  public static Map<Integer, String> houseType = new HashMap<Integer, String>();
  static {
	  houseType.put(1, "发起活动");
	  houseType.put(2, "发起求助");
	  houseType.put(3, "二手转让");
	  houseType.put(4, "二手求购");
	  houseType.put(5, "出租");
	  houseType.put(6, "求租");
	  houseType.put(7, "出售");
	  houseType.put(8, "求购");
  }
}
