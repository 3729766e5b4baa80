// Stand-in for the backend of the app's older "Vest" screens (http.URL's vest/i1/...; its users/i1/... endpoints are
// Backend's): the daily quiz (question bank, once-a-day qualification, scores, ranking), the Vest articles (lists by
// type, the article page) and the football schedule (calendar around today, a day's matches, one match, odds
// changes), in memory, seeded from seed.json's "vest" part; matches and scores are seeded as day offsets from today.
// Accounts and tokens are Backend's. Written from the Vest callers (shapes as in the team's reference/API.md F and
// C19-C25).
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import static stub.backend.Backend.fail;
import static stub.backend.Backend.obj;

/**
 * Serves the Vest quiz, article and football endpoints by registering lambdas in Backend's api
 * map. Each lambda reads its request through Backend's helpers and answers from lists and maps
 * that seed() fills after the handlers are in place. Match days and seeded score times are offsets
 * from LocalDate.now(), so the calendar, match states, serial numbers and odds labels move with
 * each new day. Fetching the question bank, or a score saved today, marks the quiz as taken for
 * that user until the local date changes. Seeding also draws one coloured PNG per team into the
 * shared Qiniu bucket for the logo links.
 */
final class VestBackend {
    private static final class Article {
        String id, type, title, img, time, description, content;
        int read;
    }

    /**
     * A match on today + day at time; before today finished ("3"), after today not started ("1"), today as seeded;
     * one seeded as called off ("4") stays so on any day.
     */
    private static final class Match {
        String id, time, sclass, concede, home, guest, score, half, state;
        int day;
        boolean odds;
    }

    private static final class Score {
        final String user;
        final int integral;
        final long time;

        Score(String user, int integral, long time) {
            this.user = user;
            this.integral = integral;
            this.time = time;
        }
    }

    private static final String TYPES = "509|101|102|103|201", WEEK = "一二三四五六日", DONE = "今日已答题，明天再来吧";
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("MM-dd HH:mm");

    private final Backend b;
    private final List<JSONObject> questions = new ArrayList<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, Match> matches = new LinkedHashMap<>();
    private final List<Score> scores = new ArrayList<>();
    private final Map<String, LocalDate> quizDay = new HashMap<>(); // user id -> the day they last fetched the bank
    private final Map<String, String> logos = new HashMap<>(); // team -> file key

    VestBackend(Backend b, JSONObject seed) {
        this.b = b;
        String v = "/vest/i1/";
        b.api.put(v + "cg_question_bank", r -> {
            quizDay.put(b.user(r).id, LocalDate.now()); // the quiz is taken once the bank is out
            return questions;
        });
        b.api.put(v + "cg_is_qualify", r -> taken(b.user(r).id) ? obj("status", 0, "txt", DONE) : obj("status", 1, "txt", ""));
        b.api.put(v + "cg_input_integral", r -> {
            Backend.User u = b.user(r);
            int n = Integer.parseInt(r.p("integral"));
            if (n < 0 || n > 10 * questions.size()) throw fail("成绩无效");
            scores.add(new Score(u.id, n, System.currentTimeMillis()));
            return new JSONArray();
        });
        b.api.put(v + "cg_my_integral", r -> {
            Backend.User u = b.user(r);
            List<Score> l = scores.stream().filter(s -> s.user.equals(u.id)).collect(Collectors.toList());
            l.sort(Comparator.comparingLong((Score s) -> s.time).reversed());
            return l.stream().map(s -> obj("nickname", u.nick, "integral", s.integral, "time", Backend.fmt(s.time)))
                    .collect(Collectors.toList());
        });
        b.api.put(v + "cg_rank_list", r -> {
            b.optUser(r);
            Map<String, Integer> total = new LinkedHashMap<>();
            for (Score s : scores) total.merge(s.user, s.integral, Integer::sum);
            return total.entrySet().stream().filter(e -> b.users.containsKey(e.getKey()))
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .map(e -> obj("user_id", e.getKey(), "nickname", b.users.get(e.getKey()).nick, "integral", e.getValue()))
                    .collect(Collectors.toList());
        });
        b.api.put(v + "cg_article_list", r -> {
            b.optUser(r);
            String type = r.p("type");
            if (!type.matches(TYPES)) throw fail("参数错误");
            List<Article> l = articles.values().stream().filter(a -> a.type.equals(type))
                    .sorted(Comparator.comparing((Article a) -> a.time).thenComparingInt(a -> Integer.parseInt(a.id)).reversed())
                    .collect(Collectors.toList());
            return (type.equals("509") ? l : Backend.page(r, l)).stream().map(a -> obj("article_id", a.id, "title", a.title,
                    "url_img", b.url(a.img), "times", a.time, "description", a.description, "read_num",
                    String.valueOf(a.read))).collect(Collectors.toList());
        });
        b.api.put(v + "schedule_calendar", r -> {
            b.optUser(r);
            LocalDate today = LocalDate.now();
            JSONArray days = new JSONArray();
            for (int d = -5; d <= 2; d++) {
                List<Match> l = day(d);
                days.add(obj("is_today", d == 0 ? 1 : 0, "date", today.plusDays(d).toString(), "week", week(today.plusDays(d)),
                        "num", l.size(), "num1", l.stream().filter(m -> state(m).equals("1")).count(),
                        "num2", l.stream().filter(m -> state(m).equals("2")).count()));
            }
            return days;
        });
        b.api.put(v + "jc_schedule", r -> {
            b.optUser(r);
            if (r.p("date").isEmpty()) return new JSONArray(); // the calendar has not loaded: nothing to show
            List<Match> l = day((int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(r.p("date"))));
            return Backend.page(r, l).stream().map(this::row).collect(Collectors.toList());
        });
        b.api.put(v + "jc_schedule_info", r -> row(match(r)));
        b.api.put(v + "jc_odds_change", r -> {
            b.optUser(r);
            return odds(match(r));
        });
        seed(seed);
    }

