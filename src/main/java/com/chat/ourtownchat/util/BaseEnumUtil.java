/*
 * Shared constants: integer request codes 18, 19, 102 and 103, and the string "ImageFilePath".
 */
package com.chat.ourtownchat.util;

public class BaseEnumUtil {
	/** 拍摄照片请求码 */
	public static final int REQUEST_CODE_CAMERA = 18;
	/** 选择本地照片请求码 */
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final String IMAGEFILEPATH = "ImageFilePath";

	public static final int RequestCodeGroupInfo = 102;
	public static final int RequestCodeGroupCreat  = 103;
}
