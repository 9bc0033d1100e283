/*
 * Stages 6.0.1, then serves 6.1.0 with a manifest that names Minecraft 0.1 instead of the running
 * version, and the staged 6.0.1 must stay ready.
 */
package dev.belnovan.v6.update;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A newer build for another Minecraft version leaves the staged update to be put in. */
class UpdaterNewMinecraftTest {
	@TempDir Path dir;

	@Test
	void aBuildForAnotherMinecraftKeepsTheStagedUpdateReady() throws Exception {
		UpdaterTest.stage(dir);
		UpdaterTest.check(dir, SwapTest.jar("belnovan", "6.1.0"), "0.1");
		assertEquals(BelnovanUpdater.State.READY, BelnovanUpdater.state());
		assertEquals("6.0.1", BelnovanUpdater.newVersion());
	}
}