    /** The article page, or null when there is no such article. */
    String page(String id) {
        Article a = id == null ? null : articles.get(id);
        if (a == null) return null;
        return Backend.page(a.title, "<h2>" + Backend.esc(a.title) + "</h2><p style=\"color:#999\">" + a.time
                + " 阅读 " + a.read + "</p><img src=\"" + b.url(a.img) + "\" style=\"width:100%\">" + a.content);
    }

    private boolean taken(String userId) {
        LocalDate today = LocalDate.now();
        return today.equals(quizDay.get(userId)) || scores.stream().anyMatch(s -> s.user.equals(userId)
                && today.equals(LocalDateTime.ofInstant(Instant.ofEpochMilli(s.time), ZoneId.systemDefault()).toLocalDate()));
    }

    // ---- matches ----

    /** The matches on today + offset, by kick-off. */
    private List<Match> day(int offset) {
        return matches.values().stream().filter(m -> m.day == offset)
                .sorted(Comparator.comparing((Match m) -> m.time).thenComparing(m -> m.id)).collect(Collectors.toList());
    }

    private Match match(Backend.Req r) {
        Match m = matches.get(r.p("schedule_id"));
        if (m == null) throw fail("比赛不存在");
        return m;
    }

    private static String state(Match m) {
        return m.state.equals("4") ? "4" : m.day < 0 ? "3" : m.day > 0 ? "1" : m.state;
    }

    private static String week(LocalDate d) {
        return String.valueOf(WEEK.charAt(d.getDayOfWeek().getValue() - 1));
    }

    private LocalDateTime kickOff(Match m) {
        return LocalDate.now().plusDays(m.day).atTime(LocalTime.parse(m.time));
    }

    private JSONObject row(Match m) {
        LocalDate d = LocalDate.now().plusDays(m.day);
        String state = state(m);
        return obj("schedule_id", m.id, "sclass", m.sclass, "concede", m.concede,
                "serial_num", "周" + week(d) + String.format("%03d", day(m.day).indexOf(m) + 1),
                "match_time", d + " " + m.time, "home_team", m.home, "guest_team", m.guest, "url_home", logo(m.home),
                "url_guest", logo(m.guest), "match_state", state, "score", state.equals("1") ? "" : m.score,
                "half_score", state.equals("1") || m.half.isEmpty() ? "-" : m.half);
    }

    private String logo(String team) {
        return logos.containsKey(team) ? b.url(logos.get(team)) : "";
    }

