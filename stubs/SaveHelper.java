package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in (stubs/): the SMS charge sender of the original, a billing service that is not rebuilt.
 * It sends nothing; no charge ever counts as paid, so the purchase gates stay closed.
 */
public final class SaveHelper {
    public SaveHelper(MIDlet midlet) {
    }
}
