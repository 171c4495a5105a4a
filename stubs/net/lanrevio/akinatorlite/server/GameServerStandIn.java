/*
 * Stand-in for the game server: the game servers /wsN/, the rescue server /secours/ and the picture
 * server /photo/ that the app's clients (GameWS, PropositionWS, ShowListPropositionWS,
 * ShowListSimilariteWS, WinsWS, DetailsWS, EndWS) call. A plain JDK HTTP server on localhost that
 * plays a small game over a fixed table of characters, each with yes/no attributes for a set of
 * questions. Replies hold their values between double quotes.
 * Run: java -cp <classes> net.lanrevio.akinatorlite.server.GameServerStandIn [port] (default 8642).
 * Security challenge: -Dgameserver.securityAnswer=N (or setSecurityAnswer(N)); the first answer N of
 * a game gets a challenge image instead of a question, and the game goes on once a request carries
 * captcha=CAPTCHA (the word drawn on that image).
 */
package net.lanrevio.akinatorlite.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

public class GameServerStandIn {

	public static final String CAPTCHA = "lamp";

	static final String[] QUESTIONS = {
		"Is your character a real person?", "Is your character a woman?", "Did your character live before the year 1500?",
		"Is your character a scientist?", "Is your character royalty?", "Does your character have magic powers?",
		"Does your character come from a novel?", "Is your character European?", "Is your character an artist?",
		"Is your character known as a fighter?", "Is your character a child?", "Is your character British?" };

	// name|description|one digit per question (1 yes, 0 no)
	static final String[] TABLE = {
		"Albert Einstein|Physicist|100100010000", "Marie Curie|Chemist|110100010000", "Isaac Newton|Physicist|100100010001",
		"Ada Lovelace|Mathematician|110100010001", "Leonardo da Vinci|Painter and inventor|101100011000", "Archimedes|Mathematician|101100010000",
		"Cleopatra|Queen of Egypt|111010000000", "Julius Caesar|Roman general|101000010100", "Napoleon Bonaparte|Emperor|100010010100",
		"Joan of Arc|Heroine|111000010100", "Queen Victoria|Queen|110010010001", "Wolfgang Amadeus Mozart|Composer|100000011000",
		"William Shakespeare|Playwright|100000011001", "Abraham Lincoln|President|100000000000", "Tutankhamun|Pharaoh|101010000010",
		"Confucius|Philosopher|101000000000", "Genghis Khan|Conqueror|101010000100", "Sherlock Holmes|Detective|000000110001",
		"Count Dracula|Vampire|000001110000", "Robin Hood|Outlaw|001000010101", "King Arthur|Legendary king|001010010101",
		"Merlin|Wizard|001001010001", "Santa Claus||000001000000", "Zeus|God|001011010000", "Hercules|Hero|001001010100",
		"Alice|Wonderland|010000110011", "Peter Pan||000001110011", "Pinocchio|Puppet|000001110010", "Cinderella||010000010000",
		"Snow White|Princess|010010010000", "Frankenstein's monster||000000110000", "Don Quixote|Knight|000000110100",
		"Tarzan||000000100100", "Mulan|Warrior|011000000100" };

	static class Perso { String name, desc, bits; int times; String date = ""; }

	static class Partie { String signature; int cur; Integer guess; boolean pending, verified;
		List<int[]> answers = new ArrayList<int[]>(); Set<Integer> excluded = new HashSet<Integer>(); }

	static List<Perso> characters;
	static Map<String, Partie> parties;
	static int securityAnswer = Integer.getInteger("gameserver.securityAnswer", -1);
	static volatile HttpServer server;

	public static void setSecurityAnswer(int answer) { securityAnswer = answer; }

	public static synchronized void start(int port) throws IOException {
		if (server != null) return;
		System.setProperty("java.awt.headless", "true");
		characters = new ArrayList<Perso>();
		parties = new HashMap<String, Partie>();
		for (String row : TABLE) { String[] f = row.split("\\|"); add(f[0], f[1], f[2]); }
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", GameServerStandIn::handle);
		server.start();
	}

