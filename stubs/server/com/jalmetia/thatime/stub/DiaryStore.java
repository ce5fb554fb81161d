/*
 * Stands in for the app's server (stubs/, not the real service): the in-memory members, diaries,
 * photos and visits behind the /i/api/ endpoints. Nothing is persisted; one JVM, one world.
 */
package com.jalmetia.thatime.stub;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/** All state and endpoint logic; every mutating or reading entry point holds the class lock. */
final class DiaryStore {
    static final String BASE = "http://www.diary-app.example";
    static final String RELOGIN = "登录已失效，请重新登录";
    static final int ERR_PARAM = 1, ERR_CODE = 2, ERR_NO_DIARY = 3, ERR_RELOGIN = 401, ERR_UNKNOWN = 404;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Set<String> AUTHED = Set.of("Member/UpdateProfile", "Member/LoadInfo",
            "Member/ListVisitors", "Diary/Today", "Diary/SaveWithPhoto", "Diary/UpdateContent",
            "Diary/LoadByDate", "Diary/ListByDate", "Diary/ListPrevByDate", "Diary/ListAfterByDate",
            "Diary/ListYear");

    static final class Member {
        final String token = UUID.randomUUID().toString().replace("-", "");
        String mobile = "", name = "", gender = "", avatar = "";
        final Set<String> providers = new HashSet<>();
    }

    record Visit(String name, String avatar, long time) { }

    static final class Diary {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final Member owner;
        LocalDateTime spec;
        String content = "", city = "", photo; // photo: blob key, null if none
        int width, height;
        final List<Visit> visits = new ArrayList<>();
        Diary(Member owner) { this.owner = owner; }
        LocalDate day() { return spec.toLocalDate(); }
    }

    private static final Map<String, Member> byToken = new HashMap<>(), byMobile = new HashMap<>(),
            byProvider = new HashMap<>();
    private static final Map<String, Diary> diaries = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Map<String, String>> devices = new HashMap<>();
    /** Photo and avatar bytes by key; served at BASE/files/key.ext (and key_thumb.ext). */
    static final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private DiaryStore() { }

    // ---- reply helpers ----

