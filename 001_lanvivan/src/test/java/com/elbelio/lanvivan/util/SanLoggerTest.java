/*
 * Builds file loggers through SanLogger from SanProperties keys for level, size limit, file count
 * and append, then reads the <name>_<n>.log files they write. The tests check the fixed record
 * format, the level filter, rotation and truncation, and that deleteLckFile removes lock files
 * alone. Each test closes the logger's handlers before reading, so every record has reached the
 * file.
 */
package com.elbelio.lanvivan.util;

import static com.elbelio.lanvivan.data.TestFiles.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SanLoggerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SanProperties properties(String text) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return new SanProperties(file);
	}

	private static void close(Logger logger) {
		// Closing each handler flushes its records and ends its hold on the log file. Removing it
		// leaves the logger without file output.
		for (Handler handler : logger.getHandlers()) {
			handler.close();
			logger.removeHandler(handler);
		}
	}

	@Test
	public void getLoggerWritesTheFixedFormatAtTheLevelSet() throws Exception {
		File dir = tmp.newFolder();
		Logger logger = SanLogger.getLogger(properties(SanLogger.KEY_LEVEL + "=WARNING\n"),
				"SanLoggerTest.format", dir.getPath(), "app");
		// Logged at INFO, which is below the WARNING level set, so it must not appear in the file.
		logger.info("dropped");
		logger.log(Level.WARNING, "kept", new IllegalStateException("boom"));
		close(logger);

		String log = read(new File(dir, "app_0.log"));
		// Expects the date, the time to the millisecond, the bracketed level, a ten-digit number
		// and the calling class and method with "()". Then comes the message followed by the stack
		// trace, inside braces.
		assertTrue(log, log.matches("\\d{4}/\\d\\d/\\d\\d,\\d\\d:\\d\\d:\\d\\d\\.\\d{3},\\[WARNING\\],\\d{10},"
				+ "com\\.elbelio\\.lanvivan\\.util\\.SanLoggerTest\\.getLoggerWritesTheFixedFormatAtTheLevelSet\\(\\)"
				+ "\\{kept\njava\\.lang\\.IllegalStateException: boom\n\tat [^\n]+\n(?s).*\\}\\R"));
		assertFalse(log.contains("dropped"));
		assertTrue(SanLogger.getStackTrace(new IllegalStateException("boom"))
				.startsWith(System.lineSeparator() + "java.lang.IllegalStateException: boom"));
	}

	@Test
	public void getLoggerTakesLimitCountAndAppendFromTheProperties() throws Exception {
		File dir = tmp.newFolder();
		// This earlier record must be discarded because append is false.
		Files.write(new File(dir, "app_0.log").toPath(), "old record\n".getBytes(StandardCharsets.UTF_8));
		Logger logger = SanLogger.getLogger(properties(SanLogger.KEY_APPEND + "=false\n"
				+ SanLogger.KEY_LIMIT + "=300\n" + SanLogger.KEY_COUNT + "=2\n"), "SanLoggerTest.rotate", dir.getPath(), "app");
		for (int i = 0; i < 10; i++) {
			logger.severe("record " + i);
		}
		close(logger);

		assertFalse(read(new File(dir, "app_0.log")).contains("old record"));
		assertTrue(new File(dir, "app_1.log").exists());
		assertFalse(new File(dir, "app_2.log").exists());
	}

	@Test
	public void deleteLckFileRemovesOnlyLockFiles() throws Exception {
		File dir = tmp.newFolder();
		new File(dir, "app_0.log.lck").createNewFile();
		new File(dir, "app_0.log").createNewFile();
		SanLogger.deleteLckFile(dir.getPath());
		assertArrayEquals(new String[] {"app_0.log"}, dir.list());
	}
}
