/*
 * Runs small scripts through the three forms of SanProcessUtility.execCmd: one that collects
 * output into a StringBuffer, one into a list of lines, and one that only waits. It checks return
 * codes, captured text, large output on both streams and an interrupted wait. It then checks how
 * SanStatus and SanProcess read a status.bat, including a script that fails.
 */
package com.elbelio.lanvivan.util;

import static com.elbelio.lanvivan.util.SanProcessTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SanProcessUtilityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void execCmdRunsTheCommandThroughCmdExeInEachForm() throws Exception {
		File ok = write(new File(tmp.getRoot(), "ok.bat"), "echo \"first $1\"\necho second > \"$2\"\n");
		File failing = write(new File(tmp.getRoot(), "failing.bat"), "echo partial\nexit 2\n");
		String mark = new File(tmp.getRoot(), "mark").getPath();

		StringBuffer text = new StringBuffer();
		assertEquals(0, SanProcessUtility.execCmd(null, text, ok.getPath(), "a", mark));
		// Only standard output is captured, without its line break.
		assertEquals("first a", text.toString());
		// In the forms that collect output, a nonzero exit code gives -1.
		assertEquals(-1, SanProcessUtility.execCmd(null, text, failing.getPath()));

		ArrayList<String> lines = new ArrayList<String>();
		assertEquals(0, SanProcessUtility.execCmd(null, lines, "echo", "one"));
		assertEquals(-1, SanProcessUtility.execCmd(null, lines, failing.getPath()));
		// Lines from each call are appended to the same list, including the line printed before
		// the failing exit.
		assertEquals(Arrays.asList("one", "partial"), lines);

		// more output than a pipe holds, on standard error and standard output, does not stop the command
		File loud = write(new File(tmp.getRoot(), "loud.bat"), "yes error | head -n 20000 >&2\nyes output | head -n 20000\n");
		text.setLength(0);
		assertEquals(0, SanProcessUtility.execCmd(null, text, loud.getPath()));
		// 20000 lines of "output" at six characters each, with no line breaks, make 120000
		// characters; nothing from standard error is included.
		assertEquals(120000, text.length());
		lines.clear();
		assertEquals(0, SanProcessUtility.execCmd(null, lines, loud.getPath()));
		assertEquals(20000, lines.size());
		assertEquals(0, SanProcessUtility.execCmd(null, loud.getPath()));

		// the form without output only waits; any exit code counts as done
		new File(mark).delete();
		// failing exits with 2, yet this form returns 0.
		assertEquals(0, SanProcessUtility.execCmd(null, failing.getPath()));
		assertEquals(0, SanProcessUtility.execCmd(null, ok.getPath(), "b", mark));
		// The mark file was deleted just before, so its presence proves the script ran.
		assertTrue(new File(mark).exists());
		// an interrupted wait is a failure
		File slow = write(new File(tmp.getRoot(), "slow.bat"), "sleep 2\n");
		Thread.currentThread().interrupt();
		// With the thread's interrupt flag set, the wait fails and the call returns -1.
		assertEquals(-1, SanProcessUtility.execCmd(null, slow.getPath()));
		// Clears the interrupt flag so later tests on this thread are not affected.
		Thread.interrupted();
	}

	@Test
	public void statusBatIsReadWhenTheDkcSurveilsIt() throws Exception {
		File dkc = tmp.newFolder("dkc");
		File proc = new File(dkc, "proc");
		write(new File(proc, SanStatus.FILENAME_STATUS_BAT),
				"echo \"[Status]Ready\"\necho \"[StatusCode]1\"\necho \"[TrbId]\"\n");
		SanStatus status = new SanStatus(proc.getPath());
		status.refresh();
		assertEquals("Ready", status.getStatusInfoValue(SanStatus.STATUS_HEADER_STATUS));
		assertEquals("", status.getStatusInfoValue(SanStatus.STATUS_HEADER_TRBID));
		assertEquals(1, SanProcessUtility.getStatusCodeFromStatusBat(proc.getPath()));

		SanProcess process = new SanProcess(null);
		process.setSubProcessDir(dkc, "proc");
		process.setStatus(SanProcess.STATUS_WARNING);
		// not surveilled: the stored status
		assertFalse(SanProcessUtility.isStatusBatSupport(dkc.getPath(), "proc"));
		assertEquals(SanProcess.STATUS_WARNING, process.getStatus());
		write(new File(dkc, SanProcessUtility.FILENAME_SUPERVISOR_PROPERTIES),
				SanProcessUtility.KEY_FUNCBIT_SERVICE_SURVEIL + "=true\n");
		// Once surveillance is on, getStatus reads status.bat, and its Ready becomes STATUS_READY.
		assertEquals(SanProcess.STATUS_READY, process.getStatus());
	}

	@Test
	public void aFailingStatusBatGivesWarning() throws Exception {
		File proc = tmp.newFolder("proc");
		write(new File(proc, SanStatus.FILENAME_STATUS_BAT), "echo \"[Status]Ready\"\nexit 1\n");
		SanStatus status = new SanStatus(proc.getPath());
		status.refresh();
		// A nonzero exit overrides what the script printed: the status becomes the warning text,
		// the code 5, and the TrbId the status-get error.
		assertEquals(SanStatus.STATUS_STR_WARNING, status.getStatusInfoValue(SanStatus.STATUS_HEADER_STATUS));
		assertEquals("5", status.getStatusInfoValue(SanStatus.STATUS_HEADER_STATUSCODE));
		assertEquals(SanStatus.TRBID_CMN_STATUSGET_ERROR, status.getStatusInfoValue(SanStatus.STATUS_HEADER_TRBID));

		assertEquals(SanProcess.STATUS_FAILED, SanStatus.getRMIStatusCodeFromStatusCode(SanStatus.STATUS_CODE_FAILED));
		assertEquals(7, SanStatus.getRMIStatusCodeFromStatusCode(7));
	}
}
