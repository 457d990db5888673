// Stand-in for the payment terminal SDK class com.pos.sdk.security.PedRsaPinKey: the card's RSA
// key for an enciphered offline PIN.
package com.pos.sdk.security;

public class PedRsaPinKey {
    public byte[] random;
    public byte[] modulus;
    public byte[] exponent;

    public PedRsaPinKey(byte[] random, byte[] modulus, byte[] exponent) {
        this.random = random;
        this.modulus = modulus;
        this.exponent = exponent;
    }
}
