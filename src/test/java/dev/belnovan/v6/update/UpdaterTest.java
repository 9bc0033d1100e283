/*
 * Runs the update check end to end against a local HttpServer that serves a manifest and a jar.
 * check builds the manifest from the jar itself, points belnovan.updateUrl at it, starts the game
 * in the given folder and joins the update check thread. stage leaves a 6.0.1 update as a starting
 * point for the other tests. The main test expects the jar and a pending.json with version, file
 * and sha256 under belnovan-v6/update. It then expects a notice in game and a card on the title
 * screen.
 */
package dev.belnovan.v6.update;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import dev.belnovan.v6.Game;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Client;

/** The update check against a manifest and jar served on 127.0.0.1. */
class UpdaterTest {
	@TempDir Path dir;

	@Test
	void aNewerBelnovanIsDownloadedCheckedAndStaged() throws Exception {
		byte[] jar = SwapTest.jar("belnovan", "6.1.0");
		Minecraft mc = check(dir, jar);
		assertEquals(BelnovanUpdater.State.READY, BelnovanUpdater.state());
		// The updater's files sit in belnovan-v6/update under the folder given to Game.start.
		Path update = dir.resolve("belnovan-v6/update");
		assertArrayEquals(jar, Files.readAllBytes(update.resolve("belnovan-v6-6.1.0.jar")));
		JsonObject pending = JsonParser.parseString(Files.readString(update.resolve("pending.json"))).getAsJsonObject();
		assertEquals("6.1.0", pending.get("version").getAsString());
		assertEquals("belnovan-v6-6.1.0.jar", pending.get("file").getAsString());
		assertEquals(Swap.sha256(update.resolve("belnovan-v6-6.1.0.jar")), pending.get("sha256").getAsString());

		// The player is told in game on the next tick, and the title screen shows the card
		Client.tick(1);
		assertTrue(Client.frame().strings().contains("Restart to update"), Client.frame().strings()::toString);
		mc.gui.setScreen(new TitleScreen());
		Client.tick(1);
		assertTrue(Client.frame().strings().contains("Belnovan V6 6.1.0 is ready"), Client.frame().strings()::toString);
	}

	/** Serves the manifest of 6.1.0 and the jar, starts the game and waits for its check. */
	static Minecraft check(Path dir, byte[] jar) throws Exception {
		return check(dir, jar, FabricLoader.MINECRAFT_VERSION);
	}

	/** The same, with the manifest naming the given Minecraft version. */
	static Minecraft check(Path dir, byte[] jar, String minecraft) throws Exception {
		// Port 0 lets the system pick a free port, which the next line reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The manifest's sha256 and size come from the very bytes that are served.
		String sha = Swap.sha256(Files.write(dir.resolve("served.jar"), jar));
		serve(server, "/belnovan.json", ("{\"version\":\"6.1.0\",\"minecraft\":\"" + minecraft
			+ "\",\"url\":\"" + base + "/belnovan-v6-6.1.0.jar\",\"sha256\":\"" + sha + "\",\"size\":" + jar.length + "}")
			.getBytes(StandardCharsets.UTF_8));
		serve(server, "/belnovan-v6-6.1.0.jar", jar);
		server.start();
		// The property is set ahead of Game.start, and the check thread is looked for right after
		// that call.
		System.setProperty("belnovan.updateUrl", base + "/belnovan.json");
		Minecraft mc = Game.start(dir);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only live threads are listed, so a check that has already finished is skipped, and
			// each join waits at most 20 s.
			if (thread.getName().equals("Belnovan update check")) thread.join(20_000);
		}
		server.stop(0);
		return mc;
	}

	/** Stages 6.0.1 as a session before this one would have. */
	static Path stage(Path dir) throws Exception {
		Path update = Files.createDirectories(dir.resolve("belnovan-v6/update"));
		String sha = Swap.sha256(Files.write(update.resolve("belnovan-v6-6.0.1.jar"), SwapTest.jar("belnovan", "6.0.1")));
		Files.writeString(update.resolve("pending.json"),
			"{\"version\":\"6.0.1\",\"file\":\"belnovan-v6-6.0.1.jar\",\"sha256\":\"" + sha + "\"}");
		return update;
	}

	private static void serve(HttpServer server, String path, byte[] body) {
		server.createContext(path, exchange -> {
			// Sending the body's length makes the response fixed-length.
			exchange.sendResponseHeaders(200, body.length);
			try (var out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}
}
