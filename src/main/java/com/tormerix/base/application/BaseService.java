package com.tormerix.base.application;

import android.content.Context;

import com.pos.sdk.security.PosSecurityManager;
import com.tormerix.language.LanguageUtils;
import com.tormerix.utils.AppTools;

/**
 * Base of the service binders: the Android context they work in and the checks of their arguments.
 * A failed check throws IllegalArgumentException naming the argument.
 */
public class BaseService {

	protected Context androidContext;

	private static IllegalArgumentException fail(String zh, String en) {
		return new IllegalArgumentException(LanguageUtils.getInstanse().getLanguageString(zh, en));
	}

	public void validateNull(Object value, String name) {
		if (value == null) {
			throw fail("参数" + name + "不能为空", "Parameter " + name + " must not be null");
		}
	}

	public void validateMinNumber(int value, String name, int min) {
		validateMinNumber((long) value, name, (long) min);
	}

	public void validateMinNumber(long value, String name, long min) {
		if (value < min) {
			throw fail("参数" + name + "不能小于" + min, "Parameter " + name + " must not be less than " + min);
		}
	}

	public void validateMaxNumber(int value, String name, int max) {
		validateMaxNumber((long) value, name, (long) max);
	}

	public void validateMaxNumber(long value, String name, long max) {
		if (value > max) {
			throw fail("参数" + name + "不能大于" + max, "Parameter " + name + " must not be greater than " + max);
		}
	}

	public void validateEqual(int value, String name, int expected) {
		if (value != expected) {
			throw fail("参数" + name + "必须为" + expected, "Parameter " + name + " must be " + expected);
		}
	}

	public void validateInclude(int value, String name, int[] allowed) {
		for (int a : allowed) {
			if (a == value) return;
		}
		throw fail("参数" + name + "取值不支持:" + value, "Parameter " + name + " does not support the value " + value);
	}

	/** The key calls need the terminal's security processor; throws when it is not there. */
	public void validateW9110() {
		if (PosSecurityManager.getDefault() == null) {
			throw fail("安全模块不可用", "The security module is not available");
		}
	}

	public void validateSdkVersion(String version) {
		AppTools.validateSdkVersion(version);
	}
}
