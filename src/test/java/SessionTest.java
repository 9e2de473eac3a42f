import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 38: reset preference values, help, log file, and Quit / the close button saving the
 * preferences. Quitting ends the JVM, so the program runs in child JVMs (see main).
 */
public class SessionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void preferencesHelpLogAndQuit() throws Exception {
		BioXDriver.start();
		File dir = tmp.getRoot();
		Files.createSymbolicLink(new File(dir, "BioXLibrary").toPath(), new File("BioXLibrary").getAbsoluteFile().toPath());
		File log = new File(dir, "session.log");
		File model = BioXDriver.write(new File(dir, "mols.txt"), DisplayTest.MOLS);
		File prefs = new File(dir, "prefs/.java/.userPrefs/ch/biograf/BioX/prefs.xml");

		String out = run(dir, "first", log.getPath(), model.getPath());
		assertTrue(out, out.contains("help shown\nreset slice 10.0\n"));
		assertTrue(Files.readString(prefs.toPath()).contains("key=\"slice\" value=\"7.5,\""));
		String text = Files.readString(log.toPath());
		assertTrue(text, text.contains("Display options:") && text.contains(" 12 atoms read from Bio file"));
		assertFalse(new File(dir, "none").exists());

		out = run(dir, "second");
		assertTrue(out, out.contains("slice 7.5\n"));
		assertTrue(Files.readString(prefs.toPath()).contains("key=\"slice\" value=\"5.0,\""));
	}

	/** Runs main below in a child JVM working in dir, with its own preferences. */
	static String run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + new File(dir, "prefs"), "-cp", System.getProperty("java.class.path"),
				"SessionTest"));
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, "out.txt");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
		String text = Files.readString(out.toPath());
		assertEquals(text, 0, p.waitFor());
		return text;
	}

	static void slice(String value) throws Exception {
		BioXDriver.menu("slicing thickness");
		BioXDriver.type(BioXDriver.dialog(SliceDialog.class), 0, value);
		BioXDriver.press("OK");
	}

	/**
	 * In the child JVM. "first log model": help, reset, a preference set, log renamed, a model
	 * read, then the window's close button. "second": prints the preference, sets it, quits.
	 */
	public static void main(String[] a) {
		try {
			BioXDriver.start();
			if (a[0].equals("first")) {
				BioXDriver.menu("Mouse and key functions");
				BioXDriver.dialog(HelpDialog.class);
				BioXDriver.press("OK");
				System.out.println("help shown");
				slice("7.5");
				BioXDriver.menuAndWait("reset preference values");
				System.out.println("reset slice " + BioX.slice);
				slice("7.5");
				BioXDriver.menu("write log file...");
				BioXDriver.chooseFile(new File(a[1]));
				BioXDriver.menu("read model...");
				BioXDriver.chooseFile(new File(a[2]));
				BioXDriver.idle();
				SwingUtilities.invokeLater(() -> BioX.frame.dispatchEvent(new WindowEvent(BioX.frame, WindowEvent.WINDOW_CLOSING)));
			} else {
				System.out.println("slice " + BioX.slice);
				slice("5.0");
				BioXDriver.menu("Quit BioX");
			}
			Thread.sleep(30000);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(3);
	}
}
