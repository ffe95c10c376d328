/*
 * Builds length-prefixed strings. One pack puts the body's byte count, as a zero-padded decimal
 * header, in front of the body. unpack drops a header of that width. The Hashtable pack joins key,
 * length and value for each entry. main only prints sample results of the Hashtable form and the
 * current time.
 */
package com.obmerex.simulate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class PackageUtil {
	/**
	 * Counts bytes in the platform default charset, so multi-byte characters raise the header
	 * value; "abc" with pkg_length 4 gives "0003abc". A count with more digits than pkg_length is
	 * kept whole, not cut.
	 */
	public static String pack(String result,int pkg_length){
		int bodyLen=result.getBytes().length;
		String retBodyLen=String.valueOf(bodyLen);
		for(int i = pkg_length-retBodyLen.length();i>0;i--){
			retBodyLen="0"+retBodyLen;
		}
		result=retBodyLen+result;
		return result;
	}
	
	public static String unpack(String result,int pkg_length){
		return result.substring(pkg_length);
	}
	
	public static String pack(Hashtable values){
		StringBuffer buff=new StringBuffer();
		Set keys=values.keySet();
		Iterator it=keys.iterator();
		while(it.hasNext()){
			String key=(String)it.next();
			String value=(String)values.get(key);
			// Length is in bytes; under 10 it gets a leading zero, so an empty value yields key
			// followed by "00".
			int valueLen=value.getBytes().length;
			if(valueLen<10)
				buff.append(key+"0"+valueLen+value);
			else
				buff.append(key+valueLen+value);
		}
		return buff.toString();
		
	}
	
	public static void main(String[] args) {
		Hashtable reqDatas=new Hashtable();
		reqDatas.put("130","Q1300001200358#0R");
		reqDatas.put("132","联行号1");
		reqDatas.put("155","会计柜台机构号1");
		reqDatas.put("042","币种");
		reqDatas.put("148","13001615208050009569");
		reqDatas.put("090","帐户类型");
		System.out.println("reqMsg:"+PackageUtil.pack(reqDatas));
		Hashtable respDatas=new Hashtable();
		respDatas.put("148","");
		respDatas.put("159","100");
		respDatas.put("019","正常");
		respDatas.put("010","12345678");
		System.out.println("respdata:"+respDatas.toString());
		System.out.println("respDatas:"+PackageUtil.pack(respDatas));
		respDatas=new Hashtable();
		respDatas.put("012","");
		respDatas.put("148","");
		respDatas.put("159","");
		respDatas.put("019","");
		respDatas.put("010","");
		System.out.println("errorDatas:"+PackageUtil.pack(respDatas));
		Calendar cal=Calendar.getInstance();
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		System.out.println(format.format(cal.getTime()));
	}
}
