/*
 * Makes the device beep by passing the requested time straight to the Ddi system beep call.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.obmelio.ddiinterface.Ddi;

class DdiBeeper implements Beeper {
    @Override
    public void beep(int time) {
        Ddi.ddi_sys_set_beep(time);
    }
}
