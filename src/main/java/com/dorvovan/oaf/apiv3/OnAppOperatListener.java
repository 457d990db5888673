package com.dorvovan.oaf.apiv3;

/** Result of an install or uninstall started through DeviceEngine: 0 on success, -1 on failure. */
public interface OnAppOperatListener {
    void onOperatResult(int retCode);
}
