package com.dorvovan.oaf.apiv3.emv;

public enum EmvTransFlowEnum {
    FULL, SIMPLE, QPASS
}
