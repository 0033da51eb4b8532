/*
 * Declares a static logging entry point that takes a format string and variadic arguments.
 */
package zalnorix.bll.netUpdate.NULog;

public class NULog {
	public static void NULogWriter(String format, Object ... params ) {
	}
}
