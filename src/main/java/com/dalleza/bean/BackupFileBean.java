package com.dalleza.bean;

/**
 * One entry of a backup file listing; none of its fields is read by the app.
 */
public class BackupFileBean {
}
