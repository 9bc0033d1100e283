/*
 * Checks a remote JSON manifest for a newer build of the mod on a daemon thread, downloads that
 * jar into the update folder while hashing and size-limiting it, and records it in pending.json.
 * The volatile state, newVersion and progress fields are shared between that thread and the client
 * thread, which reads them for the title-screen card and the in-game notification. start must run
 * first: it clears leftovers, rechecks any staged update and registers the hooks. When the client
 * stops, installOnExit copies the running jar as a helper and launches Swap in a separate JVM to
 * replace the mod jar after the game exits.
 */
package dev.belnovan.v6.update;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.util.Versions;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;

/**
 * Downloads new versions in the background and puts them in when the game closes.
 *
 * <p>It re-verifies the SHA-256 in the manifest against the download and only accepts downloads
 * from the manifest's own HTTPS host. A hex digest is not a signature: anyone who can change the
 * manifest can change both fields.
 *
 * <p>When the game was started by the Belnovan V6 Launcher it does nothing; the launcher handles
 * updates there.
 */
public final class BelnovanUpdater {

	private static final String URL = "https://raw.githubusercontent.com/example-owner/belnovan-updates/main/belnovan.json";
	/**
	 * System property read by manifestUrl; its value replaces URL only when isLocal accepts it.
	 */
	private static final String TEST_PROPERTY = "belnovan.updateUrl";
	/**
	 * 64 * 1024 * 1024 = 67,108,864 bytes, the hard cap in download whether or not the manifest
	 * gives a size.
	 */
	private static final long MAX_SIZE = 64L * 1024 * 1024;
	private static final Gson GSON = new Gson();

	/**
	 * NONE means nothing to show, CHECKING covers the manifest fetch, DOWNLOADING the transfer,
	 * READY a verified staged jar, and NEW_MINECRAFT a newer build made for another game version.
	 */
	public enum State { NONE, CHECKING, DOWNLOADING, READY, NEW_MINECRAFT }

	/**
	 * Written by the check thread and read on the client thread, hence volatile.
	 */
	private static volatile State state = State.NONE;
	private static volatile String newVersion = "";
	/**
	 * Progress for the title card; size is -1 when the manifest has no size, and drawNotice then
	 * shows no percentage.
	 */
	private static volatile long downloaded, size;
	/**
	 * Only read and set inside tellInGame, which always runs through client.execute, so the notice
	 * appears at most once per session.
	 */
	private static boolean toldInGame;

	private BelnovanUpdater() {}

	public static State state() { return state; }

	public static String newVersion() { return newVersion; }

