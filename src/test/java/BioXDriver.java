import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;

/**
 * Starts the program once per test JVM as main does, and drives it the way a user does: menu
 * items and toolbar buttons are clicked on the event thread, and the modal dialogs they open
 * are answered from the test thread.
 */
public class BioXDriver {

	static BioX program;

	/** Starts the program (once); skips the test where the JOGL natives cannot load. */
	static BioX start() throws Exception {
		if (program == null) {
			try {
				javax.media.opengl.GLProfile.getDefault();
			} catch (Throwable t) {
				Assume.assumeNoException("JOGL natives cannot load here", t);
			}
			BioX.main(new String[0]);
			for (WindowListener l : BioX.frame.getWindowListeners())
				if (l instanceof BioX) program = (BioX) l;
		}
		idle();
		return program;
	}

	/** Waits until the event queue has run what was posted before. */
	static void idle() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Clicks a menu item (found by its text) without waiting, as it may open a modal dialog. */
	static void menu(String text) throws Exception {
		AbstractButton b = find(BioX.frame.getJMenuBar(), JMenuItem.class, i -> text.equals(i.getText()) && !(i instanceof JMenu));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks a toolbar button (found by its tool tip) without waiting. */
	static void button(String toolTip) throws Exception {
		AbstractButton b = find(BioX.frame.getContentPane(), AbstractButton.class, i -> toolTip.equals(i.getToolTipText()));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks a menu item or button and waits until its handler has returned. */
	static void menuAndWait(String text) throws Exception {
		menu(text);
		idle();
	}

	/** Waits for a visible modal window of the given kind and returns it. */
	static <T extends Window> T dialog(Class<T> kind) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (kind.isInstance(w) && w.isShowing()) return kind.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + kind.getSimpleName() + " shown");
	}

	/** Answers the next file dialog with the given file. */
	static void chooseFile(File f) throws Exception {
		FileDialog fd = dialog(FileDialog.class);
		for (int i = 0; fd.isShowing(); i++) {
			if (i % 50 == 0) SwingUtilities.invokeAndWait(() -> {
				java.util.List<java.awt.TextField> fields = all(fd, java.awt.TextField.class);
				if (fields.isEmpty()) { // GTK dialog: native, nothing to type into
					fd.setDirectory(f.getAbsoluteFile().getParent() + File.separator);
					fd.setFile(f.getName());
					fd.setVisible(false);
				} else { // X11 dialog: type the path into its file field, press OK or Save
					fields.get(fields.size() - 1).setText(f.getAbsolutePath());
					java.awt.Button ok = find(fd, java.awt.Button.class, b -> b.getLabel().equals("OK") || b.getLabel().equals("Save"));
					ok.dispatchEvent(new java.awt.event.ActionEvent(ok, java.awt.event.ActionEvent.ACTION_PERFORMED, ok.getLabel()));
				}
			});
			Thread.sleep(20);
		}
		idle();
	}

	/** Presses the button with the given text in the next modal dialog. */
	static JDialog press(String text) throws Exception {
		JDialog d = dialog(JDialog.class);
		AbstractButton b = find(d, AbstractButton.class, i -> text.equals(i.getText()));
		SwingUtilities.invokeAndWait(b::doClick);
		idle();
		return d;
	}

	/** The message of the next JOptionPane box, answered with the given button. */
	static String answer(String button) throws Exception {
		JDialog d = dialog(JDialog.class);
		JOptionPane p = find(d, JOptionPane.class, x -> true);
		String msg = String.valueOf(p.getMessage());
		AbstractButton b = find(d, AbstractButton.class, i -> button.equals(i.getText()));
		SwingUtilities.invokeAndWait(b::doClick);
		idle();
		return msg;
	}

	/** Types into the n-th text field (0 based, in component order) of a dialog. */
	static void type(Container c, int n, String text) throws Exception {
		JTextField f = all(c, JTextField.class).get(n);
		SwingUtilities.invokeAndWait(() -> f.setText(text));
	}

	static String log() {
		return BioX.logText.getText();
	}

	static <T> T find(Container root, Class<T> kind, Predicate<T> p) {
		for (T t : all(root, kind))
			if (p.test(t)) return t;
		throw new AssertionError("not found: " + kind.getSimpleName());
	}

	static <T> java.util.List<T> all(Container root, Class<T> kind) {
		java.util.List<T> out = new java.util.ArrayList<>();
		collect(root, kind, out);
		return out;
	}

	private static <T> void collect(Component c, Class<T> kind, java.util.List<T> out) {
		if (kind.isInstance(c)) out.add(kind.cast(c));
		if (c instanceof JMenu) {
			for (Component m : ((JMenu) c).getMenuComponents()) collect(m, kind, out);
		} else if (c instanceof Container) {
			for (Component m : ((Container) c).getComponents()) collect(m, kind, out);
		}
	}

	/** Writes a text file for a test. */
	/** Starts the program if needed and reads f through File › read model... */
	static void read(File f) throws Exception {
		start();
		menu("read model...");
		chooseFile(f);
		idle();
	}

	static File write(File f, String text) throws Exception {
		java.nio.file.Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * Clicks atom a in the view as a user does, without waiting (the click may open a dialog):
	 * redraws so that a.px/a.py (window pixels, origin bottom left) are current, then posts a
	 * MouseEvent at that place. The program picks the first atom in list order within 4 pixels.
	 */
	static void clickAtom(Atom a) throws Exception {
		click(a, a, 0);
	}

	/** Clicks the bond a-b at 70% of its length from a, so b is the end nearer the click. */
	static void clickBond(Atom a, Atom b) throws Exception {
		click(a, b, 0.7);
	}

	private static void click(Atom a, Atom b, double f) throws Exception {
		SwingUtilities.invokeAndWait(BioX.panel::display);
		int x = (int) Math.round(a.px + f * (b.px - a.px));
		int y = BioX.panel.getHeight() - (int) Math.round(a.py + f * (b.py - a.py));
		java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new java.awt.event.MouseEvent(BioX.panel,
				java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false,
				java.awt.event.MouseEvent.BUTTON1));
	}

	/** Presses and releases a key (KeyEvent.VK_...) in the view, without waiting. */
	static void key(int code) {
		SwingUtilities.invokeLater(() -> {
			for (java.awt.event.KeyListener l : BioX.panel.getKeyListeners()) {
				long t = System.currentTimeMillis();
				l.keyPressed(new java.awt.event.KeyEvent(BioX.panel, java.awt.event.KeyEvent.KEY_PRESSED, t, 0, code,
						java.awt.event.KeyEvent.CHAR_UNDEFINED));
				l.keyReleased(new java.awt.event.KeyEvent(BioX.panel, java.awt.event.KeyEvent.KEY_RELEASED, t, 0, code,
						java.awt.event.KeyEvent.CHAR_UNDEFINED));
			}
		});
	}
}