	/** Not synchronized: stop waits for the handler in progress, which takes the class lock. */
	public static void stop() {
		HttpServer s = server;
		server = null;
		if (s != null) s.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("Game server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	static void add(String name, String desc, String bits) {
		Perso p = new Perso();
		p.name = name.replace('"', '\'');
		p.desc = desc.replace('"', '\'');
		p.bits = bits;
		characters.add(p);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		try {
			if (path.startsWith("/photo/")) {
				body = path.startsWith("/photo/captcha/") ? png(CAPTCHA, 0, true) : png(initials(find(path.replaceAll("\\D", "")).name), find(path.replaceAll("\\D", "")).bits.hashCode(), false);
			} else {
				String page = path.substring(path.lastIndexOf('/') + 1);
				// ShowListSimilariteWS sends add.php's names in ISO-8859-1, the other clients in UTF-8
				String reply = page(page, query(ex.getRequestURI().getRawQuery(), page.equals("add.php") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
				body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			body = null;
		}
		ex.getResponseHeaders().set("Content-Type", path.startsWith("/photo/") ? "image/png" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) ex.getResponseBody().write(body);
		ex.close();
	}

	static Map<String, String> query(String raw, java.nio.charset.Charset charset) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), charset));
		}
		return q;
	}

	static String page(String name, Map<String, String> q) {
		if (name.equals("new_session.php")) {
			Partie g = new Partie();
			String partie = "" + (parties.size() + 1);
			g.signature = "" + (100000 + new Random().nextInt(900000));
			parties.put(partie, g);
			return next(g) + " signature=\"" + g.signature + "\" partie=\"" + partie + "\"";
		}
		if (name.equals("win.php")) return record(q.get("id"));
		if (name.equals("prop.php") && q.containsKey("id")) {
			Perso p = find(q.get("id"));
			return "times=\"" + p.times + "\" date=\"" + p.date + "\"";
		}
		if (!Arrays.asList("answer.php", "exclusion.php", "prop.php", "add.php", "end.php", "details.php").contains(name)) return null;
		Partie g = parties.get(q.get("partie"));
		if (g == null || !g.signature.equals(q.get("signature"))) return "status=\"KO\"";
		List<Integer> ranked = ranked(g);
		switch (name) {
		case "answer.php":
			int code = Integer.parseInt(q.get("reponse"));
			if (!captchaOk(g, q) || (code == securityAnswer && !g.verified)) return challenge(g, q);
			g.answers.add(new int[] { g.cur, code });
			return next(g);
		case "exclusion.php":
			if (!captchaOk(g, q)) return challenge(g, q);
			if (g.guess != null) g.excluded.add(g.guess);
			g.guess = null;
			return next(g);
		case "prop.php":
			StringBuilder list = new StringBuilder();
			for (int k = 0; k < ranked.size() && k < 25; k++) list.append(entry(k + 1, ranked.get(k)));
			if (q.containsKey("prop")) return list.toString();
			g.guess = ranked.get(0);
			Perso p = characters.get(g.guess);
			return "name=\"" + p.name + "\" desc=\"" + p.desc + "\" image=\"chars/" + (g.guess + 1) + ".png\" id=\"" + (g.guess + 1) + "\" image_id=\"" + (g.guess + 1) + "\"";
		case "add.php":
			if (q.containsKey("choix")) return record(q.get("choix"));
			if (q.containsKey("fitem")) {
				StringBuilder bits = new StringBuilder();
				for (int i = 0; i < QUESTIONS.length; i++) bits.append(answer(g, i) == 0 || answer(g, i) == 3 ? '1' : '0');
				add(q.get("fitem"), q.getOrDefault("desc", ""), bits.toString());
				return "status=\"OK\"";
			}
			String typed = q.getOrDefault("new_item", "").toLowerCase();
			StringBuilder similar = new StringBuilder(" rank=\"0\" name=\"None of these\" desc=\"\" id=\"0\"");
			int n = 0;
			for (int i = 0; i < characters.size() && n < 24; i++) for (String word : characters.get(i).name.toLowerCase().split(" ")) {
				if (word.length() > 2 && typed.contains(word) || typed.length() > 2 && word.contains(typed)) { similar.append(entry(++n, i)); break; }
			}
			return n == 0 ? "result=\"retsemblable\"" : similar.toString();
		case "end.php":
			Perso chosen = find(q.get("choix"));
			record(q.get("choix"));
			return "text=\"You beat me! You were thinking of " + chosen.name + ". I will remember it next time.\"";
		default: // details.php
			StringBuilder rows = new StringBuilder();
			String bits = characters.get(g.guess != null ? g.guess : ranked.get(0)).bits;
			for (int[] a : g.answers) rows.append(" q=\"" + QUESTIONS[a[0]] + "\" a=\"" + a[1] + "\" c=\"" + (bits.charAt(a[0]) == '1' ? 0 : 1) + "\"");
			return rows.toString();
		}
	}

	/** Next question splitting the best candidates most evenly; progression 100 when none splits them. */
	static String next(Partie g) {
		List<Integer> ranked = ranked(g);
		if (ranked.isEmpty()) return "status=\"KO\"";
		List<Integer> best = new ArrayList<Integer>();
		for (int i : ranked) if (score(g, i) == score(g, ranked.get(0))) best.add(i);
		int question = -1, gap = Integer.MAX_VALUE, unasked = -1;
		for (int i = 0; i < QUESTIONS.length; i++) {
			if (answer(g, i) >= 0) continue;
			if (unasked < 0) unasked = i;
			int yes = 0;
			for (int c : best) if (characters.get(c).bits.charAt(i) == '1') yes++;
			if (yes > 0 && yes < best.size() && Math.abs(2 * yes - best.size()) < gap) { gap = Math.abs(2 * yes - best.size()); question = i; }
		}
		int progression = question < 0 ? 100 : (int) (99 * (1 - Math.log(best.size()) / Math.log(ranked.size())));
		g.cur = question >= 0 ? question : unasked >= 0 ? unasked : g.cur;
		return "status=\"OK\" step=\"" + g.answers.size() + "\" question=\"" + QUESTIONS[g.cur] + "\" progression=\"" + progression + "\"";
	}

	/** Characters not excluded, fewest contradictions first: 2 per yes/no, 1 per probably/probably not. */
	static List<Integer> ranked(Partie g) {
		List<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < characters.size(); i++) if (!g.excluded.contains(i)) r.add(i);
		r.sort((a, b) -> score(g, a) - score(g, b));
		return r;
	}

	static int score(Partie g, int c) {
		int s = 0;
		for (int[] a : g.answers) {
			boolean yes = characters.get(c).bits.charAt(a[0]) == '1';
			if (yes ? a[1] == 1 : a[1] == 0) s += 2;
			if (yes ? a[1] == 4 : a[1] == 3) s++;
		}
		return s;
	}

	static int answer(Partie g, int question) {
		for (int[] a : g.answers) if (a[0] == question) return a[1];
		return -1;
	}

	static boolean captchaOk(Partie g, Map<String, String> q) {
		if (g.pending && !CAPTCHA.equalsIgnoreCase(q.get("captcha"))) return false;
		g.verified |= g.pending;
		g.pending = false;
		return true;
	}

	static String challenge(Partie g, Map<String, String> q) {
		g.pending = true;
		return "status=\"SECURITY\" image=\"captcha/" + q.get("partie") + ".png\"";
	}

	static String entry(int rank, int c) {
		return " rank=\"" + rank + "\" name=\"" + characters.get(c).name + "\" desc=\"" + characters.get(c).desc + "\" id=\"" + (c + 1) + "\"";
	}

	static Perso find(String id) {
		return characters.get(Integer.parseInt(id) - 1);
	}

	static String record(String id) {
		Perso p = find(id);
		p.times++;
		p.date = new SimpleDateFormat("d/M/yyyy - HH'h'mm").format(new Date());
		return "status=\"OK\"";
	}

	static String initials(String name) {
		StringBuilder s = new StringBuilder();
		for (String w : name.split(" ")) if (!w.isEmpty() && s.length() < 3) s.append(Character.toUpperCase(w.charAt(0)));
		return s.toString();
	}

	static byte[] png(String text, int seed, boolean noise) {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((seed % 360) / 360f, 0.4f, 0.95f));
		g.fillRect(0, 0, 300, 300);
		g.setColor(Color.DARK_GRAY);
		Random r = new Random(seed);
		for (int i = 0; noise && i < 8; i++) g.drawLine(r.nextInt(300), r.nextInt(300), r.nextInt(300), r.nextInt(300));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 90));
		g.drawString(text, (300 - g.getFontMetrics().stringWidth(text)) / 2, 180);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
