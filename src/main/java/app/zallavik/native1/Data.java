/*
 * Data layer for a football scores app. It builds query URLs for a scores web API, fetches JSON
 * over HttpURLConnection, and turns games, match details, standings, statistics, players,
 * transfers and news into the small holder classes at the bottom. Parsing also fills shared static
 * caches as a side effect: team image versions, team names per language, per-day schedules, match
 * captains and player season history. The image-version and name caches can be dumped to strings
 * and loaded back. Call setLang before making requests, because every call through get appends the
 * query string Q that setLang rewrites. Most methods block on network I/O and swallow failures,
 * returning null, empty lists or partly filled objects.
 */
package app.zallavik.native1;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static and the class keeps no instance state. Each cache field below is
 * therefore shared by the whole process and by every thread that calls these methods.
 */
public class Data {

    /**
     * Two-letter language code read by feedsFor and by the Arabic-only filter in feed. setLang
     * changes it together with Q, so the two stay in step only when both are changed through
     * setLang.
     */
    static String LANGC = "ar";
    // باراميترات ثابتة لكل طلبات 365 (اللغة بتتغير من setLang)
    static String Q = "appTypeId=5&langId=27&timezoneName=Africa/Cairo&userCountryId=21";
    /**
     * Base path that get and reachable resolve every endpoint against. highlight builds the same
     * base by hand so that it can change the language parameter.
     */
    static final String W = "https://webws.365scores.com/web/";

    // دوريات الشاشة الرئيسية بترتيب العرض
    static final int[] LGS = {552, 7808, 624, 627, 572, 573, 7685, 7, 11, 17, 25, 35, 73, 57, 649, 13, 20, 37, 5, 6986};
    /**
     * Used when turning timestamps into calendar-day strings in apiDate and caps. Day boundaries
     * therefore fall at midnight in this zone, not in the device's zone.
     */
    static final TimeZone CAIRO = TimeZone.getTimeZone("Africa/Cairo");
    /**
     * Wall-clock milliseconds of the last full read in get, or of the last positive response code
     * in reachable. It is zero until the first success. It is volatile because background fetch
     * threads write it.
     */
    static volatile long lastOk = 0;

    // أرقام إصدار الصور (imageVersion) لكل فريق — بنحتفظ بالأكبر
    static final ConcurrentHashMap<Long, Integer> IVM = new ConcurrentHashMap<>();

    // كاش أسماء الفرق حسب اللغة الحالية، مفتاح = "lang|teamId".
    static final ConcurrentHashMap<String, String> NMC = new ConcurrentHashMap<>();
    // بيتحط true لما warmIv يضيف أو يغيّر اسم في الكاش
    static volatile boolean nmChanged = false;

    // ── الدوريات الإضافية (بتترتب بعد دوريات LGS) ──
    static final int[] EXTRA = {78, 98, 113, 72, 104, 141, 89, 86, 119, 153, 129, 131, 95, 111, 408, 557, 560, 554, 5481, 5473, 5502, 102, 389, 160, 136, 163, 564, 5628};
    // دوريات مستبعدة
    static final HashSet<Integer> BLOCKC = new HashSet<>(Arrays.asList(42, 43, 525, 7698, 49, 546, 6285, 53, 8248, 578, 7620));

    // ترتيب عرض مخصص (دوري → ترتيب)؛ الي مش فيه يجي بعد المرتبين. فاضي = ترتيب LGS/EXTRA
    static final HashMap<Integer, Integer> RANK = new HashMap<>();

