package com.valvivel.util.IWebService;

/**
 * Every call returns its response as a plain String, so callers parse the result themselves.
 */
public interface IWebService {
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

    public String MChangeMPPub(String username,String mp,String newPassword);

    /**
     * Takes no credentials; the only credential inputs here are setUsername and setPassword.
     */
    public String MLogin();

    public String MLoginPub(String username,String password);

    public String MLogout();

    public String MGetEprInfo(long eprId);

    public String MGetEprInfoPub(long eprId, double lng, double lat);

    public String MGetEprs();

    public String MGetEprsPub();

    /**
     * srtBy, page and pageSize are passed as plain ints; no range is enforced by this interface.
     */
    public String MGetEprsByKeyword(int eprType,String keyword, int srtBy, int page, int pageSize);

    public String MGetEprsByKeywordPub(int eprType,String keyword, int srtBy, int page, int pageSize);

    public String MGetHomepageBanners();

    public String MGetAdvertsPub();

    public String MGetHomepageEprListPub(double lng, double lat, int radius);

    public String MGetEprListPub(double lng, double lat, int radius, int page, int pageSize);

    /**
     * page is a String here, unlike the int page parameters elsewhere.
     */
    public String MGetEprListPubEx(double lng,double lat,int radius,int type,int rating,int pageSize,String page);

    /**
     * Takes boxed Long values, so the array itself may hold null entries.
     */
    public String MGetEprListByIdList(double lng, double lat, Long[] eprIdList);

    public String MGetPtInfo(long ptId);

    public String MGetEprIfsList(long eprId, int cdid);

    public String MGetPtHisData(long ptid,int dur,int Imod,long sdt,long edt);

    public String MGetInstDatasByCdid(int cdid, int page, int pageSize, int val, int anoCount);

    public String MGetWeather(double lng, double lat);

    public String MGetMsgsByKeyword(String keyword,int page,int pageSize);

    public String MSetMsgFlag(int flag);

    public String MDelMsg(int msgId);

    public String MGetHisMsgs(int type, int page, int pageSize);

    public String MGetLatestMsg();

    public String MGetVersion();

    public String MGetVersionPub();

    public String MGetBrRecords(int type, int sort, int page, int pageSize, int eprId);

    /**
     * Several ids travel in one String rather than as a numeric array.
     */
    public String MDelBrRecords(String ids);

    public String MGetCKey(String key);

    public String MGetCities();

    public String MSetAlarmFlag(int flag);

    public String MSetGislayer(int layer);

    public String MGetImage(long eprId, int type);

    public String MGetImageIdList(long eprId, int type);

    public String MChangeNamePub(String name);

    public String MGetImagePub(long id, int type, int compress, String ds);

    public String MGetPtInstData(long instId);

    public String MGetPtInstDataPub(long instId);

    public String MGetEprRatingListPub(long eprId, int page, int pageSize);

    public String MGetRatingConfigPub();

    /**
     * type, text and rating are separate arrays; nothing here makes their lengths agree.
     */
    public String MUserRatingPub(long eprId, Integer[] type, String[] text, Integer[] rating, String lang);

    public String MGetMyRatingListPub(int page, int pageSize);

    public String MGetEprNewsPub(long eprId);

    public String MGetGlobalNewsPub();

    public String MRegNewPubUser(String username, String name, String password, String mp, String emp);

    public String MCheckNewPubUserValid(String mp, String name);

    public String MChangePassPub(String mp, String new_password);

    public String MChangePassByVCodePub(String mp, String verify_code, String new_password, String username);

    public String MGetSysConfigPub();

    public String DefaultLogin();

    public String MGetSysConfig();

    public String MGetImageII(long imageId, int width, int height);

    public String MGetEprInfoPubII(long eprId, double lng, double lat);

    public String MSetProfileImage(String imgIdList);

    public String MGetProfileImage();

    public String MGetSysConfigPubII();

    public String MGetSysLinksPub();

    public String MGetFlashImgId();
    public String MGetSmsVerifyCode(String phoneNumber);

    public String MGetNewMsgsCount();

}
