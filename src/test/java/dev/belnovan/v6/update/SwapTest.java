/*
 * Exercises Swap.main as it runs once the game's process has ended. swap() lays out mods with
 * belnovan-v6-6.0.0.jar, and update with the 6.1.0 jar and a pending.json. It then hands Swap an
 * ended pid, the old, staged and target jar paths, the log path and the staged jar's SHA-256. A
 * second jar built with id belnovan blocks the swap and keeps the old jar. A jar of another mod is
 * left alone, and the staged jar takes the old one's place.
 */
package dev.belnovan.v6.update;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The swap after the game has gone: the staged jar replaces the old one unless another Belnovan is there. */
class SwapTest {
	@TempDir Path dir;

	@Test
	void anotherBelnovanJarKeepsTheOldOne() throws Exception {
		Files.write(Files.createDirectories(dir.resolve("mods")).resolve("belnovan-copy.jar"), jar("belnovan", "6.0.0"));
		swap();
		assertTrue(Files.exists(dir.resolve("mods/belnovan-v6-6.0.0.jar")));
		assertFalse(Files.exists(dir.resolve("mods/belnovan-v6-6.1.0.jar")));
		// pending.json is removed even when the swap is refused.
		assertFalse(Files.exists(dir.resolve("update/pending.json")));
		assertTrue(Files.readString(dir.resolve("update/update.log"))
			.contains("Another Belnovan jar is in the mods folder (belnovan-copy.jar); not updating."));
	}

	@Test
	void withNoOtherBelnovanTheStagedJarGoesIn() throws Exception {
		// Another mod's jar doesn't stand in the way
		Files.write(Files.createDirectories(dir.resolve("mods")).resolve("other.jar"), jar("other", "1.0"));
		swap();
		assertFalse(Files.exists(dir.resolve("mods/belnovan-v6-6.0.0.jar")));
		assertArrayEquals(jar("belnovan", "6.1.0"), Files.readAllBytes(dir.resolve("mods/belnovan-v6-6.1.0.jar")));
		assertFalse(Files.exists(dir.resolve("update/belnovan-v6-6.1.0.jar")));
		assertFalse(Files.exists(dir.resolve("update/pending.json")));
		assertTrue(Files.readString(dir.resolve("update/update.log"))
			.contains("Updated Belnovan: belnovan-v6-6.0.0.jar -> belnovan-v6-6.1.0.jar"));
	}

	/**
	 * Files.write does not create mods, so each test must make that folder before calling this.
	 */
	private void swap() throws Exception {
		Path old = Files.write(dir.resolve("mods/belnovan-v6-6.0.0.jar"), jar("belnovan", "6.0.0"));
		Path staged = Files.write(Files.createDirectories(dir.resolve("update")).resolve("belnovan-v6-6.1.0.jar"),
			jar("belnovan", "6.1.0"));
		Files.writeString(dir.resolve("update/pending.json"), "{}");
		// The game's process has already gone
		Process game = new ProcessBuilder("true").start();
		// true exits at once, and waiting makes sure its pid belongs to a process that has already
		// ended.
		game.waitFor();
		Swap.main(new String[] {String.valueOf(game.pid()), old.toString(), staged.toString(),
			dir.resolve("mods/belnovan-v6-6.1.0.jar").toString(), dir.resolve("update/update.log").toString(),
			Swap.sha256(staged)});
	}

	/** A mod jar holding only its fabric.mod.json. */
	static byte[] jar(String id, String version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry entry = new ZipEntry("fabric.mod.json");
			// A fixed time makes equal id and version give equal bytes, which the
			// assertArrayEquals check relies on.
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(("{\"id\":\"" + id + "\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
}
