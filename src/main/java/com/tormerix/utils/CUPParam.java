package com.tormerix.utils;

/**
 * The EMV application (AID) parameters loaded into the kernel, as TLV hex text: the UnionPay
 * debit, credit and quasi-credit AIDs with partial selection, application version and floor limit.
 * No CA public key is shipped: ca_data is empty.
 */
public class CUPParam {

	public static final String[] aid_data = {
		"9F0608A000000333010101DF0101009F08020030DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000",
		"9F0608A000000333010102DF0101009F08020030DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000",
		"9F0608A000000333010103DF0101009F08020030DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000",
	};

	public static final String[] ca_data = {};
}