    /** An ordered JSON object from name, value, name, value, ... */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("Success", true);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String message, int number) {
        return obj("Success", false, "ErrorMessage", message, "ErrorNumber", number);
    }

    private static String nz(String s) { return s == null ? "" : s; }

    // ---- the endpoints ----

    static synchronized Map<String, Object> call(String name, Map<String, String> p, Map<String, byte[]> files) {
        switch (name) {
            case "Device/Report": {
                devices.put(nz(p.get("DeviceId")), new HashMap<>(p));
                return ok();
            }
            case "Device/VerifyToken": {
                Member m = byToken.get(nz(p.get("Token")));
                return m == null ? fail(RELOGIN, ERR_RELOGIN) : memberReply(m);
            }
            case "Member/SendSmsCode": {
                String mobile = nz(p.get("Mobile")).trim();
                if (mobile.isEmpty()) return fail("请输入手机号", ERR_PARAM);
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(mobile, code);
                // No message is sent. The code only goes to standard output, and smsCode hands it
                // to tests.
                System.out.println("[stub SMS] " + mobile + ": " + code);
                return ok();
            }
            case "Member/VerifySms": return verifySms(p);
            case "Member/QQLogin": return social("qq", p.get("Openid"), p.get("Nickname"), p);
            case "Member/WeiboLogin": return social("weibo", p.get("OpenId"), p.get("NickName"), p);
            case "Member/WeixinLogin": return social("weixin", p.get("OpenId"), p.get("NickName"), p);
            default: break;
        }
        if (!AUTHED.contains(name)) return fail("接口不存在: " + name, ERR_UNKNOWN);
        Member m = byToken.get(nz(p.get("Token")));
        if (m == null) return fail(RELOGIN, ERR_RELOGIN);
        switch (name) {
            case "Member/UpdateProfile": {
                if (p.containsKey("Name")) m.name = nz(p.get("Name"));
                if (p.containsKey("Gender")) m.gender = nz(p.get("Gender"));
                byte[] avatar = files.get("Avatar");
                if (avatar != null && avatar.length > 0) m.avatar = url(putBlob(avatar), false);
                return ok();
            }
            case "Member/LoadInfo": return ok("Avatar", m.avatar, "Name", m.name);
            case "Member/ListVisitors": return listVisitors(m);
            case "Diary/Today": return today(m);
            case "Diary/SaveWithPhoto": {
                LocalDateTime t = parseDate(p.get("SpecDate"));
                if (t == null) return fail("日期格式错误", ERR_PARAM);
                Diary d = save(m, t, p.get("Content"), p.get("City"), files.get("Photo"));
                return ok("DiaryId", d.id, "PhotoUrl", url(d.photo, false), "ThumbPhotoUrl", url(d.photo, true));
            }
            case "Diary/UpdateContent": {
                Diary d = find(m, p.get("SpecDate"));
                if (d == null) return fail("该日没有日记", ERR_NO_DIARY);
                d.content = nz(p.get("Content"));
                return ok();
            }
            case "Diary/LoadByDate": {
                Diary d = find(m, p.get("SpecDate"));
                if (d == null) return fail("该日没有日记", ERR_NO_DIARY);
                return ok("DiaryId", d.id, "PhotoUrl", url(d.photo, false), "ThumbPhotoUrl", url(d.photo, true),
                        "Content", d.content, "City", d.city);
            }
            case "Diary/ListByDate": case "Diary/ListPrevByDate": case "Diary/ListAfterByDate":
                return list(m, name.substring("Diary/".length()), p.get("SpecDate"));
            case "Diary/ListYear": {
                int year;
                try {
                    year = Integer.parseInt(nz(p.get("Year")).trim());
                } catch (NumberFormatException e) {
                    return fail("年份格式错误", ERR_PARAM);
                }
                List<String> days = new ArrayList<>();
                for (Diary d : diariesOf(m)) if (year == 0 || d.spec.getYear() == year) days.add(ISO.format(d.spec));
                return ok("Diaries", days);
            }
            default: return fail("接口不存在: " + name, ERR_UNKNOWN);
        }
    }

    /** Success, Token, Name, HasTodayDiary: the VerifyToken reply, which the logins extend. */
    private static Map<String, Object> memberReply(Member m) {
        return ok("Token", m.token, "Name", m.name, "HasTodayDiary", findDay(m, LocalDate.now()) != null);
    }

    private static Map<String, Object> verifySms(Map<String, String> p) {
        String mobile = nz(p.get("Mobile")).trim(), code = nz(p.get("Code")).trim();
        if (mobile.isEmpty() || code.isEmpty() || !code.equals(smsCodes.get(mobile))) return fail("验证码错误", ERR_CODE);
        smsCodes.remove(mobile);
        Member social = byToken.get(nz(p.get("Token")));
        Member m;
        if (social != null) { // bind the mobile to a social account
            if (!social.mobile.isEmpty()) byMobile.remove(social.mobile);
            social.mobile = mobile;
            byMobile.put(mobile, social);
            m = social;
        } else {
            m = memberByMobile(mobile);
        }
        Map<String, Object> r = memberReply(m);
        r.put("IsBindWeiXin", m.providers.stream().anyMatch(k -> k.startsWith("weixin:")));
        return r;
    }

    private static Map<String, Object> social(String provider, String openId, String nickName, Map<String, String> p) {
        if (openId == null || openId.isBlank()) return fail("缺少第三方账号标识", ERR_PARAM);
        String key = provider + ":" + openId;
        Member m = byProvider.get(key);
        if (m == null) {
            m = byToken.get(nz(p.get("Token"))); // a signed-in member linking this account
            if (m == null) {
                m = new Member();
                m.name = nz(nickName);
                m.avatar = nz(p.get("Avatar"));
                m.gender = nz(p.get("Gender"));
                byToken.put(m.token, m);
            }
            m.providers.add(key);
            byProvider.put(key, m);
        }
        Map<String, Object> r = memberReply(m);
        r.put("Mobile", m.mobile);
        return r;
    }

    private static Member memberByMobile(String mobile) {
        return byMobile.computeIfAbsent(mobile, k -> {
            Member m = new Member();
            m.mobile = k;
            byToken.put(m.token, m);
            return m;
        });
    }

    // ---- diaries ----

    /** SpecDate as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-ddTHH:mm:ss" or just "yyyy-MM-dd"; null if unreadable. */
    static LocalDateTime parseDate(String s) {
        if (s == null) return null;
        s = s.trim().replace('T', ' ');
        try {
            LocalDate day = LocalDate.parse(s.substring(0, Math.min(10, s.length())));
            return s.length() <= 10 ? day.atStartOfDay() : day.atTime(LocalTime.parse(s.substring(11).trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<Diary> diariesOf(Member m) {
        List<Diary> list = new ArrayList<>();
        for (Diary d : diaries.values()) if (d.owner == m) list.add(d);
        list.sort(Comparator.comparing(d -> d.spec));
        return list;
    }

    private static Diary findDay(Member m, LocalDate day) {
        for (Diary d : diaries.values()) if (d.owner == m && d.day().equals(day)) return d;
        return null;
    }

    private static Diary find(Member m, String specDate) {
        LocalDateTime t = parseDate(specDate);
        return t == null ? null : findDay(m, t.toLocalDate());
    }

    private static Diary save(Member m, LocalDateTime t, String content, String city, byte[] photo) {
        Diary d = findDay(m, t.toLocalDate());
        if (d == null) {
            d = new Diary(m);
            diaries.put(d.id, d);
        }
        d.spec = t;
        d.content = nz(content);
        d.city = nz(city);
        if (photo != null && photo.length > 0) {
            if (d.photo != null) blobs.remove(d.photo);
            d.photo = putBlob(photo);
            d.width = d.height = 0;
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(photo));
                if (img != null) {
                    d.width = img.getWidth();
                    d.height = img.getHeight();
                }
            } catch (Exception | LinkageError e) {
                // undecodable: size stays 0
            }
        }
        return d;
    }

    private static Map<String, Object> list(Member m, String kind, String specDate) {
        LocalDateTime t = parseDate(specDate);
        if (t == null) return fail("日期格式错误", ERR_PARAM);
        LocalDate day = t.toLocalDate();
        List<Diary> all = diariesOf(m);
        int n = all.size(), before = 0, upTo = 0; // diaries with day < spec, with day <= spec
        for (Diary d : all) {
            if (d.day().isBefore(day)) before++;
            if (!d.day().isAfter(day)) upTo++;
        }
        int from, to, index; // window is all[from, to)
        if (kind.equals("ListPrevByDate")) {
            to = before;
            from = Math.max(0, to - 3);
            index = Math.max(0, to - from - 1);
        } else if (kind.equals("ListAfterByDate")) {
            from = upTo;
            to = Math.min(n, from + 3);
            index = 0;
        } else {
            int spec = upTo > 0 ? upTo - 1 : 0; // that day's diary, else the last before, else the first
            from = Math.max(0, spec - 3);
            to = Math.min(n, spec + 4);
            index = n == 0 ? 0 : spec - from;
        }
        List<Map<String, Object>> beans = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Diary d = all.get(i);
            beans.add(obj("DiaryId", d.id, "PhotoUrl", url(d.photo, false), "ThumbPhotoUrl", url(d.photo, true),
                    "PhotoWidth", d.width, "PhotoHeight", d.height, "Content", d.content, "SpecDate", ISO.format(d.spec),
                    "IndexNo", i + 1, "VisitorCount", d.visits.size(), "City", d.city));
        }
        return ok("TotalCount", n, "PreviousCount", from, "AfterCount", n - to, "SpecDateIndex", index, "Diaries", beans);
    }

    // ---- visits ----

    private static List<Visit> visitsOf(Member m) {
        List<Visit> list = new ArrayList<>();
        for (Diary d : diaries.values()) if (d.owner == m) list.addAll(d.visits);
        list.sort(Comparator.comparingLong(Visit::time).reversed());
        return list;
    }

    private static LocalDate dayOf(Visit v) {
        return Instant.ofEpochMilli(v.time()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Map<String, Object> visitor(Visit v) {
        return obj("Avatar", v.avatar(), "Name", v.name());
    }

    private static Map<String, Object> listVisitors(Member m) {
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        List<Object> t = new ArrayList<>(), y = new ArrayList<>(), ago = new ArrayList<>();
        for (Visit v : visitsOf(m)) {
            LocalDate day = dayOf(v);
            (day.equals(today) ? t : day.equals(yesterday) ? y : day.isBefore(yesterday) ? ago : t).add(visitor(v));
        }
        return ok("TodayVisitors", t, "YesterdayVisitors", y, "AgoVisitors", ago);
    }

    private static Map<String, Object> today(Member m) {
        LocalDate today = LocalDate.now();
        List<Visit> visits = visitsOf(m);
        List<Object> todays = new ArrayList<>();
        for (Visit v : visits) if (dayOf(v).equals(today)) todays.add(visitor(v));
        Map<String, Object> r = ok("TotalDiaryCount", diariesOf(m).size(), "TotalVisitors", visits.size(),
                "NewVisitors", todays.size(), "Visitors", todays, "Comments", new ArrayList<>());
        Diary d = findDay(m, today);
        if (d != null) r.putAll(obj("DiaryId", d.id, "SpecDate", ISO.format(d.spec), "PhotoUrl", url(d.photo, false),
                "ThumbPhotoUrl", url(d.photo, true), "PhotoWidth", d.width, "PhotoHeight", d.height,
                "Content", d.content, "City", d.city));
        return r;
    }

    // ---- photos ----

    private static String putBlob(byte[] bytes) {
        String key = UUID.randomUUID().toString().replace("-", "");
        blobs.put(key, bytes);
        return key;
    }

    static boolean isPng(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    /** BASE/files/key.jpg (or .png), key_thumb.jpg for the thumbnail; "" when there is no photo. */
    static String url(String key, boolean thumb) {
        byte[] b = key == null ? null : blobs.get(key);
        if (b == null) return "";
        return BASE + "/files/" + key + (thumb ? "_thumb" : "") + (isPng(b) ? ".png" : ".jpg");
    }

    /** The bytes behind a /files/ name (with or without _thumb and extension), or null. */
    static byte[] blob(String fileName) {
        int dot = fileName.indexOf('.');
        String key = dot < 0 ? fileName : fileName.substring(0, dot);
        if (key.endsWith("_thumb")) key = key.substring(0, key.length() - "_thumb".length());
        return blobs.get(key);
    }

    // ---- the Java API used by tests and the share page ----

    static synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }

    static synchronized String signUp(String mobile, String name) {
        Member m = memberByMobile(mobile);
        m.name = nz(name);
        return m.token;
    }

    static synchronized String saveDiary(String token, String specDate, String content, String city, byte[] photo) {
        Member m = byToken.get(nz(token));
        if (m == null) throw new IllegalArgumentException("unknown token: " + token);
        LocalDateTime t = parseDate(specDate);
        if (t == null) throw new IllegalArgumentException("bad SpecDate: " + specDate);
        return save(m, t, content, city, photo).id;
    }

    static synchronized void visit(String diaryId, String name, String avatar, long timeMillis) {
        Diary d = diaries.get(diaryId);
        if (d == null) throw new IllegalArgumentException("unknown diary: " + diaryId);
        d.visits.add(new Visit(name == null || name.isBlank() ? "游客" : name, nz(avatar), timeMillis));
    }

    /** For the share page: {Content, City, SpecDate, PhotoUrl, Name} of a diary, or null. */
    static synchronized Map<String, String> diaryView(String diaryId) {
        Diary d = diaries.get(diaryId);
        if (d == null) return null;
        return Map.of("Content", d.content, "City", d.city, "SpecDate", d.day().toString(),
                "PhotoUrl", url(d.photo, false), "Name", d.owner.name);
    }
}
