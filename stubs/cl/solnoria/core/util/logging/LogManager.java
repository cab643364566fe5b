// Stand-in for the maker's logging library, which no registry serves: only what this library calls.
package cl.solnoria.core.util.logging;

import java.util.logging.Logger;

public final class LogManager {
	/**
	 * Logger named after the class that calls it.
	 */
	public static Logger getLogger() {
		return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName());
	}
}
