/*
 * Lets callers switch message output on or off by choosing which implementation they hold.
 */
package util.report;

public interface Verbose {
	void reportMsg (String msg);

	public class VerboseON implements Verbose {
		@Override
		public void reportMsg (String msg) {
			// Prints each message to standard output, one per line.
			System.out.println(msg);
		}
	}

	public class VerboseOFF implements Verbose {
		@Override
		public void reportMsg (String msg) {
			// No hace nada
		}
	}
}
