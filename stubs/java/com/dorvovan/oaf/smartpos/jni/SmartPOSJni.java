// Stand-in for the device SDK's JNI loader. The driver library it would load is the Java stand-in
// com.obmelio.ddiinterface.Ddi, so there is nothing to load: it only hands out its one instance.
package com.dorvovan.oaf.smartpos.jni;

public class SmartPOSJni {

    private static SmartPOSJni instance;

    public static synchronized SmartPOSJni getInstance() {
        if (instance == null) {
            instance = new SmartPOSJni();
        }
        return instance;
    }
}
