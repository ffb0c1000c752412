/*
 * Plays the game end to end in MicroEmulator through Phone, pressing keys as a user would and
 * reading the static fields of BoulderDashMidlet and GameCanvas to check each result. Each test
 * starts the MIDlet fresh at the title and stops the game thread afterwards, and the routes depend
 * on the level 1 cells that the assertions name.
 */
package TorriTor;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static TorriTor.BoulderDashMidlet.mapGrid;
import static TorriTor.Phone.press;
import static TorriTor.Phone.waitFor;
import static TorriTor.Phone.walk;
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;

/**
 * The game, started as the emulator starts it and played with the phone's
 * keys on level 1, where the hero starts at (4,3).
 */
public class GameTest {

    @Before
    public void startGame() throws Exception {
        Phone.start("TorriTor.BoulderDashMidlet");
        waitFor("title", () -> GameCanvas.currentState == GameCanvas.STATE_TITLE);
    }

    @After
    public void stopGame() throws Exception {
        // The stop flag ends the game thread; join waits at most 5 s for it.
        GameCanvas.stopRequested = true;
        GameCanvas.gameThread.join(5000);
    }

    private void newGame() throws Exception {
        // The menu opens on its first entry, so FIRE starts a new game; the wait covers the wipe.
        press(FIRE);
        waitFor("level 1 in play", () -> GameCanvas.currentState == GameCanvas.STATE_PLAY);
    }

    /**
     * Returns a String so that failures show the cell as text.
     */
    private static String cell(int column, int row) {
        return "" + mapGrid[column][row];
    }