	public static void start() {
		// The launcher handles updates itself.
		if (System.getProperty("belnovan.launcher") != null) {
			Belnovan.LOGGER.info("Started by the Belnovan V6 Launcher: it handles updates");
			return;
		}
		// The helper jar copied for the last swap is no longer needed.
		try {
			Files.deleteIfExists(folder().resolve("updater.jar"));
		} catch (IOException ignored) {}
		// A staged update from a previous session is kept only if it's still newer and intact;
		// otherwise it gets cleared.
		Pending pending = readPending();
		if (pending != null) {
			// The staged version must compare above the running one and its file must still hash
			// to pending.sha256; otherwise, for example when the staged version is the one now
			// running, the jar and pending.json are deleted.
			if (Versions.compare(pending.version, currentVersion()) > 0 && valid(pending)) {
				newVersion = pending.version;
				state = State.READY;
			} else {
				clearPending();
			}
		}

		// Registered even when nothing is staged yet, because the check thread may reach READY
		// later in the session.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> installOnExit());
		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			if (screen instanceof TitleScreen) {
				// Drawn after the screen, so the card sits on top of its widgets.
				ScreenEvents.afterExtract(screen).register((scr, g, mouseX, mouseY, delta)
					-> BelnovanUpdater.drawNotice(g));
			}
		});
		// Tell the player once they join a world.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(BelnovanUpdater::tellInGame));

		// Daemon, so a slow request never keeps the JVM alive at shutdown.
		Thread check = new Thread(BelnovanUpdater::check, "Belnovan update check");
		check.setDaemon(true);
		check.start();
	}

	private static void check() {
		String manifestUrl = manifestUrl();
		// Remembers an update staged at start, so a failed or older check can restore READY and
		// its version instead of wiping them.
		boolean ready = state == State.READY;
		String staged = newVersion;
		if (!ready) state = State.CHECKING;
		try {
			// A non-200 status, bad JSON or a non-object root throws and ends in the catch below.
			JsonObject manifest = JsonParser.parseString(new String(get(manifestUrl, Duration.ofSeconds(15)), StandardCharsets.UTF_8)).getAsJsonObject();
			String version = text(manifest, "version");
			String minecraft = text(manifest, "minecraft");
			String url = text(manifest, "url");
			String sha256 = text(manifest, "sha256");
			// Optional; -1 turns off the exact-length test in download, but MAX_SIZE still
			// applies.
			long expected = manifest.has("size") ? manifest.get("size").getAsLong() : -1;

			// text returns "" for a missing or null field, so a manifest without a version counts
			// as up to date.
			if (version.isEmpty() || Versions.compare(version, currentVersion()) <= 0) {
				Belnovan.LOGGER.info("Belnovan V6 {} is up to date", currentVersion());
				if (!ready) state = State.NONE;
				return;
			}
			// A staged update stays the one shown until another takes its place.
			if (!ready) newVersion = version;
			if (!minecraft.isEmpty() && !minecraft.equals(currentMinecraft())) {
				// A build for another Minecraft version needs the new installer, so it isn't
				// downloaded, and an update already staged is still put in.
				Belnovan.LOGGER.info("Belnovan V6 {} is out for Minecraft {}: it needs the new installer", version, minecraft);
				if (!ready) state = State.NEW_MINECRAFT;
				return;
			}

			// This version is already downloaded and verified: nothing to do.
			Pending pending = readPending();
			// An earlier session already fetched and verified this version, so it is not
			// downloaded again.
			if (pending != null && pending.version.equals(version) && valid(pending)) {
				state = State.READY;
				return;
			}

			// Checked before any byte is fetched: the URL must pass trusted, and the hash must be
			// 64 hex digits, the 32 bytes of SHA-256.
			if (!trusted(URI.create(manifestUrl), URI.create(url)) || !sha256.matches("[0-9a-fA-F]{64}")) {
				throw new IOException("the update information isn't usable");
			}
			state = State.DOWNLOADING;
			newVersion = version;
			// Set before the transfer so drawNotice can compute a percentage from the first chunk.
			size = expected;
			// Characters other than letters, digits, dot, plus and minus become underscores, so
			// "1.3 beta/2" gives belnovan-v6-1.3_beta_2.jar and the version cannot add a path
			// separator.
			Path file = download(url, sha256, expected,
				folder().resolve("belnovan-v6-" + version.replaceAll("[^0-9A-Za-z.+-]", "_") + ".jar"));
			// Make sure the download really is this Belnovan version before staging it.
			String modVersion = modVersion(file);
			// modVersion returns "not a mod" or "another mod" on failure, and neither matches an
			// ordinary version string.
			if (!version.equals(modVersion)) {
				Files.deleteIfExists(file);
				throw new IOException("the download isn't Belnovan " + version + " (it's " + modVersion + ")");
			}
			Pending info = new Pending();
			info.version = version;
			info.file = file.getFileName().toString();
			info.sha256 = sha256.toLowerCase(Locale.ROOT);
			// Written only after every check passes; start and installOnExit read it on later
			// runs, and Swap deletes it once done.
			Files.writeString(folder().resolve("pending.json"), GSON.toJson(info), StandardCharsets.UTF_8);
			state = State.READY;
			Belnovan.LOGGER.info("Belnovan V6 {} downloaded: it's put in when Minecraft closes", version);
			// Posted to the client thread because tellInGame reads the player; with no player in a
			// world it does nothing, and the JOIN hook shows the notice later.
			Minecraft.getInstance().execute(BelnovanUpdater::tellInGame);
		} catch (IOException | RuntimeException e) {
			// Offline is normal: only log it, and keep an update that was already staged.
			Belnovan.LOGGER.info("No Belnovan update ({})",
				e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
			// A failure after READY or NEW_MINECRAFT was reached leaves that state alone;
			// otherwise the state staged at start, or NONE, comes back.
			if (state != State.READY && state != State.NEW_MINECRAFT) {
				state = ready ? State.READY : State.NONE;
				if (ready) newVersion = staged;
			}
		}
	}

	/**
	 * Streams into a .part file beside the target, hashing as it writes, and renames it only after
	 * length and hash match; every failure deletes the .part.
	 */
	private static Path download(String url, String sha256, long expected, Path target) throws IOException {
		Files.createDirectories(target.getParent());
		Path temp = target.resolveSibling(target.getFileName() + ".part");
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e); // SHA-256 always exists
		}
		long done = 0;
		try (InputStream in = stream(url); var out = Files.newOutputStream(temp)) {
			byte[] buffer = new byte[64 * 1024];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				done += n;
				// Checked before the chunk is hashed or written, so bytes past either limit never
				// reach disk; with size 1,000,000 the chunk that takes done past it aborts.
				if (done > MAX_SIZE || (expected >= 0 && done > expected)) {
					throw new IOException("the update was bigger than expected");
				}
				sha.update(buffer, 0, n);
				out.write(buffer, 0, n);
				// Updated per chunk for the progress card.
				downloaded = done;
			}
		} catch (IOException e) {
			Files.deleteIfExists(temp);
			throw e;
		}
		StringBuilder hash = new StringBuilder();
		// Two lower-case hex digits per byte; equalsIgnoreCase below lets the manifest use upper
		// case.
		for (byte b : sha.digest()) hash.append(String.format("%02x", b));
		// With a size given, a stream that ends early fails the length test here.
		if ((expected >= 0 && done != expected) || !hash.toString().equalsIgnoreCase(sha256)) {
			Files.deleteIfExists(temp);
			throw new IOException("the update didn't match its checksum");
		}
		// REPLACE_EXISTING overwrites a same-named jar left by an earlier attempt.
		Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	/**
	 * Runs on CLIENT_STOPPING and rechecks the staged file, since it may have changed since the
	 * check; without a staged jar or a locatable own jar it does nothing.
	 */
	private static void installOnExit() {
		if (state != State.READY) return;
		Pending pending = readPending();
		Path jar = ownJar();
		if (pending == null || !valid(pending) || jar == null) return;
		try {
			Path folder = folder();
			Path helper = folder.resolve("updater.jar");
			// Swap runs from this copy rather than from the jar it is about to delete; start
			// removes the copy on the next launch.
			Files.copy(jar, helper, StandardCopyOption.REPLACE_EXISTING);
			List<String> cmd = new ArrayList<>();
			cmd.add(javaExecutable());
			cmd.add("-cp");
			cmd.add(helper.toString());
			cmd.add(Swap.class.getName());
			// Order must match Swap.main: game pid, old jar, staged jar, target jar, log, expected
			// hash.
			cmd.add(String.valueOf(ProcessHandle.current().pid()));
			cmd.add(jar.toString());
			cmd.add(folder.resolve(pending.file).toString());
			// The target sits beside the current jar under the staged file's name, so the mods
			// folder gets the versioned name.
			cmd.add(jar.resolveSibling(pending.file).toString());
			cmd.add(folder.resolve("update.log").toString());
			cmd.add(pending.sha256);
			// Output is discarded because Swap writes its own log and outlives this process, which
			// could not drain its pipes.
			new ProcessBuilder(cmd)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD)
				.start();
			Belnovan.LOGGER.info("Putting in Belnovan V6 {} once Minecraft has closed", pending.version);
		} catch (IOException | RuntimeException e) {
			Belnovan.LOGGER.warn("Couldn't start the Belnovan update: {}", e.toString());
		}
	}

	/** Announce the update once, when a player is in game. */
	private static void tellInGame() {
		// Returns early, without setting toldInGame, when no player exists, so a later JOIN can
		// still announce.
		if (toldInGame || Minecraft.getInstance().player == null) return;
		if (state == State.READY) {
			toldInGame = true;
			Notifications.show("Belnovan V6 " + newVersion, "Restart to update", Theme.ACCENT, true, 9000);
		} else if (state == State.NEW_MINECRAFT) {
			toldInGame = true;
			Notifications.show("Belnovan V6 " + newVersion, "Get the new installer", Theme.ACCENT, true, 9000);
		}
	}

	/** Top-left card on the title screen: live download progress or restart notice. */
	private static void drawNotice(GuiGraphicsExtractor g) {
		drawNotice(g, g.guiWidth());
	}

	/** Same card, for a given screen width. */
	private static void drawNotice(GuiGraphicsExtractor g, int screenWidth) {
		String main, sub;
		// Only these three states draw a card; NONE and CHECKING return without drawing.
		switch (state) {
			case DOWNLOADING -> {
				main = "Updating Belnovan V6 to " + newVersion;
				// Long arithmetic capped at 100; 3,000,000 of 12,000,000 bytes shows 25%.
				sub = size > 0 ? "Downloading... " + Math.min(100, downloaded * 100 / size) + "%" : "Downloading...";
			}
			case READY -> {
				main = "Belnovan V6 " + newVersion + " is ready";
				sub = "Close Minecraft to finish updating";
			}
			case NEW_MINECRAFT -> {
				main = "Belnovan V6 " + newVersion + " is out";
				sub = "It needs the new Belnovan V6 installer";
			}
			default -> { return; }
		}
		Font font = Minecraft.getInstance().font;
		float divider = font.width("  ·  ");
		float single = font.width(main) + divider + font.width(sub) + 30;
		// One line when both texts, the divider and 30 px of padding fit within the width less 12
		// px of margin; on a 320-wide screen that is at most 308.
		boolean oneLine = single <= screenWidth - 12;
		float x = 6, y = 6;
		// Two-line layout is as wide as the longer text plus the same padding.
		float width = oneLine ? single : Math.max(font.width(main), font.width(sub)) + 30;
		float height = oneLine ? 18 : 32;

		Render2D.shadow(g, x, y + 2, width, height, 7, 12, Theme.SHADOW);
		Render2D.gradientV(g, x, y, width, height, 7, Theme.PANEL_TOP, Theme.PANEL_BOTTOM);
		Render2D.outlineGradientH(g, x, y, width, height, 7, 0.75f, Theme.ACCENT, Theme.ACCENT_2);
		Render2D.circle(g, x + 11, y + 9, 2.5f, Theme.ACCENT);
		Render2D.text(g, font, main, x + 19, y + 5, Theme.TEXT);
		if (oneLine) Render2D.text(g, font, "  ·  " + sub, x + 19 + font.width(main), y + 5, Theme.TEXT_DIM);
		else Render2D.text(g, font, sub, x + 19, y + 18, Theme.TEXT_DIM);
	}

	// --- Endpoint -------------------------------------------------------------------------------

	private static String manifestUrl() {
		String test = System.getProperty(TEST_PROPERTY);
		// Any override not accepted by isLocal falls back to URL.
		return test != null && isLocal(URI.create(test)) ? test : URL;
	}

	/**
	 * A remote manifest may only name downloads below the first two segments of its own path on
	 * the manifest host. Local HTTP is accepted only as a test endpoint, together with a local
	 * download host.
	 */
	static boolean trusted(URI manifest, URI download) {
		// A local manifest accepts only a local download and skips the host and path rules.
		if (isLocal(manifest)) return isLocal(download);
		// Both https, same host ignoring case, no user info and no explicit port.
		if (!"https".equals(manifest.getScheme()) || !"https".equals(download.getScheme())
			|| manifest.getHost() == null || !manifest.getHost().equalsIgnoreCase(download.getHost())
			|| download.getRawUserInfo() != null || download.getPort() != -1) return false;
		String[] manifestParts = manifest.getPath().split("/");
		if (manifestParts.length < 3) return false;
		String path = download.normalize().getPath();
		// A manifest path "/a/b/c.json" splits into "", "a", "b", "c.json", so the normalized
		// download path must start with "/a/b/" and contain no "..".
		return path.startsWith("/" + manifestParts[1] + "/" + manifestParts[2] + "/") && !path.contains("..");
	}

	private static boolean isLocal(URI uri) {
		return "http".equals(uri.getScheme()) && "127.0.0.1".equals(uri.getHost());
	}

	private static HttpClient client() {
		// A new client per request; NORMAL follows redirects except from HTTPS to HTTP.
		return HttpClient.newBuilder()
			.followRedirects(HttpClient.Redirect.NORMAL)
			.connectTimeout(Duration.ofSeconds(10))
			// System proxies get honored instead of overridden.
			.proxy(ProxySelector.getDefault())
			.build();
	}

	private static HttpRequest.Builder request(String url, Duration timeout) {
		return HttpRequest.newBuilder(URI.create(url))
			.timeout(timeout)
			.header("User-Agent", "BelnovanV6/" + currentVersion())
			.header("Cache-Control", "no-cache");
	}

	private static byte[] get(String url, Duration timeout) throws IOException {
		HttpResponse<byte[]> response = send(request(url, timeout).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());
		return response.body();
	}

	private static InputStream stream(String url) throws IOException {
		// Allows five minutes, against the manifest's 15 seconds.
		HttpResponse<InputStream> response = send(request(url, Duration.ofMinutes(5)).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
		if (response.statusCode() != 200) {
			// Closes the unread body to release the connection.
			response.body().close();
			throw new IOException("HTTP " + response.statusCode());
		}
		return response.body();
	}

	private static <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException {
		try {
			return client().send(request, handler);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and reports an IOException, which the check catches like
			// any network failure.
			Thread.currentThread().interrupt();
			throw new IOException("cancelled", e);
		}
	}

	// --- Paths and facts -------------------------------------------------------------------------

	private static Path folder() {
		// Holds staged jars, pending.json, the helper copy and the swap log.
		return FabricLoader.getInstance().getGameDir().resolve("belnovan-v6").resolve("update");
	}

	/**
	 * Mapped by Gson from pending.json.
	 */
	private static final class Pending {
		String version, file, sha256;
	}

	private static Pending readPending() {
		try {
			Path file = folder().resolve("pending.json");
			if (!Files.isRegularFile(file)) return null;
			Pending pending = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Pending.class);
			// A record with a null field or a file name holding a slash or backslash counts as
			// absent.
			return pending != null && pending.version != null && pending.file != null && pending.sha256 != null
				&& !pending.file.contains("/") && !pending.file.contains("\\") ? pending : null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static boolean valid(Pending pending) {
		try {
			Path file = folder().resolve(pending.file);
			// Uses the same hex routine as Swap.
			return Files.isRegularFile(file) && Swap.sha256(file).equalsIgnoreCase(pending.sha256);
		} catch (IOException e) {
			return false;
		}
	}

	private static void clearPending() {
		try {
			Pending pending = readPending();
			// Deletes the staged jar before its record, so no jar is left unnamed by a record.
			if (pending != null) Files.deleteIfExists(folder().resolve(pending.file));
			Files.deleteIfExists(folder().resolve("pending.json"));
		} catch (IOException ignored) {}
	}

	// Checked against fabric.mod.json rather than the file name: the asset could be anything the
	// URL points at.
	private static String modVersion(Path jar) {
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(jar.toFile())) {
			java.util.zip.ZipEntry entry = zip.getEntry("fabric.mod.json");
			if (entry == null) return "not a mod";
			try (InputStream in = zip.getInputStream(entry)) {
				JsonObject mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				// Returns the jar's version only when its mod id matches; otherwise "another mod".
				return "belnovan".equals(text(mod, "id")) ? text(mod, "version") : "another mod";
			}
		} catch (IOException | RuntimeException e) {
			return "not a mod";
		}
	}

	private static Path ownJar() {
		Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer("belnovan");
		if (mod.isEmpty()) return null;
		try {
			for (Path path : mod.get().getOrigin().getPaths()) {
				// First existing .jar among the origin paths; an origin without a jar gives null,
				// and installOnExit then does nothing.
				if (path.toString().endsWith(".jar") && Files.isRegularFile(path)) return path;
			}
		} catch (RuntimeException ignored) {}
		return null;
	}

	static String currentVersion() {
		return FabricLoader.getInstance().getModContainer("belnovan")
			.map(c -> c.getMetadata().getVersion().getFriendlyString())
			.orElse("0");
	}

	private static String currentMinecraft() {
		return FabricLoader.getInstance().getModContainer("minecraft")
			.map(c -> c.getMetadata().getVersion().getFriendlyString())
			.orElse("");
	}

	/** The JVM that's running, else one from java.home, preferring its GUI form (no console). */
	private static String javaExecutable() {
		// Prefers the binary of this JVM; falls back to java.home/bin, taking javaw.exe, then
		// java.exe, then java.
		String current = ProcessHandle.current().info().command().orElse(null);
		if (current != null && Files.isRegularFile(Path.of(current))) return current;
		Path bin = Path.of(System.getProperty("java.home"), "bin");
		Path gui = bin.resolve("javaw.exe");
		if (Files.isRegularFile(gui)) return gui.toString();
		return bin.resolve(Files.isRegularFile(bin.resolve("java.exe")) ? "java.exe" : "java").toString();
	}

	private static String text(JsonObject object, String key) {
		// Trimmed string, or "" for a missing or JSON-null key; a non-primitive value throws from
		// getAsString, which callers catch.
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString().trim() : "";
	}
}
