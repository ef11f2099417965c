/*
 * Wraps a .NET SOAP 1.1 web service for Java callers through ksoap2, exposing one public method
 * per remote operation and returning each reply as a raw string. Each M-prefixed method puts its
 * arguments into a map and passes it to the five-argument call, along with the stored username,
 * password and verify code. That call builds an AuthHeader element, a SoapObject in the service
 * namespace and an envelope, posts them to SERVICE_URL, and returns the response text. Arguments
 * go either as flat properties or as a single "para" property holding a JSON string. main shows
 * the order the session needs: set username and password, MLogin, MGetCKey to read the verify code
 * from its msg field, setVerifyCode, then the other calls.
 */
package com.valvivel.util.IWebService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.util.DesUtil;
import com.valvivel.util.MD5Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the credentials, verify code and endpoint as plain instance fields without
 * synchronization, so every request from one instance uses whatever values the setters last
 * stored.
 */
public class WebServiceImpl implements IWebService {
	// 命名空间
	private final String SERVICE_HB = "Mrf.HB.WebService";

	/**
	 * Default endpoint, replaceable through setSERVICE_URL; each call opens a new transport
	 * against the value current at that moment, and getIP derives its result from it.
	 */
	private String SERVICE_URL = "http://203.0.113.10:8115/bjwj/hbservice/hbservice.asmx";
	// 超时时间
	private static final int TIME_OUT = 20000;
	/**
	 * Username, password and verify code start empty and are copied into the AuthHeader of every
	 * request, including MGetCKey and MLogin, which replace only the verify code with a blank.
	 */
	private String username = "";
	private String password = "";
	private String verifyCode = "";
	private String ip = "http://203.0.113.20";

	/**
	 * Manual run that walks the session order: log in, fetch the verify code, store it, then
	 * exercise most remote operations once and print their replies.
	 */
	public static void main(String[] args) {
		System.out.println("webservice impl");
		String password = "<password>";
		String newpass = "<password>";
		IWebService service = new WebServiceImpl();
		service.setUsername("demo_user");
		// The header carries the password exactly as stored, so this run stores the MD5Util.MD5
		// result rather than the plain text.
		service.setPassword(MD5Util.MD5(password));
		service.MLogin();
		// The reply is expected to be a JSON object whose msg field holds the verify code; every
		// call after this one sends that code in its header.
		String verifyCodeStr = service.MGetCKey("1");
		JSONObject json = JSON.parseObject(verifyCodeStr);
		int code = json.getInteger("code");
		String verifyCode = json.getString("msg");
		System.out.println(code);
		System.out.println(verifyCode);
		// Must run before MGetEprs and the later calls, because they read the verifyCode field
		// when their headers are built.
		service.setVerifyCode(verifyCode);
		service.MGetEprs();
		long ptid = 1100600201L;
		service.MGetPtInstData(ptid);
		int st = 1490889600;
		int et = 1490972400;
		int cdid = 2325;
		long eprid = 11006002L;
		int gislayer = 1;
		int page = 0;
		int pagesize = 5;
		String ids = "11006002";
		int alarmflag = 1;
		int flag = 1;
		// The dclass argument is passed as 2, and st and et are widened from int to long to match
		// MGetPtHisData.
		service.MGetPtHisData(ptid, cdid, 2, st, et);
		service.MGetEprsByKeyword(gislayer, "北京", 9, page, pagesize);
		service.MGetPtInfo(ptid);
		service.MGetEprInfo(eprid);
		DesUtil.encryptPassword("demo_user", newpass);
		service.MGetInstDatasByCdid(gislayer, cdid, flag, page, pagesize);
		service.MGetWeather(116.367222, 39.910833);
		service.MGetSysConfig();

		long imgid = 635725490693206250L;
		service.MGetLatestMsg();
		service.MGetNewMsgsCount();
		service.MGetHisMsgs(0,0,5);
		service.MGetMsgsByKeyword("测试",0,5);
		service.MSetMsgFlag(1);

		service.MGetImageIdList(eprid,0);
		service.MGetImage(imgid,0);
		service.MGetImageII(imgid,70,70);
		
		// The string fetched from the server is sent straight back unchanged, so this pair checks
		// the image round trip.
		String img64str = service.MGetProfileImage();
		service.MSetProfileImage(img64str);

		service.MSetGislayer(gislayer);
		// MGetBrRecords takes int bounds, unlike MGetPtHisData, so the same st and et values are
		// passed here without widening.
		service.MGetBrRecords(gislayer ,st ,et, page, pagesize);
		service.MDelBrRecords(ids );
		service.MSetAlarmFlag(alarmflag );
		service.MGetFlashImgId();
	}