    @Test
    public void menuGoesToHelpAndHighScoresAndCikisEnds() throws Exception {
        // DOWN then FIRE picks the second menu entry, help.
        press(DOWN);
        press(FIRE);
        assertEquals(GameCanvas.STATE_HELP, GameCanvas.currentState);
        press(FIRE);
        assertEquals("FIRE pages on", GameCanvas.STATE_HELP, GameCanvas.currentState);
        // -6 is one of the back codes isBackKey checks.
        press(-6);
        assertEquals(GameCanvas.STATE_TITLE, GameCanvas.currentState);
        // menuIndex stays on help after returning, so one DOWN reaches the high scores, and later
        // one more reaches the last entry, which ends the MIDlet.
        press(DOWN);
        press(FIRE);
        assertEquals(GameCanvas.STATE_HIGH_SCORES, GameCanvas.currentState);
        press(Canvas.KEY_NUM0);
        assertEquals(GameCanvas.STATE_TITLE, GameCanvas.currentState);
        press(DOWN);
        press(FIRE);
        // The emulator shows its launcher once the MIDlet has ended.
        waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void heroDigsDirtAndTakesDiamondButNotWalls() throws Exception {
        newGame();
        // The first step digs the dirt at (5,3) and the second takes the diamond at (6,3), for one
        // diamond and 10 points.
        walk(RIGHT);
        assertEquals("H", cell(5, 3));
        walk(RIGHT);
        assertEquals(1, BoulderDashMidlet.diamondsGot);
        assertEquals(10, BoulderDashMidlet.score);
        // press, not walk, because the hero does not move and walk would wait for it.
        press(DOWN);
        assertEquals("brick wall below", 6, BoulderDashMidlet.hero.column);
        assertEquals(3, BoulderDashMidlet.hero.row);
        press(-7);
        assertEquals("soft key leaves the game", GameCanvas.STATE_TITLE, GameCanvas.currentState);
    }

    @Test
    public void fallingBoulderKillsHeroAndLevelStartsAgain() throws Exception {
        newGame();
        // Digging up to (4,2) puts the hero under the boulder at (4,1), which stays because it is
        // not already falling.
        walk(UP);
        assertEquals("resting boulder over the hero stays", "1", cell(4, 1));
        // Stepping back empties (4,2), so the boulder falls, now moving down, and lands on the
        // hero.
        walk(DOWN);
        waitFor("a life lost", () -> BoulderDashMidlet.lives == 2);
        waitFor("wipe", () -> GameCanvas.currentState == GameCanvas.STATE_WIPE);
        waitFor("play again", () -> GameCanvas.currentState == GameCanvas.STATE_PLAY);
        // The restarted level is rebuilt from its text, so hero and boulder are back in their
        // first cells.
        assertEquals("H", cell(4, 3));
        assertEquals("1", cell(4, 1));
    }

    @Test
    public void fallingBoulderKillsMonsterLeavingDiamonds() throws Exception {
        newGame();
        // The route takes the diamond at (6,3) and frees the boulder at (8,4) to fall on the
        // monster at (8,5).
        walk(RIGHT, RIGHT, UP, RIGHT, RIGHT, LEFT);
        waitFor("monster explodes", () -> mapGrid[8][5] == 'X');
        // 10 points for the diamond plus the 50 of killMonsterOne.
        assertEquals(10 + 50, BoulderDashMidlet.score);
        waitFor("explosion leaves a diamond", () -> mapGrid[8][5] == '4');
        // The 3x3 fill turns the boulder above into a diamond but leaves the brick and the steel.
        assertEquals("boulder above", "4", cell(8, 4));
        assertEquals("brick stays", "#", cell(9, 6));
        assertEquals("steel stays", "M", cell(7, 4));
    }

    /**
     * The diamond at (4,4) falls on the monster at (4,7) once the hero has dug
     * under it and gone back; the hero waits beside it at (3,6).
     */
    private void dropDiamondOnMonster() throws Exception {
        walk(LEFT, DOWN, DOWN, RIGHT, LEFT, DOWN);
        waitFor("monster explodes", () -> mapGrid[4][7] == 'X');
    }

    @Test
    public void heroWhoTakesTheDiamondOverAnExplodingMonsterDies() throws Exception {
        newGame();
        dropDiamondOnMonster();
        // The hero takes the diamond at (4,6) and steps back to (3,6), still inside the 3x3 fill,
        // so lives go from 3 to 2 while (4,6) gets a new diamond.
        walk(RIGHT, LEFT);
        waitFor("diamond where the taken one was", () -> mapGrid[4][6] == '4');
        assertEquals("hero beside the explosion", 2, BoulderDashMidlet.lives);
        waitFor("level again", () -> GameCanvas.currentState == GameCanvas.STATE_WIPE);
        waitFor("play again", () -> GameCanvas.currentState == GameCanvas.STATE_PLAY);
        // Second run: the hero stays on (4,6), also inside the fill, and loses a second life.
        dropDiamondOnMonster();
        walk(RIGHT);
        waitFor("hero over the explosion", () -> BoulderDashMidlet.lives == 1);
    }

    @Test
    public void boulderThroughMagicWallBecomesDiamond() throws Exception {
        newGame();
        // Digging beside and under the boulder at (2,2) lets it fall through the magic wall at
        // (2,3) and land at (2,4) as a diamond.
        walk(LEFT, DOWN, LEFT, RIGHT);
        waitFor("diamond below the magic wall", () -> mapGrid[2][4] == '4');
        assertEquals("E", cell(2, 2));
        assertEquals("W", cell(2, 3));
    }

    @Test
    public void neededDiamondsEndTheLevel() throws Exception {
        newGame();
        // The second diamond, at 10 points each, ends level 1; level 2, 24 columns wide, starts
        // with its diamond count reset but the score kept.
        walk(RIGHT, RIGHT, RIGHT);
        waitFor("level 2 in play", () -> BoulderDashMidlet.level == 1 && GameCanvas.currentState == GameCanvas.STATE_PLAY);
        assertEquals(24, mapGrid.length);
        assertEquals(0, BoulderDashMidlet.diamondsGot);
        assertEquals(20, BoulderDashMidlet.score);
    }

    @Test
    public void lastLifeLostEntersNameAndStoreKeepsIt() throws Exception {
        newGame();
        // Takes the first diamond, for 10 points, and returns to the start cell.
        walk(RIGHT, RIGHT, LEFT, LEFT);
        for (int life = 2; life >= 0; life--) {
            // A fresh local per pass, because the lambda below can only capture an effectively
            // final variable.
            int lives = life;
            // Each pass repeats the falling-boulder death; the two waits let the level restart, or
            // let the game end after the third death.
            walk(UP, DOWN);
            waitFor("a life lost", () -> BoulderDashMidlet.lives == lives);
            waitFor("level again or game over", () -> GameCanvas.currentState != GameCanvas.STATE_PLAY);
            waitFor("in play or game over", () -> GameCanvas.currentState != GameCanvas.STATE_WIPE);
        }
        assertEquals(GameCanvas.STATE_NAME_ENTRY, GameCanvas.currentState);
        // UP turns A into B, RIGHT moves to the second letter, and DOWN wraps its A to Z, giving
        // "BZA".
        press(UP);
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        assertEquals(GameCanvas.STATE_HIGH_SCORES, GameCanvas.currentState);
        assertEquals("BZA", BoulderDashMidlet.scoreNames[0]);
        assertEquals("BZA 10\n--- 0\n--- 0\n--- 0\n--- 0\n", Phone.record("rms_scores"));

        // FIRE leaves the table for the title, UP wraps the menu from its first entry to the last,
        // and FIRE ends the MIDlet.
        press(FIRE);
        press(UP);
        press(FIRE);
        waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // The record stores survive the restart, so loadScores reads the saved table back.
        Phone.restart();
        waitFor("title", () -> GameCanvas.currentState == GameCanvas.STATE_TITLE);
        assertEquals("BZA", BoulderDashMidlet.scoreNames[0]);
        assertEquals(10, BoulderDashMidlet.scoreValues[0]);
    }
}
