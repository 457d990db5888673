/*
 * Implements Beeper by passing the requested duration straight to Ddi.ddi_sys_set_beep, with no
 * check on the range of msec.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.obmelio.ddiinterface.Ddi;

class BeeperImpl implements Beeper {

    @Override
    public void beep(int msec) {
        Ddi.ddi_sys_set_beep(msec);
        return;
    }
}
