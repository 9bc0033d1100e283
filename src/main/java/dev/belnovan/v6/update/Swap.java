/*
 * Runs in a separate JVM started by installOnExit with six positional arguments and performs the
 * jar replacement after the game has exited. It waits up to ten minutes for the game's pid,
 * re-hashes the staged jar, and stops if any other jar beside the target carries the mod id. It
 * then copies the new jar to a .part next to the target, deletes the old jar with retries and
 * renames the copy into place. Each outcome is appended to the log file, since the process's
 * output is discarded.
 */
package dev.belnovan.v6.update;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

/**
 * Performs the update once the game has gone, in its own process. It waits for the game to exit,
 * deletes the old Belnovan, puts the new one in its place and cleans up. Everything is logged to
 * the given log file, since nobody is watching this process.
 */
public final class Swap {

	/**
	 * Matches the raw fabric.mod.json text, allowing whitespace around the colon, without parsing
	 * the JSON.
	 */
	private static final java.util.regex.Pattern BELNOVAN_ID =
		java.util.regex.Pattern.compile("\"id\"\\s*:\\s*\"belnovan\"");

	private Swap() {}

	public static void main(String[] args) throws Exception {
		// Game pid, old jar, staged jar, target jar, log, expected sha256
		long pid = Long.parseLong(args[0]);
		Path old = Path.of(args[1]);
		Path staged = Path.of(args[2]);
		Path target = Path.of(args[3]);
		Path log = Path.of(args[4]);
		String sha256 = args[5];
		// pending.json lives in the update folder beside the staged jar.
		Path pending = staged.resolveSibling("pending.json");

		// Wait for the game to close, but not forever: it may not have.
		long deadline = System.currentTimeMillis() + 10 * 60 * 1000;
		// An already-exited pid gives an empty Optional, so the loop is skipped.
		Optional<ProcessHandle> game = ProcessHandle.of(pid);
		while (game.isPresent() && game.get().isAlive() && System.currentTimeMillis() < deadline) {
			Thread.sleep(250);
		}
		// The staged jar and pending.json stay, so the next start rechecks them and the next exit
		// tries again.
		if (game.isPresent() && game.get().isAlive()) {
			log(log, "Minecraft is still open; the update is put in next time it closes.");
			return;
		}

		// Everything gets re-checked: the staged file must still be intact, and the mods folder
		// must hold no other Belnovan jar besides the old one.
		if (!Files.isRegularFile(staged) || !sha256(staged).equalsIgnoreCase(sha256)) {
			log(log, "The downloaded update is damaged; it's downloaded again next time.");
			// Both removed, so the next start finds nothing staged and the next check downloads
			// again.
			Files.deleteIfExists(staged);
			Files.deleteIfExists(pending);
			return;
		}
		Path mods = target.getParent();
		try (DirectoryStream<Path> others = Files.newDirectoryStream(mods, "*.jar")) {
			for (Path other : others) {
				// Only the running jar is skipped, by exact path.
				if (other.equals(old)) continue;
				if (isBelnovan(other)) {
					log(log, "Another Belnovan jar is in the mods folder (" + other.getFileName() + "); not updating.");
					Files.deleteIfExists(staged);
					Files.deleteIfExists(pending);
					return;
				}
			}
		}

		// Copy the new jar next to its target first, so the old one is only removed once the
		// replacement is ready.
		Path part = target.resolveSibling(target.getFileName() + ".part");
		Files.copy(staged, part, StandardCopyOption.REPLACE_EXISTING);
		boolean removed = false;
		// Up to 40 tries 250 ms apart, about ten seconds.
		for (int tries = 0; tries < 40 && !removed; tries++) {
			try {
				Files.deleteIfExists(old);
				removed = true;
			} catch (IOException busy) {
				Thread.sleep(250); // Windows can hold a file for a moment after its process has gone
			}
		}
		if (!removed) {
			// The old jar is still held: drop the copy and try again on the next launch.
			Files.deleteIfExists(part);
			log(log, "Couldn't remove " + old.getFileName() + " (is Minecraft still open?); trying again next time.");
			return;
		}
		// Reached only once the old jar is gone.
		Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
		Files.deleteIfExists(staged);
		Files.deleteIfExists(pending);
		log(log, "Updated Belnovan: " + old.getFileName() + " -> " + target.getFileName());
	}

	/** Whether the jar's fabric.mod.json has the id belnovan. */
	static boolean isBelnovan(Path jar) {
		// A jar that cannot be read counts as not the mod, so it never blocks the update.
		try (var zip = new java.util.zip.ZipFile(jar.toFile())) {
			java.util.zip.ZipEntry entry = zip.getEntry("fabric.mod.json");
			if (entry == null) return false;
			try (InputStream in = zip.getInputStream(entry)) {
				return BELNOVAN_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8)).find();
			}
		} catch (IOException unreadable) {
			return false; // not a readable jar
		}
	}

	/**
	 * Same lower-case hex format as download, so the comparisons match.
	 */
	static String sha256(Path file) throws IOException {
		try (InputStream in = Files.newInputStream(file)) {
			var sha = java.security.MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) sha.update(buffer, 0, n);
			StringBuilder hex = new StringBuilder();
			for (byte b : sha.digest()) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens, appends one line with the time to the second, and closes on every call; failures are
	 * ignored so logging never stops the swap.
	 */
	private static void log(Path log, String line) {
		try (var out = Files.newBufferedWriter(log, StandardCharsets.UTF_8,
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND)) {
			out.write("[" + java.time.LocalDateTime.now().withNano(0) + "] " + line + System.lineSeparator());
		} catch (IOException ignored) {}
	}
}
