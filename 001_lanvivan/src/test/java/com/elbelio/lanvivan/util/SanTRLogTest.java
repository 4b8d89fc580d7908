/*
 * Checks which TroubleshootLogOperation.bat SanTRLog runs for each message, and with which
 * arguments. It uses a script that writes each argument it receives on its own line to
 * received.txt beside itself.
 */
package com.elbelio.lanvivan.util;

import static com.elbelio.lanvivan.util.SanProcessTest.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SanTRLogTest {

	/** A TroubleshootLogOperation.bat in dir (relative to the working directory) that records its arguments. */
	private static File batIn(String dir) throws Exception {
		File received = new File(dir, "received.txt");
		// Deleted first so that a file left from an earlier run cannot satisfy the checks.
		received.delete();
		write(new File(dir, SanTRLog.TRLOGOPEBAT_FILENAME), "for a in \"$@\"; do echo \"$a\"; done > \"$(dirname \"$0\")/received.txt\"\n");
		return received;
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void writeHandsTheMessageToTheBatOfItsMode() throws Exception {
		File dkc = batIn(SanTRLog.TRLOGOPEBAT_PATH_DKC);
		SanTRLog.write(null, SanTRLog.DKC_PRIVATE_REGISTRY_NULL, "50001");
		// The arguments are a number, the server name, the message id, the quoted message with the
		// port filled in, and rmiserver.
		assertEquals(Arrays.asList("0", "RMI-API Server", "TRRMIS002508",
				"\"Failed : Port is already in use. Port=50001\"", "rmiserver"), lines(dkc));

		File supervisor = batIn(SanTRLog.TRLOGOPEBAT_PATH_SUPERVISOR);
		SanTRLog.write(null, SanTRLog.SUPERVISOR_START_WARN);
		// The supervisor message gets 1 as its first argument and an empty last argument.
		assertEquals(Arrays.asList("1", "RMI-API Forward Server", "TRRMIS002003", "\"Warning\"", ""), lines(supervisor));
	}

	@Test
	public void writeDKCTargetsTheDkcOfTheSerial() throws Exception {
		// The supervisor-to-DKC path is formatted with the serial, so each serial gets its own
		// folder.
		File other = batIn(String.format(SanTRLog.TRLOGOPEBAT_PATH_SUPERVISOR_TO_DKC, "serial9"));
		SanTRLog.writeDKC(null, SanTRLog.DKC_STOPPED, "serial9");
		assertEquals(Arrays.asList("2", "RMI-API Server", "TRRMIS002511", "\"Stopped\"", "rmiserver"), lines(other));

		File local = batIn(SanTRLog.TRLOGOPEBAT_PATH_DKC);
		// An empty serial falls back to the local DKC script.
		SanTRLog.writeDKC(null, SanTRLog.DKC_START_READY, "");
		assertEquals("TRRMIS002502", lines(local).get(2));
	}
}
