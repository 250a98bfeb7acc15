/*
 * Holds constants shared by the socket and HTTP code. Integer codes serve as results and as
 * Message.what values; HttpHandler uses AnnounceList and the two download codes. Nested classes
 * group string keys for socket message types, cookies, domain-list URL placeholders and login
 * response fields.
 */
package com.torvavio.tw.bbvegasj.socketIO;

/**
 * Global values
 *
 */
public class API_KEYS {

	public static final int noFeature = 2;
	public static final int timezoneOffsetErr = 12;
	public static final int messageHistory = 13;


	public static final int paramMissing = 1;
	public static final int noAccount = 4;
	public static final int disabledAccount = 5;
	public static final int wrongPassword = 6;
	public static final int sidInvalid_sid = 7;
	public static final int externalAPIError = 8;
	public static final int maxConnReached = 9;
	public static final int nonBusinessHours = 10;

	public static final int loginSuccess = 0;
	public static final int unknownError = -1;

	// GetAnnounceList
	public static final int facialList = 50;
	/**
	 * Message.what of the message that HttpHandler.getAnnounceList sends with the announcement
	 * list.
	 */
	public static final int AnnounceList = 51;
	public static final int message = 52;
	public static final int take = 53;
	public static final int reason = 54;
	public static final int postfileSuccess = 55;
	public static final int startmsg = 56;
    public static final int guestId = 57;

	//DownLoadAudioFle
	public static final int downloadMP3Success = 80;
	public static final int downloadMP3Fail = 81;

	public static final int socketConnect = 70;
	public static final int socketDisConnect = 71;

	/**
	 * Type codes kept as strings; for text, image and voice, the server code is the client code
	 * plus one.
	 */
	public static class SocketService
	{
		public static String client_Msg = "0";
		public static String server_Msg = "1";

		public static String client_Img = "2";
		public static String server_Img = "3";

		public static String server_SysMsg = "5";

		public static String client_Voice = "6";
		public static String server_Voice = "7";

		// System Time
		public static String Time = "100";
	}

	public static class CookieKeys
	{
		public static String SESSION_ID = "SESSION_ID";
		public static String LANG = "m_lang";
	}

	/**
	 * Config reads DOMAIN and VENDOR_NAME into its URL strings when Config is initialised, so
	 * changing them later leaves those URLs unchanged.
	 */
	public static class GetDomainListAPI
	{
		public static String domain = "domain";
		public static String DOMAIN = "#######";
		public static String VENDOR_NAME = "@@@@@@@";
	}

	public static class LogiAPI
	{
		public static String result = "result";
		public static String data = "data";
		public static String session_token = "session_token";
		public static String Code = "Code";

		public static String projectName = "BB_APP";
		public static String projectId = "a0001.1";
	}
}