	/**
	 * @return verifyCode
	 */
	public String getVerifyCode() {
		return verifyCode;
	}

	/**
	 * @param verifyCode
	 *            要设置的 verifyCode
	 */
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	/**
	 * Replaces the endpoint for all later requests; it also changes what getIP returns.
	 */
	public void setSERVICE_URL(String server) {
		this.SERVICE_URL = server;
	}
	
	public String getSERVICE_URL() {
		return this.SERVICE_URL;
	}

	/**
	 * Stores the value in the ip field only; neither getIP nor any request path reads it.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public String getIP() {
		return SERVICE_URL.replace("/hbservice/hbservice.asmx", "");
	}
	
	/**
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            要设置的 username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            要设置的 password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	// 创建 验证信息的节点
	private Element[] createHeader(String username, String password,
			String verifycode) {
		// Builds AuthHeader with the child elements Username, Password and VerifyCode in that
		// order, each holding its value as a text node in the service namespace.
		Element author = new Element().createElement(SERVICE_HB, "AuthHeader");
		// 创建 验证的 用户 节点
		Element us = new Element().createElement(SERVICE_HB, "Username");
		us.addChild(Node.TEXT, username);
		Element ps = new Element().createElement(SERVICE_HB, "Password");
		ps.addChild(Node.TEXT, password);
		Element vc = new Element().createElement(SERVICE_HB, "VerifyCode");
		vc.addChild(Node.TEXT, verifycode);

		// 创建user 的信息 节点
		author.addChild(Node.ELEMENT, us);
		author.addChild(Node.ELEMENT, ps);
		author.addChild(Node.ELEMENT, vc);

		// 创建SoapHeader对象 并将上诉节点放入到里面
		Element[] header = new Element[1];
		// ksoap2 takes headerOut as an array of elements, so the single AuthHeader is wrapped in a
		// one-slot array.
		header[0] = author;
		return header;
	}

	// 创建需要传递参数的MethodName Soap
	private SoapObject createSoapObject(String methodName,
			Map<String, Object> parameters) {
		SoapObject soapObject = new SoapObject(SERVICE_HB, methodName);
		// 为参数赋值
		if (parameters != null) {
			// Properties are added in HashMap key order, not insertion order, so the order of
			// parameters in the SOAP body is not fixed. A null map yields a body element with no
			// properties.
			for (String name : parameters.keySet()) {
				soapObject.addProperty(name, parameters.get(name));
			}
		}
		return soapObject;
	}

	// 创建一个SoapSerializationEnvelope 封装 SoapObject
	private SoapSerializationEnvelope createEnvelope(Element[] header,
			SoapObject soapObject) {
		// 创建SoapSerializationEnvelope 对象，并指定Soap 版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 为header 赋值
		envelope.headerOut = header;

		// 由于是发送.NET的WebService，因此SOAP的编码方式要设置为:
		envelope.dotNet = true;

		// 将Soap Object 对象指定为SoapSerializationEnvelope 的outputSoapObject属性
		envelope.setOutputSoapObject(soapObject);
		// Prints the outgoing body object to standard output on every request.
		System.out.println(envelope.bodyOut);
		return envelope;
	}

	// 调用服务方法
	private String call(SoapSerializationEnvelope envelope, String methodName) {
		// Stays empty when the envelope has no response object, so callers can get an empty string
		// as well as a reply or the error text.
		String result = "";
		// 创建HttpTransportSE对象，传递WebService的地址
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL, TIME_OUT);
		 // With debug on, ksoap2 keeps the raw request and response dumps on the transport object,
		 // which is discarded when this method returns.
		 ht.debug = true;
		try {
			// The SOAPAction sent is namespace plus slash plus method name; MLogin, for example,
			// posts with "Mrf.HB.WebService/MLogin". The reply is parsed into the same envelope.
			ht.call(SERVICE_HB + "/" + methodName, envelope);
			// getResponse throws SoapFault when the server returns a fault; SoapFault extends
			// IOException, so a server fault ends in the IOException branch below.
			if (envelope.getResponse() != null) {
				Object obj = envelope.getResponse();
				// The response object is turned into its toString form, so the service's JSON text
				// comes back as a plain string for the caller to parse.
				result = obj.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Network, fault and XML parse errors all collapse into the same fixed text, with code
			// -100 and an empty msg; the stack trace goes only to standard error.
			result = "{code:'-100',msg:''}";
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = "{code:'-100',msg:''}";
		}

		return result;
	}

	/**
	 * Runs the full pipeline for one operation: build the header, build the body with the given
	 * properties, wrap both in an envelope, then post it.
	 */
	private String call(String username, String password, String verifyCode,
			String methodName, Map<String, Object> parameters) {
		Element[] header = createHeader(username, password, verifyCode);
		SoapObject soapObject = createSoapObject(methodName, parameters);
		SoapSerializationEnvelope envelope = createEnvelope(header, soapObject);
		return call(envelope, methodName);
	}

