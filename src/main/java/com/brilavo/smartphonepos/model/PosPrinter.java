/*
 * Holds print content two ways, as a list of strings and a list of byte arrays; both start null.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * 打印内容实体类
 *
 */

public class PosPrinter {
	private List<String> content;
	private List<byte[]> list;

	public final List<String> getContent() {
		return content;
	}

	public final void setContent(List<String> content) {
		this.content = content;
	}

	public final List<byte[]> getList() {
		return list;
	}

	public final void setList(List<byte[]> list) {
		this.list = list;
	}
}
