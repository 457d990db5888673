// Stand-in for the terminal's virtual PIN pad service (the on-screen secure PIN pad surface). It
// shows nothing: its key events are the keys pressed into the driver's PIN entry
// (com.obmelio.ddiinterface.Ddi), which keeps the digits inside and gives them out as '*'.
package com.obmelio.pincontrol;

import com.obmelio.ddiinterface.Ddi;

public class PinControl {

    private boolean open;

    public int open_pincontrol() {
        open = true;
        return 0;
    }

    public int close_pincontrol() {
        open = false;
        return 0;
    }

    public int set_asterisk_count(int min, int max) {
        return 0;
    }

    public int set_pinmode(int mode) {
        return 0;
    }

    public int show_new_pad() {
        return open ? 0 : -1;
    }

    public int hide_surface() {
        return 0;
    }

    public int exit_check() {
        return 0;
    }

    /**
     * Next pad event: 1 with type[0] set (1 cancel, 2 confirm, 4 digit, 5 clear, 6 other key),
     * 0 when no key was pressed.
     */
    public int get_next_event(int[] type, int[] value, byte[] data) {
        if (!open) {
            return 0;
        }
        byte[] key = new byte[2];
        if (Ddi.ddi_pin_input_press(key) != 0) {
            return 0;
        }
        switch (key[0]) {
            case 0x18:
                type[0] = 1;
                break;
            case 0x0D:
                type[0] = 2;
                break;
            case '*':
                type[0] = 4;
                break;
            case -2:
                type[0] = 5;
                break;
            default:
                type[0] = 6;
                break;
        }
        value[0] = key[0];
        return 1;
    }
}
