package com.tormerix.packet8583.exception;

/**
 * An ISO 8583 message or field file that cannot be packed or read.
 */
public class Packet8583Exception extends RuntimeException {
	public Packet8583Exception(String message) {
		super(message);
	}
}
