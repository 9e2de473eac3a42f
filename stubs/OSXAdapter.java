import java.awt.Desktop;
import java.lang.reflect.Method;

/**
 * Stand-in for the Mac quit hook (outside code, not part of this program). It registers the
 * given method as the application's quit handler through java.awt.Desktop: the quit goes ahead
 * when the method returns true and is cancelled otherwise.
 */
public class OSXAdapter {

	public static void setQuitHandler(Object target, Method quit) {
		Desktop.getDesktop().setQuitHandler((event, response) -> {
			boolean ok;
			try {
				ok = Boolean.TRUE.equals(quit.invoke(target));
			} catch (Exception ex) {
				ex.printStackTrace();
				ok = false;
			}
			if (ok) response.performQuit();
			else response.cancelQuit();
		});
	}
}
