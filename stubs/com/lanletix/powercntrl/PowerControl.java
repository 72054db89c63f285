package com.lanletix.powercntrl;

/** Stand-in for the handheld's power switches of the UHF module: it keeps their state. */
public class PowerControl {

    private boolean power;
    private boolean ctrl;

    public void uhfPower(boolean on) {
        power = on;
    }

    public void uhfCtrl(boolean on) {
        ctrl = on;
    }
}
