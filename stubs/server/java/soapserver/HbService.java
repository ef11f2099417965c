// Replacement (working), part of SoapServer: the service methods the app calls, answered from seed.json
// and the state kept in memory for the server's run (users, SMS codes, images, ratings, read marks).
package soapserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

class HbService {
    /** Methods that need a registered user in the header; all others are open to guests (Username "guest" or empty) too. */
    private static final List<String> USER_ONLY = Arrays.asList("MUserRatingPub", "MGetMyRatingListPub",
            "MChangePassPub", "MChangeMPPub", "MChangeNamePub", "MSetProfileImage", "MGetProfileImage");

    /** Opening hours, series hours and dates are in the cities' local time. */
    private static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");

    private final String base;
    private final JSONObject seed;
    private final Map<Long, JSONObject> pools = new LinkedHashMap<>();
    private final Map<Long, String[]> images = new HashMap<>();        // id -> {base64, format}
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> sms = new HashMap<>();        // phone -> {code, msg_id, time, used}
    private final List<JSONObject> ratings = new ArrayList<>();
    private final Map<String, Long> readMarks = new HashMap<>();       // user/msgtype -> seconds
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextImageId = 100000;
    private long nextMsgId = 1;

    HbService(String base) {
        this.base = base;
        seed = JSON.parseObject(resource("seed.json").replace("@SERVER@", base), Feature.OrderedField);
        for (Object o : seed.getJSONArray("pools")) {
            pools.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        }
        for (Map.Entry<String, Object> e : seed.getJSONObject("images").entrySet()) {
            images.put(Long.parseLong(e.getKey()), new String[]{
                    Base64.getEncoder().encodeToString(bytes("img/" + e.getValue() + ".png")), "PNG"});
        }
        for (Object o : seed.getJSONArray("users")) {
            users.put(((JSONObject) o).getString("userid"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("ratings")) {
            ratings.add((JSONObject) o);
        }
    }

    // ---- data for SoapServer ----

    /** The city whose url (in seed.json, @SERVER@ being this server) has this path, or null. */
    JSONObject city(String path) {
        for (Object o : seed.getJSONArray("cities")) {
            if ((base + path).equals(((JSONObject) o).getString("url"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    synchronized byte[] imageBytes(String id) {
        String[] img = id.matches("\\d{1,18}") ? images.get(Long.parseLong(id)) : null;
        return img == null ? null : Base64.getMimeDecoder().decode(img[0]);
    }

    String page(String name) {
        return seed.getJSONObject("pages").getString(name);
    }

    synchronized String smsCode(String phone) {
        JSONObject rec = sms.get(phone);
        return rec == null ? null : rec.getString("code");
    }

    synchronized JSONObject lastRequest(String method) {
        JSONObject last = lastRequests.get(method);
        return last == null ? null : (JSONObject) last.clone();
    }

    // ---- the methods ----

    /** The reply of the method, or null if it is not one of this service's methods. */
    synchronized JSONObject call(JSONObject city, String method, JSONObject p, String username, String password) {
        JSONObject last = (JSONObject) p.clone();
        last.put("Username", username);
        lastRequests.put(method, last);
        JSONObject me = users.get(username);
        if (me != null && !me.getString("pass").equalsIgnoreCase(password)) {
            me = null;
        }
        if (USER_ONLY.contains(method) && me == null) {
            return err("-2", "请先登录");
        }
        String cityName = city.getString("name");
        JSONObject r = ok();
        switch (method) {
            case "MGetCities": {
                JSONArray list = new JSONArray();
                for (Object o : seed.getJSONArray("cities")) {
                    JSONObject c = (JSONObject) o;
                    list.add(obj("name", c.getString("name"), "hotflag", c.getIntValue("hotflag"), "url", c.getString("url")));
                }
                return r.fluentPut("cities", list);
            }
            case "MGetSysConfigPubII":
                return r.fluentPut("gismarkerimgid", city.getLongValue("gismarkerimgid"))
                        .fluentPut("bordcolor", seed.getString("bordcolor"))
                        .fluentPut("subdistricts", city.getJSONArray("subdistricts")).fluentPut("region", city.getJSONObject("region"))
                        .fluentPut("clon", city.getDoubleValue("clon")).fluentPut("clat", city.getDoubleValue("clat"))
                        .fluentPut("radius", city.getDoubleValue("radius"));
            case "MGetSysLinksPub":
                r.putAll(seed.getJSONObject("links"));
                return r.fluentPut("sortrules", seed.getJSONArray("sortrules"));
            case "MGetVersionPub":
                r.putAll(seed.getJSONObject("version"));
                return r;
            case "MGetFlashImgId":
                return r.fluentPut("flashimgid", seed.getString("flashimgid"));
            case "MGetAdvertsPub":
                return r.fluentPut("lists", seed.getJSONArray("adverts"));
            case "MGetHomepageBanners":
                return r.fluentPut("banners", seed.getJSONArray("banners"));
            case "MGetImage":
            case "MGetImageII":
            case "MGetImagePub": {
                String[] img = images.get(p.getLongValue("imgid"));
                if (img == null) {
                    return err("-1", "图片不存在").fluentPut("img64", "").fluentPut("format", "");
                }
                return r.fluentPut("img64", img[0]).fluentPut("format", img[1]);
            }
            case "MGetNewMsgsCount": {
                JSONArray counts = new JSONArray();
                for (int type : msgTypes()) {
                    long mark = readMarks.getOrDefault(readKey(me, type), 0L);
                    int n = 0;
                    for (JSONObject m : msgs(type)) {
                        n += seconds(m.getString("dt")) > mark ? 1 : 0;
                    }
                    counts.add(obj("msgtype", type, "count", n));
                }
                return r.fluentPut("msgscount", counts);
            }
            case "MGetHisMsgs": {
                int type = p.getIntValue("msgtype");
                List<JSONObject> list = msgs(type);
                list.sort(Comparator.comparing((JSONObject m) -> m.getString("dt")).reversed());
                if (p.getIntValue("page") == 0) {
                    readMarks.put(readKey(me, type), System.currentTimeMillis() / 1000);
                }
                JSONArray out = new JSONArray();
                for (JSONObject m : page(list, p)) {
                    out.add(obj("dt", String.valueOf(seconds(m.getString("dt"))), "msg", m.getString("msg")));
                }
                return r.fluentPut("msgs", out);
            }
            case "MGetHomepageEprListPub": {
                double lat = p.getDoubleValue("lat"), lon = p.getDoubleValue("lon");
                List<JSONObject> list = cityPools(cityName, null);
                list.sort(located(lat, lon) ? byDistance(lat, lon) : byGrade().reversed());
                p.put("pagesize", 10);
                return r.fluentPut("items", p.getIntValue("page") == 0 ? seed.getJSONArray("homeads") : new JSONArray())
                        .fluentPut("eprs", eprs(page(list, p), lat, lon));
            }
            case "MGetEprsPub":
                return r.fluentPut("eprs", eprs(cityPools(cityName, null), 0, 0));
            case "MGetEprListPubEx":
                return r.fluentPut("eprs", eprs(page(sortedList(cityName, p), p), p.getDoubleValue("lat"), p.getDoubleValue("lon")));
            case "MGetEprsByKeywordPub": {
                String key = p.getString("keyword") == null ? "" : p.getString("keyword").trim().toLowerCase();
                JSONArray out = new JSONArray();
                for (JSONObject e : page(cityPools(cityName, x -> (x.getString("name") + " " + x.getString("addr"))
                        .toLowerCase().contains(key)), p)) {
                    out.add(obj("id", e.getLongValue("id"), "name", e.getString("name"), "memo", e.getString("memo")));
                }
                return r.fluentPut("eprs", out);
            }
            case "MGetEprListByIdList": {
                List<JSONObject> list = new ArrayList<>();
                JSONArray ids = p.getJSONArray("idlist");
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    JSONObject e = pools.get(ids.getLong(i));
                    if (e != null && cityName.equals(e.getString("city"))) {
                        list.add(e);
                    }
                }
                return r.fluentPut("eprs", eprs(list, p.getDoubleValue("lat"), p.getDoubleValue("lon")));
            }
            case "MGetEprInfoPubII": {
                JSONObject e = pool(cityName, p.getLongValue("eprid"));
                if (e == null) {
                    return err("-1", "场所不存在");
                }
                JSONObject epr = epr(e, p.getDoubleValue("lat"), p.getDoubleValue("lon"));
                for (String key : new String[]{"addr", "info", "code1", "code2", "mp", "lm"}) {
                    epr.put(key, e.getString(key));
                }
                epr.put("pts", new JSONArray().fluentAdd(obj("id", e.getLongValue("ptid"), "name", e.getString("ptname"))));
                return r.fluentPut("eprs", new JSONArray().fluentAdd(epr));
            }
            case "MGetPtHisData": {
                JSONObject e = byPt(p.getLongValue("ptid"));
                if (e == null) {
                    return err("-1", "监测点不存在");
                }
                JSONArray series = e.getJSONObject("hist").getJSONArray(p.getString("cdid"));
                JSONArray out = new JSONArray();
                long et = p.getLongValue("et"), st = Math.max(p.getLongValue("st"), et - 31 * 86400L);
                Calendar c = Calendar.getInstance(TZ);
                c.setTimeInMillis(st * 1000);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                for (; series != null && c.getTimeInMillis() / 1000 <= et; c.add(Calendar.HOUR_OF_DAY, 1)) {
                    if (c.getTimeInMillis() / 1000 >= st) {
                        out.add(obj("dt", String.valueOf(c.getTimeInMillis() / 1000),
                                "v", num(series.getDoubleValue(c.get(Calendar.HOUR_OF_DAY)))));
                    }
                }
                return r.fluentPut("hisdatas", out);
            }
            case "MGetPtInstDataPub": {
                JSONObject e = byPt(p.getLongValue("ptid"));
                if (e == null) {
                    return err("-1", "监测点不存在");
                }
                JSONArray datas = new JSONArray();
                StringBuilder bad = new StringBuilder();
                for (Object o : e.getJSONArray("insts")) {
                    JSONObject in = (JSONObject) o;
                    double v = reading(e, in);
                    boolean good = v >= in.getDoubleValue("lo") && v <= in.getDoubleValue("hi");
                    datas.add(obj("name", in.getString("name"), "v", num(v) + in.getString("unit"), "q", good ? 0 : -3));
                    if (!good) {
                        bad.append(bad.length() > 0 ? "、" : "").append(in.getString("name"));
                    }
                }
                return r.fluentPut("state", bad.length() == 0 ? "水质达标" : "水质超标：" + bad).fluentPut("datas", datas);
            }
            case "MGetEprIfsListPub": {
                JSONObject e = pool(cityName, p.getLongValue("eprid"));
                JSONArray out = new JSONArray();
                for (Object o : e == null ? new JSONArray() : seed.getJSONArray("eprifs")) {
                    out.add(obj("name", ((JSONObject) o).getString("name"), "url", ((JSONObject) o).getString("url") + "?eprid=" + e.getLong("id")));
                }
                return r.fluentPut("ifs", out);
            }
            case "MGetImageIdList": {
                JSONObject e = pool(cityName, p.getLongValue("id"));
                return r.fluentPut("imgids", e == null ? new JSONArray() : e.getJSONArray("imgids"));
            }
            case "MGetEprNewsPub": {
                JSONObject e = pool(cityName, p.getLongValue("eprid"));
                return r.fluentPut("lists", e == null ? new JSONArray() : e.getJSONArray("news"));
            }
            case "MGetGlobalNewsPub": {
                JSONArray out = new JSONArray();
                for (Object o : seed.getJSONArray("globalnews")) {
                    if (((JSONObject) o).getIntValue("type") == p.getIntValue("type")) {
                        out.add(o);
                    }
                }
                out.sort(Comparator.comparing(o -> ((JSONObject) o).getString("pubdate")));
                return r.fluentPut("lists", out);
            }
            case "MGetRatingConfigPub": {
                r.putAll(seed.getJSONObject("ratingconfig"));
                JSONArray tags = new JSONArray();
                for (Object o : seed.getJSONObject("ratingconfig").getJSONArray("tags")) {
                    tags.add(((JSONObject) ((JSONObject) o).clone()).fluentPut("selected", 0));
                }
                return r.fluentPut("tags", tags);
            }
            case "MGetEprRatingListPub": {
                JSONArray out = new JSONArray();
                for (JSONObject rt : page(ratings(x -> x.getLongValue("eprid") == p.getLongValue("eprid")), p)) {
                    JSONObject u = users.get(rt.getString("userid"));
                    out.add(rating(rt).fluentPut("username", displayName(u)).fluentPut("userimgid", u.getLongValue("imgid")));
                }
                return r.fluentPut("lists", out);
            }
            case "MGetMyRatingListPub": {
                String uid = me.getString("userid");
                JSONArray out = new JSONArray();
                for (JSONObject rt : page(ratings(x -> uid.equals(x.getString("userid"))
                        && pool(cityName, x.getLongValue("eprid")) != null), p)) {
                    JSONObject e = pools.get(rt.getLong("eprid"));
                    out.add(rating(rt).fluentPut("eprname", e.getString("name")).fluentPut("eprimgid", e.getLongValue("imgid")));
                }
                return r.fluentPut("lists", out);
            }
            case "MUserRatingPub": {
                JSONObject e = pool(cityName, p.getLongValue("eprid"));
                JSONArray grades = p.getJSONArray("grades"), tags = p.getJSONArray("tags"), imgs = p.getJSONArray("imglist");
                String content = p.getString("content") == null ? "" : p.getString("content");
                if (e == null) {
                    return err("-1", "场所不存在");
                }
                if (grades == null || grades.size() != 4 || grades.stream().anyMatch(g -> ((Number) g).intValue() < 1 || ((Number) g).intValue() > 5)) {
                    return err("-1", "请为每一项评分（1-5分）");
                }
                if (content.length() > 200 || (imgs != null && imgs.size() > 3)) {
                    return err("-1", "评价内容最多200字，图片最多3张");
                }
                JSONArray tagIds = new JSONArray();
                for (Object o : seed.getJSONObject("ratingconfig").getJSONArray("tags")) {
                    if (tags != null && tags.contains(((JSONObject) o).getInteger("id"))) {
                        tagIds.add(((JSONObject) o).getInteger("id"));
                    }
                }
                JSONArray imgIds = new JSONArray();
                for (int i = 0; imgs != null && i < imgs.size(); i++) {
                    imgIds.add(addImage(imgs.getString(i)));
                }
                ratings.add(obj("eprid", e.getLongValue("id"), "userid", me.getString("userid"),
                        "dt", format("yyyy-MM-dd HH:mm"), "grades", grades,
                        "tags", tagIds, "content", content, "imglist", imgIds));
                return r.fluentPut("msg", "评价成功");
            }
            case "MGetSmsVerifyCode": {
                String mp = p.getString("mp");
                if (!phone(mp)) {
                    return err("-1", "手机号码格式不正确").fluentPut("msg_id", "");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                String msgId = String.valueOf(System.currentTimeMillis() / 1000) + (nextMsgId++);
                sms.put(mp, obj("code", code, "msg_id", msgId, "time", System.currentTimeMillis(), "used", false));
                System.out.println("[SMS to " + mp + "] 验证码 " + code + "，10分钟内有效 (msg_id " + msgId + ")");
                return r.fluentPut("msg_id", msgId);
            }
            case "MRegNewPubUser": {
                String mp = p.getString("mp");
                if (!phone(mp) || empty(p.getString("pass"))) {
                    return err("-1", "手机号码或密码不正确");
                }
                if (byPhone(mp) != null) {
                    return err("-4", "该手机号已注册");
                }
                if (!checkSms(p)) {
                    return err("-3", "验证码错误或已过期");
                }
                String uid;
                for (int n = 10001 + users.size(); ; n++) {
                    if (!users.containsKey(uid = "u" + n)) {
                        break;
                    }
                }
                users.put(uid, obj("userid", uid, "mp", mp, "pass", p.getString("pass"), "name", p.getString("name") == null ? "" : p.getString("name"),
                        "regdt", format("yyyy-MM-dd HH:mm:ss"), "imgid", 0L));
                return r.fluentPut("msg", "注册成功");
            }
            case "MLoginPub": {
                String id = p.getString("userid");
                JSONObject u = byPhone(id) != null ? byPhone(id) : users.get(id);
                if (u == null) {
                    return err("-6", "该手机号未注册");
                }
                if (!u.getString("pass").equalsIgnoreCase(p.getString("pass"))) {
                    return err("-5", "手机号或密码错误");
                }
                return r.fluentPut("userid", u.getString("userid")).fluentPut("mp", u.getString("mp")).fluentPut("roleflag", 0)
                        .fluentPut("name", u.getString("name")).fluentPut("imgid", String.valueOf(u.getLongValue("imgid")))
                        .fluentPut("regdt", u.getString("regdt"));
            }
            case "MChangePassByVCodePub": {
                JSONObject u = byPhone(p.getString("mp"));
                if (u == null) {
                    return err("-6", "该手机号未注册");
                }
                if (empty(p.getString("pass"))) {
                    return err("-1", "密码不能为空");
                }
                if (!checkSms(p)) {
                    return err("-3", "验证码错误或已过期");
                }
                u.put("pass", p.getString("pass"));
                return r.fluentPut("msg", "密码找回成功");
            }
            case "MChangePassPub":
                if (!me.getString("pass").equalsIgnoreCase(p.getString("oldpass"))) {
                    return err("-5", "原密码错误");
                }
                if (empty(p.getString("pass"))) {
                    return err("-1", "密码不能为空");
                }
                me.put("pass", p.getString("pass"));
                return r.fluentPut("msg", "修改成功");
            case "MChangeMPPub": {
                String mp = p.getString("mp");
                if (!phone(mp)) {
                    return err("-1", "手机号码格式不正确");
                }
                if (byPhone(mp) != null) {
                    return err("-4", "该手机号已注册");
                }
                if (!checkSms(p)) {
                    return err("-3", "验证码错误或已过期");
                }
                me.put("mp", mp);
                return r.fluentPut("msg", "修改成功");
            }
            case "MChangeNamePub":
                if (empty(p.getString("name")) || p.getString("name").length() > 20) {
                    return err("-1", "昵称应为1-20个字");
                }
                me.put("name", p.getString("name").trim());
                return r.fluentPut("msg", "修改成功");
            case "MSetProfileImage":
                if (empty(p.getString("img64str"))) {
                    return err("-1", "图片不能为空");
                }
                me.put("imgid", addImage(p.getString("img64str")));
                return r.fluentPut("msg", "修改成功");
            case "MGetProfileImage": {
                String[] img = images.get(me.getLongValue("imgid"));
                return r.fluentPut("img64", img == null ? "" : img[0]);
            }
            default:
                return null;
        }
    }

    // ---- enterprises (pools) ----

    private JSONObject pool(String cityName, long id) {
        JSONObject e = pools.get(id);
        return e != null && cityName.equals(e.getString("city")) ? e : null;
    }

    private JSONObject byPt(long ptid) {
        for (JSONObject e : pools.values()) {
            if (e.getLongValue("ptid") == ptid) {
                return e;
            }
        }
        return null;
    }

    private List<JSONObject> cityPools(String cityName, Predicate<JSONObject> filter) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : pools.values()) {
            if (cityName.equals(e.getString("city")) && (filter == null || filter.test(e))) {
                list.add(e);
            }
        }
        return list;
    }

    /** MGetEprListPubEx: the sub-district, then the sort rule (orderflag) and its option (orderoption). */
    private List<JSONObject> sortedList(String cityName, JSONObject p) {
        double lat = p.getDoubleValue("lat"), lon = p.getDoubleValue("lon");
        String dis = p.getString("subdisid");
        List<JSONObject> list = cityPools(cityName, e -> dis == null || "0".equals(dis) || dis.equals(e.getString("subdisid")));
        int option = p.containsKey("orderoption") ? p.getIntValue("orderoption") : -1;
        Comparator<JSONObject> near = byDistance(lat, lon);
        switch (p.getIntValue("orderflag")) {
            case 2:   // grade: 1 high to low (default), 2 low to high
                list.sort(option == 2 ? byGrade() : byGrade().reversed());
                break;
            case 3:   // people in the pool: 1 fewest first (default), 2 most first
                Comparator<JSONObject> busy = Comparator.comparingDouble(this::passcap);
                list.sort(option == 2 ? busy.reversed() : busy);
                break;
            case 4:   // filters: 1 open now, 2 water quality passed, 3/4/5 within 1/3/5 km
                if (option == 1) {
                    list.removeIf(e -> !open(e));
                } else if (option == 2) {
                    list.removeIf(e -> wquality(e) < 60);
                } else if (option >= 3 && option <= 5 && located(lat, lon)) {
                    double km = new double[]{1, 3, 5}[option - 3];
                    list.removeIf(e -> distance(e, lat, lon) > km * 1000);
                }
                list.sort(near);
                break;
            default:  // 1 and -1: nearest first
                list.sort(near);
        }
        return list;
    }

    private JSONArray eprs(List<JSONObject> list, double lat, double lon) {
        JSONArray out = new JSONArray();
        for (JSONObject e : list) {
            out.add(epr(e, lat, lon));
        }
        return out;
    }

    /** The enterprise keys the lists and the detail read, with grade, head count and water quality as of now. */
    private JSONObject epr(JSONObject e, double lat, double lon) {
        JSONArray imgs = new JSONArray();
        for (Object id : e.getJSONArray("imgids")) {
            imgs.add(obj("imgid", ((Number) id).longValue(), "tag", ""));
        }
        JSONArray infos = new JSONArray();
        JSONArray seedInfos = e.getJSONArray("infos");
        List<JSONObject> said = ratings(x -> x.getLongValue("eprid") == e.getLongValue("id") && !empty(x.getString("content")));
        for (int i = 0; i < seedInfos.size(); i++) {
            JSONObject info = seedInfos.getJSONObject(i);
            if (i == 0 && !said.isEmpty()) {   // entry 0 is the comment line: the latest comment
                info = obj("t", "“" + said.get(0).getString("content") + "”", "fc", "");
            }
            infos.add(info.toJSONString());
        }
        return obj("id", e.getLongValue("id"), "name", e.getString("name"), "subdisid", e.getString("subdisid"),
                "lat", e.getDoubleValue("lat"), "lon", e.getDoubleValue("lon"), "grade", grade(e), "openflag", open(e) ? 1 : 0,
                "totalcap", e.getIntValue("totalcap"), "passcap", Math.round(passcap(e) * 1000) / 1000.0,
                "topen", e.getString("topen"), "tclose", e.getString("tclose"),
                "distance", located(lat, lon) ? (double) Math.round(distance(e, lat, lon)) : 0.0, "memo", e.getString("memo"),
                "imgid", String.valueOf(e.getLongValue("imgid")), "wquality", wquality(e), "iconid", e.getLongValue("iconid"),
                "gradeimgid", e.getLongValue("gradeimgid"), "images", imgs, "infos", infos);
    }

    /** The seed grade weighted by its count, with every rating's mean grade added. */
    private double grade(JSONObject e) {
        double sum = e.getDoubleValue("grade") * e.getIntValue("gradecount");
        int n = e.getIntValue("gradecount");
        for (JSONObject rt : ratings(x -> x.getLongValue("eprid") == e.getLongValue("id"))) {
            sum += mean(rt.getJSONArray("grades"));
            n++;
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    private boolean open(JSONObject e) {
        String now = format("HH:mm");
        return now.compareTo(e.getString("topen")) >= 0 && now.compareTo(e.getString("tclose")) < 0;
    }

    /** People in the pool this hour (the 3000 series) as a fraction of its capacity; 0 while closed. */
    private double passcap(JSONObject e) {
        double people = e.getJSONObject("hist").getJSONArray("3000").getDoubleValue(Calendar.getInstance(TZ).get(Calendar.HOUR_OF_DAY));
        return !open(e) || e.getIntValue("totalcap") == 0 ? 0 : people / e.getIntValue("totalcap");
    }

    /** An instrument's value now: its series at this hour, or its fixed reading. */
    private double reading(JSONObject e, JSONObject inst) {
        if (inst.containsKey("cdid")) {
            return e.getJSONObject("hist").getJSONArray(inst.getString("cdid")).getDoubleValue(Calendar.getInstance(TZ).get(Calendar.HOUR_OF_DAY));
        }
        return inst.getDoubleValue("v");
    }

    /** Water-quality score: 100 less 25 for each instrument out of its range. */
    private float wquality(JSONObject e) {
        int score = 100;
        for (Object o : e.getJSONArray("insts")) {
            JSONObject in = (JSONObject) o;
            double v = reading(e, in);
            score -= v < in.getDoubleValue("lo") || v > in.getDoubleValue("hi") ? 25 : 0;
        }
        return Math.max(score, 0);
    }

    private static boolean located(double lat, double lon) {
        return lat != 0 || lon != 0;
    }

    private static double distance(JSONObject e, double lat, double lon) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(e.getDoubleValue("lat"));
        double dla = la2 - la1, dlo = Math.toRadians(e.getDoubleValue("lon") - lon);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Comparator<JSONObject> byDistance(double lat, double lon) {
        return located(lat, lon) ? Comparator.comparingDouble(e -> distance(e, lat, lon)) : Comparator.comparingLong(e -> e.getLongValue("id"));
    }

    private Comparator<JSONObject> byGrade() {
        return Comparator.comparingDouble(this::grade);
    }

    // ---- ratings ----

    /** Ratings matching the filter, newest first. */
    private List<JSONObject> ratings(Predicate<JSONObject> filter) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = ratings.size() - 1; i >= 0; i--) {
            if (filter.test(ratings.get(i))) {
                list.add(ratings.get(i));
            }
        }
        return list;
    }

    /** The keys both rating lists share: tags as names, one grade, photo ids. */
    private JSONObject rating(JSONObject rt) {
        JSONArray names = new JSONArray();
        for (Object o : seed.getJSONObject("ratingconfig").getJSONArray("tags")) {
            if (rt.getJSONArray("tags").contains(((JSONObject) o).getInteger("id"))) {
                names.add(((JSONObject) o).getString("name"));
            }
        }
        return obj("eprid", rt.getLongValue("eprid"), "dt", rt.getString("dt"), "grade", Math.round(mean(rt.getJSONArray("grades")) * 10) / 10.0,
                "content", rt.getString("content"), "tags", names, "imglist", rt.getJSONArray("imglist"));
    }

    private static double mean(JSONArray grades) {
        double sum = 0;
        for (Object g : grades) {
            sum += ((Number) g).doubleValue();
        }
        return grades.isEmpty() ? 0 : sum / grades.size();
    }

    // ---- users, SMS, messages, images ----

    private JSONObject byPhone(String mp) {
        for (JSONObject u : users.values()) {
            if (u.getString("mp").equals(mp)) {
                return u;
            }
        }
        return null;
    }

    private static String displayName(JSONObject u) {
        String mp = u.getString("mp");
        return !empty(u.getString("name")) ? u.getString("name") : mp.substring(0, 3) + "****" + mp.substring(mp.length() - 4);
    }

    private static boolean phone(String mp) {
        return mp != null && mp.matches("1\\d{10}");
    }

    /** True when msg_id and vcode match the unused code last sent to mp within 10 minutes; the code is then used up. */
    private boolean checkSms(JSONObject p) {
        JSONObject rec = sms.get(p.getString("mp"));
        if (rec == null || rec.getBooleanValue("used") || !rec.getString("msg_id").equals(p.getString("msg_id"))
                || !rec.getString("code").equals(p.getString("vcode")) || System.currentTimeMillis() - rec.getLongValue("time") > 600000) {
            return false;
        }
        rec.put("used", true);
        return true;
    }

    private List<Integer> msgTypes() {
        List<Integer> types = new ArrayList<>();
        for (Object o : seed.getJSONArray("msgs")) {
            if (!types.contains(((JSONObject) o).getIntValue("msgtype"))) {
                types.add(((JSONObject) o).getIntValue("msgtype"));
            }
        }
        return types;
    }

    private List<JSONObject> msgs(int type) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : seed.getJSONArray("msgs")) {
            if (((JSONObject) o).getIntValue("msgtype") == type) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private static String readKey(JSONObject me, int type) {
        return (me == null ? "" : me.getString("userid")) + "/" + type;
    }

    /** Stores an uploaded base64 image (a data: prefix is dropped) and gives its new id. */
    private long addImage(String img64) {
        String data = img64.substring(img64.indexOf(',') + 1);
        Base64.getMimeDecoder().decode(data);
        images.put(nextImageId, new String[]{data, "JPG"});
        return nextImageId++;
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> list, JSONObject p) {
        int size = p.getIntValue("pagesize") > 0 ? p.getIntValue("pagesize") : 10;
        int from = Math.max(p.getIntValue("page"), 0) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(from + size, list.size()));
    }

    private static JSONObject ok() {
        return new JSONObject(true).fluentPut("code", "0").fluentPut("msg", "");
    }

    private static JSONObject err(String code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    private static long seconds(String dt) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TZ);
            return f.parse(dt).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in seed: " + dt);
        }
    }

    /** Now in the cities' time zone. */
    private static String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TZ);
        return f.format(new java.util.Date());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String resource(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String name) {
        try (InputStream in = HbService.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource soapserver/" + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
