/*
 * Supplies network settings as static fields: a fixed list of mirror domains, timeout and port
 * values, and URL templates for domain lookup, login, logout, password reset and captcha. The
 * ##NAME## tokens in the login and logout URLs are not filled in here.
 */
package com.torvavio.tw.bbvegasj.socketIO;

import java.util.ArrayList;
import java.util.List;

/**
 * Global values
 * 
 */
public class Config {

	/**
	 * Filled once by the static block below; the reference is final but the list itself can still
	 * be changed.
	 */
	public static final List<String> DOMAIN_LIST = new ArrayList<String>();
	static {
		DOMAIN_LIST.add("mirror1.example");
		DOMAIN_LIST.add("mirror2.example");
		DOMAIN_LIST.add("mirror3.example");
		DOMAIN_LIST.add("mirror4.example");
		DOMAIN_LIST.add("mirror5.example");
		DOMAIN_LIST.add("mirror6.example");
		DOMAIN_LIST.add("mirror7.example");
		DOMAIN_LIST.add("mirror8.example");
        DOMAIN_LIST.add("mirror9.example");
        DOMAIN_LIST.add("mirror10.example");
	}

	/**
	 * Boxed and not final, so any code can reassign these values at runtime.
	 */
	public static Integer HTTP_TIMEOUT = 5000;
	public static Integer HTTP_PORT = 80;
	public static Integer HTTPS_PORT = 443;
	public static Integer SOCKET_TIMEOUT = 2000;

	//<editor-fold desc="Domain API URL">
	public static String GET_DOMAINLIST_API_URL =
			"http://"+ API_KEYS.GetDomainListAPI.DOMAIN +
					"/amfphp/json.php/Member.getDomainList/"+ API_KEYS.GetDomainListAPI.VENDOR_NAME;
	/**
	 * The ##...## tokens mark where the username, password and domain code go; the ip and platform
	 * values are fixed.
	 */
	public static String LOGIN_API_URL =
			"https://service.example/app/WebService/view/display.php/MobileLogin" +
					"?username=##USER_NAME##" +
					"&password=##PASSWORD##" +
					"&domaincode=##DOMAIN_CODE##" +
					"&ip=203.0.113.3" +
					"&platform=anfone";
	public static String LOGOUT_API_URL =
			"https://service.example/app/WebService/view/display.php/Logout?username=##USER_NAME##";
	/**
	 * Like the domain-list URL, this embeds API_KEYS.GetDomainListAPI.DOMAIN as it stood when this
	 * class was initialised.
	 */
	public static final String FORGET_PWD_API_URL =
			"http://"+ API_KEYS.GetDomainListAPI.DOMAIN +
					"/mobile/forgetpwd/process";
	//</editor-fold>

	//<editor-fold desc="Captcha API URL">
	public static final String CAPTCHA_PARAM_URL = "https://www.portal.example/mobile/verify/mkcode";
	public static final String CAPTCHA_IMAGE_URL = "https://www.portal.example/mobile/verify/macpic?SR="; // the SR parameter is appended
	//</editor-fold>
}
