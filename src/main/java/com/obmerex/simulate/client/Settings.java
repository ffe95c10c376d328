package com.obmerex.simulate.client;

/**
 * 记录参数的类
 *
 */
public class Settings {
	/**
	 * debugAble=true时，在标准输出中打印出收发包详细信息
	 */
	public static boolean debugAble = false;

}
