/*
 * Builds the relative paths and query strings for the server API, plus the fixed update-check base
 * address and a fallback download link; callers join these paths to a base URL they set
 * themselves.
 */
package com.dalleza.http;

import android.net.Uri;

public class HttpUrl {

    //检测连接返回域名URL
    public static String getDetectUrl(String username, String devid) {
        // Username and device id go through Uri.encode so characters such as spaces or & cannot
        // break the query string.
        return "v1/admin/api/webdavapp_detect_keep_connect?apikey=YOUR_API_KEY&username=" + Uri.encode(username) + "&devid=" + Uri.encode(devid);
    }

    //获取通讯录信息
    public static String getContactsUrl(String username, String token) {
        return "v1/admin/api/webdavapp_get_address_books_info?username=" + Uri.encode(username) + "&token=" + token;
    }

    //通讯录上传拼接URL
    public static String getSpliceUrl(String token) {
        return "v1/admin/api/webdavapp_file_connect?token=" + token;
    }
    //更新域名

    public static String getDomainUrl(String token) {
        return "v1/admin/api/webdavapp_get_domain?token=" + token;
    }


    //获取备份目录下文件数量
    public static String getBackupCount(String token) {
        return "v1/admin/api/webdavapp_get_upload_slice_count?token=" + token;
    }

    //生成缩略图
    public static String creatThumbnail(String token) {
        return "v1/admin/api/webdavd_put_finished?token=" + token;
    }

    //检查版本更新
    public static String getCheckVersionServer() {   //服务器地址
        // Base address for the version check; ToolModule pairs it with getCheckVersionUrl and also
        // falls back to it when no other update domain is available.
        return "http://update.example:8091/";
    }

    public static String getCheckVersionUrl() {   //: 接口地址+参数
        return "appdeal/handle?action=check_version";
    }

    //下载跳转链接
    public static String getUpdateUrl() {
        return "https://mobile.baidu.com/item?docid=25470135&f0=search_searchContent%400_appBaseNormal%401";
    }

    //联系人上传Url接口
    public static String getUploadContactsUrl() {
        return "v1/admin/api/webdavapp_address_upload";
    }


}
