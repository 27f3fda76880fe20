package com.dalleza.bean;

/**
 * The device's management service settings; none of them is read by the app.
 */
public class MgmtBean {
}
