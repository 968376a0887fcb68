/*
 * Robolectric tests for Data's network parsers and caches. Each test registers canned answers with
 * on() or StandIn.route, joining relative endpoints to Data.W. It calls one Data method and
 * compares the returned model objects, often by gluing their fields into one string. StandIn.sent
 * lists the requests made to a URL prefix, and the tests count them to prove caching. setUp fixes
 * language "ar" and device id "dev" before each test; static caches such as Data.RANK, NMC and IVM
 * are cleared only where a test does so itself.
 */
package app.zallavik.native1;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
  /**
   * DID "dev" is why the ping bodies checked in the detail test start with "devc".
   */
  @Before public void setUp() throws Exception { StandIn.reset(); Data.setLang("ar"); Data.DID = "dev"; }

  /** Routes a JSON answer for an endpoint of the data API; ' stands for " and a trailing comma in an array is dropped. */
  static void on(String ep, String json) throws Exception { StandIn.json(ep.startsWith("https") ? ep : Data.W + ep, json.replace('\'', '"').replace(",]", "]")); }
  /**
   * Minimal game JSON: competitor ids id*10+1 and id*10+2 (g(2, …) gives 21 and 22), names h<id>
   * and a<id>, score 1–0, league name "L"+comp, and kickoff on 2026-12-16 at the given time
   * +02:00. top and home splice extra fields into the game and the home competitor.
   */
  static String g(int id, int comp, int sg, String start, String top, String home) {
    return "{'id':" + id + ",'competitionId':" + comp + ",'competitionDisplayName':'L" + comp + "','statusGroup':" + sg + ",'startTime':'2026-12-16T" + start + ":00+02:00'" + top
        + ",'homeCompetitor':{'id':" + (id * 10 + 1) + ",'name':'h" + id + "','score':1" + home + "},'awayCompetitor':{'id':" + (id * 10 + 2) + ",'name':'a" + id + "','score':0}}";
  }
  static List<String> ids(List<Data.M> ms) { List<String> o = new ArrayList<>(); for (Data.M m : ms) o.add(m.id); return o; }
  /**
   * Joins each row's fields with '|' so a whole row compares as one string.
   */
  static List<String> join(List<String[]> rows) { List<String> o = new ArrayList<>(); for (String[] r : rows) o.add(String.join("|", r)); return o; }

  @Test public void dayOrdersFiltersAndReadsState() throws Exception {
    on("games/allscores/?startDate=16/12/2026", "{'games':[" + g(1, 7, 2, "22:00", "", "") + ","
        + g(2, 552, 3, "19:00", ",'shortStatusText':'HT','statusText':'Halftime'", ",'redCards':2") + ","
        + g(3, 7, 2, "18:00", ",'statusText':'تأجلت'", "") + "," + g(4, 78, 4, "14:00", "", "") + ","
        + g(5, 42, 3, "14:00", "", "") + "," + g(6, 999, 2, "14:00", "", "") + "]}");
    List<Data.M> ms = Data.day("16/12/2026");
    // Expected order 2, 3, 1, 4: competition 552 before 7 before 78, and within 7 the 18:00
    // kickoff before 22:00; the games in competitions 42 and 999 are left out.
    assertEquals(List.of("2", "3", "1", "4"), ids(ms));
    Data.M live = ms.get(0);
    // Short status "HT" turns the clock into the halftime label, and the home redCards value 2
    // lands in rh.
    assertEquals("in", live.state); assertEquals("استراحة", live.clock); assertEquals(2, live.rh); assertEquals("1", live.hs); assertEquals("L552", live.lgName);
    // Only game 3, whose statusText is the postponed word, has postp set; statusGroup 2 maps to
    // "pre", 3 to "in" and 4 to "post".
    assertTrue(ms.get(1).postp); assertFalse(ms.get(2).postp);
    assertEquals("pre", ms.get(2).state); assertEquals("post", ms.get(3).state);
    // Ranking competition 78 at 0 moves game 4 to the front; RANK is cleared in finally so other
    // tests keep the default order.
    Data.RANK.put(78, 0);
    try { assertEquals(List.of("4", "2", "3", "1"), ids(Data.day("16/12/2026"))); } finally { Data.RANK.clear(); }
  }

  @Test public void detailReadsTheMatchAndMarksTheCaptainOnce() throws Exception {
    on("game/?gameId=5", "{'game':{'id':5,'competitionId':552,'statusGroup':4,'startTime':'2026-12-16T19:00:00+02:00','roundNum':3,'roundName':'الجولة',"
        + "'stages':[{'id':7,'homeCompetitorScore':1,'awayCompetitorScore':0}],'venue':{'name':'استاد القاهرة','capacity':75000,'attendance':50000},"
        + "'officials':[{'name':'الحكم'}],'tvNetworks':[{'name':'ON'},{'name':' '},{'name':'beIN'}],'members':["
        + "{'id':1,'name':'P1','athleteId':101,'nameForURL':'player-one'},{'id':2,'name':'P2','athleteId':102,'nameForURL':'player-two'},{'id':3,'name':'P3'},"
        + "{'id':4,'name':'P4'},{'id':5,'name':'P5'},{'id':6,'name':'P6'},{'id':7,'name':'P7'},{'id':8,'name':'P8','athleteId':108},{'id':9,'name':'P9'},{'id':10,'name':'P10'}],"
        + "'homeCompetitor':{'id':8200,'name':'الأهلي','nameForURL':'al-ahly','score':2,'lineups':{'status':'مؤكدة','formation':'4-4-2','members':["
        + "{'id':1,'status':1,'ranking':7.5,'stats':[{'type':27,'value':'1'}]},"
        + "{'id':2,'status':1,'ranking':8.9,'stats':[{'type':27,'value':'1'},{'type':26,'value':'2 (x)'},{'type':4,'value':'3'}]},"
        + "{'id':3,'status':2,'substitution':{'playerId':1,'time':70}},{'id':4,'status':2},"
        + "{'id':5,'status':3,'injury':{'reason':'إصابة','expectedReturn':'3-7 days'}},{'id':6,'status':3,'suspension':{'name':'إيقاف'}},"
        + "{'id':7,'status':3},{'id':8,'status':4}]}},"
        + "'awayCompetitor':{'id':8201,'name':'الزمالك','nameForURL':'zamalek','score':0,'lineups':{'formation':'4-3-3','members':[{'id':9,'status':1,'ranking':6},{'id':10,'status':4}]}},"
        + "'events':[{'playerId':2,'competitorId':8200,'gameTime':30,'eventType':{'id':1,'name':'هدف','subTypeId':3,'subTypeName':'ركلة جزاء'}},"
        + "{'playerId':1,'competitorId':8200,'gameTime':45,'addedTime':2,'eventType':{'id':2,'name':'بطاقة صفراء'}},"
        + "{'playerId':9,'competitorId':8201,'gameTime':60,'eventType':{'id':3,'name':'بطاقة حمراء'}},"
        + "{'playerId':2,'competitorId':8200,'gameTime':65,'eventType':{'id':9,'name':'مراجعة VAR'}},"
        + "{'playerId':1,'extraPlayers':[3],'competitorId':8200,'gameTime':70,'eventType':{'id':1000,'name':'تبديل'}}]}}");
    // Second source, looked up by the game's date to find the captain.
    String sofa = "https://www.sofascore.com/api/v1/";
    // Event 77 matches both teams, event 66 only the away one, and only 77 has a lineup route.
    on(sofa + "sport/football/scheduled-events/2026-12-16", "{'events':[{'id':66,'homeTeam':{'name':'Pyramids'},'awayTeam':{'name':'Zamalek'}},{'id':77,'homeTeam':{'name':'Al Ahly'},'awayTeam':{'name':'Zamalek'}}]}");
    // Only the second listed player is captain, and the flag is expected on P2, not P1.
    on(sofa + "event/77/lineups", "{'home':{'players':[{'captain':false,'player':{'name':'Player One'}},{'captain':true,'player':{'name':'Player Two'}}]}}");
    Data.Detail d = Data.detail("5");
    // Half-time score comes from the single stage entry, 1–0.
    assertEquals(1, d.htH); assertEquals(0, d.htA);
    assertEquals("استاد القاهرة", d.vname); assertEquals(75000, d.cap); assertEquals(50000, d.att);
    // The round label is roundName, a space, then roundNum; the blank ' ' network is dropped and
    // the rest are joined with the Arabic comma.
    assertEquals("الحكم", d.ref); assertEquals("الجولة 3", d.rnd); assertEquals("ON، beIN", d.tvs);
    assertEquals("4-4-2", d.hf); assertEquals("4-3-3", d.af); assertEquals("مؤكدة", d.hst);
    List<String> ev = new ArrayList<>();
    for (Data.Ev e : d.ev) ev.add(e.who + "|" + e.label + "|" + e.ord + "|" + e.home + "|" + e.bad + "|" + e.var + "|" + e.sub);
    // Events come in time order. The penalty subtype name replaces the goal label, and ord is
    // gameTime + addedTime/100, so 45+2 gives 45.02. bad marks the red card, var the VAR check and
    // sub the substitution, whose who is the extraPlayers entry and whose label names the replaced
    // P1.
    assertEquals(List.of("P2|ركلة جزاء|30.0|true|false|false|false", "P1|بطاقة صفراء|45.02|true|false|false|false",
        "P9|بطاقة حمراء|60.0|false|true|false|false", "P2|مراجعة VAR|65.0|true|false|true|false", "P3|بدل P1|70.0|true|false|false|true"), ev);
    assertEquals(102, d.ev.get(0).ath); assertEquals(3, d.ev.get(0).sty);
    Data.Pl p1 = d.hl.get(0), p2 = d.hl.get(1);
    // hl holds only the two status-1 starters; P1 is out because a substitution names him, his
    // yellow comes from the events and his goal from stat type 27.
    assertEquals(2, d.hl.size()); assertTrue(p1.out); assertEquals(1, p1.yel); assertEquals(1, p1.goals);
    // Stat type 26 '2 (x)' gives ast 2 from its leading number; the captain flag from the second
    // source lands on P2 only.
    assertEquals(2, p2.ast); assertFalse(p2.out); assertTrue(p2.cap); assertFalse(p1.cap);
    // Status 2 with a substitution goes to hs with its minute and the replaced player's name;
    // status 2 without one goes to hb.
    assertEquals("P3", d.hs.get(0).name); assertEquals(70, d.hs.get(0).minute); assertEquals("P1", d.hs.get(0).repl);
    assertEquals("P4", d.hb.get(0).name); assertEquals(1, d.al.get(0).red);
    // Status 3 fills hm with an injury reason, an expectedReturn of "3-7 days" rewritten as an
    // Arabic from-to phrase, or a suspension name; P7, also status 3 but with neither, is not
    // counted.
    assertEquals(2, d.hm.size()); assertEquals("إصابة", d.hm.get(0).why); assertEquals("من 3 إلى 7 أيام", d.hm.get(0).ret); assertEquals("إيقاف", d.hm.get(1).sus);
    // Status 4 members are the coaches, and hcoId comes from P8's athleteId 108.
    assertEquals("P8", d.hco); assertEquals(108, d.hcoId); assertEquals("P10", d.aco);
    // The best ranking, P2's 8.9, beats 7.5 and 6, and mLine lists his stat types 27, 26 and 4 as
    // goals, assists and shots on target.
    assertEquals("P2", d.mn); assertEquals(102, d.mAth); assertEquals("1 هدف · 2 صناعة · 3 تسديدة على المرمى", d.mLine);

    // A second detail for the same game sends no new request to the second source and returns cap
    // false for P2.
    int sent = StandIn.sent(sofa).size();
    assertFalse(Data.detail("5").hl.get(1).cap);
    assertEquals(sent, StandIn.sent(sofa).size());
    // Game 6's date has no scheduled events, so its captain lookup finds nothing.
    on("game/?gameId=6", "{'game':{'id':6,'competitionId':552,'startTime':'2026-12-17T19:00:00+02:00','members':[{'id':1,'name':'P1'}],"
        + "'homeCompetitor':{'id':1,'name':'A','nameForURL':'a','lineups':{'members':[{'id':1,'status':1}]}},'awayCompetitor':{'id':2,'name':'B','nameForURL':'b'}}}");
    on(sofa + "sport/football/scheduled-events/2026-12-17", "{'events':[]}");
    Data.detail("6");
    List<String> tags = new ArrayList<>();
    // Pings go out on background threads, so this polls up to 100 × 10 ms until two bodies arrive,
    // re-reading the list on each pass.
    for (int i = 0; i < 100 && tags.size() < 2; i++) { Thread.sleep(10); tags.clear(); for (String[] r : StandIn.sent("https://backend.example/api/ping")) tags.add(r[2]); }
    // Three detail calls yield two pings, each with id DID+"c": tag n137.cap1 for game 5 and
    // n137.cap0m for game 6.
    assertEquals(List.of("{\"id\":\"devc\",\"k\":\"apk\",\"v\":\"n137.cap1\"}", "{\"id\":\"devc\",\"k\":\"apk\",\"v\":\"n137.cap0m\"}"), tags);
  }

  @Test public void gameStatsFirstLegAndHighlight() throws Exception {
    on("game/stats/?games=5", "{'statistics':[{'id':1,'name':'الاستحواذ','competitorId':1,'value':'60%','valuePercentage':60,'order':2},"
        + "{'id':1,'competitorId':2,'value':'40%','valuePercentage':40},{'id':2,'name':'تسديدات','competitorId':1,'value':'5','order':1},"
        + "{'id':2,'competitorId':2,'value':'3'},{'id':3,'name':'x','competitorId':1,'value':'1','order':0},{'id':3,'competitorId':9,'value':'1'}]}");
    // Rows pair one stat id across competitors 1 and 2 and sort by order, so 1 comes before 2. Id
    // 3 is dropped because its second value belongs to competitor 9, and a missing valuePercentage
    // reads 0.0.
    assertEquals(List.of("تسديدات|5|3|0.0|0.0||2", "الاستحواذ|60%|40%|60.0|40.0||1"), join(Data.stats("5", 1, 2)));

    String cur = "'competitionId':1,'seasonNum':1,'stageNum':2,'statusGroup':4";
    on("games/h2h/?gameId=5", "{'game':{'id':5," + cur + ",'roundNum':2,'startTime':'2026-12-16T19:00:00+02:00','h2hGames':["
        + "{'id':5," + cur + ",'roundNum':1,'startTime':'2026-12-10T19:00:00+02:00','homeCompetitor':{'name':'X','score':9},'awayCompetitor':{'name':'Y','score':9}},"
        + "{'id':8," + cur + ",'roundNum':1,'startTime':'2026-11-01T19:00:00+02:00','homeCompetitor':{'name':'B','score':0},'awayCompetitor':{'name':'A','score':0}},"
        + "{'id':9," + cur + ",'roundNum':1,'startTime':'2026-12-01T19:00:00+02:00','homeCompetitor':{'name':'B','score':2},'awayCompetitor':{'name':'A','score':1}},"
        + "{'id':10," + cur.replace("'stageNum':2", "'stageNum':1") + ",'roundNum':1,'startTime':'2026-12-05T19:00:00+02:00','homeCompetitor':{'name':'B','score':5},'awayCompetitor':{'name':'A','score':5}},"
        + "{'id':11," + cur + ",'roundNum':2,'startTime':'2026-12-06T19:00:00+02:00','homeCompetitor':{'name':'B','score':4},'awayCompetitor':{'name':'A','score':4}},"
        + "{'id':12," + cur + ",'roundNum':3,'startTime':'2026-12-20T19:00:00+02:00','homeCompetitor':{'name':'B','score':3},'awayCompetitor':{'name':'A','score':3}}]}}");
    // Game 9 wins. Game 5 itself, stage-1 game 10, round-2 game 11 and the later game 12 are ruled
    // out, and of the round-1 games 8 and 9 the newer one (1 Dec) is taken.
    assertEquals("B (2 - 1) A", Data.firstLeg("5"));
    on("games/h2h/?gameId=6", "{'game':{'id':6,'startTime':'2026-12-16T19:00:00+02:00','h2hGames':[]}}");
    assertNull(Data.firstLeg("6"));

    on("game/?gameId=7&langId=1", "{'game':{'competitionDisplayName':'Egyptian Premier League','startTime':'2026-12-16T19:00:00+02:00','homeCompetitor':{'name':'Al Ahly'},'awayCompetitor':{'name':'Zamalek'}}}");
    on("https://backend.example/api/hl?home=Al Ahly&away=Zamalek&comp=egy.1&ts=2026-12-16T19:00:00%2B02:00",
        "{'videoId':'abcdef123','alts':['bad!','abcdef123','ghijkl456','mnopqr789','stuvwx000']}");
    // The names come from the langId=1 game, and the query carries comp=egy.1 for that league plus
    // the start time with + encoded as %2B. videoId leads, while the malformed 'bad!' and its
    // repeat in alts are dropped.
    assertArrayEquals(new String[]{"abcdef123", "ghijkl456", "mnopqr789", "stuvwx000"}, Data.highlight("7"));
    on("https://backend.example/api/hl?home=Al Ahly", "{'videoId':'null'}");
    on("game/?gameId=8&langId=1", "{'game':{'competitionDisplayName':'Serie A','homeCompetitor':{'name':'Al Ahly'},'awayCompetitor':{'name':'Milan'}}}");
    // A videoId of the string 'null' gives an empty array; the shorter route answers game 8's
    // query, which has no start time.
    assertEquals(0, Data.highlight("8").length);
    StandIn.route("https://backend.example/api/hl?home=Al Ahly", 500, "{}");
    // An HTTP 500 answer makes highlight throw instead of returning an empty array.
    try { Data.highlight("8"); fail(); } catch (Exception expected) {}
  }

  @Test public void leaguesInOrderAndTheCatalogue() throws Exception {
    // All listed ids go in one request, and results follow that list's order, not the response's.
    // Id 11 with an empty name is dropped, and a missing imageVersion reads 1.
    on("competitions/?competitions=552,7808,624,627,572,573,7685,7,11,17,25,35,73,57,649,13,20,37,5,6986",
        "{'competitions':[{'id':7,'name':'إنجليزي','imageVersion':3,'hasStandings':true,'hasStats':true},{'id':552,'name':'مصري'},{'id':11,'name':''}]}");
    List<String> ls = new ArrayList<>(); for (Data.Lg l : Data.leagues()) ls.add(l.id + l.name + l.iv + l.st + l.stats);
    assertEquals(List.of("552مصري1falsefalse", "7إنجليزي3truetrue"), ls);

    String ok = "'hasStandings':true,'isActive':true,'hasCurrentStageStandings':true,'competitorsType':1";
    StringBuilder c = new StringBuilder("{'countries':[{'id':21,'name':'مصر'},{'id':22,'name':'السعودية'},{'id':23,'name':'المغرب'}],'competitions':[");
    // Ids 6, 7, 9 and 10 each flip one required flag, id 8 adds hideOnCatalog, id 5 names an
    // unknown country and id 42 is excluded; none of these survive.
    String[][] cs = {{"1", "دوري أ", "21", "50", ""}, {"2", "الممتاز", "21", "90", ""}, {"3", "كأس", "22", "10", ""}, {"4", "كأس", "23", "70", ""},
        {"42", "محظور", "21", "99", ""}, {"5", "x", "6", "99", ""}, {"6", "x", "21", "99", "'hasStandings':true"}, {"7", "x", "21", "99", "'isActive':true"},
        {"8", "x", "21", "99", "hide"}, {"9", "x", "21", "99", "'hasCurrentStageStandings':true"}, {"10", "x", "21", "99", "'competitorsType':1"}};
    // Names are padded with spaces, and the expected names come back trimmed.
    for (String[] x : cs) c.append("{'id':").append(x[0]).append(",'name':' ").append(x[1]).append(" ','countryId':").append(x[2]).append(",'popularityRank':").append(x[3]).append(",")
        .append(x[4].equals("hide") ? ok + ",'hideOnCatalog':true" : x[4].isEmpty() ? ok : ok.replace(x[4], x[4].replace("true", "false").replace(":1", ":2"))).append("},");
    on("competitions/?sports=1", c.append("]}").toString());
    ls.clear(); for (Data.Lg l : Data.leaguesAll()) ls.add(l.id + ":" + l.name);
    // Survivors sort by popularityRank descending (90, 70, 50, 10); ids 2, 3 and 4 get " - " plus
    // their country name, id 1 does not.
    assertEquals(List.of("2:الممتاز - مصر", "4:كأس - المغرب", "1:دوري أ", "3:كأس - السعودية"), ls);
  }

  @Test public void standingsTablesGroupsAndRules() throws Exception {
    String row = ",'gamePlayed':3,'gamesWon':2,'gamesEven':1,'gamesLost':0,'ratio':4,'points':7";
    // The destination with num 0, the blank rule line and the competitor with id 0 are expected to
    // be dropped.
    on("standings/?competitions=552", "{'standings':[{'displayName':'الجدول','destinations':[{'num':1,'name':'أبطال','type':1,'color':'#00f'},{'num':0,'name':'x'}],"
        + "'competitionRules':{'title':'قواعد','descriptions':['أ',' ']},'rows':[{'competitor':{'id':1,'name':'A'},'position':1,'destinationNum':1" + row + ",'for':6,'against':2},"
        + "{'competitor':{'id':2,'name':'B'},'position':2,'destinationNum':null" + row + "},{'competitor':{'id':0,'name':'Z'}}]},"
        + "{'groups':[{'num':1,'name':'المجموعة 1'},{'num':2,'name':'المجموعة 2'},{'num':3,'name':'فاضية'}],"
        + "'rows':[{'competitor':{'id':3,'name':'C'},'groupNum':1},{'competitor':{'id':4,'name':'D'},'groupNum':2},{'competitor':{'id':5,'name':'E'}}]}]}");
    // Three groups: the plain table and groups 1 and 2; empty group 3 is omitted, and group 2
    // holds only D, not the unnumbered E.
    ArrayList<Data.Grp> gs = Data.standings(552);
    assertEquals(3, gs.size());
    Data.Grp t = gs.get(0);
    assertEquals("الجدول", t.name); assertEquals(List.of("1|أبطال|1|#00f"), join(t.dests)); assertEquals("قواعد", t.rt); assertEquals(List.of("أ"), t.rules);
    Data.Row a = t.rows.get(0), b = t.rows.get(1);
    assertEquals(2, t.rows.size());
    // Row fields: position 1, destination 1, played 3, won 2, drawn 1, lost 0, diff 4, points 7,
    // for 6, against 2.
    assertEquals("A 1 1 3 2 1 0 4 7 6 2", a.team.name + " " + a.pos + " " + a.dest + " " + a.p + " " + a.w + " " + a.d + " " + a.l + " " + a.diff + " " + a.pts + " " + a.gf + " " + a.ga);
    // A null destinationNum reads 0 and a missing 'for' reads -1.
    assertEquals(0, b.dest); assertEquals(-1, b.gf);
    assertEquals("المجموعة 1", gs.get(1).name); assertEquals("C", gs.get(1).rows.get(0).team.name);
    assertEquals("المجموعة 2", gs.get(2).name); assertEquals(1, gs.get(2).rows.size());
  }

  @Test public void leagueStatTable() throws Exception {
    // The '-' value row and the row without entity are skipped; then 40 valid rows follow in
    // descending value, 40.0 down to 1.0.
    StringBuilder rows = new StringBuilder("{'entity':{'id':1,'name':'x'},'stats':[{'value':'-'}]},{'stats':[{'value':'9'}]},");
    for (int i = 40; i > 0; i--) rows.append("{'entity':{'id':").append(i).append(",'name':'P").append(i).append("','competitorId':8200,'positionName':'مهاجم'},'stats':[{'value':'").append(i).append(".0'}]},");
    on("stats/?competitions=552&type=athletesStats", "{'stats':{'athletesStats':{'tables':[{'id':2,'name':'صناع اللعب','rows':[]},{'id':1,'name':'الهدافون','rows':[" + rows + "]}]}}}");
    String[] title = new String[1];
    ArrayList<Data.Sc> sc = Data.stats(552, 1, title);
    // Table 1 is picked by id, not position, and its name comes out through title[0]; the list
    // stops at 30, with pos counting 1 to 30 and 40.0 printing as 40.
    assertEquals("الهدافون", title[0]); assertEquals(30, sc.size());
    assertEquals("P40 40 1 8200", sc.get(0).name + " " + sc.get(0).val + " " + sc.get(0).pos + " " + sc.get(0).tid);
    assertEquals(30, sc.get(29).pos);
  }

  @Test public void teamAndCompetitionGamesSquadAndSearch() throws Exception {
    String games = "{'games':[" + g(1, 999, 4, "14:00", "", "") + "," + g(2, 42, 4, "14:00", "", "") + "]}";
    on("games/results/?competitors=11", games);
    on("games/fixtures/?competitions=999", games);
    // Team results drop the competition-42 game but keep the one in 999, which compGames marks
    // with lgIdx 99.
    assertEquals(List.of("1"), ids(Data.teamGames(11, "results")));
    Data.M m = Data.compGames(999, "fixtures").get(0);
    assertEquals(99, m.lgIdx); assertEquals("post", m.state);

    on("squads/?competitors=8200", "{'squads':[{'athletes':[{'id':1,'name':'P','jerseyNum':10,'imageVersion':2,'position':{'name':'مهاجم'},'formationPosition':{'name':'جناح'}},{'id':2,'name':''}]}]}");
    Data.Pl p = Data.squad(8200).get(0);
    assertEquals("P 10 2 مهاجم جناح", p.name + " " + p.num + " " + p.iv + " " + p.pos + " " + p.pos2);
    assertEquals(1, Data.squad(8200).size());

    // The sportId 2 competitor is skipped and teams stop at 15 of 16; players stop at 20 after the
    // id 0 entry is skipped, and a player's pos carries clubName.
    StringBuilder r = new StringBuilder("{'competitors':[{'id':99,'name':'سلة','sportId':2},");
    for (int i = 1; i <= 16; i++) r.append("{'id':").append(i).append(",'name':'T").append(i).append("'},");
    r.append("],'athletes':[{'id':0,'name':'X'},");
    for (int i = 1; i <= 21; i++) r.append("{'id':").append(i).append(",'name':'A").append(i).append("','clubName':'النادي'},");
    on("search/?query=الأهلي", r.append("]}").toString());
    Data.Found f = Data.search("الأهلي");
    assertEquals(15, f.teams.size()); assertEquals("T1", f.teams.get(0).name);
    assertEquals(20, f.players.size()); assertEquals("النادي", f.players.get(0).pos);
  }

  @Test public void transfersNewestFirst() throws Exception {
    on("transfers/?competitors=8200", "{'athletes':[{'id':1,'name':'A'},{'id':2,'name':'B'}],'competitors':[{'id':50,'name':'Club50','imageVersion':4},{'id':60,'name':'Club60'}],"
        + "'transfers':[{'athleteId':1,'isArrival':true,'statusId':2,'positionId':4,'price':'€1m','origin':50,'target':8200,'contractUntil':'2028-06-30T00:00:00','time':'2026-07-01T10:00:00'},"
        + "{'athleteId':2,'isArrival':false,'origin':8200,'target':60,'price':'-','time':'2026-08-01T10:00:00'},{'athleteId':3,'time':'2026-09-01T10:00:00'}]}");
    List<String> t = new ArrayList<>();
    for (Data.Transfer x : Data.transfers(8200)) t.add(x.name + "|" + x.arr + "|" + x.done + "|" + x.pos + "|" + x.fee + "|" + x.otherName + "|" + x.otherIv + "|" + x.until + "|" + x.date);
    // Results run newest first, and athlete 3, absent from athletes, is dropped. done is true only
    // for the statusId 2 row, positionId 4 reads as forward and price '-' gives an empty fee. The
    // other club is origin for arrivals and target for departures, a missing imageVersion reads 1,
    // and dates print dd/MM/yyyy.
    assertEquals(List.of("B|false|false|||Club60|1|null|01/08/2026", "A|true|true|مهاجم|€1m|Club50|4|30/06/2028|01/07/2026"), t);
  }

  @Test public void playerDetailsAndFullCareer() throws Exception {
    on("athletes/?athletes=9&fullDetails=true", "{'athletes':[{'id':9,'name':'صلاح','age':34,'nationalityName':'مصر','imageVersion':5,"
        + "'formationPosition':{'name':'جناح أيمن'},'position':{'name':'مهاجم'},'shortBio':'bio','playerDetails':[{'title':'الطول','value':'175'},{'title':'12/3','value':'x'}],"
        + "'transfers':[{'competitorId':50,'date':'2017-06-22T00:00:00','transferTitle':'انتقال','price':'€42m','contractUntil':''},"
        + "{'competitorId':60,'date':'2019-07-01T00:00:00','price':'x','contractUntil':'30/06/2027','active':true},{'competitorId':1}],"
        + "'jerseyNum':11,'clubId':60,'nationalTeamId':70,'nationalityId':131,'contractUntil':'2027-06-30T00:00:00',"
        + "'highlightStats':[{'name':'الدوري','competitionId':7,'stats':[{'name':'اهداف','value':'12 (3 ر.ج.)'},{'name':'تمريرات','value':'5','isExpanded':true},{'name':'x','value':'-','isExpanded':true}]}],"
        + "'trophies':{'categories':[{'trophies':[{'name':'a','count':1}]},{'selected':true,'trophies':[{'name':'الدوري','count':2},{'name':'z','count':0}]}]},"
        + "'careerStats':{'seasons':[{'key':'-1','name':'all'},{'key':'80','name':'2025/2026','stats':{'tables':[{'rows':[{'title':'الدوري','entityId':7,'values':[{'columnNum':5,'value':'20'}]}]}]}},{'key':'79','name':'2024/2025'}]}}],"
        + "'competitors':[{'id':50,'name':'روما','imageVersion':2},{'id':60,'name':'ليفربول','imageVersion':3},{'id':70,'name':'مصر','imageVersion':4}],"
        + "'countries':[{'id':131,'imageVersion':6}],'competitions':[{'id':7,'imageVersion':8}]}");
    on("athletes/career/?athleteId=9&seasonKey=79", "{'stats':{'tables':[{'rows':[{'title':'الكأس','entityId':8,'values':[{'columnNum':5,'value':'3'}]},{'title':'فاضي','entityId':9,'values':[{'columnNum':5,'value':'-'}]}]}]},"
        + "'competitions':[{'id':8,'imageVersion':9}]}");
    Data.Player p = Data.player(9);
    // Club and crest version come from clubId 60, the national team from nationalTeamId 70 and
    // natIv from country 131. curFrom is the active transfer's year, and curTo is the contract's
    // year.
    assertEquals("صلاح 34 جناح أيمن 11 ليفربول 3 مصر 4 6 30/06/2027 2019 2027", p.name + " " + p.age + " " + p.pos + " " + p.jersey + " " + p.club + " " + p.clubIv + " " + p.ntName + " " + p.ntIv + " " + p.natIv + " " + p.contract + " " + p.curFrom + " " + p.curTo);
    assertEquals(List.of("الطول|175"), join(p.details));
    // Transfer rows hold club, yyyy-MM-dd date, title, price and contract. Price 'x' comes out
    // empty, 30/06/2027 becomes an Arabic month and year, and the dateless entry is skipped, as
    // tcid also shows.
    assertEquals(List.of("روما|2017-06-22|انتقال|€42m|", "ليفربول|2019-07-01|||يونيو 2027"), join(p.transfers));
    assertArrayEquals(new long[]{50, 60}, p.tcid);
    assertEquals(List.of("اهداف|12 (3 ر.ج.)"), join(p.compStats.get(0)));
    // compStats keeps the non-expanded stats as given; compStats2 adds the penalty goals pulled
    // from "(3 ر.ج.)" plus the expanded stats, minus the '-' one.
    assertEquals(List.of("أهداف من ركلات الجزاء|3", "تمريرات|5"), join(p.compStats2.get(0)));
    // Trophies come only from the selected category, and a zero count is dropped.
    assertEquals(List.of("الدوري|2"), join(p.troph));
    // Only season 80 has stats here; the "-1" key and stats-less season 79 give no rows.
    assertEquals(List.of("80|2025/2026|7|الدوري|20||||"), join(p.career));

    // playerFull fetches season 79's career stats once and merges competitions from both seasons,
    // taking crest versions 8 and 9 from each answer's competitions list.
    p = Data.playerFull(9);
    assertEquals(List.of("الدوري", "الكأس"), p.compNames);
    assertEquals(List.of("2025/2026", "2024/2025"), p.compSeasons);
    assertEquals(List.of(8, 9), p.compIvs);
    // Column 5 is labelled appearances; the '-' row for competition 9 is dropped.
    assertEquals(List.of("المشاركات|3"), join(p.compStats.get(1)));
    assertEquals(1, StandIn.sent(Data.W + "athletes/career/").size());
  }

  @Test public void seasonCompetitionsAreCachedEvenWhenTheDownloadFails() throws Exception {
    Data.Player p = new Data.Player(); p.id = 31;
    on("athletes/career/?athleteId=31&seasonKey=78", "{'stats':{'tables':[{'rows':[{'title':'الدوري','entityId':7,'values':[{'columnNum':2,'value':'4'}]}]}]},'competitions':[{'id':7,'imageVersion':3}]}");
    assertFalse(Data.histHas(p, "78"));
    // Column 2's value 4 lands in the third slot after the title, whereas column 5 fills the first
    // slot in the season-80 row of the previous test.
    assertEquals(List.of("78|2023|7|الدوري|||4||"), join(Data.seasonComps(p, "78", "2023")));
    assertTrue(Data.histHas(p, "78")); assertEquals(Integer.valueOf(3), p.cmpIvMap.get(7));
    assertEquals(1, Data.seasonComps(p, "78", "2023").size());
    assertTrue(Data.seasonComps(p, "77", "2022").isEmpty());
    // Season 77 has no route and yields nothing, yet is still marked as held, so asking again
    // sends no request: two in all, counting the cached repeat of 78.
    assertTrue(Data.histHas(p, "77"));
    Data.seasonComps(p, "77", "2022");
    assertEquals(2, StandIn.sent(Data.W + "athletes/career/").size());
  }

  @Test public void heatMapsFromThePlayersOwnLineupEntries() throws Exception {
    // The season-window query answers with no games; the expected list includes July and August
    // 2026 games outside that window, so they come from the plain results route.
    on("games/results/?competitors=1&startDate=2025-07-01&endDate=2026-06-30", "{'games':[]}");
    StringBuilder gs = new StringBuilder("{'games':[");
    for (int i = 1; i <= 9; i++) {
      // Game 2 sits in competition 99 and is never requested; game 3 has competition 0 and is
      // still kept.
      gs.append("{'id':").append(i).append(",'competitionId':").append(i == 2 ? 99 : i == 3 ? 0 : 552).append(",'competitionDisplayName':'L','startTime':'2026-0").append(i).append("-15T19:00:00+02:00'},");
      // Member 500 is athlete 9 in every game but game 9, where it is athlete 7, so game 9 is
      // skipped; touches come from stat type 45.
      on("game/?gameId=" + i, "{'game':{'members':[{'id':499,'athleteId':8},{'id':500,'athleteId':" + (i == 9 ? 7 : 9) + "}],"
          + "'homeCompetitor':{'id':1,'name':'A','lineups':{'members':[{'id':499,'heatMap':'other'},{'id':500,'heatMap':'https://h/" + i + ".png?a=1%26dir%3dltr&dir=rtl','stats':[{'type':45,'value':55}]}]}},"
          + "'awayCompetitor':{'id':2,'name':'B','imageVersion':3}}}");
    }
    on("games/results/?competitors=1", gs.append("]}").toString());
    List<String> hs = new ArrayList<>();
    for (Data.Heat h : Data.heat(9, 1, 0, "2025/2026", 552)) hs.add(h.url + " " + h.side + " " + h.touches + " " + h.opp + " " + h.oppIv + " " + h.date);
    // The list runs newest first and is capped at six, so game 1 falls out. Each url is cut before
    // the encoded %26, and side 0 is the home side. The opponent is B with crest version 3, and
    // dates print dd/MM.
    assertEquals(List.of("https://h/8.png?a=1 0 55 B 3 15/08", "https://h/7.png?a=1 0 55 B 3 15/07", "https://h/6.png?a=1 0 55 B 3 15/06",
        "https://h/5.png?a=1 0 55 B 3 15/05", "https://h/4.png?a=1 0 55 B 3 15/04", "https://h/3.png?a=1 0 55 B 3 15/03"), hs);
    assertEquals(List.of(), StandIn.sent(Data.W + "game/?gameId=2"));
  }

  @Test public void teamComparisonAndCompetitionTeams() throws Exception {
    on("competitors/?competitors=8200", "{'competitors':[{'id':8200,'name':'الأهلي','imageVersion':4,'mainCompetitionId':552}],'competitions':[{'id':552,'name':'الدوري المصري'}]}");
    on("stats/?competitions=552", "{'stats':{'competitorsStats':{'tables':[{'id':1,'name':'أهداف','rows':[{'entity':{'id':9,'name':'س'},'stats':[{'value':'1'}]},{'entity':{'id':8200,'name':'الأهلي'},'stats':[{'value':'30.0'}]}]},"
        + "{'id':2,'name':'x','rows':[{'entity':{'id':8200},'stats':[{'value':'2.5'}]},{'entity':{'id':10,'name':'ص'}},{'entity':{'id':9,'name':'س'}}]},{'id':5,'name':'تسديد','rows':[{'entity':{'id':8200},'stats':[{'value':'7'}]}]}]}}}");
    StringBuilder res = new StringBuilder("{'games':[");
    // Index 6 has statusGroup 2 and is left out; even indexes put 8200 at home.
    int[][] sc = {{1, 0}, {0, 0}, {2, 1}, {0, 3}, {1, 1}, {4, 0}, {-1, -1}};
    for (int i = 0; i < sc.length; i++) res.append("{'statusGroup':").append(i == 6 ? 2 : 4).append(",'competitionDisplayName':'L','homeCompetitor':{'id':").append(i % 2 == 0 ? 8200 : 9)
        .append(",'name':'H").append(i).append("','score':").append(sc[i][0]).append("},'awayCompetitor':{'id':").append(i % 2 == 0 ? 9 : 8200).append(",'name':'A").append(i).append("','score':").append(sc[i][1]).append("}},");
    on("games/results/?competitors=8200", res.append("]}").toString());
    on("games/fixtures/?competitors=8200", "{'games':[" + g(1, 1, 2, "20:00", "", "") + "," + g(2, 1, 2, "20:00", "", "") + "," + g(3, 1, 2, "20:00", "", "") + "," + g(4, 1, 2, "20:00", "", "") + "]}");
    Data.CmpT t = Data.teamCmp(8200);
    assertEquals("الأهلي 4 الدوري المصري", t.name + " " + t.iv + " " + t.compName);
    List<String> st = new ArrayList<>(); for (Data.TStat s : t.stats) st.add(s.hdr ? "#" + s.name : s.name + "=" + s.val + (s.high ? "!" : ""));
    // Tables 1 and 2 come under one header and table 5 under another; '!' is expected on tables 1
    // and 5 but not on table 2.
    assertEquals(List.of("#أبرز الإحصائيات", "أهداف=30!", "x=2.5", "#الهجوم", "تسديد=7!"), st);
    // Form reads the last five finished games backwards, from the team's side. Index 5 is a 0–4
    // loss at H5 and index 3 a 3–0 away win, while index 0 falls beyond five.
    assertEquals(List.of("L|H5|0 - 4|L", "D|A4|1 - 1|L", "W|H3|3 - 0|L", "W|A2|2 - 1|L", "D|H1|0 - 0|L"), join(t.form));
    // Fixtures stop at 3; each row is "home × away", the start time and the league.
    assertEquals(3, t.next.size()); assertEquals("h1 × a1|2026-12-16T20:00:00+02:00|L1", String.join("|", t.next.get(0)));
    List<String> ct = new ArrayList<>(); for (Object[] o : Data.compTeams(8200)) ct.add(o[0] + ":" + o[1]);
    // Other teams come from the competition's stats tables in first-seen order, without 8200
    // itself and without the repeated 9.
    assertEquals(List.of("9:س", "10:ص"), ct);
  }

  @Test public void mutualGameAndHeadToHead() throws Exception {
    on("games/results/?competitors=1", "{'games':[{'id':30,'homeCompetitor':{'id':1},'awayCompetitor':{'id':3}},{'id':31,'homeCompetitor':{'id':2},'awayCompetitor':{'id':1}}]}");
    on("games/fixtures/?competitors=1", "{'games':[{'id':40,'homeCompetitor':{'id':4},'awayCompetitor':{'id':1}}]}");
    // Results are searched before fixtures, with the other team on either side; no shared game
    // gives 0.
    assertEquals(31, Data.mutualGame(1, 2)); assertEquals(40, Data.mutualGame(1, 4)); assertEquals(0, Data.mutualGame(1, 5));
    on("games/h2h/?gameId=31", "{'game':{'h2hGames':[{'id':1,'startTime':'2025-01-02T19:00:00+02:00','competitionDisplayName':'L','homeCompetitor':{'id':1,'name':'A','score':2},'awayCompetitor':{'id':2,'name':'B','score':0}},"
        + "{'id':2,'homeCompetitor':{'id':1,'name':'A'},'awayCompetitor':{'id':2,'name':'B'}}]}}");
    ArrayList<Data.H2G> h = Data.h2h(31);
    // The second game, without scores or start time, is dropped; dates print yyyy-MM-dd and scores
    // as doubles.
    assertEquals(1, h.size());
    assertEquals("2025-01-02 A B 2.0 0.0 L", h.get(0).date + " " + h.get(0).home + " " + h.get(0).away + " " + h.get(0).hs + " " + h.get(0).as + " " + h.get(0).comp);
  }

  @Test public void samePositionPlayersByTableSeven() throws Exception {
    on("stats/?competitions=7", "{'stats':{'athletesStats':{'tables':[{'id':7,'rows':[{'entity':{'id':1,'name':'A','positionName':'ظهير أيمن','competitorId':50},'stats':[{'value':'3'}]},"
        + "{'entity':{'id':2,'name':'B','positionName':'مهاجم'},'stats':[{'value':'9'}]},{'entity':{'id':5,'name':'Me','positionName':'مدافع'},'stats':[{'value':'99'}]},{'entity':{'id':4,'name':'D','positionName':'مدافع'},'stats':[{'value':'5'}]}]},"
        + "{'id':3,'rows':[{'entity':{'id':3,'name':'C','positionName':'قلب الدفاع'}},{'entity':{'id':6,'name':'G','positionName':'حارس مرمى'}}]}]}}}");
    List<String> ps = new ArrayList<>(); for (Data.Player p : Data.samePos(7, "مدافع", 5)) ps.add(p.name);
    // The full-back and centre-back labels count as defender, forward and goalkeeper do not, and
    // the player's own id 5 is excluded. Table 7 entries come first by value (D 5 before A 3),
    // then table 3's.
    assertEquals(List.of("D", "A", "C"), ps);
    assertTrue(Data.samePos(0, "مدافع", 5).isEmpty());
    StringBuilder many = new StringBuilder("{'stats':{'athletesStats':{'tables':[{'id':3,'rows':[");
    for (int i = 1; i <= 45; i++) many.append("{'entity':{'id':").append(i).append(",'name':'P','positionName':'مدافع'}},");
    on("stats/?competitions=8", many.append("]}]}}}").toString());
    // The result stops at 40 of 45.
    assertEquals(40, Data.samePos(8, "مدافع", 0).size());
  }

  @Test public void newsFromTheLanguagesFeeds() throws Exception {
    // A long first paragraph checks that the whole content:encoded text is kept as the body.
    String body = "فقرة طويلة ".repeat(25);
    String item = "<item><title>%s</title><link>https://n/%d</link><description>&lt;p&gt;وصف&lt;/p&gt; المصدر: س</description><pubDate>%s</pubDate>%s</item>";
    StandIn.route("https://backend.example/api/news?src=sky", 200, "application/rss+xml", ("<rss><channel>"
        + String.format(item, "هدف صلاح", 1, "Tue, 15 Dec 2026 10:00:00 +0000", "<content:encoded><![CDATA[<p>" + body + "</p><p>b</p>]]></content:encoded><enclosure url='https://img/1.jpg'/>")
        + String.format(item, "طقس اليوم", 2, "Tue, 15 Dec 2026 11:00:00 +0000", "")
        + String.format(item, "مباراة", 3, "16 Dec 2026 10:00:00 +0000", "") + "</channel></rss>").getBytes("UTF-8"));
    // Forty old items push the total past the cap of 40.
    String old = ""; for (int i = 100; i < 140; i++) old += String.format(item, "كأس", i, "Sun, 01 Nov 2026 10:00:00 +0000", "");
    StandIn.route("https://backend.example/api/news?src=youm7", 200, "application/rss+xml", ("<rss><channel>" + String.format(item, "كأس", 1, "", "")
        + String.format(item, "الدوري", 4, "Mon, 14 Dec 2026 10:00:00 +0000", "") + old + "</channel></rss>").getBytes("UTF-8"));
    ArrayList<Data.News> ns = Data.news();
    List<String> t = new ArrayList<>(); for (Data.News n : ns) t.add(n.url + " " + n.title);
    assertEquals(40, t.size());
    // Newest first: n/3, whose date lacks a weekday, still parses; n/1 appears once with the first
    // feed's title although both feeds list it; n/2 is absent.
    assertEquals(List.of("https://n/3 مباراة", "https://n/1 هدف صلاح", "https://n/4 الدوري", "https://n/100 كأس"), t.subList(0, 4));
    Data.News n = ns.get(1);
    // desc loses the markup and the trailing source credit, img comes from the enclosure, and body
    // joins paragraphs with a blank line. Items without content:encoded have no body.
    assertEquals("وصف", n.desc); assertEquals("https://img/1.jpg", n.img); assertEquals(body.trim() + "\n\nb", n.body); assertNull(ns.get(0).body);
    Data.setLang("en");
    try { Data.news(); fail(); } catch (Exception expected) {}
    // English reads two feeds under the en_ prefix; with no routes the call throws after trying
    // both.
    assertEquals(2, StandIn.sent("https://backend.example/api/news?src=en_").size());
    Data.setLang("pt"); assertArrayEquals(new String[]{"pt_ge"}, Data.feedsFor());
  }

  @Test public void reachableOnAnyAnswer() throws Exception {
    StandIn.route(Data.W + "games/current/", 503, "{}");
    // Any HTTP answer, even 503, counts as reachable; only a failed connection gives false.
    assertTrue(Data.reachable());
    String port = System.getProperty("standin.port");
    System.setProperty("standin.port", "1"); // nothing listens there
    try { assertFalse(Data.reachable()); } finally { System.setProperty("standin.port", port); }
  }

  @Test public void nameAndImageVersionCaches() throws Exception {
    // 45 distinct ids plus a repeat of 900000.
    List<Long> ids = new ArrayList<>(); for (long i = 0; i < 45; i++) ids.add(900000 + i); ids.add(900000L);
    on("competitors/", "{'competitors':[{'id':900001,'name':'One','imageVersion':5},{'id':900002,'name':'Two','imageVersion':0}]}");
    Data.nmChanged = false;
    Data.warmIv(ids);
    List<String[]> rq = StandIn.sent(Data.W + "competitors/");
    assertEquals(2, rq.size());
    // Lookups go out at 40 ids per request: 40, then the remaining 5.
    assertEquals(40, rq.get(0)[1].replaceAll(".*competitors=([0-9,]+).*", "$1").split(",").length);
    assertTrue(Data.nmChanged);
    assertEquals("One", Data.nm(900001, "x")); assertEquals(Integer.valueOf(5), Data.IVM.get(900001L)); assertNull(Data.IVM.get(900002L));
    // The larger of the cached 5 and the given version wins, so 3 gives v5 and 7 gives v7; an
    // imageVersion of 0 was not stored.
    assertTrue(Data.crest(900001, 3, 200).endsWith("/v5/Competitors/900001")); assertTrue(Data.crest(900001, 7, 200).endsWith("/v7/Competitors/900001"));
    Data.setLang("en");
    assertEquals("x", Data.nm(900001, "x"));
    // Names are kept per language, so English falls back to "x"; noteName is true only when it
    // stores a changed name.
    assertTrue(Data.noteName(900001, "One EN")); assertFalse(Data.noteName(900001, "One EN"));
    Data.setLang("ar");
    assertEquals("One", Data.nm(900001, "x"));
    String nd = Data.nmDump(), iv = Data.ivDump();
    Data.NMC.clear(); Data.IVM.clear(); Data.nmLoad(nd); Data.ivLoad(iv);
    assertEquals("One", Data.nm(900001, "x")); assertEquals(Integer.valueOf(5), Data.IVM.get(900001L));
    // Dump and load round-trip both caches, and loading the older version 2 does not lower the
    // cached 5.
    Data.ivLoad("900001:2"); assertEquals(Integer.valueOf(5), Data.IVM.get(900001L));
    on("competitors/?competitors=900002", "{'competitors':[{'id':900002,'imageVersion':9}]}");
    // refreshIv fetches one competitor and updates the cache with 9.
    assertEquals(Integer.valueOf(9), Data.refreshIv(900002)); assertEquals(Integer.valueOf(9), Data.IVM.get(900002L));
  }

  @Test public void seedOnlyWithoutFavouritesAndLanguageIds() {
    android.content.SharedPreferences sp = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("n1", 0);
    sp.edit().putString("favs", "[]").commit();
    Data.seed(org.robolectric.RuntimeEnvironment.getApplication());
    // An empty favourites array gets the default list, including 8200 with its name and v 20; a
    // non-empty list is left alone.
    assertTrue(sp.getString("favs", "").contains("{\"id\":8200,\"n\":\"الأهلي\",\"v\":20}"));
    sp.edit().putString("favs", "[{\"id\":1}]").commit();
    Data.seed(org.robolectric.RuntimeEnvironment.getApplication());
    assertEquals("[{\"id\":1}]", sp.getString("favs", ""));
    String[][] langs = {{"en", "1"}, {"es", "14"}, {"fr", "15"}, {"ar", "27"}, {"de", "27"}};
    // Language ids: en 1, es 14, fr 15, ar 27; unsupported de also gets 27, while LANGC keeps the
    // code as given.
    for (String[] l : langs) { Data.setLang(l[0]); assertEquals(l[1], Data.lk()); assertEquals(l[0], Data.LANGC); }
  }
}
