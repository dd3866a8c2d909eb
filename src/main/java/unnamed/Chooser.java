package unnamed;

import java.util.Vector;

public interface Chooser {
	public boolean accepts(int lv);
	public Object pick(Vector lvls, int history);
}
