import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.elbelio.lanvivan.data.SanData;
import com.elbelio.lanvivan.data.SanDataException;
import com.elbelio.lanvivan.data.SanDataUtility;
import com.elbelio.lanvivan.gui.SanTreeAndFormPane;

/**
 * The library's example host: reads <path>.json and <path>_value.json and shows the data in a
 * SanTreeAndFormPane inside a JFrame.
 *
 * After the build: java -cp 001_lanvivan/target/classes example/SanDataViewer.java example/Disk
 */
public class SanDataViewer {
	public static void main(String[] args) throws SanDataException {
		// Exactly one argument is taken; anything else ends with exit code 2.
		if (args.length != 1) {
			System.err.println("usage: SanDataViewer <path>  (reads <path>.json and <path>_value.json)");
			System.exit(2);
		}
		// Read on the main thread before any window. A SanDataException ends main with no frame
		// shown.
		final SanData data = SanDataUtility.readDataAndValue(args[0]);
		// Swing components are built on the EDT.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("SanDataViewer - " + args[0]);
				SanTreeAndFormPane pane = new SanTreeAndFormPane(frame);
				pane.setData(data);
				frame.add(pane, BorderLayout.CENTER);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(800, 450);
				// The divider is placed after setData and before the frame is shown.
				pane.setDividerLocation(250);
				frame.setVisible(true);
			}
		});
	}
}