    /**
     * Win/draw/loss odds every 6 hours up to kick-off (8 points) and handicap odds (6 points), drawn from the match id
     * so the same match always has the same series; max/min per series in the order win, draw, loss, handicap win,
     * draw, loss. A match seeded without odds has empty series and max/min of "0".
     */
    private JSONObject odds(Match m) {
        List<List<String>> s = new ArrayList<>();
        List<String> time = new ArrayList<>(), timer = new ArrayList<>();
        if (m.odds) {
            Random rnd = new Random(Long.parseLong(m.id));
            s.addAll(walk(rnd, 8, 1.4 + rnd.nextDouble() * 2.2));
            s.addAll(walk(rnd, 6, 1.6 + rnd.nextDouble() * 1.4));
            for (int i = 8; i > 0; i--) time.add(LABEL.format(kickOff(m).minusHours(6L * i)));
            for (int i = 6; i > 0; i--) timer.add(LABEL.format(kickOff(m).minusHours(6L * i)));
        } else {
            for (int i = 0; i < 6; i++) s.add(new ArrayList<>());
        }
        List<String> max = new ArrayList<>(), min = new ArrayList<>();
        for (List<String> l : s) {
            max.add(two(l.stream().mapToDouble(Double::parseDouble).max().orElse(0)));
            min.add(two(l.stream().mapToDouble(Double::parseDouble).min().orElse(0)));
        }
        if (!m.odds) {
            max.replaceAll(x -> "0");
            min.replaceAll(x -> "0");
        }
        return obj("max", max, "min", min, "time", time, "timer", timer, "victory", s.get(0), "draw", s.get(1),
                "loss", s.get(2), "victoryr", s.get(3), "drawr", s.get(4), "lossr", s.get(5));
    }

    /** n steps of win, draw, loss odds: win and draw wander, loss keeps the book near a 108% margin. */
    private static List<List<String>> walk(Random rnd, int n, double win) {
        List<String> w = new ArrayList<>(), d = new ArrayList<>(), l = new ArrayList<>();
        double draw = 2.9 + rnd.nextDouble() * 0.8;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                win = Math.max(1.05, win + (rnd.nextDouble() - 0.5) * 0.2);
                draw = Math.max(2.5, draw + (rnd.nextDouble() - 0.5) * 0.1);
            }
            double rest = 1.08 - 1 / win - 1 / draw;
            w.add(two(win));
            d.add(two(draw));
            l.add(two(rest < 0.04 ? 25 : Math.min(25, Math.max(1.05, 1 / rest))));
        }
        List<List<String>> r = new ArrayList<>();
        r.add(w);
        r.add(d);
        r.add(l);
        return r;
    }

    private static String two(double x) {
        return String.format(Locale.ROOT, "%.2f", x);
    }

    // ---- seed ----

    private void seed(JSONObject s) {
        for (JSONObject j : s.getJSONArray("questions").toJavaList(JSONObject.class)) {
            questions.add(obj("question", j.getString("question"), "choose1", j.getString("choose1"), "choose2",
                    j.getString("choose2"), "choose3", j.getString("choose3"), "choose4", j.getString("choose4"),
                    "right_choose", j.getString("right_choose")));
        }
        for (JSONObject j : s.getJSONArray("articles").toJavaList(JSONObject.class)) {
            Article a = new Article();
            a.id = j.getString("id");
            a.type = j.getString("type");
            a.title = j.getString("title");
            a.img = Backend.str(j, "img", "");
            a.time = j.getString("time");
            a.description = Backend.str(j, "description", "");
            a.content = Backend.str(j, "content", "");
            a.read = j.getIntValue("read");
            articles.put(a.id, a);
        }
        for (JSONObject j : s.getJSONArray("matches").toJavaList(JSONObject.class)) {
            Match m = new Match();
            m.id = j.getString("id");
            m.day = j.getIntValue("day");
            m.time = j.getString("time");
            m.sclass = j.getString("sclass");
            m.concede = Backend.str(j, "concede", "0");
            m.home = j.getString("home");
            m.guest = j.getString("guest");
            m.state = Backend.str(j, "state", "1");
            m.score = Backend.str(j, "score", "");
            m.half = Backend.str(j, "half", "");
            m.odds = !j.containsKey("odds") || j.getBooleanValue("odds");
            matches.put(m.id, m);
            for (String team : new String[]{m.home, m.guest}) {
                if (logos.containsKey(team)) continue;
                String key = "team" + (logos.size() + 1) + ".png";
                logos.put(team, key);
                int rgb = Color.HSBtoRGB((team.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
                b.qiniu.files.put(key, Backend.png(String.format("#%06x", rgb & 0xffffff)));
            }
        }
        for (JSONObject j : s.getJSONArray("scores").toJavaList(JSONObject.class)) {
            LocalDateTime t = LocalDate.now().plusDays(j.getIntValue("day")).atTime(LocalTime.parse(j.getString("time")));
            scores.add(new Score(j.getString("user"), j.getIntValue("integral"), t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        }
        scores.sort(Comparator.comparingLong(x -> x.time));
    }
}
