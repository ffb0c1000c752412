/*
 * Runs the game loop on a full-screen canvas. run() repaints about every 125 ms until
 * stopRequested is set, and then calls game.quit(). Each paint first re-queues a held key, then
 * hands one queued key to BoulderDashMidlet.keyAction, starts the loop thread once gameStarted is
 * set, and finally draws the screen chosen by currentState. Key events map device codes to game
 * actions and append them to a fixed ten-slot queue. All of this state is static and shared with
 * BoulderDashMidlet and Sprite.
 */
package TorriTor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    public static final int STATE_TITLE = 0;
    public static final int STATE_WIPE = 2;
    public static final int STATE_HELP = 3;
    public static final int STATE_PLAY = 4;
    public static final int STATE_HIGH_SCORES = 5;
    public static final int STATE_NAME_ENTRY = 6;
    public static final int STATE_SCORE = 7;
    /**
     * Starts on the wipe screen. paint has no branch for STATE_SCORE, so that state draws nothing.
     */
    public static int currentState = STATE_WIPE;
    public static int screenWidth = 128;
    public static int screenHeight = 128;
    public static boolean stopRequested = false;
    public static Thread gameThread;
    public static BoulderDashMidlet game;
    public static int maxColor = 255;
    public static int speedLevel = 1;
    protected static boolean gameStarted = false;
    protected static final int KEY_QUEUE_SIZE = 10;
    protected static int repeatDelay = 200;
    protected static int heldKey = 0;
    /**
     * Zero marks an empty slot, and queued keys stay packed from index 0.
     */
    protected static int[] keyQueue = null;
    protected static long lastKeyTime;

    public GameCanvas() {
        // The thread is only created here; paint starts it after gameStarted becomes true.
        gameThread = new Thread(this);
        keyQueue = new int[KEY_QUEUE_SIZE];
        for (int i = 0; i < KEY_QUEUE_SIZE; i++) {
            keyQueue[i] = 0;
        }
    }

    public void run() {
        stopRequested = false;
        for (;;) {
            if (stopRequested) {
                break;
            }

            // The frame time is measured around a synchronous repaint, and only the remainder of
            // 125 ms is slept. For example, a 40 ms paint gives an 85 ms sleep, while a paint of
            // 125 ms or more gives none.
            long lastTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long delta = System.currentTimeMillis() - lastTime;
            long frameDelay = 125;

            if (delta < frameDelay) {
                synchronized (this) {
                    try {
                        Thread.sleep(frameDelay - delta);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached only after stopRequested ends the loop.
        game.quit();
    }

    protected void paint(Graphics g) {
        // lastKeyTime is set only on press. Once repeatDelay has passed, a held key is therefore
        // re-queued on every paint until it is released.
        if (heldKey != 0
                && System.currentTimeMillis() - lastKeyTime >= repeatDelay) {
            enqueueKey(heldKey);
        }
        // Consumes at most one key per frame; keyAction becomes 0 when the queue is empty.
        dispatchKey();
        if (!gameThread.isAlive() && gameStarted) {
            gameThread.start();
        }

        if (currentState == STATE_TITLE) {
            BoulderDashMidlet.paintTitleScreen(g);
        } else if (currentState == STATE_WIPE) {
            BoulderDashMidlet.paintWipe(g);
        } else if (currentState == STATE_HELP) {
            BoulderDashMidlet.paintHelpScreens(g);
        } else if (currentState == STATE_PLAY) {
            BoulderDashMidlet.paintGame(g);
        } else if (currentState == STATE_HIGH_SCORES) {
            BoulderDashMidlet.paintHighScores(g);
        } else if (currentState == STATE_NAME_ENTRY) {
            BoulderDashMidlet.paintNameEntry(g);
        }
    }

    protected static int pollKey() {
        // Returns the head and shifts the later keys down one slot. The loop can stop at the first
        // empty slot because every slot after it is empty too. An empty queue returns 0.
        int key = keyQueue[0];
        for (int i = 0; i < KEY_QUEUE_SIZE - 1 && keyQueue[i] != 0; i++) {
            keyQueue[i] = keyQueue[i + 1];
        }
        keyQueue[KEY_QUEUE_SIZE - 1] = 0;
        return key;
    }

    public static void dispatchKey() {
        BoulderDashMidlet.keyAction = pollKey();
    }

    protected static void enqueueKey(int key) {
        if (key == 0) {
            return;
        }
        // With the last slot taken the queue is full, and the new key is dropped.
        if (keyQueue[KEY_QUEUE_SIZE - 1] != 0) {
            return;
        }

        for (int i = 0; i < KEY_QUEUE_SIZE; i++) {
            if (keyQueue[i] == 0) {
                keyQueue[i] = key;
                break;
            }
        }
    }

    protected void keyPressed(int code) {
        heldKey = mapKey(code);
        enqueueKey(heldKey);
        lastKeyTime = System.currentTimeMillis();
    }

    protected void keyReleased(int i) {
        // Any release clears the held key, whichever key it was.
        heldKey = 0;
    }

    protected int mapKey(int key) {
        // Directional and fire actions return their Canvas action constant. The two soft-key codes
        // and KEY_NUM0 return the raw code. Keys 1, 3, 7 and 9 adjust Sprite.stepSize or
        // repeatDelay by one or ten and return 0, which enqueueKey ignores.
        int action = this.getGameAction(key);
        switch (action) {
            case Canvas.DOWN:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.UP: // fall through
            case Canvas.FIRE:
                return action;
        }
        switch (key) {
            // soft keys
            case -7:
            case -6:
            case Canvas.KEY_NUM0:
                return key;
        }
        action = 0;
        switch (key) {
            case '1':
                Sprite.stepSize++;
                break;
            case '3':
                Sprite.stepSize--;
                break;
            case '7':
                repeatDelay += 10;
                break;
            case '9':
                repeatDelay -= 10;
                break;
        }
        return action;
    }
}
