/*
 * Extends Model with two lists, pf of PlatformModel entries and version of VersionModel entries,
 * stored by reference as given and null until set.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class VersionResultModel extends Model {
    private List<PlatformModel> pf;
    private List<VersionModel> version;

    public final List<PlatformModel> getPf() {
        return pf;
    }

    public final List<VersionModel> getVersion() {
        return version;
    }

    public final void setPf(List<PlatformModel> pf) {
        this.pf = pf;
    }

    public final void setVersion(List<VersionModel> version) {
        this.version = version;
    }
}
