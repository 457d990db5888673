package com.tormerix.commu.define;

/**
 * Replaces the default 2-byte length framing of socket messages: how many head bytes to read,
 * the body length those head bytes give, and the framed form of a message to send.
 */
public interface DataProcessListener {
	int getRecvDataLength();

	int getRecvDataRealLength(byte[] head);

	byte[] DoSendLength(byte[] data);
}
