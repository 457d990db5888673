/*
 * Groups a PayBackModel, a CancleBackModel and an sn string in one object, and each field stays
 * null until it is set. Its accessors are final, so subclasses cannot change how the three fields
 * are read or written.
 */
package com.brilavo.smartphonepos.model;

public class PayErrModel {
    private PayBackModel model;

    private CancleBackModel cModel;

    public final PayBackModel getModel() {
        return this.model;
    }

    public final void setModel(PayBackModel model) {
        this.model = model;
    }

    public final String getSn() {
        return this.sn;
    }

    public final void setSn(String sn) {
        this.sn = sn;
    }

    public PayErrModel() {
    }

    public final CancleBackModel getcModel() {
        return cModel;
    }

    public final void setcModel(CancleBackModel cModel) {
        this.cModel = cModel;
    }

    private String sn;


}
