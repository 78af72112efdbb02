/**
 * The debug log: log prints a line, dump flushes the output.
 */
public final class Logger {

	/**
	 * Every line carries the "log: " prefix.
	 */
	public static void log(String text) {
		System.out.println("log: " + text);
	}

	/**
	 * Pushes out buffered lines printed so far.
	 */
	public static void dump() {
		System.out.flush();
	}
}
