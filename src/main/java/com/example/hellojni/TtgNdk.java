/*
 * Wraps payment calculations from the native "hello-jni" library and turns each result into a
 * two-field comma-separated string: the native amount first, then a second value derived on the
 * Java side. The static initializer loads the library when the class is initialized, so it is in
 * place before any native method runs.
 */
package com.example.hellojni;

public class TtgNdk {
	
	public static native String getDevicePassword();
	

	//抵用
	public static native double calculateDeductePayMoney(double totalPayMoney, double deductible);
	// 折扣
	public static native double calculateDiscountPayMoney(double totalPayMoney, double discount);
	// 积分
	public static native int calculatePointPayMoney(double totalPayMoney, double deductible);
	
	
	public static String ttgGetDevicePassword()
	{
		return getDevicePassword();
	}
	
	//抵用
	public static String ttgGetCalculateDeductePayMoney(double totalPayMoney, double deductible)
	{
		double thirdPayMoney = calculateDeductePayMoney(totalPayMoney, deductible);
		// The second field is what remains of the total. For example, a total of 100 and a native
		// result of 80 give "80.0,20.0".
		double cash = totalPayMoney - thirdPayMoney;
		StringBuffer ret = new StringBuffer();
		ret.append(thirdPayMoney);
		ret.append(",");
		ret.append(cash);
		return ret.toString();
	}
	// 折扣
	public static String ttgGetCalculateDiscountPayMoney(double totalPayMoney, double discount)
	{
		double thirdPayMoney = calculateDiscountPayMoney(totalPayMoney, discount);
		double cash = discount - thirdPayMoney;
		StringBuffer ret = new StringBuffer();
		ret.append(thirdPayMoney);
		ret.append(",");
		ret.append(cash);
		return ret.toString();
	}
	// 积分
	public static String ttgGetCalculatePointPayMoney(double totalPayMoney, double point)
	{
		// The native result is an int, so the first field has no decimals. For example, a result
		// of 30 with a point of 12 gives "30,12.0".
		int thirdPayMoney = calculatePointPayMoney(totalPayMoney, point);
		double cash = point;
		StringBuffer ret = new StringBuffer();
		ret.append(thirdPayMoney);
		ret.append(",");
		ret.append(cash);
		return ret.toString();
	}
	
	static {
		System.loadLibrary("hello-jni");
	}
}
