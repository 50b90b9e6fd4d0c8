/*
 * Fixed settings for the remote web service: a version type and the service's host, port, WSDL
 * address and namespace.
 */
package com.pelnovik.util;

/*
 * SSM系统常量定义
 *
 */
public class Configs {

	/** 版本类型，用于软件功能内部使用 */
	public static final int VERSION_TYPE = 2;

	
	/** 远程调用服务wsdl地址 */
	public static final String SERVER_WSDL_HOST = "203.0.113.10";
	public static final String SERVER_WSDL_PORT = "8080";
	/**
	 * Built from the two fields above.
	 */
	public static final String SERVER_WSDL_URL = "http://"+SERVER_WSDL_HOST+":"+SERVER_WSDL_PORT+"/dingdongkaimen/services/mobileApp?wsdl";
	public static final String SERVER_WSDL_NAMESPACE = "http://webservice.ssm.smart.com/";
}
