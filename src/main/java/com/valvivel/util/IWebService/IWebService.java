/*
 * Declares the contract for a remote service client in which every operation returns its result as
 * a String. Alongside the operations sit getter and setter pairs for the service URL, username,
 * password and verify code. ServiceMgr lazily creates one WebServiceImpl and hands that same
 * instance to every caller, so whatever these setters store is shared by all callers.
 */
package com.valvivel.util.IWebService;

public interface IWebService {
    /**
     * getIP has no matching setter, unlike the service URL, username, password and verify code.
     */
    public String getIP();

    public String getSERVICE_URL();

    public void setSERVICE_URL(String url);

    public String getUsername();

    public void setUsername(String username);

    public String getPassword();

    public void setPassword(String password);


    public String getVerifyCode();

    public void setVerifyCode(String verifyCode);

    public String MChangePass(String newPassword);

    public String MChangeMPPub(String mp,String msg_id,String vcode);

    /**
     * MLogin takes no parameters, while MLoginPub takes a username and password directly, so any
     * credentials MLogin uses cannot come from its arguments.
     */
    public String MLogin();

    public String MLoginPub(String username,String password);

    public String MLogout();

    public String MGetEprInfo(long eprId);

    /**
     * Takes the same eprId as MGetEprInfo plus a lng and lat position; MGetEprInfoPubII has the
     * identical parameter list.
     */
    public String MGetEprInfoPub(long eprId, double lng, double lat);

    public String MGetEprs();

    public String MGetEprsPub();

    /**
     * The page and pageSize pair recurs in many list methods below, and the interface sets no
     * range or starting value for either.
     */
    public String MGetEprsByKeyword(int eprType,String keyword, int srtBy, int page, int pageSize);

    public String MGetEprsByKeywordPub(int eprType,String keyword, int srtBy, int page, int pageSize);

    public String MGetHomepageBanners();

    public String MGetAdvertsPub();

    public String MGetHomepageEprListPub(double lng, double lat, int page);

    public String MGetEprListPub(double lng, double lat, int orderflag, int page, int pageSize);

    /**
     * subdisid is a String here, unlike the int parameters before it.
     */
    public String MGetEprListPubEx(double lng,double lat,int orderflag,int orderoption,int page,int pageSize,String subdisid);

    /**
     * The ids come as a boxed Long array, so elements may be null, unlike the primitive long ids
     * used elsewhere.
     */
    public String MGetEprListByIdList(double lng, double lat, Long[] eprIdList);

    public String MGetPtInfo(long ptId);

    public String MGetEprIfsList(long eprId, int flag);

    /**
     * sdt and edt are long values, whereas MGetBrRecords takes its st and et as int.
     */
    public String MGetPtHisData(long ptid,int cdid,int dclass,long sdt,long edt);

    public String MGetInstDatasByCdid(int gislayer, int cdid, int flag, int page, int pageSize);

    public String MGetWeather(double lng, double lat);

    public String MGetMsgsByKeyword(String keyword,int page,int pageSize);

    public String MSetMsgFlag(int flag);

    public String MDelMsg(int msgId);

    public String MGetHisMsgs(int type, int page, int pageSize);

    public String MGetLatestMsg();

    public String MGetVersion();

    public String MGetVersionPub();

    public String MGetBrRecords(int gislayer, int st, int et, int page, int pageSize);

    /**
     * ids is a single String, while MDelMsg deletes by one int msgId.
     */
    public String MDelBrRecords(String ids);

    public String MGetCKey(String key);

    public String MGetCities();

    public String MSetAlarmFlag(int flag);

    public String MSetGislayer(int layer);

    public String MGetImage(long imgid, int flag);

    public String MGetImageIdList(long eprId, int type);

    public String MChangeNamePub(String name);

    public String MGetImagePub(long imgid, int width, int height, String tag);

    public String MGetPtInstData(long instId);

    public String MGetPtInstDataPub(long instId);

    public String MGetEprRatingListPub(long eprId, int page, int pageSize);

    public String MGetRatingConfigPub();

    /**
     * tags, imgs and grades are separate arrays; nothing here makes their lengths agree.
     */
    public String MUserRatingPub(long eprId, Integer[] tags, String[] imgs, Integer[] grades, String content);

    public String MGetMyRatingListPub(int page, int pageSize);

    public String MGetEprNewsPub(long eprId);

    public String MGetGlobalNewsPub();

    public String MRegNewPubUser(String username, String mp, String pass, String msg_id, String vcode);

    public String MCheckNewPubUserValid(String username, String mp);

    public String MChangePassPub(String oldpass, String pass);

    public String MChangePassByVCodePub(String mp, String pass, String msg_id, String vcode);

    public String MGetSysConfigPub();

    public String DefaultLogin();

    public String MGetSysConfig();

    public String MGetImageII(long imageId, int width, int height);

    public String MGetEprInfoPubII(long eprId, double lng, double lat);

    /**
     * The image travels as one String, and MGetProfileImage takes no parameters.
     */
    public String MSetProfileImage(String img64str);

    public String MGetProfileImage();

    public String MGetSysConfigPubII();

    public String MGetSysLinksPub();

    public String MGetFlashImgId();
    /**
     * Takes only the phone number; MRegNewPubUser, MChangeMPPub and MChangePassByVCodePub each
     * take msg_id and vcode as separate Strings.
     */
    public String MGetSmsVerifyCode(String phoneNumber);

    public String MGetNewMsgsCount();

}
