/*
 * Holds a single constant, the base address of the server interface.
 */
package cn.gallaren.commonlib.constant;

public class BaseRequestUrlConst {
    //服务器接口基础地址
    public static final String URL_PER="http://203.0.113.10:8088/";
}
