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
	void aDownloadOfAnotherModIsNotStaged() throws Exception {
		UpdaterTest.check(dir, SwapTest.jar("other", "6.1.0"));
		assertEquals(BelnovanUpdater.State.NONE, BelnovanUpdater.state());
		assertFalse(Files.exists(dir.resolve("belnovan-v6/update/belnovan-v6-6.1.0.jar")));
		assertFalse(Files.exists(dir.resolve("belnovan-v6/update/pending.json")));
	}
}
