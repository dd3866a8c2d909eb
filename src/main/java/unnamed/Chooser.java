package unnamed;

import java.util.Vector;

public interface Chooser {
	public boolean accepts(int command);
	public Object pick(Vector args, int command);
}
