package com.dorrara.entity;

/**
 * <p>
 * 常量池
 * 最主要的是 请求地址
 */

public class Constants {
    /**
     * Base request addresses. SIM_URL_2 has no scheme, unlike SIM_URL.
     */
    public static final String SIM_URL = "http://app.example";
    public static final String SIM_URL_2 = "h5.example";
}