    // معرّف الجهاز — بيتبعت مع capPing
    static volatile String DID = "";
    // كاش جداول ماتشات سوفاسكور حسب اليوم (yyyy-MM-dd → JSON)
    static final ConcurrentHashMap<String, JSONObject> SOFAD = new ConcurrentHashMap<>();
    /**
     * Keyed by match id. caps marks a match with putIfAbsent, so the check and the mark happen in
     * one atomic step across threads. Nothing here removes entries, so a match whose captain
     * lookup failed is not tried again during the life of the process.
     */
    static final ConcurrentHashMap<String, Integer> CAPDONE = new ConcurrentHashMap<>(); // كل ماتش مرة واحدة بس
    /**
     * Index-aligned with MON_AR. retAr finds an English month's index here and prints the Arabic
     * name at the same index.
     */
    static final String[] MON_EN = {"january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december"};
    /**
     * player also indexes this table directly with a zero-based month taken from a date string, so
     * the twelve entries must stay in calendar order.
     */
    static final String[] MON_AR = {"يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};

    // كاش مواسم اللاعب: مفتاح "playerId|seasonKey"
    static final HashMap<String, ArrayList<String[]>> histCache = new HashMap<>();

    // مصادر الأخبار العربية (src اللي بيتبعت لـ /api/news)
    static final String[] FEEDS = {"sky", "youm7", "f24", "cnn", "rt"};
    // كلمات كرة القدم لفلترة الأخبار العربية
    static final Pattern FOOTBALL_WORDS = Pattern.compile("كرة|كروي|الدوري|دوري|كأس|مباراة|مباريات|هدف|أهداف|لاعب|مدرب|فريق|نادي|الأهلي|الزمالك|ريال|برشلونة|ليفربول|سيتي|يونايتد|ميلان|يوفنتوس|بايرن|تشيلسي|أرسنال|الفيفا|اليويفا|منتخب|مونديال|الكاف|التحكيم|حكم|صلاح|ميسي|رونالدو|مبابي|صفقة|انتقال");



    /**
     * Rewrites the shared query string with the langId for the given code: en gives 1, es 14, fr
     * 15, pt 1, and any other code 27. Only langId changes; the time zone and country parameters
     * stay fixed. NMC keys follow the new langId through lk, so names cached under the old
     * language stop being returned by nm.
     */
    static void setLang(String c){LANGC=c;int li=c.equals("en")?1:c.equals("es")?14:c.equals("fr")?15:c.equals("pt")?1:27;Q="appTypeId=5&langId="+li+"&timezoneName=Africa/Cairo&userCountryId=21";}
    /**
     * Every API call made through J ends here. The thrown exceptions are the only error signal;
     * there is no status-code check, so an error status surfaces as an exception from
     * getInputStream.
     */
    static String get(String u) throws Exception {
        // Appends Q with '&' when the endpoint already has a query and with '?' otherwise. For
        // example, 'standings/?competitions=7' becomes the base path plus
        // 'standings/?competitions=7&appTypeId=5&langId=27&...'.
        HttpURLConnection c = (HttpURLConnection) new URL(W+u+(u.contains("?")?"&":"?")+Q).openConnection();
        c.setConnectTimeout(8000); c.setReadTimeout(10000);
        c.setRequestProperty("User-Agent","Mozilla/5.0");
        StringBuilder sb=new StringBuilder(); String l;
        // Lines are joined without separators, which suits JSON bodies. On a read failure the
        // connection is disconnected before the exception is rethrown.
        try(BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"))){ while((l=r.readLine())!=null)sb.append(l); }catch(Exception e){ c.disconnect(); throw e; }
        // lastOk is updated only after the whole body has been read, so a timeout partway through
        // a read does not count as contact.
        lastOk=System.currentTimeMillis();
        return sb.toString();
    }

    /**
     * A lighter probe with 4-second timeouts. Any HTTP status above zero counts as reachable, so
     * even a 404 or 500 reply proves the network path works. Only a thrown error or a non-positive
     * code gives false.
     */
    static boolean reachable(){
        try{HttpURLConnection c=(HttpURLConnection)new URL(W+"games/current/?"+Q).openConnection();
            c.setConnectTimeout(4000);c.setReadTimeout(4000);c.setRequestProperty("User-Agent","Mozilla/5.0");
            int rc=c.getResponseCode(); try{c.disconnect();}catch(Throwable t){}
            if(rc>0){lastOk=System.currentTimeMillis();return true;} return false;
        }catch(Throwable e){return false;}
    }

    /**
     * The JSON entry point for almost every endpoint method. A body that is not a JSON object
     * makes the JSONObject constructor throw, and callers either pass that on or swallow it.
     */
    static JSONObject J(String ep) throws Exception { return new JSONObject(get(ep)); }

    /**
     * Builds a crest image URL with a default competitor picture as fallback. The size is used for
     * both width and height with c_limit.
     */
    static String crest(long teamId, int iv, int size) {
        // بناخد أكبر رقم إصدار بين المطلوب والمتسجل في الكاش
        Integer cached = IVM.get(teamId);
        // Takes the highest of the requested version, 1 and the cached IVM value. For example,
        // iv=0 with cached 5 gives v5, iv=7 with cached 5 gives v7, and iv=0 with nothing cached
        // gives v1. A newer version therefore always produces a different URL.
        int version = Math.max(Math.max(iv, 1), cached == null ? 0 : cached);
        return "https://imagecache.365scores.com/image/upload/f_png,w_"+size+",h_"+size+",c_limit,q_auto:eco,d_Competitors:default1.png/v"+version+"/Competitors/"+teamId;
    }
    /**
     * Unlike crest, flag, face and lgLogo do not read IVM. They only clamp the version to at least
     * 1. Of these three, only face names a default image for missing pictures.
     */
    static String flag(long code, int iv, int size) { return "https://imagecache.365scores.com/image/upload/f_png,w_"+size+",h_"+size+",c_limit,q_auto:eco/v"+Math.max(iv,1)+"/Countries/"+code; }
    static String face(long playerId, int iv, int size) { return "https://imagecache.365scores.com/image/upload/f_png,w_"+size+",h_"+size+",c_limit,q_auto:eco,d_Athletes:default.png/v"+Math.max(iv,1)+"/Athletes/"+playerId; }
    static String lgLogo(int lgId, int iv, int size) { return "https://imagecache.365scores.com/image/upload/f_png,w_"+size+",h_"+size+",c_limit,q_auto:eco/v"+Math.max(iv,1)+"/Competitions/"+lgId; }

    // تسجيل رقم إصدار صورة أي فريق نصادفه في البيانات (الأكبر بيكسب)
    static void noteIv(long teamId, int iv) {
      // Keeps the maximum version per team. Zero ids and versions of zero or less are ignored, and
      // a lower version never replaces a higher one once stored. Any error is swallowed, so
      // callers never fail because of this bookkeeping.
      try{ if (teamId != 0 && iv > 0) { Integer p = IVM.get(teamId); if (p == null || iv > p) IVM.put(teamId, iv); } }catch(Throwable ee){}
    }
    // كود اللغة الحالية من الاستعلام (langId)
    static String lk() {
      // Extracts the langId value from Q. For example, 'appTypeId=5&langId=14&timezoneName=...'
      // gives '14'. If langId were the last parameter, the missing '&' makes the substring run to
      // the end of Q. Returns '0' when Q has no langId.
      int i = Q.indexOf("langId="); if (i < 0) return "0";
      return Q.substring(i + 7, Math.min(Q.length(),
          Q.indexOf("&", i) < 0 ? Q.length() : Q.indexOf("&", i)));
    }
    // اسم الفريق بلغة الجهاز من الكاش، وإلا fallback
    static String nm(long id, String fallback) {
        // The key combines lk and the team id, so a name cached under another language is never
        // returned. An empty cached name also falls through to the fallback.
        try { String k = lk() + "|" + id; String v = NMC.get(k); return (v != null && !v.isEmpty()) ? v : fallback; } catch (Throwable ee) { return fallback; }
    }
    // بيخزن الاسم في الكاش للغة الحالية؛ true لو اتغير
    static boolean noteName(long id, String name) {
        // Returns true only when the value stored under the current language key actually changes.
        // warmIv uses that result to raise nmChanged.
        try {
            // Zero ids and null or blank names are rejected, so the cache never holds empty names.
            if (id == 0 || name == null || name.trim().isEmpty()) return false;
            String k = lk() + "|" + id; String old = NMC.get(k);
            if (name.equals(old)) return false; NMC.put(k, name); return true;
        } catch (Throwable ee) { return false; }
    }
    // تفريغ/تحميل كاش الأسماء كـ JSON
    static String nmDump() { try { JSONObject o = new JSONObject(); for (Map.Entry<String, String> e : NMC.entrySet()) o.put(e.getKey(), e.getValue()); return o.toString(); } catch (Throwable ee) { return ""; } }
    /**
     * Merges the saved JSON into NMC without clearing it first, so existing keys survive and keys
     * for every language are loaded as stored. A malformed string or a non-string value stops the
     * load partway, and the entries put before that point remain.
     */
    static void nmLoad(String s) { try { if (s == null || s.isEmpty()) return; JSONObject o = new JSONObject(s); Iterator<String> ks = o.keys(); while (ks.hasNext()) { String k = ks.next(); NMC.put(k, o.getString(k)); } } catch (Throwable ee) {} }
    // بيجيب إصدار صورة فريق واحد من competitors/ ويسجله
    static Integer refreshIv(long teamId) {
        // Fetches a single team and returns its imageVersion after recording it, or 0 when the
        // field is absent. It returns null when the team is missing from the reply or the request
        // fails, so callers can tell no data apart from a zero version.
        try {
            JSONObject o = J("competitors/?competitors=" + teamId);
            JSONArray a = o.optJSONArray("competitors"); if (a == null) return null;
            for (int i = 0; i < a.length(); i++) { JSONObject t = a.optJSONObject(i); if (t != null && t.optLong("id") == teamId) { int iv = t.optInt("imageVersion", 0); noteIv(teamId, iv); return iv; } }
        } catch (Throwable ee) {} return null;
    }
    // إصدارات صور + أسماء فرق كتير بدفعات من 40 فريق في الطلب
    static void warmIv(Collection<Long> ids) {
        try {
            // The LinkedHashSet removes duplicate ids and keeps first-seen order, so each team is
            // requested once.
            ArrayList<Long> all = new ArrayList<>(new LinkedHashSet<>(ids));
            // Steps through the ids in batches of 40. For example, 95 ids become three requests
            // covering indexes 0–39, 40–79 and 80–94.
            for (int i = 0; i < all.size(); i += 40) {
                StringBuilder csv = new StringBuilder();
                for (int j = i; j < Math.min(all.size(), i + 40); j++) { if (csv.length() > 0) csv.append(","); csv.append(all.get(j)); }
                // Each batch has its own try, so a failed request loses only those 40 teams. Every
                // competitor returned updates both IVM and NMC. nmChanged is set to true when any
                // name changed and is never cleared here, so the consumer has to reset it.
                try { JSONObject o = J("competitors/?competitors=" + csv); JSONArray a = o.optJSONArray("competitors"); if (a != null) for (int k = 0; k < a.length(); k++) { JSONObject t = a.optJSONObject(k); if (t != null) { noteIv(t.optLong("id"), t.optInt("imageVersion", 0)); if (noteName(t.optLong("id"), t.optString("name"))) nmChanged = true; } } } catch (Throwable ee) {}
            }
        } catch (Throwable ee) {}
    }
    // تفريغ/تحميل كاش الإصدارات كنص (id:iv,id:iv,...)
    static String ivDump() { StringBuilder b = new StringBuilder(); for (Map.Entry<Long, Integer> e : IVM.entrySet()) { if (b.length() > 0) b.append(","); b.append(e.getKey()).append(":").append(e.getValue()); } return b.toString(); }
    /**
     * Parses the 'id:iv,id:iv' text from ivDump back through noteIv, so loaded values can only
     * raise versions. A pair without exactly one colon is skipped, but a non-numeric part throws
     * and stops the remaining pairs.
     */
    static void ivLoad(String s) { try { if (s == null || s.isEmpty()) return; for (String p : s.split(",")) { String[] kv = p.split(":"); if (kv.length == 2) noteIv(Long.parseLong(kv[0]), Integer.parseInt(kv[1])); } } catch (Throwable ee) {} }

    /**
     * Builds a Team from a competitor object and records its image version. It returns null when
     * the id is 0 or the name is empty. imageVersion defaults to 1 here, while refreshIv defaults
     * to 0.
     */
    static Team team(JSONObject c) {
        if(c==null) return null; Team t=new Team(); t.id=c.optLong("id"); t.name=c.optString("name"); t.iv=c.optInt("imageVersion",1); t.slug=c.optString("nameForURL",""); noteIv(t.id,t.iv); return t.id!=0&&!t.name.isEmpty()?t:null;
    }
    /**
     * True if any character falls in the Unicode Arabic block U+0600–U+06FF. Callers use it to
     * decide whether API text is already in Arabic before showing it or choosing it as a label.
     */
    static boolean hasAr(String s) { for (int i = 0; i < s.length(); i++) { char c = s.charAt(i); if (c >= 0x0600 && c <= 0x06FF) return true; } return false; }

    /**
     * Converts one game object into M, or returns null. With filterLeague true, only LGS and EXTRA
     * competitions pass. With false, any competition outside BLOCKC is kept.
     */
    static M parse(JSONObject g, boolean filterLeague) {
        try {
            // Blocked competitions are rejected before anything else, even when filterLeague is
            // false.
            if(BLOCKC.contains(g.optInt("competitionId"))) return null;
            int cid=g.optInt("competitionId"); int idx=-1;
            for(int i=0;i<LGS.length;i++) if(LGS[i]==cid){idx=i;break;}
            // The ordering index is the position in LGS, or LGS.length plus the position in EXTRA.
            // With the 20 LGS entries, the third EXTRA entry gets index 22.
            if(idx<0) for(int i=0;i<EXTRA.length;i++) if(EXTRA[i]==cid){idx=LGS.length+i;break;}
            // filterLeague=true (الشاشة الرئيسية) → دوريات LGS + الإضافية بس
            if(idx<0 && filterLeague){ return null; }
            // A competition in neither list can only get here with filterLeague false. It gets
            // lgIdx 99, which sorts it after the listed leagues.
            M m=new M(); m.lgIdx=idx<0?99:idx; m.lgId=cid; m.lgName = g.optString("competitionDisplayName", "");
            // getLong and getJSONObject throw on missing fields, and the outer catch turns that
            // into null. A game without an id or without either competitor is dropped rather than
            // half filled.
            m.id=String.valueOf(g.getLong("id"));
            m.h=team(g.getJSONObject("homeCompetitor"));
            m.a=team(g.getJSONObject("awayCompetitor"));
            // Both teams must pass team's checks (nonzero id, non-empty name), or the whole game
            // is discarded.
            if(m.h==null||m.a==null) return null;
            m.hn=m.h.name; m.an=m.a.name;
            // Scores arrive as doubles and are truncated to integer text. A missing score reads as
            // 0, so a game that has not started shows '0' for both sides.
            m.hs=String.valueOf((int)g.getJSONObject("homeCompetitor").optDouble("score",0));
            m.as=String.valueOf((int)g.getJSONObject("awayCompetitor").optDouble("score",0));
            JSONObject hc=g.optJSONObject("homeCompetitor"); if(hc!=null) m.rh=(int)hc.optDouble("redCards",0);
            JSONObject ac=g.optJSONObject("awayCompetitor"); if(ac!=null) m.ra=(int)ac.optDouble("redCards",0);
            int sg=g.optInt("statusGroup",2);
            // statusGroup 3 maps to 'in', 4 to 'post', and any other value, including the default
            // 2, to 'pre'.
            m.state=sg==3?"in":sg==4?"post":"pre";
            try{
               String st0 = g.optString("statusText","");
                // Flagged as postponed only while the game is still in group 2 and the status text
                // contains the Arabic word for postponed. This matches only when the response is
                // in Arabic.
                m.postp = (sg==2) && st0.contains("تأجل");
            }catch(Exception e2){}
            // gameTimeDisplay is preferred. shortStatusText fills the clock when it is empty, for
            // example before kickoff.
            m.clock=g.optString("gameTimeDisplay",""); if(m.clock.isEmpty()) m.clock=g.optString("shortStatusText","");
            // An English 'Halftime' status is replaced by the Arabic word for break whatever the
            // language setting.
            if("Halftime".equalsIgnoreCase(g.optString("statusText",""))) m.clock="استراحة";
            m.round=g.optInt("roundNum",0);
            // startTime must carry a numeric offset such as '+03:00' or 'Z' to match the XXX
            // pattern. A parse failure also makes the whole game null through the outer catch.
            m.t=new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",java.util.Locale.US).parse(g.getString("startTime")).getTime();
            return m;
        }catch(Exception e){return null;}
    }
    /**
     * Fetches one day of football games (sports=1). The date must be yyyy-MM-dd, as apiDate
     * produces. parse(...,true) keeps only home-screen competitions.
     */
    static ArrayList<M> day(String apiDate) throws Exception {
        JSONObject r = J("games/allscores/?startDate=" + apiDate + "&endDate=" + apiDate + "&sports=1&showOdds=false");
        JSONArray ga = r.optJSONArray("games"); ArrayList<M> out = new ArrayList<>();
        if (ga != null) for (int i = 0; i < ga.length(); i++) { M m = parse(ga.getJSONObject(i), true); if (m != null) out.add(m); }
        // ترتيب العرض من RANK لو موجود؛ الدوري اللي مش فيه = بعدين
        if (!RANK.isEmpty()) for (M m : out) { Integer rk = RANK.get(m.lgId); m.lgIdx = rk != null ? rk : (m.lgIdx + 1000); }
        // Sorts by lgIdx and then by kickoff time, so games of one competition stay together in
        // start order. When RANK is set, ranked leagues take their rank and the others get
        // lgIdx+1000. For example, an unranked EXTRA league at index 22 becomes 1022 and sorts
        // after every rank below 1000.
        java.util.Collections.sort(out, (a, b) -> a.lgIdx != b.lgIdx ? Integer.compare(a.lgIdx, b.lgIdx) : Long.compare(a.t, b.t));
        return out;
    }

    // تفاصيل الماتش: الملعب والحكم والأحداث والتشكيلات والغيابات ورجل المباراة
    static Detail detail(String gid) throws Exception {
        // Fetches the full game once; every section below reads from this single response. Each
        // optional section sits in its own try, so one malformed part leaves the rest filled.
        // parse(g,false) keeps any competition that is not blocked, but d.m can still be null.
        JSONObject r=J("game/?userCountryId=131&gameId="+gid); JSONObject g=r.getJSONObject("game");
        Detail d=new Detail(); d.m=parse(g,false);
        // نتيجة الشوط الأول (stage id=7)
        try{ JSONArray stg=g.optJSONArray("stages");
            // Only a stage that has a non-negative home score counts. Otherwise htH and htA keep
            // their default of -1, which means no half-time score.
            if(stg!=null) for(int i=0;i<stg.length();i++){ JSONObject s0=stg.optJSONObject(i); if(s0!=null&&s0.optInt("id")==7&&s0.has("homeCompetitorScore")&&s0.optDouble("homeCompetitorScore",-1)>=0){ d.htH=(int)s0.optDouble("homeCompetitorScore"); d.htA=(int)s0.optDouble("awayCompetitorScore"); break; } }
        }catch(Exception e){}
        // Capacity and attendance default to 0 when the venue lacks them.
        try{ JSONObject v=g.optJSONObject("venue"); if(v!=null){ d.vname=v.optString("name",""); d.cap=v.optInt("capacity",0); d.att=v.optInt("attendance",0); }
            // The first entry in officials is taken as the referee.
            JSONArray of=g.optJSONArray("officials"); if(of!=null&&of.length()>0) d.ref=of.getJSONObject(0).optString("name","");
            // The round text is set only when both number and name are present. For example, name
            // 'Week' with number 12 gives 'Week 12'.
            int rn=g.optInt("roundNum",0); String rname=g.optString("roundName",""); if(rn>0&&!rname.isEmpty()) d.rnd=rname+" "+rn;
            // TV channel names are joined with an Arabic comma. Blank names are skipped, so no
            // empty slots appear.
            JSONArray tv=g.optJSONArray("tvNetworks"); if(tv!=null){ StringBuilder b=new StringBuilder(); for(int i=0;i<tv.length();i++){ String n=tv.getJSONObject(i).optString("name","").trim(); if(n.isEmpty()) continue; if(b.length()>0) b.append("، "); b.append(n); } d.tvs=b.toString(); }
        }catch(Exception e){}
        try{ JSONArray comps=r.optJSONArray("competitions"); long cid=g.optLong("competitionId");
            // The league image version comes from the competitions array entry whose id equals the
            // game's competitionId. It is floored at 1 and stays 1 when no entry matches.
            if(comps!=null) for(int i=0;i<comps.length();i++){ JSONObject c0=comps.optJSONObject(i); if(c0!=null&&c0.optLong("id")==cid){ d.lgIv=Math.max(1,c0.optInt("imageVersion",1)); break; } }
        }catch(Exception e){}
        // Filled outside the try above, so d.venue is set even if an earlier step in that block
        // threw.
        JSONObject venue=g.optJSONObject("venue"); if(venue!=null) d.venue=venue.optString("name","");
        // بيانات أعضاء الماتش حسب id العضو
        HashMap<Long,String> names=new HashMap<>(), slugs=new HashMap<>(), shorts=new HashMap<>(); HashMap<Long,Integer> nums=new HashMap<>(), ivs=new HashMap<>(); HashMap<Long,Long> aths=new HashMap<>();
        // The maps below are keyed by member id, not athlete id. Lineup entries and event playerId
        // values are looked up through them, and aths converts a member id to the athlete id used
        // for photos and links.
        JSONArray mem=g.optJSONArray("members");
        if(mem!=null) for(int i=0;i<mem.length();i++){ JSONObject o=mem.optJSONObject(i); if(o==null) continue; long id=o.optLong("id"); names.put(id,o.optString("name")); nums.put(id,o.optInt("jerseyNumber",0)); aths.put(id,o.optLong("athleteId")); ivs.put(id,o.optInt("imageVersion",1)); slugs.put(id,o.optString("nameForURL","")); shorts.put(id,o.optString("shortName")); }
        // homeId decides each event's home flag by comparison with its competitorId. It is -1 when
        // there is no home competitor.
        JSONObject hc=g.optJSONObject("homeCompetitor"), ac=g.optJSONObject("awayCompetitor"); long homeId=hc!=null?hc.optLong("id"):-1;
        // حالة كل عضو في التشكيلة (1 أساسي، 2 بديل، 3 غايب، 4 مدرب)
        HashMap<Long,Integer> status=new HashMap<>();
        // First pass over both lineups. It only records each member's status, so that the
        // substitution check below can ask whether a player began on the bench.
        for(int s=0;s<2;s++){ JSONObject c0=s==0?hc:ac; if(c0==null) continue; JSONObject lu=c0.optJSONObject("lineups"); if(lu==null) continue; JSONArray ms=lu.optJSONArray("members"); if(ms==null) continue;
            for(int i=0;i<ms.length();i++){ JSONObject mm=ms.optJSONObject(i); if(mm!=null) status.put(mm.optLong("id"), mm.optInt("status")); } }
        // Card counts are kept per member id from event type names. subbedOut collects the member
        // ids named as replaced in bench players' substitution records.
        HashMap<Long,Integer> yellows=new HashMap<>(), reds=new HashMap<>(); HashSet<Long> subbedOut=new HashSet<>();
        JSONArray evs=g.optJSONArray("events");
        if(evs!=null) for(int i=0;i<evs.length();i++){ JSONObject e=evs.optJSONObject(i); if(e==null) continue; JSONObject et=e.optJSONObject("eventType"); if(et==null) continue;
            String tn=et.optString("name"); long pid=e.optLong("playerId");
            // Cards are detected from Arabic text in the event name. A name with the yellow word
            // counts as yellow; only otherwise do red or sending-off words count as red.
            if(tn.contains("صفراء")) yellows.merge(pid,1,Integer::sum); else if(tn.contains("حمراء")||tn.contains("طرد")) reds.merge(pid,1,Integer::sum);
            int ty=et.optInt("id");
            if(ty==1000){ // تبديل: الداخل لازم يكون بديل (status 2)، وإلا نجرب نقلب الاتنين
                // The player leaving the field is the first extraPlayers entry, or -1 when there
                // is none.
                try{ long in=pid; JSONArray xp=e.optJSONArray("extraPlayers"); long out=xp!=null&&xp.length()>0?xp.optLong(0):-1;
                    boolean ok=status.containsKey(in)&&status.get(in)==2&&out>0&&names.containsKey(out);
                    // If the listed player is not a bench member but the extra player is, the two
                    // are swapped. If neither check passes, both become -1 and the event is
                    // dropped. For example, playerId=10 with status 1 and extra=22 with status 2
                    // becomes in=22, out=10.
                    if(!ok){ if(out>0&&status.containsKey(out)&&status.get(out)==2&&names.containsKey(in)){ long t=in; in=out; out=t; } else { in=-1; out=-1; } }
                    // ord puts added time after the decimal point. Minute 90 with 3 added minutes
                    // gives 90.03, so stoppage-time events sort after minute 90 and before 91.
                    if(in>=0&&names.get(in)!=null&&!names.get(in).isEmpty()&&names.get(out)!=null){ Ev ev=new Ev(); ev.min=e.optString("gameTimeDisplay"); ev.who=names.get(in); ev.home=e.optLong("competitorId")==homeId; ev.label="بدل "+names.get(out); ev.sub=true; ev.ord=e.optDouble("gameTime",0)+e.optDouble("addedTime",0)/100.0; d.ev.add(ev); }
                }catch(Exception ex){}
            } else if(hasAr(tn)||tn.toUpperCase().contains("VAR")){ String who=names.get(pid); if(who==null||who.isEmpty()) continue;
                // Non-substitution events are kept only if the type name is Arabic or mentions
                // VAR, and only if the player is a named member. Events without a known player are
                // skipped.
                Ev ev=new Ev(); ev.ty=ty; ev.sty=et.optInt("subTypeId",-1); ev.min=e.optString("gameTimeDisplay"); ev.who=who;
                try{ Long a=aths.get(pid); ev.ath=a==null?0:a; }catch(Exception ex){}
                // For type 1, an Arabic subtype name replaces the generic type name as the label
                // when one is present.
                ev.home=e.optLong("competitorId")==homeId; String sub=et.optString("subTypeName",""); ev.label=ty==1&&hasAr(sub)?sub:tn;
                // bad marks red-card or sending-off events. var is true when either the type or
                // the subtype name mentions VAR, in any letter case.
                ev.bad=tn.contains("حمراء")||tn.contains("طرد"); ev.var=tn.toUpperCase().contains("VAR")||sub.toUpperCase().contains("VAR");
                ev.ord=e.optDouble("gameTime",0)+e.optDouble("addedTime",0)/100.0; d.ev.add(ev); }
        }
        // Second pass over each side. It fills the visible lists from lineup members: formation
        // and lineup status text first, then each member by status.
        for(int s=0;s<2;s++){ JSONObject c0=s==0?hc:ac; if(c0==null) continue; JSONObject lu=c0.optJSONObject("lineups"); if(lu==null) continue;
            String fm=lu.optString("formation",""); if(s==0) d.hf=fm; else d.af=fm;
            String lst=lu.optString("status",""); if(s==0) d.hst=lst; else d.ast=lst;
            JSONArray ms=lu.optJSONArray("members"); if(ms==null) continue;
            HashMap<Long,Pl> byId=new HashMap<>(); ArrayList<long[]> subPairs=new ArrayList<>();
            // Members missing from the top-level members list are skipped entirely, whatever their
            // status.
            for(int i=0;i<ms.length();i++){ JSONObject mm=ms.optJSONObject(i); if(mm==null) continue; int st=mm.optInt("status"); long mid=mm.optLong("id"); String nmv=names.get(mid); if(nmv==null) continue;
                Long ath=aths.get(mid); Integer num=nums.get(mid), iv=ivs.get(mid);
                // Status 4 is the coach. The photo id and version default to 0 and 1 when the maps
                // have no entry.
                if(st==4){ if(s==0){ d.hco=nmv; d.hcoId=ath==null?0:ath; d.hcoIv=iv==null?1:iv; } else { d.aco=nmv; d.acoId=ath==null?0:ath; d.acoIv=iv==null?1:iv; } }
                else if(st==3){ Pl pl=new Pl(); pl.id=ath==null?0:ath; pl.name=nmv; pl.num=num==null?0:num; pl.iv=iv==null?1:iv; JSONObject po=mm.optJSONObject("position"); pl.pos=po==null?"":po.optString("name");
                    // An injury with a non-Arabic reason still lists the player, with an empty
                    // reason. The expected return goes through retAr and may be null.
                    JSONObject inj=mm.optJSONObject("injury"); if(inj!=null){ String why=inj.optString("reason","").trim(); if(hasAr(why)) pl.why=why; pl.ret=retAr(inj.optString("expectedReturn","")); if(pl.why==null) pl.why=""; }
                    JSONObject sus=mm.optJSONObject("suspension"); if(sus!=null){ String sn=sus.optString("name","").trim(); if(hasAr(sn)) pl.sus=sn; }
                    // An absent player (status 3) is added only when there is injury data or an
                    // Arabic suspension name. Both empty means the player is not listed.
                    if(pl.why!=null||pl.sus!=null) (s==0?d.hm:d.am).add(pl); }
                else if(st==1||st==2){ Pl pl=new Pl(); pl.id=ath==null?0:ath; pl.name=nmv; String sh=shorts.get(mid); pl.sname=sh!=null&&!sh.isEmpty()?sh:nmv; String sl=slugs.get(mid); pl.slug=sl==null?"":sl;
                    pl.num=num==null?0:num; pl.iv=iv==null?1:iv; JSONObject po=mm.optJSONObject("position"); pl.pos=po==null?"":po.optString("name");
                    // fieldSide is -1 when absent, so pitch layout can tell a missing side apart
                    // from side 0.
                    JSONObject yf=mm.optJSONObject("yardFormation"); if(yf!=null){ pl.line=yf.optInt("line"); pl.side=yf.has("fieldSide")?yf.optInt("fieldSide"):-1; }
                    // A ranking that is missing or NaN becomes 0, so rating comparisons never see
                    // NaN.
                    pl.rate=mm.optDouble("ranking",0); if(Double.isNaN(pl.rate)) pl.rate=0;
                    // القيمة بتبدأ بالرقم (ممكن بعده نص) — بناخد الأرقام اللي في الأول بس
                    JSONArray pst=mm.optJSONArray("stats"); if(pst!=null) for(int j=0;j<pst.length();j++){ JSONObject so=pst.optJSONObject(j); if(so==null) continue; int sty=so.optInt("type"); String vs=so.optString("value",""); int k=0; while(k<vs.length()&&Character.isDigit(vs.charAt(k))) k++; int n=0; if(k>0) try{ n=Integer.parseInt(vs.substring(0,k)); }catch(Exception ex){ n=0; } if(sty==27) pl.goals=n; else if(sty==26) pl.ast=n; }
                    // Card counts come from the event pass above and default to 0.
                    Integer yc=yellows.get(mid), rc=reds.get(mid); pl.yel=yc==null?0:yc; pl.red=rc==null?0:rc;
                    byId.put(mid,pl);
                    // Starters go to hl or al. Bench players with a substitution record go to hs
                    // or as, with minute and the replaced player's name. Other bench players go to
                    // hb or ab.
                    if(st==1) (s==0?d.hl:d.al).add(pl);
                    else { JSONObject sb=mm.optJSONObject("substitution"); if(sb!=null&&sb.optLong("playerId")>0){ pl.minute=(int)sb.optDouble("time",0); pl.repl=names.get(sb.optLong("playerId")); subPairs.add(new long[]{sb.optLong("playerId"),0}); (s==0?d.hs:d.as).add(pl); } else (s==0?d.hb:d.ab).add(pl); }
                    if(st==2){ JSONObject sb=mm.optJSONObject("substitution"); if(sb!=null) subbedOut.add(sb.optLong("playerId")); }
                }
            }
            // Marks starters who were replaced. It runs after the whole side has been read because
            // a substitute's entry can come before the starter it replaced.
            for(Map.Entry<Long,Pl> en:byId.entrySet()) if(subbedOut.contains(en.getKey())) en.getValue().out=true;
        }
        // رجل المباراة = أعلى تقييم بين لاعبي الفريقين
        try{ double best=0; JSONObject bm=null; long bestId=0;
            for(int s=0;s<2;s++){ JSONObject c0=s==0?hc:ac; if(c0==null) continue; JSONObject lu=c0.optJSONObject("lineups"); if(lu==null) continue; JSONArray ms=lu.optJSONArray("members"); if(ms==null) continue;
                // Picks the strictly highest ranking across both lineups. A tie keeps the player
                // seen first, and a ranking of 0 or none never qualifies.
                for(int i=0;i<ms.length();i++){ JSONObject mm=ms.optJSONObject(i); if(mm==null) continue; double rk=mm.optDouble("ranking",0); if(rk>best&&names.get(mm.optLong("id"))!=null){ bestId=mm.optLong("id"); bm=mm; best=rk; } } }
            if(bm!=null&&best>0){ d.mn=names.get(bestId); Long ba=aths.get(bestId); d.mAth=ba==null?0:ba; Integer bi=ivs.get(bestId); d.mIv=bi==null?1:bi; d.mRate=best;
                StringBuilder b=new StringBuilder(); JSONArray bst=bm.optJSONArray("stats");
                // Stat values are read as their leading digits, like the lineup stats above. Zero
                // and negative counts are left out of the summary line.
                if(bst!=null) for(int j=0;j<bst.length();j++){ JSONObject so=bst.optJSONObject(j); if(so==null) continue; int sty=so.optInt("type"); String vs=so.optString("value",""); int k=0; while(k<vs.length()&&Character.isDigit(vs.charAt(k))) k++; int n=0; if(k>0) try{ n=Integer.parseInt(vs.substring(0,k)); }catch(Exception ex){ n=0; } if(n<=0) continue;
                    // Only goals (type 27), assists (26) and shots on target (4) appear, joined by
                    // ' · '. For example, two goals and one assist give '2 goal · 1 assist', with
                    // the Arabic labels.
                    String lbl=sty==27?"هدف":sty==26?"صناعة":sty==4?"تسديدة على المرمى":null; if(lbl==null) continue; if(b.length()>0) b.append(" · "); b.append(n).append(" ").append(lbl); }
                d.mLine=b.toString(); }
        }catch(Exception e){}
        // Captain marking runs last because it needs the starter lists filled. Its failures never
        // affect the returned detail.
        try{ caps(d); }catch(Throwable t){}
        return d;
    }

    // اسم مبسّط للمطابقة: حروف لاتينية صغيرة وأرقام بس
    static String nslug(String s) { if (s == null) return ""; s = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}","").toLowerCase(java.util.Locale.US); StringBuilder b=new StringBuilder(); for(int i=0;i<s.length();i++){char c=s.charAt(i); if((c>='a'&&c<='z')||(c>='0'&&c<='9')) b.append(c);} return b.toString(); }
    /**
     * Unlike get, this checks that the status is 200 before reading and throws 'http' otherwise.
     * It sends a mobile browser User-Agent and an Accept header for JSON, with shorter 5-second
     * and 6-second timeouts.
     */
    static org.json.JSONObject SGET(String url) throws Exception { HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(); c.setConnectTimeout(5000); c.setReadTimeout(6000); c.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 Chrome/120 Mobile Safari/537.36"); c.setRequestProperty("Accept","application/json"); if (c.getResponseCode()!=200) throw new Exception("http"); StringBuilder sb=new StringBuilder(); String l; try(BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"))){ while((l=r.readLine())!=null) sb.append(l); }catch(Exception e){ c.disconnect(); throw e; } return new org.json.JSONObject(sb.toString()); }
    // إحصائية خفيفة عن نتيجة البحث عن الكابتن. fire-and-forget
    static void capPing(String tag){ try{ if(DID.isEmpty()) return; final String body="{\"id\":\""+DID+"c\",\"k\":\"apk\",\"v\":\"n137."+tag+"\"}"; new Thread(new Runnable(){public void run(){try{ HttpURLConnection c=(HttpURLConnection)new URL("https://backend.example/api/ping").openConnection(); c.setConnectTimeout(5000);c.setReadTimeout(5000); c.setRequestMethod("POST");c.setDoOutput(true);c.setRequestProperty("content-type","application/json"); c.getOutputStream().write(body.getBytes("UTF-8")); c.getResponseCode(); c.disconnect(); }catch(Throwable t){}}}).start(); }catch(Throwable e){} }
    static void caps(Detail det){
        // كابتن كل فريق من تشكيلة سوفاسكور: نطابق الماتش في جدول اليوم بـslug اسم الفريقين،
        // وبعدين نعلّم لاعب التشكيلة اللي slug اسمه زي الكابتن (captain:true).
        if(det==null || det.m==null || det.m.h==null || det.m.a==null) return;
        if(det.hl.isEmpty() && det.al.isEmpty()) return; // مفيش تشكيلة محمّلة
        // nslug strips accents and keeps only a–z and 0–9. For example, 'Réal Madrid' and
        // 'real-madrid' both give 'realmadrid'. An empty slug on either team ends the lookup
        // before the match is marked done.
        String hs=nslug(det.m.h.slug), as=nslug(det.m.a.slug); if(hs.isEmpty()||as.isEmpty()) return;
        // The mark is set before any network work, so a later failure in this method still counts
        // as done for that match.
        if(CAPDONE.putIfAbsent(det.m.id, 1)!=null) return; // مرة لكل ماتش
        boolean found=false; String lastFetch="d"; // d=الجدول من الكاش أو فشل، m=اتجاب من السيرفر، l=الماتش اتلاقى
        try{
            java.text.SimpleDateFormat sdf=new java.text.SimpleDateFormat("yyyy-MM-dd",java.util.Locale.US); sdf.setTimeZone(CAIRO);
            // The day key is formatted in Cairo time, so a late-evening kickoff is looked up under
            // the Cairo calendar day.
            String day=sdf.format(new java.util.Date(det.m.t));
            JSONObject data=SOFAD.get(day);
            if(data==null){
                // A failed schedule fetch stores an empty object in the cache. Later matches on
                // the same day then skip the network and find no events.
                try{ data=SGET("https://www.sofascore.com/api/v1/sport/football/scheduled-events/"+day); lastFetch="m"; }catch(Throwable t){ data=new JSONObject(); }
                // The cache is cleared completely once it holds more than six days, not trimmed
                // entry by entry.
                SOFAD.put(day,data); if(SOFAD.size()>6) SOFAD.clear();
            }
            JSONArray evs=data.optJSONArray("events"); long evid=-1;
            // A match needs both the home slug and the away slug to be equal, so a game listed
            // with home and away swapped is not found.
            if(evs!=null) for(int i=0;i<evs.length();i++){ JSONObject e=evs.optJSONObject(i); if(e==null) continue; JSONObject ht=e.optJSONObject("homeTeam"),at=e.optJSONObject("awayTeam"); if(ht==null||at==null) continue; if(nslug(ht.optString("name")).equals(hs)&&nslug(at.optString("name")).equals(as)){evid=e.optLong("id");break;} }
            // The lineups request has no catch of its own. Its failure reaches the outer catch,
            // which resets found, so the ping then reports 'cap0l'.
            if(evid>0){ found=true; lastFetch="l"; JSONObject l=SGET("https://www.sofascore.com/api/v1/event/"+evid+"/lineups");
                for(int s=0;s<2;s++){ JSONObject side=l.optJSONObject(s==0?"home":"away"); if(side==null) continue; JSONArray ps=side.optJSONArray("players"); if(ps==null) continue;
                    for(int i=0;i<ps.length();i++){ JSONObject p=ps.optJSONObject(i); if(p==null||!p.optBoolean("captain")) continue; JSONObject pl=p.optJSONObject("player"); if(pl==null) continue; String rsl=nslug(pl.optString("name")); if(rsl.isEmpty()) continue;
                        ArrayList<Pl> lst=s==0?det.hl:det.al; Pl hit=null; boolean dup=false;
                        // Only starters in hl or al are compared, by slug against the captain's
                        // normalised name.
                        for(Pl pe: lst) if(rsl.equals(nslug(pe.slug))){ if(hit!=null) dup=true; else hit=pe; } // slug مكرر → منعلّمش حد
                        // A unique match sets cap. With no match or with duplicates nothing
                        // changes, and earlier marks are left as they are.
                        if(hit!=null && !dup) hit.cap=true;
                    } } }
        }catch(Throwable e){ found=false; }
        // Sends 'cap1' when the match was found. Otherwise it sends 'cap0' plus the fetch marker:
        // for example 'cap0m' when the schedule was fetched but the match was not in it, or
        // 'cap0d' when a cached or failed schedule was used.
        capPing(found?"cap1":"cap0"+lastFetch);
    }

    /**
     * Merges per-team statistic entries into one row per statistic id. Each row holds: name, home
     * value, away value, home percent, away percent, category, id.
     */
    static ArrayList<String[]> stats(String gameId, long htc, long atc) throws Exception {
        JSONObject r=J("game/stats/?games="+gameId); JSONArray sa=r.optJSONArray("statistics"); ArrayList<String[]> out=new ArrayList<>();
        if(sa==null) return out;
        java.util.LinkedHashMap<Integer,String[]> byId=new java.util.LinkedHashMap<>(); java.util.HashMap<Integer,Integer> ord=new java.util.HashMap<>();
        for(int i=0;i<sa.length();i++){ JSONObject s=sa.optJSONObject(i); if(s==null) continue; int sid=s.optInt("id"); long cid=s.optLong("competitorId");
            // A row is created the first time an id is seen, with both percents set to '0'. The
            // sort order is recorded at the same time, and a missing order becomes 9999.
            String[] row=byId.get(sid); if(row==null){ row=new String[]{s.optString("name"),"","","0","0",s.optString("categoryName",""),String.valueOf(sid)}; byId.put(sid,row); ord.put(sid,s.optInt("order",9999)); }
            String v=s.optString("value",""); double pp=s.optDouble("valuePercentage",0); if(Double.isNaN(pp))pp=0;
            // Entries whose competitorId matches neither team are ignored. A later entry for the
            // same side overwrites an earlier one.
            if(cid==htc){ row[1]=v; row[3]=String.valueOf(pp); } else if(cid==atc){ row[2]=v; row[4]=String.valueOf(pp); } }
        ArrayList<Integer> order=new ArrayList<>(byId.keySet()); java.util.Collections.sort(order,(a,b)->Integer.compare(ord.get(a),ord.get(b)));
        // Rows are emitted in ascending order and only when the name and both sides' values are
        // present. A statistic that only one team has is dropped.
        for(int sid:order){ String[] row=byId.get(sid); if(!row[0].isEmpty()&&!row[1].isEmpty()&&!row[2].isEmpty()) out.add(row); }
        return out;
    }

    /**
     * Requests every LGS competition in one comma-separated call. The result follows LGS order,
     * not the response order; ids that are missing from the reply or returned without a name are
     * left out.
     */
    static ArrayList<Lg> leagues() throws Exception {
        StringBuilder sb=new StringBuilder(); for(int i=0;i<LGS.length;i++){if(i>0)sb.append(',');sb.append(LGS[i]);}
        JSONObject r=J("competitions/?competitions="+sb); JSONArray ca=r.getJSONArray("competitions");
        HashMap<Integer,Lg> m=new HashMap<>();
        for(int i=0;i<ca.length();i++){ JSONObject o=ca.getJSONObject(i); Lg l=new Lg(); l.id=o.optInt("id"); l.name=o.optString("name"); l.iv=o.optInt("imageVersion",1); l.st=o.optBoolean("hasStandings"); l.stats=o.optBoolean("hasStats"); if(!l.name.isEmpty()) m.put(l.id,l); }
        ArrayList<Lg> out=new ArrayList<>(); for(int id:LGS) if(m.containsKey(id)) out.add(m.get(id)); return out;
    }

    static ArrayList<Lg> leaguesAll() throws Exception {
        // Fetches every football competition once. getJSONArray throws when 'competitions' is
        // absent, failing the whole call.
        JSONObject r=J("competitions/?sports=1"); JSONArray ca=r.getJSONArray("competitions");
        // أسماء الدول
        java.util.HashMap<Integer,String> ctry=new java.util.HashMap<>(); JSONArray cc=r.optJSONArray("countries");
        if(cc!=null) for(int i=0;i<cc.length();i++){ JSONObject o=cc.getJSONObject(i); ctry.put(o.optInt("id"), o.optString("name")); }
        ArrayList<Lg> out=new ArrayList<>();
        // ccList and ccPops run parallel to out: at each index they hold the kept league's country
        // id and popularityRank.
        java.util.ArrayList<Integer> ccList=new java.util.ArrayList<>();
      java.util.ArrayList<Long> ccPops=new java.util.ArrayList<>();
        java.util.HashMap<String,Integer> nameCount=new java.util.HashMap<>();
        for(int i=0;i<ca.length();i++){
            JSONObject o=ca.getJSONObject(i); int cid=o.optInt("id");
            if(BLOCKC.contains(cid)) continue;
            // The filters below keep only active, catalogued club competitions with current
            // standings. Competitions with countryId 6 are excluded outright.
            if(o.optInt("countryId")==6) continue;
            if(!o.optBoolean("hasStandings")) continue;
            if(!o.optBoolean("isActive")) continue;
            if(o.optBoolean("hideOnCatalog")) continue;
            if(!o.optBoolean("hasCurrentStageStandings")) continue;
            if(o.optInt("competitorsType")!=1) continue;
            Lg l=new Lg(); l.id=cid; l.name=o.optString("name").trim(); l.iv=o.optInt("imageVersion",1); l.st=true; l.stats=o.optBoolean("hasStats");
            // nameCount counts how many kept leagues share the same trimmed name. The next loop
            // uses it to decide when a country suffix is needed.
            if(!l.name.isEmpty()){ out.add(l); ccList.add(o.optInt("countryId")); ccPops.add(o.optLong("popularityRank",0)); int c = nameCount.containsKey(l.name) ? nameCount.get(l.name)+1 : 1; nameCount.put(l.name, c); }
        }
        // الاسم المتفرد اللي فيه دوري/كأس/ليغ/بطولة يفضل زي ما هو؛ غير كده نضيف اسم الدولة
        for(int i=0;i<out.size();i++){ Lg l=out.get(i);
            // A name stays bare only when it is unique and contains one of the Arabic words for
            // league, cup or championship. Every other name gets ' - country' appended when the
            // country is known, so two leagues with the same name become distinguishable.
            boolean generic = (nameCount.get(l.name) <= 1) && (l.name.contains("دوري")||l.name.contains("كأس")||l.name.contains("ليغ")||l.name.contains("بطولة"));
            String cn=ctry.get(ccList.get(i)); if(!generic && cn!=null&&!cn.isEmpty()) l.name=l.name+" - "+cn; }
            // ترتيب تنازلي حسب popularityRank
        final java.util.HashMap<Integer,Long> rk=new java.util.HashMap<>(); for(int i=0;i<out.size();i++) rk.put(out.get(i).id, ccPops.get(i));
        // Sorts by popularityRank with the higher value first. A missing rank was stored as 0,
        // which puts those leagues at the end.
        java.util.Collections.sort(out,(a,b)->Long.compare(rk.get(b.id),rk.get(a.id))); return out;
    }

    static ArrayList<Grp> standings(int lgId) throws Exception {
        // live=false asks for the standings without live updates. A response without 'standings'
        // gives an empty list.
        JSONObject r=J("standings/?competitions="+lgId+"&live=false"); JSONArray sa=r.optJSONArray("standings"); ArrayList<Grp> out=new ArrayList<>();
        if(sa==null) return out;
        for(int k=0;k<sa.length();k++){ JSONObject st=sa.getJSONObject(k);
            // الوجهات والقواعد خاصة بكل جدول
            ArrayList<String[]> dests=new ArrayList<>(); String rt=""; ArrayList<String> rules=new ArrayList<>();
            try{
                JSONArray da=st.optJSONArray("destinations");
                if(da!=null) for(int m=0;m<da.length();m++){ JSONObject d=da.optJSONObject(m); if(d==null) continue;
                    // Destinations are kept as {num, name, type, color} strings, and only those
                    // with a positive num and a name.
                    if(d.optInt("num")>0&&!d.optString("name","").isEmpty()) dests.add(new String[]{String.valueOf(d.optInt("num")), d.optString("name"), String.valueOf(d.optInt("type")), d.optString("color","")}); }
                // Rule lines are trimmed and blank ones are dropped. rt keeps the rules title, or
                // '' when there is none.
                JSONObject cr=st.optJSONObject("competitionRules"); if(cr!=null){ rt=cr.optString("title",""); JSONArray rd=cr.optJSONArray("descriptions"); if(rd!=null) for(int m=0;m<rd.length();m++){ String s0=rd.optString(m,""); if(!s0.trim().isEmpty()) rules.add(s0.trim()); } }
            }catch(Exception e1){}
        // A standings block without rows is skipped entirely, even if it carried destinations or
        // rules.
        JSONArray ra=st.optJSONArray("rows"); if(ra==null) continue;
        ArrayList<Row> rows=new ArrayList<>(); boolean hasGroups=false;
        for(int i=0;i<ra.length();i++){ JSONObject o=ra.getJSONObject(i); Row row=new Row();
            // Rows whose competitor fails team's checks are skipped, so positions can have gaps.
            row.team=team(o.optJSONObject("competitor")); if(row.team==null) continue;
            row.pos=o.optInt("position");
            // dest stays 0 when destinationNum is absent or null. A present groupNum sets gn and
            // marks this block as grouped.
            if(o.has("destinationNum")&&!o.isNull("destinationNum")) row.dest=o.optInt("destinationNum");
            if(o.has("groupNum")&&!o.isNull("groupNum")){ row.gn=o.optInt("groupNum"); hasGroups=true; }
            row.p=o.optInt("gamePlayed");
            row.w=o.optInt("gamesWon"); row.d=o.optInt("gamesEven"); row.l=o.optInt("gamesLost");
            // ratio carries the goal difference. Both it and points are truncated to integers.
            row.diff=(int)o.optDouble("ratio",0); row.pts=(int)o.optDouble("points",0);
            // أهداف له/عليه لو موجودة في الرد
            if(o.has("for")&&o.has("against")){ row.gf=(int)o.optDouble("for",0); row.ga=(int)o.optDouble("against",0); }
            rows.add(row); }
        // جدول بمجموعات → جدول لكل مجموعة، غير كده جدول واحد
        JSONArray ga=st.optJSONArray("groups");
        // For a grouped block there is one Grp per group definition, collecting the rows with that
        // group number; empty groups are dropped. All groups share the same dests and rules list
        // objects. Otherwise a single Grp named by displayName is made.
        if(ga!=null&&ga.length()>0&&hasGroups) for(int gi=0;gi<ga.length();gi++){ JSONObject gr=ga.optJSONObject(gi); if(gr==null) continue; Grp grp=new Grp(); grp.name=gr.optString("name",""); grp.dests=dests; grp.rt=rt; grp.rules=rules; int gn=gr.optInt("num"); for(Row row:rows) if(row.gn==gn) grp.rows.add(row); if(!grp.rows.isEmpty()) out.add(grp); }
        else { Grp grp=new Grp(); grp.name=st.optString("displayName",""); grp.dests=dests; grp.rt=rt; grp.rules=rules; grp.rows=rows; if(!grp.rows.isEmpty()) out.add(grp); }
      }
      return out;
    }

    // جدول إحصائي واحد (بالـ id) — أول 30 سطر
    static ArrayList<Sc> stats(int lgId, int tableId, String[] titleOut) throws Exception {
        // Overload of stats chosen by argument types. It fetches the athlete stat tables of one
        // competition and keeps only the table whose id equals tableId.
        JSONObject r=J("stats/?competitions="+lgId+"&type=athletesStats");
        JSONObject st=r.getJSONObject("stats").getJSONObject("athletesStats");
        JSONArray tables=st.getJSONArray("tables"); ArrayList<Sc> out=new ArrayList<>();
        for(int i=0;i<tables.length();i++){ JSONObject tb=tables.getJSONObject(i); if(tb.optInt("id")!=tableId) continue;
            // When an array is passed, titleOut[0] receives the table name. Scanning stops at the
            // first matching table, with or without rows.
            if(titleOut!=null) titleOut[0]=tb.optString("name");
            JSONArray rs=tb.optJSONArray("rows"); if(rs==null) break; int rank=0;
            // Only the first stat value counts; it is parsed as a double and truncated. Rows with
            // no entity, empty stats or a non-numeric value are skipped without using up a rank,
            // so pos runs 1, 2, 3 … up to 30 without gaps.
            for(int j=0;j<rs.length()&&rank<30;j++){ JSONObject row=rs.getJSONObject(j); JSONObject en=row.optJSONObject("entity"); if(en==null) continue; JSONArray sr=row.optJSONArray("stats"); if(sr==null||sr.length()==0) continue; Sc e=new Sc(); e.name=en.optString("name"); e.pid=en.optLong("id"); e.tid=en.optLong("competitorId"); e.tiv=en.optInt("imageVersion",1); e.posn=en.optString("positionName",""); try{e.val=(int)Double.parseDouble(sr.getJSONObject(0).optString("value","0"));}catch(Exception ex){continue;} out.add(e); rank++; e.pos=rank; }
            break; }
        return out;
    }
    static ArrayList<M> teamGames(long teamId, String tail) throws Exception {
        // tail selects the endpoint segment, for example 'results' or 'fixtures'. parse runs with
        // filterLeague false, so every non-blocked competition is kept.
        JSONObject r=J("games/"+tail+"/?competitors="+teamId+"&showOdds=false"); JSONArray ga=r.optJSONArray("games"); ArrayList<M> out=new ArrayList<>();
        if(ga!=null) for(int i=0;i<ga.length();i++){ M m=parse(ga.getJSONObject(i), false); if(m!=null) out.add(m); }
        return out;
    }

    static ArrayList<Pl> squad(long teamId) throws Exception {
        // قايمة لاعبي الفريق
        JSONObject r=J("squads/?competitors="+teamId); JSONArray sq=r.optJSONArray("squads"); ArrayList<Pl> out=new ArrayList<>();
        // Only the first squad entry's athletes are read. An empty or missing squad gives an empty
        // list.
        if(sq==null||sq.length()==0) return out; JSONArray ar=sq.getJSONObject(0).optJSONArray("athletes"); if(ar==null) return out;
        // pos is the general position name and pos2 the formation position. Athletes without a
        // name are skipped.
        for(int i=0;i<ar.length();i++){ JSONObject p=ar.getJSONObject(i); Pl pl=new Pl(); pl.id=p.optLong("id"); pl.name=p.optString("name"); if(pl.name.isEmpty()) continue; pl.num=p.optInt("jerseyNum",0); pl.iv=p.optInt("imageVersion",1); JSONObject pos=p.optJSONObject("position"); pl.pos=pos==null?"":pos.optString("name"); JSONObject fp=p.optJSONObject("formationPosition"); pl.pos2=fp==null?"":fp.optString("name"); out.add(pl); }
        return out;
    }
    // فيديوهات أبرز اللحظات: بنجيب الفريقين والبطولة من game/ بالإنجليزي
    // ونسأل السيرفر بتاعنا عن videoId + بدائل (لحد 4)
    static String[] highlight(String gid) throws Exception {
      // Builds the URL by hand, swapping langId=27 for langId=1 so that team and competition names
      // come back in English for matching. When Q holds a different langId the replace leaves it
      // as it is.
      String u="https://webws.365scores.com/web/game/?gameId="+gid+"&"+Q.replace("langId=27","langId=1");
      HttpURLConnection c=(HttpURLConnection)new URL(u).openConnection();
      c.setConnectTimeout(8000); c.setReadTimeout(10000); c.setRequestProperty("User-Agent","Mozilla/5.0");
      StringBuilder sb=new StringBuilder(); String l;
      try(BufferedReader br=new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"))){ while((l=br.readLine())!=null)sb.append(l); }catch(Exception e){ c.disconnect(); throw e; }
      JSONObject g=new JSONObject(sb.toString()).getJSONObject("game");
      JSONObject h=g.getJSONObject("homeCompetitor"), a=g.getJSONObject("awayCompetitor");
      // Maps the lower-cased competition name to a short competition code by substring, tested in
      // order. For example, a name containing 'premier league' gives 'eng.1'. An unmatched name
      // sends an empty code.
      String lg=g.optString("competitionDisplayName","").toLowerCase(); String comp=lg.contains("egypt")?"egy.1":lg.contains("laliga")||lg.contains("la liga")?"esp.1":lg.contains("premier league")?"eng.1":lg.contains("serie a")?"ita.1":lg.contains("bundesliga")?"ger.1":lg.contains("ligue 1")?"fra.1":lg.contains("champions league")?"uefa.champions":lg.contains("europa league")?"uefa.europa":lg.contains("conference")?"uefa.conference":"";
      // All four parameters are URL-encoded. ts carries the raw startTime string unchanged.
      String qs="home="+java.net.URLEncoder.encode(h.optString("name"),"UTF-8")+"&away="+java.net.URLEncoder.encode(a.optString("name"),"UTF-8")+"&comp="+java.net.URLEncoder.encode(comp,"UTF-8")+"&ts="+java.net.URLEncoder.encode(g.optString("startTime"),"UTF-8");
      // Any status other than 200 from the backend throws 'hl', so callers see the same failure as
      // a network error.
      String[] r2=http("https://backend.example/api/hl?"+qs,null); if(!r2[0].equals("200")) throw new Exception("hl");
      // A literal 'null' string in videoId is treated as no video.
      JSONObject body=new JSONObject(r2[1]); String vid=body.optString("videoId",""); if(vid==null||vid.equals("null")) vid="";
      // فيديو رئيسي + بدائل (alts)
      if(vid!=null && vid.matches("[A-Za-z0-9_-]{6,20}")){ java.util.ArrayList<String> out=new java.util.ArrayList<>(); out.add(vid); JSONArray alt=body.optJSONArray("alts"); if(alt!=null) for(int i=0;i<alt.length()&&out.size()<4;i++){ String v2=alt.optString(i,""); if(v2.matches("[A-Za-z0-9_-]{6,20}")&&!out.contains(v2)) out.add(v2); } return out.toArray(new String[0]); } return new String[0];
    }

    // نتيجة الذهاب: آخر ماتش منتهي بين الفريقين قبل الماتش ده في نفس البطولة والموسم
    // والمرحلة وبجولة مختلفة (من games/h2h). مفيش → null.
    static String firstLeg(String gid) {
        try {
            // Scans the head-to-head list attached to this game. Every failure, including a parse
            // error, gives null.
            JSONObject r = J("games/h2h/?gameId=" + gid);
            JSONObject cur = r.optJSONObject("game"); if (cur == null) return null;
            JSONArray h2h = cur.optJSONArray("h2hGames"); if (h2h == null) return null;
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US);
            long curT = sdf.parse(cur.optString("startTime")).getTime();
            String bestStr = null; long bestT = 0;
            for (int i = 0; i < h2h.length(); i++) {
                JSONObject g = h2h.optJSONObject(i);
                if (g == null || g.optLong("id") == cur.optLong("id")) continue;
                // A candidate must be finished (statusGroup 4) and share competition, season and
                // stage with this game, but have a different round number.
                if (g.optInt("competitionId") != cur.optInt("competitionId") || g.optInt("seasonNum") != cur.optInt("seasonNum") || g.optInt("statusGroup") != 4 || g.optInt("stageNum") != cur.optInt("stageNum") || g.optInt("roundNum") == cur.optInt("roundNum")) continue;
                long t = sdf.parse(g.optString("startTime")).getTime();
                // Only games that start strictly before this game's kickoff count.
                if (t >= curT) continue;
                JSONObject h = g.optJSONObject("homeCompetitor"), a = g.optJSONObject("awayCompetitor");
                if (h == null || a == null) continue;
                // Missing scores default to -1 and disqualify the game.
                if (h.optDouble("score", -1) < 0 || a.optDouble("score", -1) < 0) continue;
                // Keeps the latest qualifying game, formatted 'Home (h - a) Away'. For example,
                // scores 2.0 and 1.0 give 'A (2 - 1) B'.
                if (t > bestT) { bestT = t; bestStr = h.optString("name") + " (" + (int) h.optDouble("score") + " - " + (int) a.optDouble("score") + ") " + a.optString("name"); }
            }
            return bestStr;
          } catch (Throwable t) { return null; }
    }
    // بيحوّل موعد رجوع لاعب مصاب من الإنجليزي للعربي.
    static String retAr(String raw){
        // null or blank input gives null, so callers can leave the return text empty.
        if(raw==null) return null; raw=raw.trim(); if(raw.isEmpty()) return null;
        if(hasAr(raw)) return raw; // عربي أصلاً
        String e=raw.toLowerCase();
        // Fixed phrases are matched on the lower-cased text before the patterns are tried.
        if(e.equals("a few days")) return "عدة أيام"; if(e.equals("a few weeks")) return "عدة أسابيع";
        // "1 day / 3-7 days / about 2 weeks"
        try{
            // Handles counts and ranges. 'about 3-7 weeks' gives 'from 3 to 7 weeks', '1 day'
            // gives the singular unit alone, and '5 months' gives '5' with the plural unit, all in
            // Arabic.
            java.util.regex.Matcher m=java.util.regex.Pattern.compile("^(?:about )?(\\d+)(?:-(\\d+))? (day|week|month)s?$").matcher(e);
            if(m.find()){
                String n=m.group(1), n2=m.group(2), u=m.group(3);
                String unit,unitP; if(u.equals("day")){unit="يوم";unitP="أيام";} else if(u.equals("week")){unit="أسبوع";unitP="أسابيع";} else {unit="شهر";unitP="أشهر";}
                if(n2!=null) return "من "+n+" إلى "+n2+" "+unitP;
                return n.equals("1")?unit:(n+" "+unitP);
            }
            // "may 2027 / early january 2027 / mid february 2027 / end of april 2027"
            m=java.util.regex.Pattern.compile("^(early|mid|late|end of)? ?([a-z]+) (\\d{4})$").matcher(e);
            // A month name not in MON_EN returns null here instead of falling through.
            if(m.find()){ int mn=-1; for(int i=0;i<12;i++) if(MON_EN[i].equals(m.group(2))) mn=i; if(mn<0) return null;
                // 'late' and 'end of' both map to the Arabic 'end' prefix. No qualifier gives no
                // prefix, for example 'may' plus a year gives only month and year.
                String p=m.group(1); String pre=p==null?"":(p.equals("early")?"بداية ":p.equals("mid")?"منتصف ":"نهاية ");
                return pre+MON_AR[mn]+" "+m.group(3); }
        }catch(Exception ex){}
        // Any other wording returns null, so untranslated English never reaches the screen.
        return null;
    }
    static ArrayList<Transfer> transfers(long teamId) throws Exception {
        // Fetches the club's transfers together with lookup arrays of athletes and competitors.
        // The main list is joined with them by id below.
        JSONObject r=J("transfers/?userCountryId=2&competitors="+teamId); JSONArray na=r.optJSONArray("transfers"); ArrayList<Transfer> out=new ArrayList<>();
        if(na==null) return out;
        java.util.HashMap<Long,String> nm=new java.util.HashMap<>(); JSONArray an=r.optJSONArray("athletes");
        if(an!=null) for(int i=0;i<an.length();i++){ JSONObject o=an.optJSONObject(i); if(o!=null) nm.put(o.optLong("id"), o.optString("name")); }
        java.util.HashMap<Long,String> cn=new java.util.HashMap<>(); java.util.HashMap<Long,Integer> civ=new java.util.HashMap<>();
        JSONArray ca=r.optJSONArray("competitors"); if(ca!=null) for(int i=0;i<ca.length();i++){ JSONObject c0=ca.optJSONObject(i); if(c0!=null){ cn.put(c0.optLong("id"), c0.optString("name")); civ.put(c0.optLong("id"), c0.optInt("imageVersion",1)); } }
        java.text.SimpleDateFormat p=new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        for(int i=0;i<na.length();i++){ JSONObject t=na.optJSONObject(i); if(t==null) continue;
            // Transfers whose athlete has no name in the athletes array are dropped.
            long aid=t.optLong("athleteId"); String nn=nm.get(aid); if(nn==null||nn.trim().isEmpty()) continue;
            // The player image version is read from the key 'ImageVersion' with a capital I,
            // defaulting to 1.
            Transfer x=new Transfer(); x.ath=aid; x.name=nn.trim(); x.ivA=t.optInt("ImageVersion",1);
            x.arr=t.optBoolean("isArrival"); x.done=t.optInt("statusId")==2;
            // positionId 2, 3 and 4 map to the Arabic words for defender, midfielder and forward.
            // Any other id gives ''.
            int p0=t.optInt("positionId"); x.pos=p0==2?"مدافع":p0==3?"لاعب وسط":p0==4?"مهاجم":"";
            // A price that is empty or '-' leaves the fee empty.
            String pr=t.optString("price","").trim(); x.fee=(pr.isEmpty()||pr.equals("-"))?"":pr;
            // النادي التاني: جاي منه لو وصول، رايح له لو رحيل
            boolean same=t.optLong("origin")==t.optLong("target"); long otherTeam=x.arr?t.optLong("origin"):t.optLong("target");
            // The other club is filled only when origin and target differ and the club has a name.
            // Otherwise otherId stays 0 and no club is shown.
            if(!same&&cn.get(otherTeam)!=null&&!cn.get(otherTeam).isEmpty()){ x.otherId=otherTeam; x.otherName=cn.get(otherTeam); x.otherIv=civ.get(otherTeam)==null?1:civ.get(otherTeam); }
            String ct=t.optString("contractUntil",""); if(ct.length()>=10) x.until=dmy(ct);
            // t stays 0 when time is shorter than 19 characters or cannot be parsed. Those
            // transfers sort last, because the list is ordered newest first.
            String tm=t.optString("time",""); x.date=dmy(tm); try{ x.t=p.parse(tm.substring(0,19)).getTime(); }catch(Exception e){}
            out.add(x); }
        java.util.Collections.sort(out,(a,b)->Long.compare(b.t,a.t)); return out;
    }
    /**
     * Reorders the leading 'yyyy-MM-dd' into 'dd/MM/yyyy' and ignores any time part. Input shorter
     * than ten characters, or null, gives ''.
     */
    static String dmy(String iso){ try{ if(iso==null||iso.length()<10)return ""; String y=iso.substring(0,4),m=iso.substring(5,7),d=iso.substring(8,10); return d+"/"+m+"/"+y; }catch(Exception e){return "";} }

    // ── سطر من جدول مسيرة اللاعب: {seasonKey, seasonName, compId, title, col5, col1, col2, col3, col4}
    static String[] hrow(String sk,String sn,JSONObject o){ String cp=o.optString("title").trim(); if(cp.isEmpty()) return null; String ci=String.valueOf(o.optLong("entityId")); String apps="",goals="",assists="",yellows="",reds=""; JSONArray vs=o.optJSONArray("values"); if(vs!=null) for(int j=0;j<vs.length();j++){ JSONObject v=vs.optJSONObject(j); if(v==null) continue; int cn=v.optInt("columnNum"); String vl=v.optString("value"); if(cn==5)apps=vl; else if(cn==1)goals=vl; else if(cn==2)assists=vl; else if(cn==3)yellows=vl; else if(cn==4)reds=vl; }
     // Column numbers map as: 5 appearances, 1 goals, 2 assists, 3 yellows, 4 reds. A row with
     // none of them filled is dropped.
     if(apps.isEmpty()&&goals.isEmpty()&&assists.isEmpty()&&yellows.isEmpty()&&reds.isEmpty()) return null;
     return new String[]{sk,sn,ci,cp,apps,goals,assists,yellows,reds}; }
    // بيكمّل مواسم المسيرة الناقصة بالتوازي، وبعدين يعيد ترتيب بطولات اللاعب (الموسم الأحدث فوق)
    static void fillHist(Player p){ try{
        // Seasons already present in career are skipped; only missing season keys are fetched.
        java.util.HashSet<String> done=new java.util.HashSet<>(); for(String[] c:p.career) done.add(c[0]);
        ArrayList<String[]> from=new ArrayList<>(); for(String[] k:p.sKeys) if(!done.contains(k[0])) from.add(k);
        // rows and ms are working copies, so p is not touched until the final rebuild. The threads
        // below write into both under the rows lock.
        ArrayList<String[]> rows=new ArrayList<>(p.career); java.util.HashMap<Integer,Integer> ms=new java.util.HashMap<>(p.cmpIvMap);
        // At most 8 fetches run at once. Each task tries twice and returns after its first
        // success, so one transient failure per season is absorbed.
        java.util.concurrent.ExecutorService ex=java.util.concurrent.Executors.newFixedThreadPool(8); ArrayList<java.util.concurrent.Future<?>> fs=new ArrayList<>();
        for(String[] k:from) fs.add(ex.submit(()->{ for(int a=0;a<2;a++)try{ JSONObject r=J("athletes/career/?athleteId="+p.id+"&seasonKey="+k[0]), st=r.optJSONObject("stats"); JSONArray tb=st==null?null:st.optJSONArray("tables");
            ArrayList<String[]> nr=new ArrayList<>(); if(tb!=null) for(int t=0;t<tb.length();t++){ JSONObject o=tb.optJSONObject(t); JSONArray rw=o==null?null:o.optJSONArray("rows"); if(rw!=null) for(int i=0;i<rw.length();i++){ JSONObject rr=rw.optJSONObject(i); if(rr!=null){ String[] rwv=hrow(k[0],k[1],rr); if(rwv!=null) nr.add(rwv); } } }
            JSONArray cc=r.optJSONArray("competitions");
            // rows and ms are both updated inside synchronized(rows) because several tasks can
            // finish together. A competition image version that is already known is kept.
            synchronized(rows){ rows.addAll(nr); if(cc!=null) for(int i=0;i<cc.length();i++){ JSONObject cp0=cc.optJSONObject(i); if(cp0!=null&&!ms.containsKey(cp0.optInt("id"))) ms.put(cp0.optInt("id"), cp0.optInt("imageVersion",1)); } } return; }catch(Throwable e){} }));
        // All tasks share one 14-second deadline. Each wait uses only the time left, at least 1
        // ms, and shutdownNow then interrupts any task still running. Seasons that did not finish
        // simply have no rows.
        ex.shutdown(); long deadline=System.currentTimeMillis()+14000; for(java.util.concurrent.Future<?> f:fs)try{ f.get(Math.max(1,deadline-System.currentTimeMillis()),java.util.concurrent.TimeUnit.MILLISECONDS); }catch(Throwable e){} ex.shutdownNow();
        // Later steps read this copy, so no lock is needed for them.
        ArrayList<String[]> snap; synchronized(rows){ snap=new ArrayList<>(rows); }
        // أحدث موسم لكل بطولة
        java.util.HashMap<String,Integer> best=new java.util.HashMap<>(); for(String[] r:snap){ int n=0; try{n=Integer.parseInt(r[0]);}catch(Exception e){} Integer e0=best.get(r[2]); if(e0==null||n>e0) best.put(r[2],n); }
        // Maps a season number back to its display name for the entries built below.
        java.util.HashMap<Integer,String> smap=new java.util.HashMap<>(); for(String[] k:p.sKeys) try{ smap.put(Integer.parseInt(k[0]),k[1]); }catch(Exception e){}
        // Each out entry is {season number, source flag, index, name, compId, image version,
        // primary stats, secondary stats, season name}.
        int ns=p.compNames.size(); ArrayList<Object[]> out=new ArrayList<>(); java.util.HashSet<String> seen=new java.util.HashSet<>();
        // Each highlight competition gets the newest season number found for its id. When none is
        // found it gets 9999, which sorts it to the top.
        for(int i=0;i<ns;i++){ String cs=i<p.compIds.size()?String.valueOf(p.compIds.get(i)):"0"; Integer rk=best.get(cs); int rn=rk==null?9999:rk; String ss=rk==null?"":smap.get(rk); if(ss==null)ss=""; if(rk!=null)seen.add(cs+"|"+rk); out.add(new Object[]{rn,0,i,p.compNames.get(i),p.compIds.get(i),p.compIvs.get(i),p.compStats.get(i),p.compStats2.get(i),ss}); }
        // بطولات من مواسم المسيرة مش موجودة فوق — نضيفها لو مش مكررة
        int ct=0; for(String[] r:snap){ int n; try{n=Integer.parseInt(r[0]);}catch(Exception e){continue;} if(seen.contains(r[2]+"|"+n)) continue; seen.add(r[2]+"|"+n); ArrayList<String[]> kept=new ArrayList<>(); String[] lb={"المشاركات","اهداف","صناعة","بطاقات صفراء","بطاقات حمراء"}; for(int s=0;s<5;s++){ String vv=r[s+4]; if(vv!=null&&!vv.isEmpty()&&!vv.equals("-")) kept.add(new String[]{lb[s],vv}); } if(kept.isEmpty()) continue; Integer mv; synchronized(rows){ mv=ms.get(Integer.parseInt(r[2])); } out.add(new Object[]{n,1,ct++,r[3],Integer.parseInt(r[2]),mv==null?1:mv,kept,new ArrayList<String[]>(),r[1]}); }
        // Sort order: season number descending, then highlight entries (flag 0) before career-only
        // ones (flag 1), then original order.
        java.util.Collections.sort(out,(a,b)->{ int c=Integer.compare((int)b[0],(int)a[0]); if(c!=0)return c; c=Integer.compare((int)a[1],(int)b[1]); return c!=0?c:Integer.compare((int)a[2],(int)b[2]); });
        // Rebuilds all the parallel competition lists in sorted order. compKeys holds the season
        // number as text, which is 9999 for unmatched highlight entries.
        p.compNames.clear(); p.compIds.clear(); p.compIvs.clear(); p.compStats.clear(); p.compStats2.clear(); p.compSeasons.clear(); p.compKeys.clear(); for(Object[] o:out){ p.compNames.add((String)o[3]); p.compIds.add((int)o[4]); p.compIvs.add((int)o[5]); p.compStats.add((ArrayList<String[]>)o[6]); p.compStats2.add((ArrayList<String[]>)o[7]); p.compSeasons.add((String)o[8]); p.compKeys.add(String.valueOf(o[0])); }
    }catch(Throwable x){} }
    /**
     * True once seasonComps has stored anything for this player and season, including an empty
     * list from a failed fetch.
     */
    static boolean histHas(Player p, String sk){ synchronized(histCache){ return histCache.containsKey(p.id+"|"+sk); } }
    // بيرجّع كاش الموسم فوراً لو موجود، وإلا ينزّله من athletes/career ويكاشه
    static ArrayList<String[]> seasonComps(Player p, String sk, String sn){
        // The cache is checked under the lock, but the fetch runs outside it, so other readers are
        // not blocked during network I/O.
        String key=p.id+"|"+sk; synchronized(histCache){ ArrayList<String[]> c=histCache.get(key); if(c!=null) return c; }
        ArrayList<String[]> out=new ArrayList<>();
        try{
            JSONObject r=J("athletes/career/?athleteId="+p.id+"&seasonKey="+sk), stats=r.optJSONObject("stats");
            // كل جداول الموسم
            JSONArray tbs=stats==null?null:stats.optJSONArray("tables");
            if(tbs!=null) for(int t=0;t<tbs.length();t++){ JSONObject tb=tbs.optJSONObject(t); JSONArray rw=tb==null?null:tb.optJSONArray("rows");
            if(rw!=null) for(int i=0;i<rw.length();i++){ JSONObject o=rw.optJSONObject(i); if(o==null) continue;
                String[] rr=hrow(sk,sn,o); if(rr!=null) out.add(rr); } }
            // إصدارات صور بطولات الموسم
            JSONArray cps=r.optJSONArray("competitions");
            // New competition image versions are added to the player's map under that map's own
            // lock. An existing value is kept.
            if(cps!=null) for(int i=0;i<cps.length();i++){ JSONObject c2=cps.optJSONObject(i); if(c2==null) continue; int id2=c2.optInt("id"); if(id2==0) continue; synchronized(p.cmpIvMap){ if(!p.cmpIvMap.containsKey(id2)) p.cmpIvMap.put(id2,c2.optInt("imageVersion",1)); } }
        }catch(Throwable e){}
        // A failed or empty fetch still stores an empty list, so the season is not requested again
        // and histHas reports true.
        synchronized(histCache){ histCache.put(key,out); }
        return out;
    }
    // يحول اسم موسم ("2025/2026" أو "2022") لفترة: من يوليو ليونيو السنة اللي بعدها، أو السنة كلها
    static String heatRange(String sname){
        if(sname==null) return "";
        try{
            // A split season such as 'YYYY/YY' or 'YYYY-YYYY' gives July 1 of the first year to
            // June 30 of the next. Only the first year is read.
            java.util.regex.Matcher m=java.util.regex.Pattern.compile("(\\d{4})\\s*[/-]\\s*(\\d{2,4})").matcher(sname);
            if(m.find()){ int a=Integer.parseInt(m.group(1)); return "&startDate="+a+"-07-01&endDate="+(a+1)+"-06-30"; }
            m=java.util.regex.Pattern.compile("(\\d{4})").matcher(sname);
            // A lone four-digit year gives that whole calendar year.
            if(m.find()){ String y=m.group(1); return "&startDate="+y+"-01-01&endDate="+y+"-12-31"; }
        }catch(Throwable e){}
        // Returns '' when there is no year, or for null input, so callers request the API with no
        // date range.
        return "";
    }
    // بيجيب تفاصيل مجموعة ماتشات بالتوازي ويرجّعها في خريطة [id→JSON]
    static HashMap<String,JSONObject> prefetchGames(List<String> ids){
        final HashMap<String,JSONObject> out=new HashMap<>();
        if(ids==null||ids.isEmpty()) return out;
        // The pool is sized min(6, number of ids), which is always at least 1 because empty input
        // returned above.
        final ExecutorService ex=Executors.newFixedThreadPool(Math.min(6,ids.size()));
        List<Future<?>> fs=new ArrayList<>();
        for(final String id:ids){ fs.add(ex.submit(new Runnable(){ public void run(){ try{ JSONObject r=J("game/?gameId="+id); if(r!=null){ synchronized(out){ out.put(id,r); } } }catch(Throwable e){} } })); }
        // Each future is waited on for up to 15 seconds in turn, so the total wait can be longer
        // than 15 seconds. Games that failed or timed out are simply absent from the map.
        for(Future<?> f:fs){ try{ f.get(15,TimeUnit.SECONDS); }catch(Throwable e){} }
        // shutdownNow interrupts tasks still running. The lock keeps their late puts consistent,
        // but the caller may already hold the map.
        try{ ex.shutdownNow(); }catch(Throwable e){}
        return out;
    }
    // خرايط لمس اللاعب (heat map) من آخر ماتشات فريقيه: لحد 6 خرايط من أول 16 ماتش مناسب
    static ArrayList<Heat> heat(long athleteId, long t1, long t2){ return heat(athleteId,t1,t2,null,0); }
    static ArrayList<Heat> heat(long athleteId, long t1, long t2, String srange, int compId){
        ArrayList<Heat> out=new ArrayList<>();
        try {
            // نتايج الفريقين في فترة الموسم؛ لو مفيش حاجة نرجع لآخر النتايج من غير فترة
            HashMap<String,JSONObject> seen=new HashMap<>(); long [] teams={t1,t2};
            // Team id 0 is skipped. Results from both teams go into one map keyed by game id, so a
            // game between the two appears only once.
            for(int t=0;t<2;t++){ long tid=teams[t]; if(tid==0) continue;
                try{ JSONObject r=J("games/results/?competitors="+tid+"&showOdds=false"+heatRange(srange));
                JSONArray ga=r.optJSONArray("games"); if(ga!=null) for(int i=0;i<ga.length();i++){ JSONObject g=ga.optJSONObject(i); if(g==null) continue; String id=g.optString("id"); if(!id.isEmpty()) seen.put(id,g); } }catch(Throwable e){} }
            // Falls back to unbounded recent results only when a season range was given and
            // returned nothing.
            if(seen.isEmpty() && srange!=null && !srange.isEmpty()) for(int t=0;t<2;t++){ long tid=teams[t]; if(tid==0) continue;
                try{ JSONObject r=J("games/results/?competitors="+tid+"&showOdds=false");
                JSONArray ga=r.optJSONArray("games"); if(ga!=null) for(int i=0;i<ga.length();i++){ JSONObject g=ga.optJSONObject(i); if(g==null) continue; String id=g.optString("id"); if(!id.isEmpty()) seen.put(id,g); } }catch(Throwable e){} }
            ArrayList<JSONObject> games=new ArrayList<>(seen.values());
            // Sorts newest first by comparing startTime strings. This orders correctly as long as
            // the timestamps share the same ISO layout and offset.
            java.util.Collections.sort(games,new java.util.Comparator<JSONObject>(){ public int compare(JSONObject a,JSONObject b){ return b.optString("startTime").compareTo(a.optString("startTime")); } });
            // تفاصيل أول 8 ماتشات بتتجاب بالتوازي، والباقي واحد واحد لو احتجناه
            ArrayList<String> ids=new ArrayList<>();
            for(JSONObject g:games){ if(ids.size()>=8) break; if(g==null) continue;
              // When compId is nonzero, only games of that competition are kept. Games with no
              // competitionId pass.
              if(compId!=0){ int gc=g.optInt("competitionId",0); if(gc!=0&&gc!=compId) continue; }
              String id=g.optString("id"); if(!id.isEmpty()) ids.add(id); }
            final HashMap<String,JSONObject> pre=prefetchGames(ids);
            int k=0;
            // Stops after 6 heat maps or 16 examined games, whichever comes first. Games beyond
            // the 8 prefetched ones are fetched one at a time here.
            for(JSONObject g:games){ if(out.size()>=6||k>=16) break; if(g==null) continue; if(compId!=0){ int gc=g.optInt("competitionId",0); if(gc!=0&&gc!=compId) continue; }
                k++;
                try{
                JSONObject det=pre.get(g.optString("id")); if(det==null) det=J("game/?gameId="+g.optString("id")); JSONObject gm=det.optJSONObject("game"); if(gm==null) continue;
                JSONArray members=gm.optJSONArray("members"); long memId=0;
                // Finds the athlete's member id, since lineups refer to members and not athletes.
                // A game without the athlete is skipped.
                if(members!=null) for(int i=0;i<members.length();i++){ JSONObject mm=members.optJSONObject(i); if(mm!=null&&mm.optLong("athleteId")==athleteId){ memId=mm.optLong("id"); break; } }
                if(memId==0) continue;
                // اللاعب موجود في الماتش → نطلّع رابط الـ heat map من التشكيلة
                JSONObject home=gm.optJSONObject("homeCompetitor"), away=gm.optJSONObject("awayCompetitor");
                String mu=null; int mside=-1; JSONObject mlineup=null;
                for(int s=0;s<2&&mu==null;s++){ JSONObject comp=s==0?home:away; if(comp==null) continue;
                    JSONObject lu=comp.optJSONObject("lineups"); if(lu==null) continue;
                    // Stops at the athlete's lineup entry whether or not it has a heat map. mside
                    // records 0 for home and 1 for away.
                    JSONArray ms=lu.optJSONArray("members"); if(ms!=null) for(int i=0;i<ms.length();i++){ JSONObject mm=ms.optJSONObject(i); if(mm==null) continue; if(mm.optLong("id")==memId){ String h=mm.optString("heatMap",""); if(!h.isEmpty()){ mu=h; mside=s; mlineup=mm; } break; } } }
                if(mu==null) continue;
                // بنشيل توجيه dir (ltr/rtl) من الرابط
                mu=mu.replaceAll("%26dir%3d(?:ltr|rtl)","").replaceAll("&dir=(?:ltr|rtl)","");
                // Stat type 45 is copied into touches. touches stays -1 when the stat is absent or
                // NaN.
                Heat hh=new Heat(); hh.url=mu; hh.side=mside; try{ JSONArray mstats=mlineup.optJSONArray("stats"); if(mstats!=null) for(int mi=0;mi<mstats.length();mi++){ JSONObject ms=mstats.optJSONObject(mi); if(ms!=null&&ms.optInt("type",0)==45){ double tv=ms.optDouble("value",-1); if(!Double.isNaN(tv)) hh.touches=(int)tv; break; } } }catch(Throwable et){}
                // The opponent is the other side from the player's. Its image version is recorded
                // in IVM for later crest URLs.
                JSONObject opp=mside==0?away:home; if(opp!=null){ hh.opp=opp.optString("name"); hh.oppId=opp.optLong("id"); hh.oppIv=opp.optInt("imageVersion",1); noteIv(hh.oppId,hh.oppIv);} // الفريق الخصم
                // The date is shown as dd/MM, taken from the startTime text.
                String dt=g.optString("startTime",""); hh.date=dt.length()>=10?(dt.substring(8,10)+"/"+dt.substring(5,7)):""; hh.comp=g.optString("competitionDisplayName",""); out.add(hh);
                }catch(Throwable e){}
            }
        } catch(Throwable e){}
        return out;
    }

    // player() + fillHist() مع بعض
    static Player playerFull(long id) throws Exception { Player p=player(id); if(p!=null) fillHist(p); return p; }
    /**
     * Fetches the athlete with fullDetails. The response's competitors, countries and competitions
     * arrays are used as lookup tables for ids found in the athlete object.
     */
    static Player player(long id) throws Exception {
        JSONObject r=J("athletes/?userCountryId=2&athletes="+id+"&fullDetails=true"); JSONArray aa=r.optJSONArray("athletes");
        if(aa==null||aa.length()==0) return null; JSONObject o=aa.getJSONObject(0);
        Player p=new Player(); p.id=o.optLong("id"); p.name=o.optString("name"); p.age=o.optInt("age",0);
        p.nat=o.optString("nationalityName",""); p.iv=o.optInt("imageVersion",1);
        JSONObject fp=o.optJSONObject("formationPosition"), pos=o.optJSONObject("position");
        // formationPosition wins over position. Both absent gives ''.
        p.pos=fp!=null?fp.optString("name"):(pos!=null?pos.optString("name"):"");
        p.bio=o.optString("shortBio","");
        try{ JSONArray pds=o.optJSONArray("playerDetails");
            // Details whose title is only digits and slashes are skipped. Entries with an empty
            // title or value are also skipped.
            if(pds!=null) for(int j=0;j<pds.length();j++){ JSONObject pd=pds.optJSONObject(j); if(pd==null) continue; String t=pd.optString("title"), v=pd.optString("value"); if(!t.isEmpty()&&!v.isEmpty()&&!t.matches("[0-9/]+")) p.details.add(new String[]{t,v}); }
        }catch(Exception ex){}
        // أسماء وإصدارات صور الفرق اللي في الرد
        HashMap<Long,String> cn=new HashMap<>(); HashMap<Long,Integer> civ=new HashMap<>();
        try{ JSONArray ca=r.optJSONArray("competitors");
            // Name and image-version maps are keyed by competitor id, for the transfers, club and
            // national team below.
            if(ca!=null) for(int j=0;j<ca.length();j++){ JSONObject c0=ca.optJSONObject(j); if(c0!=null){ cn.put(c0.optLong("id"), c0.optString("name")); civ.put(c0.optLong("id"), c0.optInt("imageVersion",1)); } } }catch(Exception ex){}
        try{ JSONArray tr=o.optJSONArray("transfers"); ArrayList<Long> teamIds=new ArrayList<>();
            // Transfers to clubs not named in the response are skipped. This also keeps teamIds
            // aligned with p.transfers.
            if(tr!=null) for(int j=0;j<tr.length();j++){ JSONObject t=tr.optJSONObject(j); if(t==null) continue; long cid=t.optLong("competitorId"); String nc=cn.get(cid); if(nc==null||nc.isEmpty()) continue;
                String ct=t.optString("contractUntil","");
                // شهر وسنة: من contractUntil لو كامل، وإلا من تاريخ الانتقال اللي قبله
                String startTxt="";
                try{ int mo=-1; String yr=null;
                    // When contractUntil is shorter than 10 characters, month and year come from
                    // the previous transfer's yyyy-MM date, so the first transfer then has no
                    // start text. A full contractUntil is read by position as dd/MM/yyyy.
                    if(ct.length()<10){ if(j>0){ JSONObject prev=tr.optJSONObject(j-1); String pd=prev==null?"":prev.optString("date"); if(pd.length()>=7){ mo=Integer.parseInt(pd.substring(5,7))-1; yr=pd.substring(0,4); } } }
                    else { yr=ct.substring(6,10); mo=Integer.parseInt(ct.substring(3,5))-1; }
                    if(mo>=0) startTxt=MON_AR[mo]+" "+yr;
                }catch(Exception ex){ startTxt=""; }
                // Stored as {club, date yyyy-MM-dd, title, price only when it starts with €, £ or
                // $, start text}.
                p.transfers.add(new String[]{nc, t.optString("date").length()>=10?t.optString("date").substring(0,10):"", t.optString("transferTitle"), t.optString("price","").matches("^[€£$].*")?t.optString("price",""):"", startTxt});
                teamIds.add(cid);
                // The first active transfer sets the current spell: the start year from its date
                // and the end year from contractUntil.
                if(t.optBoolean("active") && p.curFrom==null){ p.curFrom=t.optString("date").length()>=4?t.optString("date").substring(0,4):null; p.curTo=ct.length()>=10?ct.substring(6,10):null; }
            }
            // tcid and tciv are index-aligned with p.transfers, holding team ids and image
            // versions, with the version defaulting to 1.
            p.tcid=new long[teamIds.size()]; p.tciv=new int[teamIds.size()];
            for(int j=0;j<teamIds.size();j++){ p.tcid[j]=teamIds.get(j); Integer iv=civ.get(teamIds.get(j)); p.tciv[j]=iv==null?1:iv; }
        }catch(Exception e){}
        p.jersey=o.optInt("jerseyNum",0);
        // club is null when the clubId is not in the competitors array.
        p.club=cn.get(o.optLong("clubId"));
        try{ p.clubId=o.optLong("clubId"); Integer ci=civ.get(p.clubId); p.clubIv=ci==null?1:ci;
            // The national team id is reset to 0 when its name is unknown, so callers can test
            // ntId alone.
            p.ntId=o.optLong("nationalTeamId"); if(p.ntId!=0){ p.ntName=cn.get(p.ntId); Integer ni=civ.get(p.ntId); p.ntIv=ni==null?1:ni; if(p.ntName==null||p.ntName.isEmpty()) p.ntId=0; }
            p.natId=o.optLong("nationalityId"); JSONArray ctr=r.optJSONArray("countries"); if(ctr!=null) for(int j=0;j<ctr.length();j++){ JSONObject c0=ctr.optJSONObject(j); if(c0!=null&&c0.optLong("id")==p.natId) p.natIv=c0.optInt("imageVersion",1);}
        }catch(Exception e){}
        // Competition image versions from this response start cmpIvMap. seasonComps and fillHist
        // later add to it.
        HashMap<Integer,Integer> mivPre=new HashMap<>(); try{ JSONArray cps=r.optJSONArray("competitions"); if(cps!=null) for(int j=0;j<cps.length();j++){ JSONObject c2=cps.optJSONObject(j); if(c2!=null) mivPre.put(c2.optInt("id"), c2.optInt("imageVersion",1)); } }catch(Exception e){} p.cmpIvMap=mivPre;
        // highlightStats → البطولات اللي لعب فيها اللاعب + إحصائياتها (الأساسية والموسّعة)
        try{
            JSONArray hs=o.optJSONArray("highlightStats");
            if(hs!=null) for(int i=0;i<hs.length();i++){ JSONObject g=hs.optJSONObject(i); if(g==null) continue; String cn2=g.optString("name"); JSONArray st2=g.optJSONArray("stats"); if(st2==null||cn2.isEmpty()) continue;
                ArrayList<String[]> big=new ArrayList<>(), small=new ArrayList<>();
                // Expanded stats become the secondary list (with '-' values dropped). The others
                // become the primary list.
                for(int j=0;j<st2.length();j++){ JSONObject s=st2.optJSONObject(j); if(s==null) continue; String v=s.optString("value"),n2=s.optString("name"); if(v.isEmpty()||n2.isEmpty()) continue; if(s.optBoolean("isExpanded")){ if(!v.equals("-")) small.add(new String[]{n2,v}); }else{ big.add(new String[]{n2,v}); // عدد أهداف الجزاء بين قوسين — بنضيفه للثانوي
                        // A goals value such as '12 (3 ...)' with the penalty marker adds 'penalty
                        // goals: 3' at the front of the secondary list.
                        if(n2.equals("اهداف")){ java.util.regex.Matcher mlb=java.util.regex.Pattern.compile("\\((\\d+)\\s*ر\\.ج\\.\\)").matcher(v); if(mlb.find()) small.add(0,new String[]{"أهداف من ركلات الجزاء",mlb.group(1)}); } } }
                // compIds, compIvs, compNames, compSeasons, compKeys, compStats and compStats2
                // grow together, one entry per competition that has primary stats. fillHist relies
                // on this alignment.
                if(!big.isEmpty()){ p.compIds.add(g.optInt("competitionId",0));
                    Integer mi=mivPre.get(g.optInt("competitionId",0)); p.compIvs.add(mi==null?1:mi); p.compNames.add(cn2); p.compSeasons.add(""); p.compKeys.add(""); p.compStats.add(big); p.compStats2.add(small); }
            }
        }catch(Exception ex){}
        try{ 
            // contractUntil is shown as dd/MM/yyyy through dmy when it is at least ten characters
            // long.
            String cu=o.optString("contractUntil",""); if(cu.length()>=10) p.contract=dmy(cu);
        }catch(Exception e){}
        // trophies.categories (المختارة أو الأولى).trophies = [name,count]
        try{
            JSONObject tph=o.optJSONObject("trophies"); JSONArray cats=tph==null?null:tph.optJSONArray("categories");
            // Uses the category flagged selected, or the first one. Only trophies with a name and
            // a positive count are kept.
            if(cats!=null&&cats.length()>0){ int ci=0; for(int j=0;j<cats.length();j++){ JSONObject c2=cats.optJSONObject(j); if(c2!=null&&c2.optBoolean("selected")){ ci=j; break; } }
                JSONObject cat=cats.optJSONObject(ci); JSONArray tp=cat==null?null:cat.optJSONArray("trophies");
                if(tp!=null) for(int j=0;j<tp.length();j++){ JSONObject t=tp.optJSONObject(j); if(t==null) continue; String nm=t.optString("name"); int cnt=t.optInt("count",0); if(!nm.isEmpty()&&cnt>0) p.troph.add(new String[]{nm,String.valueOf(cnt)}); }
            }
        }catch(Exception e){}
        try{
        // Without careerStats the player is returned here, so sKeys and career stay empty.
        JSONObject cs=o.optJSONObject("careerStats"); JSONArray ss=cs==null?null:cs.optJSONArray("seasons"); if(ss==null) return p;
        for(int i=0;i<ss.length();i++){ JSONObject s=ss.optJSONObject(i); if(s==null) continue; String sk=s.optString("key"), sn=s.optString("name");
            if(sk.equals("-1")) continue; // "-1" = المسيرة كلها
            // sKeys lists every season except the all-career entry, even seasons without tables,
            // so fillHist can fetch them.
            p.sKeys.add(new String[]{sk,sn});
            JSONObject ss2=s.optJSONObject("stats"); JSONArray tables=ss2==null?null:ss2.optJSONArray("tables"); if(tables==null) continue;
            for(int j=0;j<tables.length();j++){ JSONObject tb=tables.optJSONObject(j); if(tb==null) continue; JSONArray rows=tb.optJSONArray("rows"); if(rows==null) continue;
                // Uses the same column mapping as hrow, but rows here are kept even when every
                // value is empty.
                for(int r2=0;r2<rows.length();r2++){ JSONObject row=rows.optJSONObject(r2); if(row==null) continue; String cp=row.optString("title").trim(); if(cp.isEmpty()) continue; String ci=String.valueOf(row.optLong("entityId")), apps="", goals="", assists="", yellows="", reds=""; JSONArray vs=row.optJSONArray("values"); if(vs!=null) for(int k=0;k<vs.length();k++){ JSONObject v=vs.optJSONObject(k); if(v==null) continue; int col=v.optInt("columnNum"); String vl=v.optString("value"); if(col==5)apps=vl; else if(col==1)goals=vl; else if(col==2)assists=vl; else if(col==3)yellows=vl; else if(col==4)reds=vl; } p.career.add(new String[]{sk,sn,ci,cp,apps,goals,assists,yellows,reds}); }
            }
        }
        }catch(Throwable e){}
        return p;
    }

    // تواريخ بصيغة yyyy-MM-dd بتوقيت القاهرة
    static String apiDate(long addDays) { SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US); f.setTimeZone(CAIRO); return f.format(new java.util.Date(System.currentTimeMillis() + addDays * 86400000L)); }
    /**
     * Drops a trailing '.0'. For example, '3.0' gives '3', '2.5' is unchanged, and null gives ''.
     */
    static String fmtN(String v) { return v == null ? "" : (v.endsWith(".0") ? v.substring(0, v.length() - 2) : v); }

    /**
     * Builds a team comparison card in four independent steps: identity, main-league stats, recent
     * form and upcoming games.
     */
    static CmpT teamCmp(long teamId) {
        CmpT tc = new CmpT(); tc.id = teamId;
        try {
            JSONObject cj = J("competitors/?competitors=" + teamId); JSONArray cs = cj.optJSONArray("competitors");
            JSONObject me = null; if (cs != null) for (int i = 0; i < cs.length(); i++) { JSONObject c0 = cs.optJSONObject(i); if (c0 != null && c0.optLong("id") == teamId) { me = c0; break; } }
            // When the team is absent from the response, only the id is set and everything else
            // keeps its default.
            if (me == null) return tc;
            tc.name = me.optString("name"); tc.iv = me.optInt("imageVersion", 1); tc.compId = me.optLong("mainCompetitionId");
            JSONArray cols = cj.optJSONArray("competitions");
            if (cols != null) for (int i = 0; i < cols.length(); i++) { JSONObject cl = cols.optJSONObject(i); if (cl != null && cl.optLong("id") == tc.compId) { tc.compName = cl.optString("name"); break; } }
        } catch (Throwable e) { return tc; }
        try {
            if (tc.compId > 0) { // إحصائيات الفريق من جداول الفرق في دوريه الأساسي
                JSONObject st = J("stats/?competitions=" + tc.compId).optJSONObject("stats"); JSONObject csT = st == null ? null : st.optJSONObject("competitorsStats"); JSONArray tb = csT == null ? null : csT.optJSONArray("tables");
                if (tb != null) {
                    // tid, grp and hi are index-aligned. For each of nine tables, in display
                    // order, they give the table id, the section key and whether the stat is
                    // highlighted.
                    int[] tid={1,2,4,3,5,6,7,8,9}; String[] grp={"s1","s1","s1","s1","s2","s2","s3","s4","s4"};
                    boolean[] hi={true,false,true,true,true,true,false,false,false};
                    String lastG="";
                    for(int i=0;i<9;i++){
                        JSONObject table=null; for(int j=0;j<tb.length();j++){ JSONObject t0=tb.optJSONObject(j); if(t0==null) continue; if(t0.optInt("id")==tid[i]){ table=t0; break; } }
                        if(table==null) continue; JSONArray rows=table.optJSONArray("rows"); if(rows==null) continue;
                        for(int r=0;r<rows.length();r++){ JSONObject ro=rows.optJSONObject(r); if(ro==null) continue; JSONObject en=ro.optJSONObject("entity"); if(en==null||en.optLong("id")!=teamId) continue; JSONArray vs=ro.optJSONArray("stats"); if(vs==null||vs.length()==0) break; JSONObject v=vs.optJSONObject(0); if(v==null) break;
                            // A header is inserted whenever the section key changes. Each section
                            // appears once because tables of the same section are next to each
                            // other in tid.
                            if(!lastG.equals(grp[i])){ TStat h=new TStat(); h.hdr=true; h.name=grp[i].equals("s1")?"أبرز الإحصائيات":grp[i].equals("s2")?"الهجوم":grp[i].equals("s3")?"الدفاع":"الانضباط"; tc.stats.add(h); lastG=grp[i]; }
                            // Only the first stat value of the team's own row is used. The inner
                            // loop ends at that row whether or not a value was found.
                            TStat s0=new TStat(); s0.name=table.optString("name"); s0.val=fmtN(v.optString("value")); s0.high=hi[i]; tc.stats.add(s0); break;
                        }
                    }
                }
            }
        } catch (Throwable e) {}
        try { // آخر 5 نتائج
            JSONArray g = J("games/results/?competitors=" + teamId + "&startDate=" + apiDate(-150) + "&endDate=" + apiDate(0)).optJSONArray("games");
            // Reads the last 150 days of results from the end of the array backwards and keeps up
            // to 5 finished games. The result letter compares this team's score with the
            // opponent's; for example, 2.0 against 1.0 gives 'W' with '2 - 1'.
            if (g != null) for (int i = g.length() - 1; i >= 0 && tc.form.size() < 5; i--) { JSONObject o = g.optJSONObject(i); if (o == null || o.optInt("statusGroup") != 4) continue; JSONObject h = o.optJSONObject("homeCompetitor"), a = o.optJSONObject("awayCompetitor"); if (h == null || a == null) continue; boolean hm = h.optLong("id") == teamId; JSONObject us = hm ? h : a, th = hm ? a : h; double s = us.optDouble("score", Double.NaN), os = th.optDouble("score", Double.NaN); if (Double.isNaN(s) || Double.isNaN(os) || s < 0 || os < 0) continue; tc.form.add(new String[]{s > os ? "W" : s < os ? "L" : "D", th.optString("name"), fmtN(String.valueOf(s)) + " - " + fmtN(String.valueOf(os)), o.optString("competitionDisplayName")}); }
        } catch (Throwable e) {}
        try { // أقرب 3 مباريات قادمة
            JSONArray f = J("games/fixtures/?competitors=" + teamId + "&startDate=" + apiDate(0) + "&endDate=" + apiDate(45)).optJSONArray("games");
            // Takes the first three games returned for the next 45 days, in response order, as
            // 'Home × Away' with raw startTime and competition name.
            if (f != null) for (int i = 0; i < f.length() && tc.next.size() < 3; i++) { JSONObject o = f.optJSONObject(i); if (o == null) continue; JSONObject h = o.optJSONObject("homeCompetitor"), a = o.optJSONObject("awayCompetitor"); if (h == null || a == null) continue; tc.next.add(new String[]{h.optString("name") + " × " + a.optString("name"), o.optString("startTime"), o.optString("competitionDisplayName")}); }
        } catch (Throwable e) {}
        return tc;
    }

    // ماتش جمع الفريقين — من النتايج الأول وبعدين من الجدول
    static long mutualGame(long t1, long t2) {
        try {
            // Looks for any game between t1 and t2 among t1's results from roughly the last 900
            // days. The first hit's id is returned.
            JSONArray g = J("games/results/?competitors=" + t1 + "&startDate=" + apiDate(-900) + "&endDate=" + apiDate(0)).optJSONArray("games");
            if (g != null) for (int i = 0; i < g.length(); i++) { JSONObject o = g.optJSONObject(i); if (o == null) continue; JSONObject h = o.optJSONObject("homeCompetitor"), a = o.optJSONObject("awayCompetitor"); if (h != null && a != null && (h.optLong("id") == t2 || a.optLong("id") == t2)) return o.optLong("id"); }
        } catch (Throwable e) {}
        try {
            // When no result matches, searches fixtures from 60 days back to 90 days ahead.
            // Returns 0 if neither search finds a game.
            JSONArray f = J("games/fixtures/?competitors=" + t1 + "&startDate=" + apiDate(-60) + "&endDate=" + apiDate(90)).optJSONArray("games");
            if (f != null) for (int i = 0; i < f.length(); i++) { JSONObject o = f.optJSONObject(i); if (o == null) continue; JSONObject h = o.optJSONObject("homeCompetitor"), a = o.optJSONObject("awayCompetitor"); if (h != null && a != null && (h.optLong("id") == t2 || a.optLong("id") == t2)) return o.optLong("id"); }
        } catch (Throwable e) {}
        return 0;
    }
    static ArrayList<H2G> h2h(long mutualId) {
        ArrayList<H2G> out = new ArrayList<>();
        try {
            // mutualId must be a game between the two teams, as mutualGame returns. Its
            // head-to-head list supplies the games.
            JSONObject g0 = J("games/h2h/?gameId=" + mutualId).optJSONObject("game");
            JSONArray hg = g0 == null ? null : g0.optJSONArray("h2hGames"); if (hg == null) return out;
            // Games are kept only when both scores are present. The date is cut to yyyy-MM-dd.
            for (int i = 0; i < hg.length(); i++) { JSONObject o = hg.optJSONObject(i); if (o == null) continue; JSONObject h = o.optJSONObject("homeCompetitor"), a = o.optJSONObject("awayCompetitor"); if (h == null || a == null) continue; H2G g = new H2G(); g.id = o.optLong("id"); g.date = o.optString("startTime"); if (g.date.length() >= 10) g.date = g.date.substring(0, 10); g.home = h.optString("name"); g.away = a.optString("name"); g.homeId = h.optLong("id"); g.awayId = a.optLong("id"); g.hs = h.optDouble("score", Double.NaN); g.as = a.optDouble("score", Double.NaN); g.comp = o.optString("competitionDisplayName"); if (!Double.isNaN(g.hs) && !Double.isNaN(g.as)) out.add(g); }
        } catch (Throwable e) {}
        return out;
    }
    // بيقارن بين p1 و p2 وبيرجع true لو نفس الفئة
    // (حارس، دفاع، وسط، هجوم)
    static boolean posMatch(String p1, String p2) {
        // Equal strings always match. Otherwise both must contain a keyword from the same group;
        // for example, one containing the word for winger and another the word for forward both
        // fall into the attack group.
        if (p1 == null || p2 == null) return false; if (p1.equals(p2)) return true;
        String[][] groups = {{"حارس"},{"مدافع","ظهير","قلب الدفاع","الدفاع"},{"وسط"},{"مهاجم","جناح","الهجوم"}};
        // Groups are tried in order, so a position containing keywords from two groups can match
        // either of them.
        for (String[] g : groups) { boolean m1 = false, m2 = false; for (String k : g) { if (p1.contains(k)) m1 = true; if (p2.contains(k)) m2 = true; } if (m1 && m2) return true; }
        return false;
    }
    // فرق الدوري الأساسي لفريق معين (من جداول إحصائيات الفرق): {id, name, imageVersion}
    static ArrayList<Object[]> compTeams(long tid) {
        ArrayList<Object[]> fids=new ArrayList<>();
        try{ JSONObject cj=J("competitors/?competitors="+tid); JSONArray cs=cj.optJSONArray("competitors");
            // The team's main competition id is read from the competitor record. Without one, the
            // result is empty.
            long lid=0; if(cs!=null) for(int i=0;i<cs.length();i++){ JSONObject c0=cs.optJSONObject(i); if(c0!=null&&c0.optLong("id")==tid){ lid=c0.optLong("mainCompetitionId"); break; } }
            if(lid<=0) return fids;
            JSONObject ss=J("stats/?competitions="+lid).optJSONObject("stats"); JSONObject csT=ss==null?null:ss.optJSONObject("competitorsStats"); JSONArray tbs=csT==null?null:csT.optJSONArray("tables"); if(tbs==null) return fids;
            HashSet<Long> seen=new HashSet<>();
            for(int j=0;j<tbs.length();j++){ JSONObject tb=tbs.optJSONObject(j); if(tb==null) continue; JSONArray rs=tb.optJSONArray("rows"); if(rs==null) continue;
                // Every team in any competitor stats table of that league is added once. The team
                // itself, zero ids and nameless entries are skipped.
                for(int i=0;i<rs.length();i++){ JSONObject ro=rs.optJSONObject(i); if(ro==null) continue; JSONObject en=ro.optJSONObject("entity"); if(en==null) continue; long ci=en.optLong("id"); String nm=en.optString("name"); if(ci==0||ci==tid||nm.isEmpty()) continue; if(seen.add(ci)) fids.add(new Object[]{ci,nm,en.optInt("imageVersion",1)}); }
            }
        }catch(Throwable e){}
        return fids;
    }
    // لحد 40 لاعب بنفس المركز من جداول إحصائيات اللاعبين في دوري معين،
    // مترتبين تنازلي حسب قيمة جدول id=7
    static ArrayList<Player> samePos(long lgId, String pos, long excludeId){
        ArrayList<Player> out=new ArrayList<>();
        // A missing league or an empty position gives an empty list without any request.
        if(lgId<=0||pos==null||pos.isEmpty()) return out;
        try{ JSONObject ss=J("stats/?competitions="+lgId).optJSONObject("stats"); JSONObject as=ss==null?null:ss.optJSONObject("athletesStats"); JSONArray tbs=as==null?null:as.optJSONArray("tables"); if(tbs==null) return out;
            HashMap<Long,Player> found=new HashMap<>(); HashMap<Long,Double> goals=new HashMap<>();
            for(int j=0;j<tbs.length();j++){ JSONObject tb=tbs.optJSONObject(j); if(tb==null) continue; boolean gTb=tb.optInt("id")==7;
                JSONArray rs=tb.optJSONArray("rows"); if(rs==null) continue;
                for(int i=0;i<rs.length();i++){ JSONObject ro=rs.optJSONObject(i); if(ro==null) continue; JSONObject en=ro.optJSONObject("entity"); if(en==null) continue; long ai=en.optLong("id"); if(ai==0||ai==excludeId) continue;
                    // Table 7's first value is kept per athlete as the sort key. Values that are
                    // not numeric are ignored.
                    if(gTb){ JSONArray vs=ro.optJSONArray("stats"); JSONObject v=(vs==null||vs.length()==0)?null:vs.optJSONObject(0); if(v!=null) try{ goals.put(ai,Double.parseDouble(v.optString("value"))); }catch(Throwable t){} }
                    // An athlete is added the first time a row for them matches the position.
                    // clubId holds their team id.
                    if(!found.containsKey(ai)&&posMatch(pos,en.optString("positionName"))){ Player p=new Player(); p.id=ai; p.name=en.optString("name"); p.iv=en.optInt("imageVersion",1); p.clubId=en.optLong("competitorId"); p.pos=en.optString("positionName"); found.put(ai,p); }
                }
            }
            ArrayList<Player> ar=new ArrayList<>(found.values());
            // An exchange sort puts higher table-7 values first. Athletes absent from table 7
            // count as 0 and go last.
            for(int i=0;i<ar.size();i++) for(int k=i+1;k<ar.size();k++){ double aa=goals.containsKey(ar.get(i).id)?goals.get(ar.get(i).id):0, bb=goals.containsKey(ar.get(k).id)?goals.get(ar.get(k).id):0; if(bb>aa){ Player t=ar.get(i); ar.set(i,ar.get(k)); ar.set(k,t); } }
            for(int i=0;i<ar.size()&&i<40;i++) out.add(ar.get(i));
        }catch(Throwable e){}
        return out;
    }
    static Found search(String q) throws Exception {
        // The query is URL-encoded before J appends the shared parameters.
        JSONObject r=J("search/?query="+URLEncoder.encode(q,"UTF-8")); Found f=new Found();
        JSONArray teams=r.optJSONArray("competitors");
        // Keeps up to 15 football teams (sportId 1, or missing) that pass team's checks.
        if(teams!=null) for(int i=0;i<teams.length()&&f.teams.size()<15;i++){ JSONObject t=teams.getJSONObject(i); if(t.optInt("sportId",1)!=1) continue; Team tm=team(t); if(tm!=null) f.teams.add(tm); }
        JSONArray players=r.optJSONArray("athletes");
        // Keeps up to 20 players. pos holds the club name here, not a field position.
        if(players!=null) for(int i=0;i<players.length()&&f.players.size()<20;i++){ JSONObject a=players.getJSONObject(i); Player p=new Player(); p.id=a.optLong("id"); p.name=a.optString("name"); p.pos=a.optString("clubName",""); p.iv=a.optInt("imageVersion",1); if(p.id!=0&&!p.name.isEmpty()) f.players.add(p); }
        return f;
    }

    // مصادر الأخبار حسب اللغة الحالية
    static String[] feedsFor(){
        // Maps the current language to backend feed ids. Any language other than en, es, fr and pt
        // gets the Arabic FEEDS list.
        String l=LANGC;
        if(l.equals("en")) return new String[]{"en_bbc","en_sky"};
        if(l.equals("es")) return new String[]{"es_marca","es_md"};
        if(l.equals("fr")) return new String[]{"fr_fm","fr_rmc","fr_ftv"};
        if(l.equals("pt")) return new String[]{"pt_ge"};
        return FEEDS; // العربي
    }
    /**
     * Text of the first element with that tag name anywhere under e, trimmed, or '' when absent.
     */
    static String tag(Element e,String name){ NodeList l=e.getElementsByTagName(name); return l.getLength()==0?"":l.item(0).getTextContent().trim(); }
    static ArrayList<News> feed(String src) throws Exception {
        // الأخبار كـ RSS من السيرفر بتاعنا
        HttpURLConnection c=(HttpURLConnection)new URL("https://backend.example/api/news?src="+src).openConnection();
        c.setConnectTimeout(8000); c.setReadTimeout(10000);
        javax.xml.parsers.DocumentBuilderFactory df=javax.xml.parsers.DocumentBuilderFactory.newInstance();
        // With namespace awareness off, prefixed tags such as 'content:encoded' are matched by
        // their full qualified name in tag.
        df.setNamespaceAware(false);
        // منع DOCTYPE والكيانات الخارجية لو المحلل بيدعم ده
        try{ df.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true); }catch(Exception fe){}
        javax.xml.parsers.DocumentBuilder db=df.newDocumentBuilder();
        // The connection is disconnected when reading or parsing fails, and the error is rethrown
        // to news.
        NodeList items; try(InputStream in=c.getInputStream()){ items=db.parse(in).getElementsByTagName("item"); }catch(Exception e){ c.disconnect(); throw e; } ArrayList<News> out=new ArrayList<>();
        java.text.SimpleDateFormat f1=new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",java.util.Locale.US);
        for(int i=0;i<items.getLength();i++){
            Element it=(Element)items.item(i); News n=new News();
            // Items without a title, or whose link does not start with http, are skipped.
            n.title=tag(it,"title"); n.url=tag(it,"link"); if(n.title.isEmpty()||!n.url.startsWith("http")) continue;
            // Markup and non-breaking spaces are stripped from the description and whitespace is
            // collapsed.
            String d=tag(it,"description").replaceAll("<[^>]*>"," ").replaceAll("&nbsp;"," ").replaceAll("\\s+"," ").trim();
            // Text from the Arabic word for source onward is cut away.
            int cut=d.indexOf("المصدر"); if(cut>=0) d=d.substring(0,cut).trim();
            // The description is capped at 160 characters.
            if(d.length()>160) d=d.substring(0,160); n.desc=d;
            // Tries the RFC 822 date with a weekday, then without one. When both fail t is 0,
            // which sorts the item last.
            try{ n.t=f1.parse(tag(it,"pubDate")).getTime(); }catch(Exception ex){ try{ n.t=new java.text.SimpleDateFormat("dd MMM yyyy HH:mm:ss Z",java.util.Locale.US).parse(tag(it,"pubDate")).getTime(); }catch(Exception e2){ n.t=0; } }
            // جسم الخبر من content:encoded — <p>/<br> بيتحولوا لسطور، وبنشيل باقي التاجات
            try{ String ce=tag(it,"content:encoded"); if(!ce.isEmpty()){ String t=ce.replaceAll("(?i)</p>","\n\n").replaceAll("(?i)<br\\s*/?>","\n").replaceAll("<[^>]*>"," ").replace("&nbsp;"," ").replace("&amp;","&").replace("&quot;","\"").replace("&#39;","'").replaceAll("[ \\t]+"," ").replaceAll(" *\n *","\n").replaceAll("\n{3,}","\n\n").trim(); if(t.length()>=200){ if(t.length()>8000) t=t.substring(0,8000); n.body=t; } } }catch(Throwable bb){}
            NodeList kc=it.getChildNodes();
            for(int j=0;j<kc.getLength();j++){ Node k=kc.item(j); if(!(k instanceof Element)) continue; String ln=k.getNodeName();
                // The first child element named enclosure, content or thumbnail, with or without a
                // prefix, whose url attribute starts with http becomes the image.
                if(ln.matches("(.*:)?(enclosure|content|thumbnail)")){ String u=((Element)k).getAttribute("url"); if(u.startsWith("http")){ n.img=u; break; } } }
            // In Arabic mode an item is kept only if its title or description contains a football
            // word.
            if(LANGC.equals("ar") && !FOOTBALL_WORDS.matcher(n.title+" "+n.desc).find()) continue;
            out.add(n);
        } return out;
    }
    static ArrayList<News> news() throws Exception {
        String[] feeds=feedsFor();
        // Fetches all feeds at once on a pool of 5, one task per source.
        ExecutorService ex=Executors.newFixedThreadPool(5); ArrayList<Future<ArrayList<News>>> fs=new ArrayList<>();
        for(String src:feeds) {
            fs.add(ex.submit(()->feed(src)));
        }
        ArrayList<News> all=new ArrayList<>(); java.util.HashSet<String> seen=new java.util.HashSet<>(); long dl=System.currentTimeMillis()+5000; int ok=0;
        // All feeds share one 5-second deadline, but each wait is at least 200 ms. Items are
        // de-duplicated by URL across feeds, keeping the first feed's copy.
        for(Future<ArrayList<News>> f:fs) { try{ for(News n:f.get(Math.max(200,dl-System.currentTimeMillis()),TimeUnit.MILLISECONDS)){ if(seen.add(n.url)) all.add(n); } ok++; }catch(Exception e){} }
        // Throws only when every feed failed. An empty but successful feed still counts as ok.
        ex.shutdownNow(); if(ok==0) throw new Exception("feeds");
        java.util.Collections.sort(all,(a,b)->Long.compare(b.t,a.t));
        // Returns the newest 40 items as a fresh list.
        return new ArrayList<>(all.subList(0,Math.min(40,all.size())));
    }

    // نتايج/جدول مسابقة: games/<tail>/ بـ competitions بدل competitors
    static ArrayList<M> compGames(int cid, String tail) throws Exception {
        // The same as teamGames but filtered by competition id, so every game of that competition
        // is kept.
        JSONObject r=J("games/"+tail+"/?competitions="+cid+"&showOdds=false"); JSONArray ga=r.optJSONArray("games"); ArrayList<M> out=new ArrayList<>();
        if(ga!=null) for(int i=0;i<ga.length();i++){ M m=parse(ga.getJSONObject(i), false); if(m!=null) out.add(m); }
        return out;
    }

    static String[] http(String url,String body) throws Exception { // {status,responseBody} — POST لو body مش null
        HttpURLConnection c=(HttpURLConnection)new URL(url).openConnection();
        c.setConnectTimeout(8000);c.setReadTimeout(12000);c.setRequestProperty("User-Agent","Mozilla/5.0");
        // A non-null body switches the request to a JSON POST. The stream is closed before the
        // response code is read.
        if(body!=null){ c.setRequestMethod("POST");c.setDoOutput(true);c.setRequestProperty("Content-Type","application/json"); byte[] b=body.getBytes("UTF-8"); java.io.OutputStream o=c.getOutputStream();o.write(b);o.close(); }
        // For status 400 or above the error stream is read, so error bodies are returned instead
        // of thrown. A null stream gives an empty body.
        int rc=c.getResponseCode(); InputStream in=rc>=400?c.getErrorStream():c.getInputStream();
        StringBuilder sb=new StringBuilder();
        if(in!=null) try(BufferedReader br=new BufferedReader(new InputStreamReader(in,"UTF-8"))){ String l; while((l=br.readLine())!=null) sb.append(l); }catch(Exception e){ c.disconnect(); throw e; }
        // The status is returned as text, for example {"200", body}. Callers compare that string.
        return new String[]{String.valueOf(rc),sb.toString()};
    }

    // قايمة مفضلة افتراضية لو مفيش مفضلة محفوظة
    public static void seed(Context ctx) {
        // Writes a default favourites list only when the stored value is shorter than 3
        // characters, such as '' or '[]'. Each entry is {id, n name, v image version}.
        try{ SharedPreferences sp=ctx.getSharedPreferences("n1",0); String favs=sp.getString("favs","");
            if(favs==null||favs.length()<3){ SharedPreferences.Editor ed=sp.edit();
                ed.putString("favs","[{\"id\":104,\"n\":\"أرسنال\",\"v\":8},{\"id\":5061,\"n\":\"فرنسا\",\"v\":3},{\"id\":132,\"n\":\"برشلونة\",\"v\":9},{\"id\":8200,\"n\":\"الأهلي\",\"v\":20},{\"id\":131,\"n\":\"ريال مدريد\",\"v\":10}]");
                ed.apply(); }
        }catch(Throwable e){}
    }

    /**
     * Comparison-card data for one team. stats holds headers and values in display order, form
     * holds up to 5 {W/L/D, opponent, score, competition}, and next holds up to 3 {teams,
     * startTime, competition}.
     */
    static class CmpT {
        long compId; long id; String name=""; int iv=1; String compName="";
        ArrayList<TStat> stats=new ArrayList<>(); ArrayList<String[]> form=new ArrayList<>(); ArrayList<String[]> next=new ArrayList<>();
    }

    /**
     * Match detail as filled by detail. h and a prefixes mean home and away. hl and al are
     * starters, hs and as used substitutes, hb and ab unused bench, hm and am absentees. htH and
     * htA stay -1 without a half-time score.
     */
    static class Detail {
        String aco; long acoId; int acoIv; String af, ast; int att, cap; String hco; long hcoId; int hcoIv; String hf, hst;
        M m; long mAth; int mIv; String mLine; double mRate; String mn, ref, rnd, tvs, venue, vname;
        ArrayList<Pl> hm=new ArrayList<>(), am=new ArrayList<>(); ArrayList<Ev> ev=new ArrayList<>();
        ArrayList<Pl> hl=new ArrayList<>(), al=new ArrayList<>(), hs=new ArrayList<>(), as=new ArrayList<>(), hb=new ArrayList<>(), ab=new ArrayList<>();
        int lgIv=1; int htH=-1; int htA=-1;
    }

    /**
     * A timeline event. ord is the sort key with added minutes after the decimal point, sub marks
     * substitutions, bad marks red cards, and ath is the athlete id for photos.
     */
    static class Ev { long ath; boolean bad; boolean home; String label; String min; double ord; int sty; boolean sub; int ty; boolean var; String who; }

    /**
     * Search results: teams up to 15, players up to 20.
     */
    static class Found { ArrayList<Team> teams=new ArrayList<>(); ArrayList<Player> players=new ArrayList<>(); }

    /**
     * One standings table. dests holds {num, name, type, color} rows, rt the rules title, rules
     * the rule lines.
     */
    static class Grp { String name; ArrayList<String[]> dests=new ArrayList<>(); String rt=""; ArrayList<String> rules=new ArrayList<>(); ArrayList<Row> rows=new ArrayList<>(); }

    /**
     * One past meeting. Scores stay NaN until set, and h2h keeps only games with both scores
     * present.
     */
    static class H2G { long awayId; long homeId; long id; String date=""; String home=""; String away=""; String comp=""; double hs=Double.NaN; double as=Double.NaN; }

    /**
     * One heat map. side is 0 when the player was home and 1 when away. touches is -1 when
     * unknown.
     */
    static class Heat { String comp; String date; String opp; long oppId; int oppIv; int side; String url; int touches=-1; }

    /**
     * A competition entry. st means it has standings and stats means it has statistics.
     */
    static class Lg { int id; int iv; String name; boolean st; boolean stats; }

    /**
     * One game row. state is 'pre', 'in' or 'post'. t is kickoff in epoch milliseconds. hs and as
     * are score text, rh and ra red-card counts, and lgIdx the display ordering key.
     */
    static class M { Team a; String an; String as; String clock; Team h; String hn; String hs; String id; int lgId; int lgIdx; String lgName; boolean postp; int ra; int rh; int round; String state; long t; }

    /**
     * One news item. t is 0 when the date could not be parsed, and body is null unless the cleaned
     * content reached 200 characters.
     */
    static class News { String body; String desc; String img; long t; String title; String url; }

    /**
     * A player in a lineup, squad or absentee list. side defaults to -1 for unknown. out marks a
     * replaced starter, cap a matched captain.
     */
    static class Pl {
        int ast; boolean cap; int goals; long id; int iv; int line; int minute; String name; int num; boolean out; String pos; String pos2;
        double rate; int red; String repl; String ret; String slug; String sname; String sus; String why; int yel; int side=-1;
    }

    /**
     * Player profile. compIds, compIvs, compNames, compSeasons, compKeys, compStats and compStats2
     * are parallel lists that must keep the same length and order. career rows follow the layout
     * hrow produces.
     */
    static class Player {
        int age; String bio; String club; long clubId; int clubIv; String contract; String curFrom; String curTo; long id; int iv; int jersey;
        String name; String nat; long natId; int natIv; long ntId; int ntIv; String ntName; String pos; String season;
        ArrayList<String[]> troph=new ArrayList<>();
        ArrayList<Integer> compIds=new ArrayList<>();
        ArrayList<Integer> compIvs=new ArrayList<>();
        ArrayList<String[]> details=new ArrayList<>();
        ArrayList<String[]> transfers=new ArrayList<>();
        ArrayList<String[]> stats=new ArrayList<>();
        long[] tcid=new long[0];
        int[] tciv=new int[0];
        ArrayList<String> compNames=new ArrayList<>();
        ArrayList<String> compSeasons=new ArrayList<>();
        ArrayList<String> compKeys=new ArrayList<>();
        ArrayList<String[]> sKeys=new ArrayList<>();
        HashMap<Integer,Integer> cmpIvMap=new HashMap<>();
        ArrayList<ArrayList<String[]>> compStats=new ArrayList<>();
        ArrayList<ArrayList<String[]>> compStats2=new ArrayList<>();
        ArrayList<String[]> career=new ArrayList<>();
    }

    /**
     * One standings row. dest 0 means no destination, gn -1 means no group, and gf and ga -1 mean
     * goals were not given.
     */
    static class Row { int d; int diff; int l; int p; int pos; int pts; Team team; int w; int dest=0; int gn=-1; int gf=-1; int ga=-1; }

    /**
     * One stat-table entry. pos is the 1-based rank and val the truncated first stat value.
     */
    static class Sc { String name; long pid; int pos; String posn; String team; long tid; int tiv; int val; }

    /**
     * One line of team stats. hdr marks a section header, which has no value, and high marks a
     * highlighted stat.
     */
    static class TStat { boolean hdr; boolean high; String name; String val; }

    static class Team { long id; int iv; String name; String slug; String sub; }

    /**
     * One transfer. arr is true for arrivals, done when statusId is 2, t is epoch milliseconds for
     * sorting (0 when unknown), and otherId is 0 when there is no other club.
     */
    static class Transfer { boolean arr; long ath; String date; boolean done; String fee; int ivA; String name; long otherId; int otherIv; String otherName; String pos; long t; String until; }
}
