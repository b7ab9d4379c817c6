// Stand-in for the app's API servers (accounts, sessions, pictures, likes, comments, purchases, keys):
// their state in memory, seeded from seed.txt, and each reply in the envelope tools.ResponseHelper reads:
// <response code msg pid sid><data ...>...</data></response>. Sign-in replies carry code 0 with pid
// and sid; other successes 1111; a token that is no live session 3; wrong e-mail or password 2.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Api {
	static final int PAGE = 10;
	static final Set<String> SIGNED = Set.of("logout", "upd_name", "upload_ava", "upload", "delphoto", "addlike",
			"dellike", "add_cmnt", "delcmnt", "add_abuse", "getpurchases", "add_purch", "setkey");

	/** Whether the app store confirms a purchase reference: no store here, so none is confirmed. */
	public Predicate<String> storeConfirms = reference -> false;

	private final StubServer srv;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Long, Pic> pics = new LinkedHashMap<>();
	private final List<Cmnt> cmnts = new ArrayList<>();
	private final List<Good> goods = new ArrayList<>();
	private final List<String> reports = new ArrayList<>(), actions = new ArrayList<>();
	private final Map<String, Integer> sessions = new HashMap<>(), social = new HashMap<>();
	private final Map<String, String> genkeys = new HashMap<>();
	private int nextUser = 1, nextCmnt = 1, nextGood = 1;
	private long nextPic = 1;

	static class User {
		int id, avatars;
		String email = "", pass = "", name, photo, fb = "", vk = "", gcm = "";
		final LinkedHashSet<Long> liked = new LinkedHashSet<>();
	}

	static class Pic {
		long id, born;
		int uid, type;
		String path, thumb, desc = "", loc = "";
		final Set<Integer> likers = new HashSet<>();
	}

	static class Cmnt {
		int id, uid;
		long pic, born;
		String text;
	}

	static class Good {
		int id, uid, good, platform;
		long time;
		String ref;
	}

	Api(StubServer srv, File seed) throws IOException {
		this.srv = srv;
		if (seed.isFile())
			for (String line : Files.readAllLines(seed.toPath(), UTF_8))
				seed(line.split("\\|"));
	}

	/** Seed lines: user|id|e-mail|password|name, picture|id|owner|type|colour|age s|description,
	 *  like|user|picture, comment|user|picture|age s|text. */
	private void seed(String[] f) throws IOException {
		long now = System.currentTimeMillis();
		switch (f[0]) {
			case "user":
				nextUser = Integer.parseInt(f[1]);
				User u = newUser(f[4]);
				u.email = f[2];
				u.pass = f[3];
				break;
			case "picture":
				Pic p = new Pic();
				p.id = Long.parseLong(f[1]);
				nextPic = Math.max(nextPic, p.id + 1);
				p.uid = Integer.parseInt(f[2]);
				p.type = Integer.parseInt(f[3]);
				p.born = now - Long.parseLong(f[5]) * 1000;
				p.desc = f[6];
				int rgb = Integer.parseInt(f[4], 16);
				p.path = srv.save("pics/" + p.id + ".jpg", StubServer.solid(480, 480, rgb));
				p.thumb = srv.save("pics/" + p.id + "_t.jpg", StubServer.solid(160, 160, rgb));
				pics.put(p.id, p);
				break;
			case "like":
				like(users.get(Integer.parseInt(f[1])), pics.get(Long.parseLong(f[2])));
				break;
			case "comment":
				comment(Integer.parseInt(f[1]), Long.parseLong(f[2]), f[4]).born = now - Long.parseLong(f[3]) * 1000;
				break;
			default:
				// comments and empty lines
		}
	}

	synchronized boolean hasEmail(String mail) {
		return byEmail(mail) != null;
	}

	synchronized String picPath(String id) {
		Pic p = pics.get(num(id));
		return p == null ? null : p.path;
	}

	/** Answers one API call (name without .php); null for an unknown endpoint. */
	synchronized String call(String name, Map<String, String> q, byte[] file) throws IOException {
		User me = users.get(sessions.get(q.get("token")));
		if (me == null && (SIGNED.contains(name) || name.equals("getlikescount") && q.containsKey("token")))
			return reply(3, "not signed in", "");
		Pic pic = pics.get(num(q.get("pic")));
		switch (name) {
			case "register":
				if (blank(q.get("login")) || blank(q.get("pass")) || byEmail(q.get("login")) != null)
					return reply(2, "this e-mail is already registered", "");
				User u = newUser(q.get("name"));
				u.email = q.get("login");
				u.pass = q.get("pass");
				return signIn(u);
			case "login":
				u = byEmail(q.get("email"));
				if (u == null || !u.pass.equals(q.get("password")))
					return reply(2, "wrong e-mail or password", "");
				return signIn(u);
			case "login_fb":
			case "login_fb2":
				List<String> ids = fbIds(q.get("ids"));
				ids.add(0, q.get("facebook"));
				u = socialUser("fb", ids, q.getOrDefault("name", ""), null);
				if (u.fb.isEmpty())
					u.fb = q.get("facebook");
				if (u.email.isEmpty() && !blank(q.get("email")) && !"null".equals(q.get("email")) && byEmail(q.get("email")) == null)
					u.email = q.get("email");
				return signIn(u);
			case "login_vk":
				u = socialUser("vk", List.of(String.valueOf(q.get("vk"))), q.getOrDefault("name", ""), q.get("photo"));
				u.vk = q.get("vk");
				return signIn(u);
			case "is_fb_exist2":
				return exist(socialUser("fb", fbIds(q.get("ids")), null, null) != null);
			case "is_fb_exist":
				return exist(social.containsKey("fb:" + q.get("fb")));
			case "is_vk_exist":
				return exist(social.containsKey("vk:" + q.get("vk")));
			case "is_weibo_exist":
				return exist(social.containsKey("weibo:" + q.get("weibo")));
			case "is_email_exist":
				return exist(byEmail(q.get("mail")) != null);
			case "logout":
				sessions.remove(q.get("token"));
				return ok("");
			case "getuserinfo":
				u = users.get((int) num(q.get("uid")));
				return u == null ? reply(4, "no such user", "") : ok(user(u));
			case "upd_name":
				if (blank(q.get("name")))
					return reply(2, "empty name", "");
				me.name = q.get("name").trim();
				return ok(user(me));
			case "upload_ava":
				if (file == null || file.length == 0)
					return reply(2, "no file", "");
				me.photo = srv.save("ava/" + me.id + "_" + (++me.avatars) + ".jpg", file);
				return ok(el("data", el("photo", null, "id", me.id, "path", me.photo)));
			case "upload":
				if (file == null || file.length == 0)
					return reply(2, "no file", "");
				Pic p = new Pic();
				p.id = nextPic++;
				p.uid = me.id;
				p.type = (int) num(q.get("type"));
				p.born = System.currentTimeMillis();
				p.path = srv.save("pics/" + p.id + ".jpg", file);
				byte[] t = StubServer.thumb(file);
				p.thumb = t == null ? p.path : srv.save("pics/" + p.id + "_t.jpg", t);
				pics.put(p.id, p);
				return ok(el("data", photos(List.of(p))));
			case "getphotosbyid":
				List<Pic> found = new ArrayList<>();
				for (String id : String.valueOf(q.get("ids")).split(","))
					if (pics.containsKey(num(id)))
						found.add(pics.get(num(id)));
				return ok(el("data", photos(found)));
			case "get_startup_pages":
				return paged(q, pics.values().stream().filter(x -> !q.containsKey("type") || x.type == num(q.get("type"))));
			case "getphotosbyauth":
				return paged(q, pics.values().stream().filter(x -> x.uid == num(q.get("uid"))));
			case "getlikedphotos_paged":
				User liker = users.get((int) num(q.get("pid")));
				List<Pic> liked = new ArrayList<>();
				if (liker != null)
					for (long id : liker.liked)
						liked.add(0, pics.get(id));
				return paged(q, liked.stream());
			case "getcomments":
				if (pic == null)
					return reply(4, "no such picture", "");
				StringBuilder sb = new StringBuilder();
				for (Cmnt c : cmnts)
					if (c.pic == pic.id)
						sb.append(cmnt(c));
				return ok(el("data", sb.toString()));
			case "getcommentscount":
				return pic == null ? reply(4, "no such picture", "")
						: ok(el("data", null, "pic", pic.id, "cnt", count(pic)));
			case "getlikescount":
				return pic == null ? reply(4, "no such picture", "") : ok(el("data", null, "pic", pic.id,
						"cnt", pic.likers.size(), "my", me != null && pic.likers.contains(me.id) ? 1 : 0));
			case "getpurchases":
				sb = new StringBuilder();
				for (Good g : goods)
					if (g.uid == me.id)
						sb.append(el("good", null, "id", g.id, "usr", g.uid, "good", g.good, "expired", 0,
								"time", g.time, "platform", g.platform, "reference", g.ref));
				return ok(el("data", sb.toString()));
			case "add_purch":
				return addPurchase(me, (int) num(q.get("good")), q.get("reference"), (int) num(q.get("platform")));
			case "setgcmkey":
				String key = String.valueOf(q.get("key"));
				if (!genkeys.containsKey(key))
					genkeys.put(key, token());
				return ok(el("data", null, "genkey", genkeys.get(key)));
			case "setkey":
				me.gcm = String.valueOf(q.get("key"));
				return ok("");
			case "add_action":
				if (!genkeys.containsValue(q.get("genkey")))
					return reply(4, "unknown genkey", "");
				actions.add(q.get("genkey") + " " + q.get("act"));
				return ok("");
			default:
		}
		// the calls below act on a picture
		if (!Set.of("addlike", "dellike", "add_cmnt", "delcmnt", "delphoto", "add_abuse").contains(name))
			return null;
		if (name.equals("delcmnt")) {
			Cmnt c = cmnts.stream().filter(x -> x.id == num(q.get("cmnt"))).findFirst().orElse(null);
			if (c == null)
				return reply(4, "no such comment", "");
			if (c.uid != me.id && pics.get(c.pic).uid != me.id)
				return reply(5, "neither your comment nor your picture", "");
			cmnts.remove(c);
			return ok("");
		}
		if (pic == null)
			return reply(4, "no such picture", "");
		switch (name) {
			case "addlike":
				like(me, pic);
				return ok("");
			case "dellike":
				pic.likers.remove(me.id);
				me.liked.remove(pic.id);
				return ok("");
			case "add_cmnt":
				if (blank(q.get("text")))
					return reply(2, "empty comment", "");
				return ok(el("data", cmnt(comment(me.id, pic.id, q.get("text").trim()))));
			case "delphoto":
				if (pic.uid != me.id)
					return reply(5, "not your picture", "");
				pics.remove(pic.id);
				cmnts.removeIf(c -> c.pic == pic.id);
				for (User x : users.values())
					x.liked.remove(pic.id);
				return ok("");
			default: // add_abuse
				reports.add(me.id + " " + pic.id + " " + q.get("reason"));
				return ok("");
		}
	}

	private String addPurchase(User me, int good, String ref, int platform) {
		if (blank(ref) || !storeConfirms.test(ref))
			return reply(6, "the store does not confirm this purchase", "");
		Good g = goods.stream().filter(x -> x.uid == me.id && x.good == good && x.ref.equals(ref)).findFirst().orElse(null);
		if (g == null) {
			g = new Good();
			g.id = nextGood++;
			g.uid = me.id;
			g.good = good;
			g.platform = platform;
			g.ref = ref;
			g.time = System.currentTimeMillis() / 1000;
			goods.add(g);
		}
		return ok(el("data", el("good", null, "id", g.id, "uid", g.uid, "goodid", g.good, "platform", g.platform,
				"time", g.time, "reference", g.ref, "expired", 0)));
	}

	/** A page request answers key 0, the exact total and that page; the refresh (key != 0) the newest items. */
	private String paged(Map<String, String> q, java.util.stream.Stream<Pic> s) {
		List<Pic> all = s.sorted(Comparator.comparingLong((Pic p) -> -p.born).thenComparingLong(p -> -p.id))
				.collect(Collectors.toList());
		long key = num(q.get("key"));
		int from = key != 0 ? 0 : (int) Math.min(all.size(), Math.max(0, num(q.get("page"))) * PAGE);
		List<Pic> part = all.subList(from, Math.min(all.size(), from + PAGE));
		return ok(el("data", photos(part), "key", key, "cnt", all.size()));
	}

	private User newUser(String name) throws IOException {
		User u = new User();
		u.id = nextUser++;
		u.name = blank(name) ? "User " + u.id : name.trim();
		u.photo = srv.save("ava/" + u.id + ".jpg", StubServer.solid(100, 100, StubServer.color(u.id)));
		users.put(u.id, u);
		return u;
	}

	/** The user with one of these ids of a sign-in service; made when name is given and none has them. */
	private User socialUser(String kind, List<String> ids, String name, String photo) throws IOException {
		User u = null;
		for (String id : ids)
			if (u == null && social.containsKey(kind + ":" + id))
				u = users.get(social.get(kind + ":" + id));
		if (u == null && name != null) {
			u = newUser(name);
			if (photo != null && photo.startsWith("http"))
				u.photo = photo;
		}
		if (u != null && name != null)
			for (String id : ids)
				social.put(kind + ":" + id, u.id);
		return u;
	}

	/** The app-scoped user ids in the sign-in service's JSON list [{"app":..,"uid":..},..]. */
	private static List<String> fbIds(String json) {
		List<String> ids = new ArrayList<>();
		Matcher m = Pattern.compile("\"uid\"\\s*:\\s*\"?([^\",}]+)").matcher(String.valueOf(json));
		while (m.find())
			ids.add(m.group(1));
		return ids;
	}

	private User byEmail(String mail) {
		for (User u : users.values())
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(String.valueOf(mail).trim()))
				return u;
		return null;
	}

	private void like(User u, Pic p) {
		if (p.likers.add(u.id))
			u.liked.add(p.id);
	}

	private Cmnt comment(int uid, long pic, String text) {
		Cmnt c = new Cmnt();
		c.id = nextCmnt++;
		c.uid = uid;
		c.pic = pic;
		c.text = text;
		c.born = System.currentTimeMillis();
		cmnts.add(c);
		return c;
	}

	private int count(Pic p) {
		return (int) cmnts.stream().filter(c -> c.pic == p.id).count();
	}

	private String signIn(User u) {
		String sid = token();
		sessions.put(sid, u.id);
		return envelope(0, "ok", u.id, sid, "");
	}

	private String token() {
		byte[] b = new byte[24];
		rnd.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private String exist(boolean yes) {
		return ok(el("data", null, "exist", yes ? 1 : 0));
	}

	private String user(User u) {
		long uploads = pics.values().stream().filter(p -> p.uid == u.id).count();
		return el("data", null, "id", u.id, "name", u.name, "cnt", uploads, "likes", u.liked.size(),
				"photo", u.photo, "fb", u.fb, "vk", u.vk);
	}

	private String photos(List<Pic> list) {
		StringBuilder sb = new StringBuilder();
		for (Pic p : list)
			sb.append(el("photo", null, "id", p.id, "uid", p.uid, "type", p.type, "path", p.path, "thumb", p.thumb,
					"link", "http://www.gallery-site.example/p/" + p.id, "time", age(p.born), "likes", p.likers.size(),
					"cmnts", count(p), "desc", p.desc, "loc", p.loc, "pub", 1));
		return el("photos", sb.toString());
	}

	private String cmnt(Cmnt c) {
		User a = users.get(c.uid);
		return el("cmnt", null, "id", c.id, "uid", c.uid, "pic", c.pic, "time", age(c.born), "text", c.text,
				"authname", a.name, "authava", a.photo);
	}

	private static long age(long born) {
		return Math.max(0, (System.currentTimeMillis() - born) / 1000);
	}

	private String ok(String data) {
		return envelope(1111, "ok", 0, "", data);
	}

	private String reply(int code, String msg, String data) {
		return envelope(code, msg, 0, "", data);
	}

	private static String envelope(int code, String msg, int pid, String sid, String data) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + el("response", data.isEmpty() ? "<data/>" : data,
				"code", code, "msg", msg, "pid", pid, "sid", sid);
	}

	/** An element with attributes (name, value pairs) and inner XML (null: none). */
	static String el(String tag, String inner, Object... attrs) {
		StringBuilder sb = new StringBuilder("<").append(tag);
		for (int i = 0; i + 1 < attrs.length; i += 2)
			sb.append(' ').append(attrs[i]).append("=\"").append(esc(String.valueOf(attrs[i + 1]))).append('"');
		return inner == null ? sb.append("/>").toString() : sb.append('>').append(inner).append("</").append(tag).append('>').toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;");
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
