/*
 * Shows the Disk test data in a SanTreeAndFormPane inside a visible frame. It checks what
 * selecting a row and pressing Set, New, Delete, AddObj, Save and Read do, both to the tree rows,
 * labels, fields and buttons and to the SanData itself. Each touch of Swing state goes through
 * onEdt, which runs the step on the event thread and waits for it. Buttons that open a modal
 * dialog are pressed with clickLater instead. The test thread then finds the dialog with
 * waitForDialogWith, fills it in and closes it, and only afterwards awaits clickDone before
 * checking results.
 */
package com.elbelio.lanvivan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elbelio.lanvivan.data.SanData;
import com.elbelio.lanvivan.data.SanDataUtility;
import com.elbelio.lanvivan.data.TestFiles;

/** Drives SanTreeAndFormPane in a host JFrame, as a user does; runs under Xvfb. */
public class SanTreeAndFormPaneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JFrame frame;
	private SanTreeAndFormPane pane;
	private SanData data;
	/**
	 * Holds the latch of the latest clickLater call. A test awaits it only once the dialog opened
	 * by that click is closed.
	 */
	private CountDownLatch clickDone;

	@Before
	public void setUp() throws Exception {
		data = TestFiles.diskWithValues(tmp.getRoot());
		onEdt(() -> {
			frame = new JFrame();
			pane = new SanTreeAndFormPane(frame);
			pane.setData(data);
			frame.add(pane);
			frame.setSize(800, 400);
			frame.setVisible(true);
			return null;
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			// Disposes every window, including dialogs that a failed test left open, so that none
			// carries over into the next test.
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			return null;
		});
	}

	/**
	 * Runs the call on the event thread and blocks until it returns. An Exception thrown there is
	 * stored and rethrown on the test thread, so it fails the test.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Walks the component tree depth first and puts each parent before its children, so matches
	 * come out in nesting order.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/**
	 * Returns the first button, in walk order, whose text equals the given text, and fails the
	 * test if there is none.
	 */
	private static AbstractButton button(Container container, String text) {
		for (AbstractButton button : find(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * All label texts come first, then all text field texts. A form with Name and Size therefore
	 * reads as the two names, the two type labels, then the two values.
	 */
	private static List<String> texts(Container container) {
		List<String> texts = new ArrayList<String>();
		for (JLabel label : find(container, JLabel.class)) {
			texts.add(label.getText());
		}
		for (JTextField field : find(container, JTextField.class)) {
			texts.add(field.getText());
		}
		return texts;
	}

	/** Waits for a showing dialog that holds a component of the type. */
	private static <T extends Component> T waitForDialogWith(Class<T> type) throws Exception {
		// Polls up to 200 times at 50 ms intervals, about 10 seconds, for a showing JDialog that
		// contains the type, and returns its first match.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && !find(window, type).isEmpty()) {
					return find(window, type).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	private void select(int row) throws Exception {
		onEdt(() -> {
			pane.tree.setSelectionRow(row);
			return null;
		});
	}

	/** Clicks a button whose handler opens a modal dialog; clickDone counts down when the handler has returned. */
	private void clickLater(Container container, String text) {
		CountDownLatch done = new CountDownLatch(1);
		clickDone = done;
		// This uses invokeLater rather than invokeAndWait because doClick does not return while
		// the modal dialog is open. Waiting here would block the very thread that must close that
		// dialog.
		SwingUtilities.invokeLater(() -> {
			button(container, text).doClick();
			done.countDown();
		});
	}

	private void click(String text) throws Exception {
		onEdt(() -> {
			// For buttons that open no dialog the whole handler runs inside onEdt, so the data has
			// already changed when this returns.
			button(pane.breadcrumbs, text).doClick();
			return null;
		});
	}

	private List<String> rows() throws Exception {
		return onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			// Lists the visible rows by their node text, in display order.
			for (int row = 0; row < pane.tree.getRowCount(); row++) {
				rows.add(pane.tree.getPathForRow(row).getLastPathComponent().toString());
			}
			return rows;
		});
	}

	/** Opens the Set dialog of the first value member of the selected node and enters text. */
	private SanDialog openSetDialog(String text) throws Exception {
		clickLater(pane.membersPane, "Set");
		// The dialog is located through its text field, and the window that holds the field is
		// taken as the SanDialog.
		SanDialog dialog = (SanDialog) SwingUtilities.getWindowAncestor(waitForDialogWith(JTextField.class));
		onEdt(() -> {
			find(dialog, JTextField.class).get(0).setText(text);
			return null;
		});
		return dialog;
	}

	@Test(timeout = 30000)
	public void setDataShowsTheTreeAndTheSelectedNodesMembers() throws Exception {
		// Only Object and List members and list entries become rows. The plain values Name and
		// Size appear in the members pane instead.
		assertEquals(Arrays.asList("Disk (type:Data)", "Owner (type:Object)", "Parts (type:List)", "[0]", "[1]"), rows());
		assertEquals("Not selected", texts(pane.breadcrumbs).get(0));

		select(0);
		assertEquals("Disk", texts(pane.breadcrumbs).get(0));
		assertNotNull(button(pane.breadcrumbs, "Save"));
		assertEquals(Arrays.asList("Name", "Size", "(type:String)", "(type:long)", "d1", "1024"), texts(pane.membersPane));
		select(4);
		assertEquals("Disk.Parts[1]", texts(pane.breadcrumbs).get(0));
		assertTrue(texts(pane.membersPane).contains("0.75"));

		onEdt(() -> {
			// A definition without values leaves Parts empty, which shows as a [none] row at row
			// 3.
			pane.setData(SanDataUtility.readDataFromJSON(new File(tmp.getRoot(), "Disk.json")));
			return null;
		});
		assertEquals("[none]", rows().get(3));
	}

	@Test(timeout = 30000)
	public void setStoresTheParsedValueOrShowsTheException() throws Exception {
		select(0);
		SanDialog dialog = openSetDialog("d2");
		onEdt(() -> {
			dialog.getOkButton().doClick();
			return null;
		});
		// The OK handler runs inside the Set click, so the data is checked only after that click
		// has returned.
		clickDone.await();
		assertEquals("d2", data.getMember("Name"));
		assertTrue(texts(pane.membersPane).contains("d2"));

		select(1);
		SanDialog intDialog = openSetDialog("seven");
		// This is posted rather than waited on, because OK opens the modal error dialog and stays
		// blocked until it closes.
		SwingUtilities.invokeLater(() -> intDialog.getOkButton().doClick());
		JOptionPane error = waitForDialogWith(JOptionPane.class);
		assertTrue(String.valueOf(error.getMessage()).contains("INVALID_VALUE"));
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(error).dispose();
			// The Set dialog is still open after the error. Cancel closes it without storing
			// anything, so Id keeps 7.
			button(intDialog, "Cancel").doClick();
			return null;
		});
		clickDone.await();
		assertEquals(7, data.getObj("Owner").getMember("Id"));
	}

	@Test(timeout = 30000)
	public void newDeleteAndAddObjChangeTheDataAndTheTree() throws Exception {
		select(1);
		// Delete sets the Owner member to null. New then creates it again with its members unset.
		click("Delete");
		assertNull(data.getObj("Owner"));
		assertEquals("Disk.Owner = null", texts(pane.breadcrumbs).get(0));
		click("New");
		assertNull(data.getObj("Owner").getMember("Id"));

		select(2);
		click("AddObj");
		// AddObj appends a third entry, and the rows become Disk, Owner, Parts, [0], [1], [2].
		assertEquals(3, data.getList("Parts").size());
		assertEquals("[2]", rows().get(5));
		select(3);
		// Row 3 is [0]. Once it is deleted the old [1] shifts to index 0, so Ratio 0.75 is found
		// there.
		click("Delete");
		assertEquals(2, data.getList("Parts").size());
		assertEquals(0.75, data.getList("Parts").getObj(0).getMember("Ratio"));

		select(2);
		// Deleting the List member itself makes it null, shown as [none]. New then gives an empty
		// list, not the old entries.
		click("Delete");
		assertNull(data.getList("Parts"));
		assertEquals("[none]", rows().get(3));
		click("New");
		assertEquals(0, data.getList("Parts").size());

		// New is off on an Object and a List member whose parent object is not there yet
		File box = TestFiles.write(tmp.getRoot(), "Box.json", "{\"Box\":{\"@\":{\"type\":\"Data\"},\n"
				+ " \"Inner\":{\"@\":{\"type\":\"Object\"},\n"
				+ "  \"Deep\":{\"@\":{\"type\":\"Object\"}, \"N\":{\"@\":{\"type\":\"int\"}}},\n"
				+ "  \"Items\":{\"@\":{\"type\":\"List\"}, \"L\":{\"@\":{\"type\":\"String\"}}}}}}\n");
		// Box has a definition only, so Inner is null. The rows are Box, Inner, Deep and Items, at
		// rows 0 to 3.
		SanData boxData = onEdt(() -> {
			SanData read = SanDataUtility.readDataFromJSON(box);
			pane.setData(read);
			return read;
		});
		select(2);
		assertFalse(button(pane.breadcrumbs, "New").isEnabled());
		select(3);
		assertFalse(button(pane.breadcrumbs, "New").isEnabled());
		// Creating Inner first enables New on Items, which then yields an empty list inside Inner.
		select(1);
		click("New");
		select(3);
		click("New");
		assertEquals(0, boxData.getObj("Inner").getList("Items").size());
	}

	/** Clicks the breadcrumbs' button and chooses the file in its file chooser; clickDone counts down when its handler has returned. */
	private void chooseFile(String buttonText, File file) throws Exception {
		clickLater(pane.breadcrumbs, buttonText);
		JFileChooser chooser = waitForDialogWith(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			// approveSelection closes the modal chooser, and the button's handler then goes on
			// with the chosen file.
			chooser.approveSelection();
			return null;
		});
	}

	@Test(timeout = 30000)
	public void saveWritesTheValuesAndReadLoadsThemBack() throws Exception {
		File values = new File(tmp.getRoot(), "saved.json");
		select(0);
		chooseFile("Save", values);
		clickDone.await();
		// The saved values are compact JSON, with no space after the colon.
		assertTrue(TestFiles.read(values).contains("\"Label\":\"data\""));

		// Changing Name inside the file proves that Read takes the value from the file and not
		// from memory.
		TestFiles.write(tmp.getRoot(), "saved.json", TestFiles.read(values).replace("\"d1\"", "\"read back\""));
		chooseFile("Read", values);
		clickDone.await();
		assertEquals("read back", data.getMember("Name"));
		assertTrue(texts(pane.membersPane).contains("read back"));

		// a file that cannot be written shows the exception dialog
		chooseFile("Save", new File(tmp.getRoot(), "missing/saved.json"));
		JOptionPane error = waitForDialogWith(JOptionPane.class);
		assertTrue(String.valueOf(error.getMessage()).contains("INVALID_DATA_FILE"));
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(error).dispose();
			return null;
		});
		// The Save click returns only after the error dialog has been closed.
		clickDone.await();
	}
}
