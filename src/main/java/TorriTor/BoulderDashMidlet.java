/*
 * Runs a tile-based digging game on a MIDP phone, with all game state in static fields shared with
 * GameCanvas and Sprite. startApp loads the tile images and level texts once, reads the high-score
 * table from the record store and shows the canvas. Each static paint method then handles the key
 * in keyAction, may move GameCanvas.currentState on, and draws one screen. A new game goes from
 * the title to startLevel, the wipe and play; in play, a death or a full diamond count calls
 * startLevel again or endGame, which leads to name entry and saveScores, or straight to the high
 * scores. Map cells live in mapGrid as characters indexed [column][row], and spriteIndexGrid ties
 * each cell to its sprite.
 */
package TorriTor;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class BoulderDashMidlet extends MIDlet {

    /**
     * Pixel size of one map cell; sprite positions and camera limits are cell counts times this.
     */
    public static final int TILE = 10;
    /**
     * Value that startMove and moveSprite write into a sprite's pending field to start a one-cell
     * step.
     */
    public static final int MOVE = 10000;
    /**
     * Frames of the wipe; paintWipe grows the blue band by screenHeight / 8 each frame, e.g. 20 px
     * for a 160 px screen.
     */
    public static final int WIPE_FRAMES = 8;
    /**
     * Frames paintGame counts down after killHero before the level restarts or the game ends.
     */
    public static final int DEATH_FRAMES = 16;
    /**
     * Number of level files read, /level1.txt and /level2.txt; passing the last level ends the
     * game.
     */
    public static final int LEVEL_COUNT = 2;
    /**
     * Record store name; record 1 holds the score table as text lines of the form "NAME value".
     */
    private static final String SCORE_STORE = "rms_scores";
    /**
     * Map characters that have a tile image, and the image of each.
     */
    private static final String TILE_CHARS = "H14.#MW89AX";
    /**
     * Image file stems in TILE_CHARS order: character i of TILE_CHARS is drawn with "/" +
     * TILE_FILES[i] + ".png", so both must keep the same length and order.
     */
    private static final String[] TILE_FILES = {"hero", "boulder", "diamond", "dirt", "brick", "steel", "magic", "monster1", "monster2", "monsterbig", "explosion"};
    /**
     * Title menu entries; paintTitleScreen acts on FIRE by index 0 to 3, in this order.
     */
    private static final String[] MENU = {"Yeni Oyun", "Yardim", "Skorlar", "Cikis"};
    private static final String[][] HELP = {
        {"Tuslar", "Yon tuslari: yuru", "Ates: sec", "0 / yan tus: cik", "1 / 3: kamera hizi"},
        {"Kurallar", "Topragi kaz, elmas topla.", "Dusen kaya ezer.", "Canavara degme: kaya", "ile ez, elmas olur.", "Sihirli duvardan gecen", "kaya elmas olur."}
    };
    /**
     * Direction steps by Sprite.moveState: 1 up, 2 right, 3 down, 4 left.
     */
    private static final int[] STEP_COLUMN = {0, 0, 1, 0, -1};
    /**
     * Row change per direction; entry 0 is no step, and rows grow downwards, so direction 3 looks
     * at r + 1.
     */
    private static final int[] STEP_ROW = {0, -1, 0, 1, 0};

    /**
     * Last key handed to the game, read by every paint method except paintWipe; it holds game
     * actions such as Canvas.UP as well as the raw codes that isBackKey checks.
     */
    public static int keyAction = 0;
    /**
     * Level cells as characters indexed [column][row]; 'E' is an empty cell with no sprite, and
     * 'X' marks a monster cell that is exploding.
     */
    public static char[][] mapGrid;
    /**
     * For each cell, the index into sprites of its sprite, or -1 for none; startLevel and
     * addSprite fill it, and cells the hero takes are set back to -1.
     */
    public static int[][] spriteIndexGrid;
    /**
     * Sprites of the level in creation order; startLevel sizes it to columns * rows and addSprite
     * doubles it when full.
     */
    public static Sprite[] sprites;
    /**
     * Number of used slots in sprites; paintGame walks only these.
     */
    public static int spriteCount = 0;
    /**
     * Pixel offset of the view into the map, held between 0 and the map width minus the screen
     * width by clamp.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * Diamond tile image, used by turnIntoDiamond to turn an existing sprite into a diamond.
     */
    public static Image diamondImage;
    /**
     * Sprite of the 'H' cell, set by startLevel; each level restart replaces it with a new Sprite.
     */
    public static Sprite hero;
    public static int level = 0;
    /**
     * Diamonds to collect on this level, taken from the first line of the level text.
     */
    public static int needed = 0;
    public static int diamondsGot = 0;
    public static int score = 0;
    public static int lives = 3;
    /**
     * True from a new game until the player leaves it or endGame runs; paintWipe uses it to choose
     * between play and the title.
     */
    public static boolean playing = false;
    /**
     * Frames left before the level restarts after a death; while it is above zero the hero takes
     * no keys and killHero ignores further hits.
     */
    public static int deathTimer = 0;
    /**
     * High-score table, kept sorted with the best at index 0; each name matches the value at the
     * same index.
     */
    public static String[] scoreNames = new String[5];
    public static int[] scoreValues = new int[5];
    /**
     * One image per TILE_CHARS character, loaded by startApp.
     */
    private static Image[] tileImages = new Image[TILE_CHARS.length()];
    /**
     * Raw text of each level file, parsed again by startLevel on every start so the level always
     * begins fresh.
     */
    private static String[] levels = new String[LEVEL_COUNT];
    /**
     * Wipe frames shown so far; reset to 0 when the wipe ends and by startLevel.
     */
    private static int wipeFrame = 0;
    private static int menuIndex = 0;
    private static int helpPage = 0;
    /**
     * The three letters being entered; nameCursor selects the one that UP and DOWN change.
     */
    private static char[] nameChars = new char[3];
    private static int nameCursor = 0;
    /**
     * Created on the first startApp only, so while it is null the MIDlet has not yet been set up.
     */
    private GameCanvas canvas;

    /**
     * On the first start, loads images and levels, then the score table, then creates the canvas;
     * a later call after pauseApp only shows the canvas again. A failing image or level read is
     * logged and skips the rest of that loading, but the scores are still read and the canvas
     * still created.
     */
    public void startApp() {
        if (canvas == null) {
            // clear reaches the canvas through GameCanvas.game, so it is set here.
            GameCanvas.game = this;
            GameCanvas.currentState = GameCanvas.STATE_WIPE;
            playing = false;
            wipeFrame = 0;
            menuIndex = 0;
            try {
                for (int i = 0; i < TILE_FILES.length; i++) {
                    tileImages[i] = Image.createImage("/" + TILE_FILES[i] + ".png");
                }
                // Index 2 is the diamond entry of TILE_FILES.
                diamondImage = tileImages[2];
                for (int i = 0; i < LEVEL_COUNT; i++) {
                    levels[i] = readText("/level" + (i + 1) + ".txt");
                }
            } catch (Exception e) {
                log("Hata= " + e.toString());
            }
            loadScores();
            canvas = new GameCanvas();
            GameCanvas.gameStarted = true;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.stopRequested = true;
        GameCanvas.gameStarted = false;
    }

    /**
     * Under MIDP, notifyDestroyed does not call destroyApp, so quit calls it first to set the stop
     * flags.
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public static void log(String line) {
        System.out.println(line);
    }

    /**
     * Each byte becomes one char, so level files are read as single-byte text.
     */
    private String readText(String name) throws Exception {
        InputStream in = getClass().getResourceAsStream(name);
        StringBuffer text = new StringBuffer();
        int ch;
        while ((ch = in.read()) != -1) {
            text.append((char) ch);
        }
        in.close();
        return text.toString();
    }

    // ---- the screens, by GameCanvas.currentState

    public static void paintWipe(Graphics g) {
        // Counts up before drawing, so the first frame already shows one eighth of the band; frame
        // 4 of 8 on a 160 px screen fills 80 px.
        wipeFrame++;
        clear(g);
        g.setColor(0x0000AA);
        g.fillRect(0, 0, GameCanvas.screenWidth, wipeFrame * GameCanvas.screenHeight / WIPE_FRAMES);
        if (playing) {
            drawLine(g, "Seviye " + (level + 1), 4);
        }
        if (wipeFrame >= WIPE_FRAMES) {
            wipeFrame = 0;
            GameCanvas.currentState = playing ? GameCanvas.STATE_PLAY : GameCanvas.STATE_TITLE;
        }
    }

    public static void paintTitleScreen(Graphics g) {
        if (keyAction == Canvas.UP) {
            // Adding MENU.length - 1 steps back with wrap-around and avoids a negative modulo:
            // from 0 it gives (0 + 3) % 4 = 3.
            menuIndex = (menuIndex + MENU.length - 1) % MENU.length;
        } else if (keyAction == Canvas.DOWN) {
            menuIndex = (menuIndex + 1) % MENU.length;
        } else if (keyAction == Canvas.FIRE) {
            // A new game resets score, lives and level before startLevel, which then moves to the
            // wipe.
            if (menuIndex == 0) {
                score = 0;
                lives = 3;
                level = 0;
                playing = true;
                startLevel();
            } else if (menuIndex == 1) {
                helpPage = 0;
                GameCanvas.currentState = GameCanvas.STATE_HELP;
            } else if (menuIndex == 2) {
                GameCanvas.currentState = GameCanvas.STATE_HIGH_SCORES;
            } else {
                // Sets the same flag the tests set before joining the game thread; in the tests
                // the MIDlet ends after it.
                GameCanvas.stopRequested = true;
            }
        }
        clear(g);
        drawLine(g, "Elmas Avcisi 2", 1);
        for (int i = 0; i < MENU.length; i++) {
            drawLine(g, (i == menuIndex ? "> " : "") + MENU[i], i + 3);
        }
    }

    public static void paintHelpScreens(Graphics g) {
        if (keyAction == Canvas.FIRE) {
            // FIRE on the last page wraps to 0 and returns to the title, so the next visit starts
            // on page 0.
            helpPage = (helpPage + 1) % HELP.length;
            if (helpPage == 0) {
                GameCanvas.currentState = GameCanvas.STATE_TITLE;
            }
        } else if (isBackKey()) {
            GameCanvas.currentState = GameCanvas.STATE_TITLE;
        }
        clear(g);
        for (int i = 0; i < HELP[helpPage].length; i++) {
            drawLine(g, HELP[helpPage][i], i + 1);
        }
    }

    public static void paintHighScores(Graphics g) {
        if (keyAction == Canvas.FIRE || isBackKey()) {
            GameCanvas.currentState = GameCanvas.STATE_TITLE;
        }
        clear(g);
        drawLine(g, "Skorlar", 1);
        for (int i = 0; i < scoreValues.length; i++) {
            drawLine(g, (i + 1) + ". " + scoreNames[i] + " " + scoreValues[i], i + 3);
        }
    }

    public static void paintNameEntry(Graphics g) {
        char ch = nameChars[nameCursor];
        if (keyAction == Canvas.UP) {
            // Letters wrap from Z to A going up, and from A to Z going down.
            nameChars[nameCursor] = ch == 'Z' ? 'A' : (char) (ch + 1);
        } else if (keyAction == Canvas.DOWN) {
            nameChars[nameCursor] = ch == 'A' ? 'Z' : (char) (ch - 1);
        } else if (keyAction == Canvas.LEFT && nameCursor > 0) {
            nameCursor--;
        } else if (keyAction == Canvas.RIGHT && nameCursor < nameChars.length - 1) {
            nameCursor++;
        } else if (keyAction == Canvas.FIRE) {
            // Inserts into the descending table: starting at the last slot, each entry with a
            // lower value moves down one, and the old last entry is dropped; equal values keep the
            // older entry higher. With values 50,30,20,0,0 and score 25, two entries shift and the
            // name lands at index 2.
            int i = scoreValues.length - 1;
            while (i > 0 && scoreValues[i - 1] < score) {
                scoreNames[i] = scoreNames[i - 1];
                scoreValues[i] = scoreValues[i - 1];
                i--;
            }
            scoreNames[i] = new String(nameChars);
            scoreValues[i] = score;
            saveScores();
            GameCanvas.currentState = GameCanvas.STATE_HIGH_SCORES;
        }
        clear(g);
        drawLine(g, "Yeni rekor!", 1);
        drawLine(g, "Skor: " + score, 2);
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < nameChars.length; i++) {
            // The letter under the cursor is bracketed and the others are padded with spaces, so
            // the name keeps its width as the cursor moves.
            name.append(i == nameCursor ? "[" + nameChars[i] + "]" : " " + nameChars[i] + " ");
        }
        drawLine(g, name.toString(), 4);
    }

    public static void paintGame(Graphics g) {
        // The back key ends the game at once, with no score entry.
        if (isBackKey()) {
            playing = false;
            GameCanvas.currentState = GameCanvas.STATE_TITLE;
            return;
        }
        clear(g);
        // The camera eases toward the point that puts the hero's cell centre mid-screen and stops
        // at the map's edges; mapGrid.length is the column count and mapGrid[0].length the row
        // count.
        cameraX = follow(cameraX, hero.screenX + TILE / 2 - GameCanvas.screenWidth / 2, mapGrid.length * TILE - GameCanvas.screenWidth);
        cameraY = follow(cameraY, hero.screenY + TILE / 2 - GameCanvas.screenHeight / 2, mapGrid[0].length * TILE - GameCanvas.screenHeight);
        for (int i = 0; i < spriteCount; i++) {
            Sprite s = sprites[i];
            if (!s.active) {
                continue;
            }
            // A sprite runs its rule only while at rest and while spriteIndexGrid still lists it
            // at its own cell.
            if (!s.isMoving && spriteIndexGrid[s.column][s.row] == i) {
                moveSprite(s);
            }
            s.update(g);
            s.draw(g);
        }
        // Blacks out everything right of and below the play area, covering sprites drawn past it,
        // before the status line is drawn.
        clear(g, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawLine(g, "Elmas " + diamondsGot + "/" + needed + " Skor " + score + " Can " + lives, 1 + GameCanvas.screenHeight / font().getHeight());
        // While a death counts down, collected diamonds do not end the level.
        if (deathTimer > 0) {
            deathTimer--;
            if (deathTimer == 0) {
                if (lives > 0) {
                    startLevel();
                } else {
                    endGame();
                }
            }
        } else if (diamondsGot >= needed) {
            // The level ends as soon as diamondsGot reaches needed; the score carries over, and
            // startLevel resets diamondsGot.
            level++;
            if (level < LEVEL_COUNT) {
                startLevel();
            } else {
                endGame();
            }
        }
    }

    // ---- play

    /**
     * The rule of the sprite's kind, for a sprite that stands still in its
     * cell: the hero takes the key, boulders and diamonds fall or roll,
     * monsters walk.
     */
    private static void moveSprite(Sprite s) {
        int c = s.column;
        int r = s.row;
        // The rule is chosen by the character in the sprite's cell, not by its image.
        char kind = mapGrid[c][r];
        if (kind == 'H') {
            int dir = direction(keyAction);
            if (dir == 0 || deathTimer > 0) {
                return;
            }
            int tc = c + STEP_COLUMN[dir];
            int tr = r + STEP_ROW[dir];
            char target = mapGrid[tc][tr];
            // Only empty cells, dirt and diamonds can be entered; any other character stops the
            // hero.
            if (target == 'E' || target == '.' || target == '4') {
                if (target == '4') {
                    diamondsGot++;
                    score += 10;
                }
                // Dirt or a diamond is removed at once, with its sprite switched off and the cell
                // emptied, before the hero starts the move.
                if (target != 'E') {
                    Sprite taken = sprites[spriteIndexGrid[tc][tr]];
                    taken.active = false;
                    taken.visible = false;
                    spriteIndexGrid[tc][tr] = -1;
                    mapGrid[tc][tr] = 'E';
                }
                startMove(s, dir);
            }
        } else if (kind == '1' || kind == '4') {
            char below = mapGrid[c][r + 1];
            // A sprite resting on a boulder, diamond or brick may roll off sideways.
            boolean rolls = below == '1' || below == '4' || below == '#';
            // It falls into an empty cell; a boulder, but not a diamond, also falls onto a magic
            // wall when the cell under the wall is empty; and it falls onto the hero only when it
            // is already moving down (moveState 3), so one resting on the hero's head stays put.
            if (below == 'E' || (below == 'W' && kind == '1' && mapGrid[c][r + 2] == 'E')
                    || (below == 'H' && s.moveState == 3)) {
                s.pendingDown = MOVE;
            } else if (rolls && mapGrid[c - 1][r] == 'E' && mapGrid[c - 1][r + 1] == 'E') {
                s.pendingDownLeft = MOVE;
            } else if (rolls && mapGrid[c + 1][r] == 'E' && mapGrid[c + 1][r + 1] == 'E') {
                s.pendingDownRight = MOVE;
            } else {
                // moveState 0 ends any fall, so a sprite at rest over the hero does not crush it.
                s.moveState = 0;
            }
        } else if (kind == '8' || kind == '9' || kind == 'A') {
            // A monster next to the hero in any of the four directions kills it; killHero ignores
            // repeats while deathTimer runs.
            for (int dir = 1; dir <= 4; dir++) {
                if (mapGrid[c + STEP_COLUMN[dir]][r + STEP_ROW[dir]] == 'H') {
                    killHero();
                }
            }
            // With moveState 0 the monster heads left.
            int dir = s.moveState == 0 ? 4 : s.moveState;
            if (mapGrid[c + STEP_COLUMN[dir]][r + STEP_ROW[dir]] == 'E') {
                startMove(s, dir);
            } else {
                // When blocked it only turns this time: (dir + 1) % 4 + 1 maps 1 to 3, 2 to 4, 3
                // to 1 and 4 to 2, so left becomes right and up becomes down.
                s.moveState = (dir + 1) % 4 + 1;
            }
        }
    }

    /**
     * Maps Canvas game actions to the step index: 1 up, 2 right, 3 down, 4 left; any other key
     * gives 0, meaning no move.
     */
    private static int direction(int action) {
        switch (action) {
            case Canvas.UP:
                return 1;
            case Canvas.RIGHT:
                return 2;
            case Canvas.DOWN:
                return 3;
            case Canvas.LEFT:
                return 4;
        }
        return 0;
    }

    /**
     * Starts a one-cell step through the pending field of the direction; any value other than 1 to
     * 3 goes left.
     */
    private static void startMove(Sprite s, int dir) {
        if (dir == 1) {
            s.pendingUp = MOVE;
        } else if (dir == 2) {
            s.pendingRight = MOVE;
        } else if (dir == 3) {
            s.pendingDown = MOVE;
        } else {
            s.pendingLeft = MOVE;
        }
    }

    /**
     * Moves the camera at most Sprite.stepSize pixels toward target without overshooting, then
     * keeps it within 0 to max.
     */
    private static int follow(int camera, int target, int max) {
        if (camera < target) {
            camera = Math.min(camera + Sprite.stepSize, target);
        } else if (camera > target) {
            camera = Math.max(camera - Sprite.stepSize, target);
        }
        return clamp(camera, max);
    }

    /**
     * When the map is smaller than the screen, max is negative and the result is 0, e.g. clamp(30,
     * -20) gives 0.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Builds the level from its text: the first non-blank line is the diamond count, each later
     * line is one map row, and the first row's length sets the column count. Every non-'E' cell
     * gets a sprite. The camera is placed on the hero at once rather than eased, and the state
     * moves to the wipe, which shows the level number because playing is true.
     */
    private static void startLevel() {
        Vector lines = new Vector();
        String text = levels[level];
        int start = 0;
        // Runs up to i == length so that a last line without a newline is still taken.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                // trim drops a trailing '\r' as well as spaces, and blank lines are skipped.
                String line = text.substring(start, i).trim();
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                start = i + 1;
            }
        }
        needed = Integer.parseInt((String) lines.elementAt(0));
        int rows = lines.size() - 1;
        int columns = ((String) lines.elementAt(1)).length();
        mapGrid = new char[columns][rows];
        spriteIndexGrid = new int[columns][rows];
        // One slot per cell covers every sprite made here; only diamonds spawned later can fill it
        // up.
        sprites = new Sprite[columns * rows];
        spriteCount = 0;
        for (int r = 0; r < rows; r++) {
            String line = (String) lines.elementAt(r + 1);
            for (int c = 0; c < columns; c++) {
                mapGrid[c][r] = line.charAt(c);
                spriteIndexGrid[c][r] = -1;
                if (mapGrid[c][r] != 'E') {
                    addSprite(c, r);
                }
                // Checked after addSprite, so the hero is the sprite just added at spriteCount -
                // 1.
                if (mapGrid[c][r] == 'H') {
                    hero = sprites[spriteCount - 1];
                }
            }
        }
        cameraX = clamp(hero.screenX + TILE / 2 - GameCanvas.screenWidth / 2, columns * TILE - GameCanvas.screenWidth);
        cameraY = clamp(hero.screenY + TILE / 2 - GameCanvas.screenHeight / 2, rows * TILE - GameCanvas.screenHeight);
        // deathTimer goes back to 0 so that a level restarted after a death takes keys again.
        diamondsGot = 0;
        deathTimer = 0;
        wipeFrame = 0;
        GameCanvas.currentState = GameCanvas.STATE_WIPE;
    }

    /**
     * A new sprite for the map character at (c, r).
     */
    private static void addSprite(int c, int r) {
        // Doubles the array when full and copies the used part; indexes in spriteIndexGrid stay
        // valid because every slot keeps its place.
        if (spriteCount == sprites.length) {
            Sprite[] more = new Sprite[spriteCount * 2];
            System.arraycopy(sprites, 0, more, 0, spriteCount);
            sprites = more;
        }
        // The image comes from the cell's current character, so callers must set mapGrid first.
        Image image = tileImages[TILE_CHARS.indexOf(mapGrid[c][r])];
        // The third argument is the image width in cells, e.g. 5 for a strip 50 px wide.
        Sprite s = new Sprite(image, 1, image.getWidth() / TILE);
        s.column = c;
        s.row = r;
        s.spriteIndex = spriteCount;
        // The pixel position is the cell times TILE, so cell (4,3) sits at (40,30).
        s.setPosition(c * TILE, r * TILE);
        spriteIndexGrid[c][r] = spriteCount;
        sprites[spriteCount++] = s;
    }

    /**
     * Only a score strictly above the table's last value gets a name, so a score of 0 against an
     * empty table goes straight to the high scores.
     */
    private static void endGame() {
        playing = false;
        if (score > scoreValues[scoreValues.length - 1]) {
            // Name entry starts at "AAA" with the cursor on the first letter.
            for (int i = 0; i < nameChars.length; i++) {
                nameChars[i] = 'A';
            }
            nameCursor = 0;
            GameCanvas.currentState = GameCanvas.STATE_NAME_ENTRY;
        } else {
            GameCanvas.currentState = GameCanvas.STATE_HIGH_SCORES;
        }
    }

    /**
     * Costs one life per death: the first hit starts the DEATH_FRAMES countdown, and any later hit
     * during it returns early.
     */
    public static void killHero() {
        if (deathTimer > 0) {
            return;
        }
        lives--;
        deathTimer = DEATH_FRAMES;
        explode(hero);
    }

    /**
     * The sprite shows the explosion, once through.
     */
    private static void explode(Sprite s) {
        s.init(tileImages[TILE_CHARS.indexOf('X')], 1, 5);
        s.loopAnim = false;
    }

    /**
     * The monster's sprite shows the explosion and its cell becomes 'X', which matches no
     * moveSprite rule, so it stops acting.
     */
    private static void killMonster(int c, int r, int points) {
        Sprite s = sprites[spriteIndexGrid[c][r]];
        explode(s);
        s.isExploding = true;
        mapGrid[c][r] = 'X';
        score += points;
    }

    /**
     * Point values: 50 here, 100 and 200 in the two methods below.
     */
    public static void killMonsterOne(int c, int r) {
        killMonster(c, r, 50);
    }

    public static void killMonsterTwo(int c, int r) {
        killMonster(c, r, 100);
    }

    public static void killMonsterBig(int c, int r) {
        killMonster(c, r, 200);
    }

    /**
     * Fills the 3x3 block centred on (c, r), centre included: a hero there dies, brick, steel and
     * magic wall stay, and every other cell, empty or not, becomes a diamond.
     */
    public static void spawnDiamondsAround(int c, int r) {
        for (int x = c - 1; x <= c + 1; x++) {
            for (int y = r - 1; y <= r + 1; y++) {
                if (mapGrid[x][y] == 'H') {
                    killHero();
                } else if (mapGrid[x][y] != '#' && mapGrid[x][y] != 'M' && mapGrid[x][y] != 'W') {
                    turnIntoDiamond(x, y);
                }
            }
        }
    }

    public static void turnIntoDiamond(int c, int r) {
        // The character is set first so that addSprite picks the diamond image.
        mapGrid[c][r] = '4';
        if (spriteIndexGrid[c][r] == -1) {
            addSprite(c, r);
        } else {
            // An existing sprite, such as a boulder or the exploding monster, keeps its slot and
            // is switched to the looping diamond animation.
            sprites[spriteIndexGrid[c][r]].init(diamondImage, 1, 5);
            sprites[spriteIndexGrid[c][r]].loopAnim = true;
        }
    }

    // ---- drawing and the store

    private static boolean isBackKey() {
        // Compares keyAction with the raw codes -6 and -7 and with KEY_NUM0, not with game
        // actions.
        return keyAction == -6 || keyAction == -7 || keyAction == Canvas.KEY_NUM0;
    }

    private static Font font() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Blacks out the whole canvas.
     */
    private static void clear(Graphics g) {
        clear(g, 0, 0);
    }

    /**
     * Blacks out the screen right of x and below y.
     */
    private static void clear(Graphics g, int x, int y) {
        // Uses the canvas size, not screenWidth and screenHeight, and resets the clip so the fill
        // reaches every edge.
        int width = GameCanvas.game.canvas.getWidth();
        int height = GameCanvas.game.canvas.getHeight();
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(x, 0, width, height);
        g.fillRect(0, y, width, height);
    }

    private static void drawLine(Graphics g, String text, int line) {
        g.setColor(0xFFFFFF);
        Font font = font();
        g.setFont(font);
        g.drawString(text, GameCanvas.screenWidth / 2, line * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Every slot is reset to "---" and 0 first, so with no record the table starts empty.
     */
    private static void loadScores() {
        for (int i = 0; i < scoreValues.length; i++) {
            scoreNames[i] = "---";
            scoreValues[i] = 0;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
            if (store.getNumRecords() > 0) {
                // Record 1 holds five lines "NAME value\n"; each is split at the first space and
                // the newline after start.
                String data = new String(store.getRecord(1));
                int start = 0;
                for (int i = 0; i < scoreValues.length; i++) {
                    int end = data.indexOf('\n', start);
                    int space = data.indexOf(' ', start);
                    scoreNames[i] = data.substring(start, space);
                    scoreValues[i] = Integer.parseInt(data.substring(space + 1, end));
                    start = end + 1;
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            log("Hata= " + e.toString());
        }
    }

    /**
     * Writes the table as the five text lines loadScores reads; record 1 is replaced, or added
     * when the store is empty, where as the first record it gets id 1.
     */
    private static void saveScores() {
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < scoreValues.length; i++) {
            data.append(scoreNames[i]).append(' ').append(scoreValues[i]).append('\n');
        }
        byte[] raw = data.toString().getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, raw, 0, raw.length);
            } else {
                store.addRecord(raw, 0, raw.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            log("Hata= " + e.toString());
        }
    }
}
