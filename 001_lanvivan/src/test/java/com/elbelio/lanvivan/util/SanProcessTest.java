/*
 * Runs SanProcess against a temporary site tree: a process folder with default settings, a
 * dkc.properties file and a link to the running JDK, with Child as the program to start. The tests
 * check how the command is built from the settings and that start captures the child's output and
 * exit code. They also check that destroy ends a running child, how the process's own flags merge
 * with the defaults, and the naming and stop-forcibly helpers. newProcess depends on setUp, since
 * setSubProcessDir reads the settings that setUp writes.
 */
package com.elbelio.lanvivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SanProcessTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dkcDir;
	private File processDir;
	private String classes;

	/** The child that SanProcess runs. */
	public static class Child {
		/**
		 * Prints its first argument and the san.child property, writes one line to standard error,
		 * and exits with 3. When san.sleep is set it first sleeps a minute, so it is still running
		 * when destroy is called.
		 */
		public static void main(String[] args) throws InterruptedException {
			System.out.println("child " + args[0] + " " + System.getProperty("san.child"));
			System.err.println("child error");
			if (Boolean.getBoolean("san.sleep")) {
				Thread.sleep(60000);
			}
			System.exit(3);
		}
	}

	static File write(File file, String text) throws Exception {
		// Creates missing parent folders first. The other util test classes reuse this helper.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	@Before
	public void setUp() throws Exception {
		// <root>/oss/jdk leads to the running JDK, three levels above <root>/site/<dkc>/proc
		Files.createSymbolicLink(tmp.newFolder("oss").toPath().resolve("jdk"), Paths.get(System.getProperty("java.home")));
		// The folder name is built from model 1234 and serial 56789, the same numbers that
		// newProcess writes into dkc.properties.
		dkcDir = new File(tmp.getRoot(), "site" + File.separator + SanProcess.createDkcDirName(1234, 56789));
		processDir = new File(dkcDir, "proc");
		// This is the classes folder or jar that this test was loaded from, so the child JVM can
		// load Child.
		classes = new File(Child.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Classpath entries are separated by ';' here, and the command joins them with the
		// platform path separator. Parameter 1 becomes a JVM option placed before -cp.
		write(new File(processDir, SanProcess.FILENAME_SETTING_PROPERTIES_DEFAULT),
				SanProcess.KEY_COMMAND_JAVA + "=jdk\n"
				+ SanProcess.KEY_COMMAND_CLASSPATH + "=" + classes + ";lib\n"
				+ SanProcess.KEY_COMMAND_CLASS + "=" + Child.class.getName() + "\n"
				+ SanProcess.KEY_COMMAND_PROCESS_PARAM + "1=-Dsan.child=yes\n"
				+ SanProcess.KEY_PROCESS_STARTUP + "=true\n"
				+ SanProcess.KEY_PROCESS_UPGRADING + "=false\n");
	}

	private SanProcess newProcess() throws Exception {
		File dkcProperties = write(new File(tmp.getRoot(), "dkc.properties"),
				SanProcess.KEY_STORAGE_MODEL + "=1234\n" + SanProcess.KEY_STORAGE_SERIALNUMBER + "=56789\n");
		SanProcess process = new SanProcess(new SanProperties(dkcProperties));
		// Succeeds only when the process folder holds settings. The none folder in a later test
		// has none and gives false.
		assertTrue(process.setSubProcessDir(dkcDir, "proc"));
		return process;
	}

	private static void waitForExit(SanProcess process) throws InterruptedException {
		// Checks at most 300 times at 100 ms intervals, 30 seconds in total, which stays within
		// the 60-second test timeout.
		for (int i = 0; i < 300 && process.isRunning(); i++) {
			Thread.sleep(100);
		}
	}

	@Test(timeout = 60000)
	public void startRunsTheJavaChildAndCapturesItsOutput() throws Exception {
		SanProcess process = newProcess();
		// Model 1234 with serial 56789 gives this id. It is also passed to the child as its last
		// argument.
		assertEquals("123400056789", process.dkcId());
		// Expected order: the java path relative to the process folder, the JVM parameters, -cp
		// with the classpath, the class, then the id.
		assertEquals(Arrays.asList(String.join(File.separator, "..", "..", "..", "oss", "jdk", "bin", "java"),
				"-Dsan.child=yes", "-cp", classes + File.pathSeparator + "lib", Child.class.getName(), "123400056789"),
				process.command());
		// the default settings were written as the process's own
		assertEquals("true", new SanProperties(new File(processDir, SanProcess.FILENAME_SETTING_PROPERTIES))
				.getProperty(SanProcess.KEY_PROCESS_STARTUP));

		process.start();
		waitForExit(process);
		process.stopTraceLog();
		assertFalse(process.isRunning());
		assertEquals(3, process.exitValue());
		assertEquals("child 123400056789 yes" + System.lineSeparator(), process.getInputStreamLog());
		assertEquals("child error" + System.lineSeparator(), process.getErrorStreamLog());
	}

	@Test(timeout = 60000)
	public void destroyEndsARunningChild() throws Exception {
		File defaults = new File(processDir, SanProcess.FILENAME_SETTING_PROPERTIES_DEFAULT);
		// Appended before newProcess reads the settings, so the child gets -Dsan.sleep=true and
		// stays alive.
		Files.write(defaults.toPath(), (SanProcess.KEY_COMMAND_PROCESS_PARAM + "2=-Dsan.sleep=true\n").getBytes(StandardCharsets.ISO_8859_1),
				StandardOpenOption.APPEND);
		SanProcess process = newProcess();
		process.start();
		Thread.sleep(500);
		assertTrue(process.isRunning());
		process.destroy();
		waitForExit(process);
		process.stopTraceLog();
		assertFalse(process.isRunning());
	}

	@Test
	public void theProcessFlagsMergeIntoTheDefaultSettings() throws Exception {
		File own = write(new File(processDir, SanProcess.FILENAME_SETTING_PROPERTIES),
				SanProcess.KEY_PROCESS_STARTUP + "=false\n" + SanProcess.KEY_PROCESS_UPGRADING + "=true\n"
				+ SanProcess.KEY_COMMAND_CLASS + "=Other\n");
		SanProcess process = newProcess();
		SanProperties merged = new SanProperties(own);
		// Both process flags keep the values from the process's own file. The class comes back
		// from the defaults and is the one used in the command.
		assertEquals("false", merged.getProperty(SanProcess.KEY_PROCESS_STARTUP));
		assertEquals("true", merged.getProperty(SanProcess.KEY_PROCESS_UPGRADING));
		assertEquals(Child.class.getName(), merged.getProperty(SanProcess.KEY_COMMAND_CLASS));
		assertEquals(Child.class.getName(), process.command().get(4));

		// without any setting file there is nothing to run
		assertFalse(new SanProcess(null).setSubProcessDir(dkcDir, "none"));
	}

	@Test
	public void namesAndTheStopForciblyFlag() throws Exception {
		SanProcess process = newProcess();
		// The name is the DKC id, a dot, and the process folder name.
		assertEquals("123400056789.proc", process.name());
		assertEquals("056789", SanProcess.getSerialNumberFromName(process.name()));
		assertEquals("", SanProcess.getSerialNumberFromName("1234"));
		process.getDkcProperties().setProperty(SanProcess.KEY_STORAGE_MODEL, "model");
		// Once the model is not a number, the process has no name.
		assertNull(process.name());

		assertFalse(process.isStopForcibly());
		// The flag is simply whether this file exists in the process folder, and
		// deleteStopForciblyFile clears it.
		new File(processDir, SanProcess.FILENAME_STOPFORCIBLY).createNewFile();
		assertTrue(process.isStopForcibly());
		process.deleteStopForciblyFile();
		assertFalse(process.isStopForcibly());
	}
}