	/**
	 * Sends a blank verify code whatever the field holds, because this call is the one that
	 * produces the code. The reply is returned raw and is not stored; the caller must extract msg
	 * and pass it to setVerifyCode.
	 */
	public String MGetCKey(String ver) {
		final String methodName = "MGetCKey";
		String verifycode = "";
		Map<String, Object> parameters = new HashMap();
		parameters.put("ver", ver);
		String str = call(username, password, verifycode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	/**
	 * Returns an empty string without contacting the server.
	 */
	public String DefaultLogin() {
		return "";
	}

	// 0
	public String MLogin() {
		final String methodName = "MLogin";
		String verifycode = "";
		String str = call(username, password, verifycode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MLogout() {
		final String methodName = "MLogout";
		// Unlike MLogin, this sends the stored verify code along with the credentials.
		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MGetEprs() {
		final String methodName = "MGetEprs";
		System.out.println("verifyCode:" + verifyCode);
		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	// long 1
	public String MGetPtInfo(long ptid) {
		final String methodName = "MGetPtInfo";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		// Numeric identifiers are sent as decimal strings through String.valueOf. A ptid of
		// 1100600201, for example, travels as the text "1100600201".
		parameters.put("ptid", String.valueOf(ptid));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// long 1
	public String MGetPtInstData(long ptid) {
		final String methodName = "MGetPtInstData";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("ptid", String.valueOf(ptid));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	/**
	 * Sends the identifier inside one JSON-valued property. A ptid of 1100600201 gives para =
	 * {"ptid":"1100600201"}, and the reply is returned without being printed.
	 */
	public String MGetPtInstDataPub(long ptid) {
		final String methodName = "MGetPtInstDataPub";

		Map<String, Object> datMap = new HashMap();
		datMap.put("ptid", String.valueOf(ptid));

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		return call(username, password, verifyCode, methodName, parameters);
	}

	/**
	 * Sends five flat string properties; st and et are longs, so values past the int range are
	 * passed through as they are.
	 */
	public String MGetPtHisData(long ptid, int cdid, int dclass, long st,
			long et) {
		final String methodName = "MGetPtHisData";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("ptid", String.valueOf(ptid));
		parameters.put("cdid", String.valueOf(cdid));
		parameters.put("dclass", String.valueOf(dclass));
		parameters.put("st", String.valueOf(st));
		parameters.put("et", String.valueOf(et));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	public String MGetEprsByKeyword(int gislayer, String keyword, int type,
			int page, int pagesize) {
		final String methodName = "MGetEprsByKeyword";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("gislayer", String.valueOf(gislayer));
		// The keyword is the only value not converted with String.valueOf; it is passed as the
		// caller's String.
		parameters.put("keyword", keyword);
		parameters.put("type", String.valueOf(type));
		parameters.put("page", String.valueOf(page));
		parameters.put("pagesize", String.valueOf(pagesize));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// String 1
	public String MChangePass(String newpass) {
		final String methodName = "MChangePass";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		// The new password is sent exactly as given; the stored password field is not updated, so
		// later headers still carry the old value.
		parameters.put("newpass", newpass);
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// long 1
	public String MGetEprInfo(long eprid) {
		final String methodName = "MGetEprInfo";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("eprid", String.valueOf(eprid));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	public String MGetInstDatasByCdid(int gislayer, int cdid, int flag,
			int page, int pagesize) {
		final String methodName = "MGetInstDatasByCdid";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("gislayer", String.valueOf(gislayer));
		parameters.put("cdid", String.valueOf(cdid));
		parameters.put("flag", String.valueOf(flag));
		parameters.put("page", String.valueOf(page));
		parameters.put("pagesize", String.valueOf(pagesize));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// double double 2
	public String MGetWeather( double lon, double lat) {
		final String methodName = "MGetWeather";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();

		// Coordinates become Java's decimal text for a double: 116.367222 becomes "116.367222",
		// while very small values such as 0.00001 use exponent form, "1.0E-5".
		parameters.put("lon", String.valueOf(lon));
		parameters.put("lat", String.valueOf(lat));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MGetSysConfig() {
		final String methodName = "MGetSysConfig";
		System.out.println("verifyCode:" + verifyCode);

		// Takes no arguments, so the body is empty and only the header identifies the caller.
		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MGetSysConfigPub() {
		final String methodName = "MGetSysConfigPub";
		System.out.println("verifyCode:" + verifyCode);

		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	/**
	 * Sends a fixed gistype of "0" wrapped as para = {"gistype":"0"}; callers cannot choose
	 * another value.
	 */
	public String MGetSysConfigPubII() {
		final String methodName = "MGetSysConfigPubII";
		Map<String, Object> datMap = new HashMap();
		datMap.put("gistype", "0");

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MGetLatestMsg() {
		final String methodName = "MGetLatestMsg";
		System.out.println("verifyCode:" + verifyCode);

		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	public String MGetNewMsgsCount() {
		final String methodName = "MGetNewMsgsCount";
		System.out.println("verifyCode:" + verifyCode);

		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	/**
	 * Paged message query; msgtype, page and pagesize each travel as strings, and main passes 0, 0
	 * and 5.
	 */
	public String MGetHisMsgs(int msgtype, int page, int pagesize) {
		final String methodName = "MGetHisMsgs";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("msgtype", String.valueOf(msgtype));
		parameters.put("page", String.valueOf(page));
		parameters.put("pagesize", String.valueOf(pagesize));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	public String MGetMsgsByKeyword(String keyword, int page, int pagesize) {
		final String methodName = "MGetMsgsByKeyword";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("keyword", keyword);
		parameters.put("page", String.valueOf(page));
		parameters.put("pagesize", String.valueOf(pagesize));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	/**
	 * Removes the message identified by msgid; the int identifier is sent as its decimal string.
	 */
	public String MDelMsg(int msgid) {
		final String methodName = "MDelMsg";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("msgid", String.valueOf(msgid));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	public String MSetMsgFlag(int msgflag) {
		final String methodName = "MSetMsgFlag";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("msgid", String.valueOf(msgflag));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// long int 2
	public String MGetImageIdList(long id, int flag) {
		final String methodName = "MGetImageIdList";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("id", String.valueOf(id));
		parameters.put("flag", String.valueOf(flag));

		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// long int 2
	public String MGetImage(long imgid, int flag) {
		final String methodName = "MGetImage";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("imgid", String.valueOf(imgid));
		parameters.put("flag", String.valueOf(flag));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	
	// long int int 3
	public String MGetImageII(long imgid, int width, int height) {
		final String methodName = "MGetImageII";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("imgid", String.valueOf(imgid));
		parameters.put("width", String.valueOf(width));
		parameters.put("height", String.valueOf(height));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// long int int String 4
	public String MGetImagePub(long imgid, int width, int height, String tag) {
		final String methodName = "MGetImagePub";
		Map<String, Object> datMap = new HashMap();
		datMap.put("imgid", String.valueOf(imgid));
		datMap.put("width", String.valueOf(width));
		datMap.put("height", String.valueOf(height));
		datMap.put("tag", tag);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		return call(username, password, verifyCode, methodName, parameters);
	}

	// 0
	public String MGetProfileImage() {
		final String methodName = "MGetProfileImage";
		System.out.println("verifyCode:" + verifyCode);
		// Returns the reply straight from call, without printing it.
		return call(username, password, verifyCode, methodName, null);
	}

	// string 1
	public String MSetProfileImage(String img64str) {
		final String methodName = "MSetProfileImage";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("img64str", img64str);
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// int 1
	public String MSetGislayer(int gislayer) {
		final String methodName = "MSetGislayer";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("gislayer", String.valueOf(gislayer));

		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	public String MGetBrRecords(int gislayer, int st, int et, int page,
			int pagesize) {
		final String methodName = "MGetBrRecords";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("gislayer", String.valueOf(gislayer));
		parameters.put("st", String.valueOf(st));
		parameters.put("et", String.valueOf(et));
		parameters.put("page", String.valueOf(page));
		parameters.put("pagesize", String.valueOf(pagesize));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// string 1
	public String MDelBrRecords(String ids) {
		final String methodName = "MDelBrRecords";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("ids", ids);
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MGetVersion() {
		final String methodName = "MGetVersion";
		System.out.println("verifyCode:" + verifyCode);
		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	// int 1
	public String MSetAlarmFlag(int alarmflag) {
		final String methodName = "MSetAlarmFlag";
		System.out.println("verifyCode:" + verifyCode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("alarmflag", String.valueOf(alarmflag));
		String str = call(username, password, verifyCode, methodName,
				parameters);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MGetFlashImgId() {
		final String methodName = "MGetFlashImgId";
		System.out.println("verifyCode:" + verifyCode);
		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	// 0
	public String MGetEprsPub() {
		final String methodName = "MGetEprsPub";
		
		String str = call(username, password, verifyCode, methodName, null);
		System.out.println("##:" + str);
		return str;
	}

	// double double int int int 5
	public String MGetEprListPub( double lon,
			double lat,  int orderflag,  int page,
			 int pagesize) {
		final String methodName = "MGetEprListPub";
		
		Map<String, Object> parameters = new HashMap();
		parameters.put("lon", String.valueOf(lon));
		parameters.put("lat", String.valueOf(lat));
		parameters.put("orderflag", String.valueOf(orderflag));
		parameters.put("page", String.valueOf(page));
		parameters.put("pagesize", String.valueOf(pagesize));

		return call(username, password, verifyCode, methodName, parameters);
	}

	public String MGetEprListPubEx(double lon, double lat, int orderflag,
			int orderoption, int page, int pagesize, String subdisid) {
		final String methodName = "MGetEprListPubEx";
		
		Map<String, Object> datMap = new HashMap();

		datMap.put("lon", String.valueOf(lon));
		datMap.put("lat", String.valueOf(lat));
		datMap.put("orderflag", String.valueOf(orderflag));
		// -1 表示不传排序选项
		if (orderoption != -1) {
			datMap.put("orderoption", orderoption);
		}
		datMap.put("page", String.valueOf(page));
		datMap.put("pagesize", String.valueOf(pagesize));
		// fastjson leaves null map values out of toJSONString by default, so a null subdisid is
		// omitted from para rather than sent as null.
		datMap.put("subdisid", subdisid);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		return call(username, password, verifyCode, methodName, parameters);
	}

	// double double Object 3
	public String MGetEprListByIdList(double lon, double lat,
			Long[] list) {
		final String methodName = "MGetEprListByIdList";
		Map<String, Object> datMap = new HashMap();

		datMap.put("lon", String.valueOf(lon));
		datMap.put("lat", String.valueOf(lat));
		// The Long array serializes as a JSON number array; {5L, 7L} becomes "idlist":[5,7], while
		// lon and lat stay strings.
		datMap.put("idlist", list);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		return call(username, password, verifyCode, methodName, parameters);
	}

	// long double double 3
	public String MGetEprInfoPub(long eprid, double lon, double lat) {
		final String methodName = "MGetEprInfoPub";
		Map<String, Object> parameters = new HashMap();
		parameters.put("lon", String.valueOf(lon));
		parameters.put("lat", String.valueOf(lat));
		parameters.put("eprid", String.valueOf(eprid));

		return call(username, password, verifyCode, methodName, parameters);
	}

	// long double double 3
	public String MGetEprInfoPubII(long eprid, double lon, double lat) {
		final String methodName = "MGetEprInfoPubII";
		Map<String, Object> parameters = new HashMap();
		parameters.put("lon", String.valueOf(lon));
		parameters.put("lat", String.valueOf(lat));
		parameters.put("eprid", String.valueOf(eprid));
		Map<String, Object> data = new HashMap();
		// The flat map built above is serialized whole into para, so the body carries a single
		// property instead of three.
		data.put("para", JSON.toJSONString(parameters));

		return call(username, password, verifyCode, methodName, data);
	}

	// long int 2
	public String MGetEprIfsList(long id, int flag) {
		final String methodName = "MGetEprIfsListPub";
		Map<String, Object> parameters = new HashMap();
		// The id argument is sent under the key "eprid", and flag travels as a string beside it.
		parameters.put("eprid", String.valueOf(id));
		parameters.put("flag", String.valueOf(flag));

		Map<String, Object> map = new HashMap();
		map.put("para", JSON.toJSONString(parameters));

		return call(username, password, verifyCode, methodName, map);
	}

	// 0
	public String MGetCities() {
		final String methodName = "MGetCities";
		return call(username, password, verifyCode, methodName, null);
	}

	// 0
	public String MGetHomepageBanners() {
		final String methodName = "MGetHomepageBanners";
		return call(username, password, verifyCode, methodName, null);
	}

	// String 1
	public String MGetSmsVerifyCode(String mp) {
		// The mp value goes into the para JSON as given, with no formatting or checking here.
		final String methodName = "MGetSmsVerifyCode";
		Map<String, Object> datMap = new HashMap();

		datMap.put("mp", mp);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		return call(username, password, verifyCode, methodName, parameters);
	}

	public String MRegNewPubUser(String username, String mp,
			String pass, String msg_id, String vcode) {
		final String methodName = "MRegNewPubUser";
		Map<String, Object> datMap = new HashMap();

		datMap.put("name", username);
		datMap.put("mp", mp);
		datMap.put("pass", pass);
		datMap.put("msg_id", msg_id);
		datMap.put("vcode", vcode);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		// The parameter username shadows the field, so the header uses this.username, the stored
		// login, while the body's "name" carries the new user's name.
		return call(this.username, password, verifyCode, methodName, parameters);
	}

	// String String 2
	public String MCheckNewPubUserValid(String username, String mp) {
		final String methodName = "MCheckNewPubUserValid";
		Map<String, Object> datMap = new HashMap();

		datMap.put("name", username);
		datMap.put("mp", mp);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		// Same shadowing as MRegNewPubUser: the header carries the stored login, and the name
		// being checked goes only into para.
		return call(this.username, password, verifyCode, methodName, parameters);
	}

	// String String 2
	public String MLoginPub(String mp, String pass) {
		final String methodName = "MLoginPub";
		Map<String, Object> datMap = new HashMap();

		// The value given as mp is sent under the key "userid", next to pass; the stored
		// credentials are not changed by this login.
		datMap.put("pass", pass);
		datMap.put("userid", mp);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		return call(username, password, verifyCode, methodName, parameters);
	}

	// String String String String 4
	public String MChangePassByVCodePub(String mp, String pass,
			String msg_id, String vcode) {
		final String methodName = "MChangePassByVCodePub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("mp", mp);
		datMap.put("pass", pass);
		datMap.put("msg_id", msg_id);
		datMap.put("vcode", vcode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		// The msg_id and vcode given by the caller are sent inside para with the new password; the
		// stored password field is left as it was.
		return call(username, password, verifyCode, methodName, parameters);
	}

	// String String String 3
	public String MChangeMPPub(String mp, String msg_id, String vcode) {
		final String methodName = "MChangeMPPub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("mp", mp);
		datMap.put("msg_id", msg_id);
		datMap.put("vcode", vcode);
		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		// Sends the new mp with its msg_id and vcode; no stored field is updated.
		return call(username, password, verifyCode, methodName, parameters);
	}

	// String String 2
	public String MChangePassPub(String oldpass, String pass) {
		final String methodName = "MChangePassPub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("oldpass", oldpass);
		datMap.put("pass", pass);
		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		// Both passwords go into para as given; the stored password field is not updated.
		return call(username, password, verifyCode, methodName, parameters);
	}

	// String 1
	public String MChangeNamePub(String name) {
		final String methodName = "MChangeNamePub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("name", name);
		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		// The new name goes only into para; the header keeps the stored username.
		return call(username, password, verifyCode, methodName, parameters);
	}

	// int string int int int 5
	public String MGetEprsByKeywordPub(int gislayer, String keyword,
			int type, int page, int pagesize) {
		// Same arguments as MGetEprsByKeyword, but packed into the para JSON instead of sent as
		// flat properties.
		final String methodName = "MGetEprsByKeywordPub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("gislayer", String.valueOf(gislayer));
		datMap.put("keyword", keyword);
		datMap.put("type", String.valueOf(type));
		datMap.put("page", String.valueOf(page));
		datMap.put("pagesize", String.valueOf(pagesize));

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));

		return call(username, password, verifyCode, methodName, parameters);
	}

	// 0
	public String MGetAdvertsPub() {
		final String methodName = "MGetAdvertsPub";
		// Sends no properties at all, unlike MGetSysLinksPub, which sends an empty para.
		return call(username, password, verifyCode, methodName, null);
	}

	// 0
	public String MGetGlobalNewsPub() {
		final String methodName = "MGetGlobalNewsPub";
		Map<String, Object> datMap = new HashMap();

		// type is an Integer, so para is {"type":3}, with a JSON number rather than a string.
		datMap.put("type", 3);
		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));
		return call(username, password, verifyCode, methodName, parameters);
	}

	// long 1
	public String MGetEprNewsPub(long eprid) {
		final String methodName = "MGetEprNewsPub";
		Map<String, Object> datMap = new HashMap();

		// The identifier is converted to a string before serialization, so para is
		// {"eprid":"<digits>"}.
		datMap.put("eprid", String.valueOf(eprid));
		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));
		return call(username, password, verifyCode, methodName, parameters);
	}

	// long Object Object Object Object 5
	public String MUserRatingPub(long eprid, Integer[] tags,
			String[] imgs, Integer[] grades, String content) {
		final String methodName = "MUserRatingPub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("eprid", String.valueOf(eprid));
		// The tags and grades Integer arrays become JSON number arrays, and the image strings go
		// under the key "imglist", not "imgs".
		datMap.put("tags", tags);
		datMap.put("grades", grades);
		datMap.put("content", content);
		datMap.put("imglist", imgs);

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));
		return call(username, password, verifyCode, methodName, parameters);
	}

	// long int int 3
	public String MGetEprRatingListPub(long eprid, int page, int pagesize) {
		final String methodName = "MGetEprRatingListPub";
		Map<String, Object> datMap = new HashMap();

		// Paging for one identifier's ratings; all three values travel as strings inside para.
		datMap.put("eprid", String.valueOf(eprid));
		datMap.put("page", String.valueOf(page));
		datMap.put("pagesize", String.valueOf(pagesize));

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));
		return call(username, password, verifyCode, methodName, parameters);
	}

	// int int 2
	public String MGetMyRatingListPub(int page, int pagesize) {
		final String methodName = "MGetMyRatingListPub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("page", String.valueOf(page));
		// Paging only; which user's ratings come back depends on the header credentials, since no
		// user id is sent.
		datMap.put("pagesize", String.valueOf(pagesize));

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));
		return call(username, password, verifyCode, methodName, parameters);
	}

	// 0
	public String MGetSysLinksPub() {
		Map<String, Object> datMap = new HashMap();
		final String methodName = "MGetSysLinksPub";
		Map<String, Object> parameters = new HashMap();
		// The map is empty, so para is the JSON text "{}" rather than an absent property.
		parameters.put("para", JSON.toJSONString(datMap));
		return call(username, password, verifyCode, methodName, parameters);
	}

	// double double int 3
	public String  MGetHomepageEprListPub(double lon, double lat, int page) {
		// Sends lon, lat and page as strings inside para; there is no pagesize argument.
		final String methodName = "MGetHomepageEprListPub";
		Map<String, Object> datMap = new HashMap();

		datMap.put("lon", String.valueOf(lon));
		datMap.put("lat", String.valueOf(lat));
		datMap.put("page", String.valueOf(page));

		Map<String, Object> parameters = new HashMap();
		parameters.put("para", JSON.toJSONString(datMap));
		return call(username, password, verifyCode, methodName, parameters);
	}

	// 0
	public String MGetVersionPub() {
		// Prints the verify code it is about to send, but returns the reply without printing it.
		final String methodName = "MGetVersionPub";
		System.out.println("verifyCode:" + verifyCode);
		return call(username, password, verifyCode, methodName, null);
	}

	// 0
	public String MGetRatingConfigPub() {
		// Sends no properties and returns the raw reply, like the other parameterless Pub calls.
		final String methodName = "MGetRatingConfigPub";
		return call(username, password, verifyCode, methodName, null);
	}
}
