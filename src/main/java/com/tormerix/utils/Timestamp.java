/*
 * Formats the current system time into several string layouts, and pulls year, day, month and
 * weekday numbers out of a "yyyy-MM-dd" date string. Each method builds its own SimpleDateFormat
 * and Calendar, so no state is shared between calls. Both weekday methods renumber Calendar's
 * Sunday=1..Saturday=7 scheme into Monday=1..Sunday=7.
 */
package com.tormerix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timestamp {
	public static String GetTimesTamp() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		String date = df.format(new Date(System.currentTimeMillis()));// new
																			// Date()为获取当前系统时间
		System.out.println("GetTimesTamp:" + date);
		return date;
	}
	public static String GetTimesTampYMD() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String date = df.format(new Date(System.currentTimeMillis()));// new
																			// Date()为获取当前系统时间
		System.out.println("GetTimesTampYMD:" + date);
		return date;
	}
	public static String GetTimesTampHMS() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHH:mm:ss");// 设置日期格式
		String date = df.format(new Date(System.currentTimeMillis()));// new
																			// Date()为获取当前系统时间
		System.out.println("GetTimesTampHMS:" + date);
		// The pattern gives 16 characters, the first 8 being yyyyMMdd, so substring(8, 16) keeps
		// only "HH:mm:ss".
		return date.substring(8, 16);
	}
	public static String GetDirectYear(String Day){
		String str="";
		SimpleDateFormat dateFM = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			// On a ParseException the Calendar keeps its getInstance() value, so the method
			// returns a field of the current date rather than failing.
			cal.setTime(dateFM.parse(Day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns the year minus 1900, the same offset java.util.Date uses for its year field.
		str=new Integer(cal.get(Calendar.YEAR)-1900).toString();
		return str;
	}
	public static String GetDirectDay(String Day){
		String str="";
		SimpleDateFormat dateFM = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(dateFM.parse(Day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// No zero padding: a day part of "05" is returned as "5".
		str=new Integer(cal.get(Calendar.DAY_OF_MONTH)).toString();
		return str;
	}
	public static String GetDirectMonth(String Day){
		String str="";
		SimpleDateFormat dateFM = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(dateFM.parse(Day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; a month part of "03" returns
		// "3".
		str=new Integer(cal.get(Calendar.MONTH)+1).toString();
		return str;
	}
	public static String GetDirectWeek(String Day){
		String str="";
		SimpleDateFormat dateFM = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(dateFM.parse(Day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only one of these checks can match, so str ends up a single digit: Sunday (1) becomes
		// "7" and Monday (2) becomes "1".
		if(cal.get(Calendar.DAY_OF_WEEK)==1){str=str+"7";}
		if(cal.get(Calendar.DAY_OF_WEEK)==2){str=str+"1";}
		if(cal.get(Calendar.DAY_OF_WEEK)==3){str=str+"2";}
		if(cal.get(Calendar.DAY_OF_WEEK)==4){str=str+"3";}
		if(cal.get(Calendar.DAY_OF_WEEK)==5){str=str+"4";}
		if(cal.get(Calendar.DAY_OF_WEEK)==6){str=str+"5";}
		if(cal.get(Calendar.DAY_OF_WEEK)==7){str=str+"6";}
		return str;
	}
	public static String GetDayOfWeek(){
		String str="";
		Calendar calendar = Calendar.getInstance();
		// Uses the current date and the same Sunday-to-"7", Monday-to-"1" renumbering as
		// GetDirectWeek.
		str=String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));

		if("1".equals(str)){
			str="7";
		}
		else	if("2".equals(str)){
			str="1";
		}
		else	if("3".equals(str)){
			str="2";
		}
		else	if("4".equals(str)){
			str="3";
		}
		else	if("5".equals(str)){
			str="4";
		}
		else	if("6".equals(str)){
			str="5";
		}
		else	if("7".equals(str)){
			str="6";
		}
		return str;
	}
}
