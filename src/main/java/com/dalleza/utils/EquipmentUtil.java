package com.dalleza.utils;

import android.os.Build;

import java.util.Locale;

/**
 * What equipmentInfo tells JS about the phone.
 */
public class EquipmentUtil {

	/**
	 * The language code of the phone's locale, such as "zh" or "en".
	 */
	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemDevice() {
		return Build.DEVICE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceBoand() {
		return Build.BOARD;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}
}
