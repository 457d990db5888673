package com.dorvovan.oaf.apiv3.emv;

/**
 * Public key algorithm choices for EMV: RSA or SM2.
 */
public enum EmvAlgorithmTypeEnum {
    RSA, SM2
}
