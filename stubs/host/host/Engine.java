// Stands in for the game's C++ engine: records what the Java layer hands to native code
// (through the Shadow* classes of this package) so tests and the start command can see it.
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Engine {
	/** Events as {name, code or "", data}, oldest first. */
	public static final List<String[]> events = Collections.synchronizedList(new ArrayList<>());

	static void receive(String name, String code, String data) {
		events.add(new String[] {name, code, data});
		System.out.println("engine <- " + name + " " + code + " " + data);
	}

	public static void clear() {
		events.clear();
	}

	/** The data of the newest event with that name, or null. */
	public static String last(String name) {
		String[] event = newest(name);
		return event == null ? null : event[2];
	}

	/** The newest callback event {"callback", code, data}, or null. */
	public static String[] lastCallback() {
		return newest("callback");
	}

	private static String[] newest(String name) {
		synchronized (events) {
			for (int i = events.size() - 1; i >= 0; i--) {
				if (events.get(i)[0].equals(name)) {
					return events.get(i);
				}
			}
		}
		return null;
	}
}
