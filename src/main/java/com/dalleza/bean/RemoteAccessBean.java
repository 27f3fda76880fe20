package com.dalleza.bean;

/**
 * The device's remote access service settings; none of them is read by the app.
 */
public class RemoteAccessBean {
}
