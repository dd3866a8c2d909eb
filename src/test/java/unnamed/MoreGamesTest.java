/*
 * Starts the game, confirms the fourth main menu entry, then waits for the game to leave.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest extends GameHarness {
    @Test
    public void moreGamesOpensThePageAndLeaves() {
        startGame();
        press(DOWN, DOWN, DOWN, FIRE);
        waitForLeave();
    }
}
