package com.dalleza.bean;

/**
 * The device's USB switch service settings; none of them is read by the app.
 */
public class UsbSwitch {
}
