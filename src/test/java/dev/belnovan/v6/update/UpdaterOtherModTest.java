/*
 * Stages 6.0.1, then serves a jar with id other whose size and SHA-256 in the manifest match it.
 * No 6.1.0 jar may appear, and the state, the version and pending.json must still name 6.0.1.
 */
package dev.belnovan.v6.update;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A download that is another mod is thrown away, however well it matches its checksum. */
class UpdaterOtherModTest {
	@TempDir Path dir;

	@Test
	void aDownloadOfAnotherModIsNotStagedAndTheStagedUpdateStays() throws Exception {
		Path update = UpdaterTest.stage(dir);
		UpdaterTest.check(dir, SwapTest.jar("other", "6.1.0"));
		assertFalse(Files.exists(update.resolve("belnovan-v6-6.1.0.jar")));
		// The update staged before stays the one named
		assertEquals(BelnovanUpdater.State.READY, BelnovanUpdater.state());
		assertEquals("6.0.1", BelnovanUpdater.newVersion());
		assertTrue(Files.readString(update.resolve("pending.json")).contains("6.0.1"));
	}
}
