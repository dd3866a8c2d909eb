/*
 * Handlers report whether they accept a command, then pick an object from arguments.
 */
package unnamed;

import java.util.Vector;

public interface CommandHandler {
	public boolean accepts(int command);
	public Object pick(Vector args, int command);
}
