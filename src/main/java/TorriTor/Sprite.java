package TorriTor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite creates an object that can be moved around and can hold on to image
 * data. It also has several other attributes that may or may not be used.
 */
public class Sprite {

    /**
     * This is the image that holds all the image data for the Sprite. The image
     * may or may not hold animation data depending on the value of sheetRows
     * and sheetCols.
     */
    public Image image;
    /**
     * Number of update calls per animation frame; 3 means the frame advances on every third call.
     */
    public int animDelay = 3;

    /**
     * The frame at which the animation stops advancing; -1 means it never
     * stops.
     */
    public int stopFrame = -1;
    /**
     * This tells the Sprite which frame in its animation sequence it should
     * draw. Drawing starts animFrame * tileWidth from the left-most side of
     * the image.
     */
    public int animFrame = 0;
    /**
     * Counts update calls toward the next frame change. It resets on each change only when
     * loopAnim is set.
     */
    public int frameCount = 0;
    /**
     * This value simply holds the number of tiles that the image holds on the Y
     * axis. If the Image isn't animated, this value should be set equal to 1.
     */
    public int sheetRows = 4;
    /**
     * This value stores the number of frames the animation row holds. If the
     * Image isn't animated, set this value equal to 1.
     */
    public int sheetCols = 0;
    /**
     * This holds the width of the Image divided by sheetCols.
     */
    public int tileWidth = 0;
    /**
     * This holds the height divided by the number of sheetRows in the Image.
     */
    public int tileHeight = 0;
    /**
     * Direction of the last straight move: 1 up, 2 right, 3 down, 4 left.
     */
    public int moveState = 0;
    /**
     * Half of tileWidth.
     */
    public int halfWidth;
    /**
     * Half of tileHeight.
     */
    public int halfHeight;
    /**
     * Default step size, adjustable with the keys 1 and 3.
     */
    public static int stepSize = 3;
    /**
     * The value of stepSize when the Sprite was created.
     */
    public int defaultStep = stepSize;
    /**
     * Remaining distance of a one-cell move in fixed-point units. Values of 0 or below mean no
     * move. update serves only the first positive field, in the order up, down, left, right,
     * upRight, downRight, downLeft, upLeft.
     */
    public int pendingUp = -1;
    public int pendingDown = -1;
    public int pendingLeft = -1;
    public int pendingRight = -1;
    public int pendingUpRight = -1;
    public int pendingUpLeft = -1;
    public int pendingDownRight = -1;
    public int pendingDownLeft = -1;
    /**
     * Set once the grids have been updated for the current move, so the cell change happens only
     * on the move's first update.
     */
    public boolean isMoving = false;
    public boolean isExploding = false;
    /**
     * Fixed-point units moved per update; 5000 is 5 pixels, since fineX and fineY are pixels times
     * 1000.
     */
    public int moveSpeed = 5000;
    /**
     * Grid cell used to index BoulderDashMidlet.mapGrid and spriteIndexGrid.
     */
    public int column;
    public int row;
    public int spriteIndex;
    public int startColumn;
    public int startRow;
    /**
     * World pixel position. The camera offset is subtracted only when drawing.
     */
    public int screenX = 0;
    public int screenY = 0;
    public int fineX = 0;
    public int fineY = 0;
    public boolean isHidden = false;
    public boolean isDead = false;
    public int idleTicks = 0;
    private int cachedX = 0;
    private int cachedY = 0;
    /**
     * Determines if the animation for the Sprite loops.
     */
    public boolean loopAnim = true;
    /**
     * If this is set to true the animation for the Sprite steps backwards
     * through its frames.
     */
    public boolean reverseAnim = false;
    public boolean visible = true;
    public boolean active = true;
    public int sleepTicks = 0;
    public int waitTicks = 0;
    public int animRow = 0;

    public Sprite() {
    }

    public Sprite(Image image, int rows, int cols) {
        init(image, rows, cols);
    }

    /**
     * This changes the Image for the Sprite, and recalculates tileWidth,
     * tileHeight, and other attributes.
     */
    public void init(Image image, int rows, int cols) {
        this.image = image;
        sheetRows = rows;
        sheetCols = cols;
        animFrame = 0;
        animRow = 0;
        frameCount = 0;
        stopFrame = -1;
        // Integer division gives the tile size. For example, a 50-pixel-wide sheet with 5 columns
        // gives tileWidth 10 and halfWidth 5.
        tileWidth = image.getWidth() / cols;
        tileHeight = image.getHeight() / rows;
        halfWidth = tileWidth / 2;
        halfHeight = tileHeight / 2;
    }

    /**
     * Scales (mX, mY) by 9/10 or 11/10, truncating each time, until its length crosses speed. It
     * then adds the result to the fixed-point position and derives the pixel position. (0, -5000)
     * with speed 5000 needs no scaling and moves 5 pixels up. (0, 10000) with speed 5000 shrinks
     * through 9000, 8100 and so on to 4781, so the result can fall short of speed.
     */
    public void normalizeSpeed(int mX, int mY, int speed) {
        if (mX * mX + mY * mY > speed * speed) {
            while (mX * mX + mY * mY > speed * speed) {
                mX = 9 * mX / 10;
                mY = 9 * mY / 10;
            }
        } else if (mX * mX + mY * mY < speed * speed) {
            while (mX * mX + mY * mY < speed * speed) {
                mX = 11 * mX / 10;
                mY = 11 * mY / 10;
            }
        }
        fineX += mX;
        fineY += mY;
        screenX = fineX / 1000;
        screenY = fineY / 1000;
    }

    /**
     * Draws the Sprite at the coordinates.
     */
    public void draw(Graphics g) {
        if (!visible) {
            return;
        }
        // Skips tiles wholly outside the screen relative to the camera. With tileWidth 16, a
        // relative x of -16 is skipped, while -15 is drawn partly.
        if (screenX - BoulderDashMidlet.cameraX <= -1 * tileWidth
                || screenX - BoulderDashMidlet.cameraX >= GameCanvas.screenWidth
                || screenY - BoulderDashMidlet.cameraY <= -1 * tileHeight
                || screenY - BoulderDashMidlet.cameraY >= GameCanvas.screenHeight) {
            return;
        }
        // Clips to one tile and draws the whole sheet shifted left by animFrame tiles and up by
        // animRow tiles, so only the current frame shows.
        g.setClip(screenX - BoulderDashMidlet.cameraX, screenY - BoulderDashMidlet.cameraY, tileWidth, tileHeight);
        g.drawImage(image, screenX - BoulderDashMidlet.cameraX - animFrame * tileWidth, screenY - BoulderDashMidlet.cameraY - animRow * tileHeight, Graphics.TOP | Graphics.LEFT);
    }

    public void drawTile(Graphics g) // refreshes screen w/ new tile images
    {
        // A cell with no sprite is filled with the current colour as empty ground. This happens
        // before the visibility check, so the fill applies even when the sprite is hidden.
        if (BoulderDashMidlet.spriteIndexGrid[this.column][this.row] == -1) {
            g.setClip(screenX - BoulderDashMidlet.cameraX, screenY - BoulderDashMidlet.cameraY, tileWidth, tileHeight);
            g.fillRect(screenX - BoulderDashMidlet.cameraX, screenY - BoulderDashMidlet.cameraY, tileWidth, tileHeight);
            return;
        }
        if (!visible) {
            return;
        }

        if (screenX - BoulderDashMidlet.cameraX <= -1 * tileWidth
                || screenX - BoulderDashMidlet.cameraX >= GameCanvas.screenWidth
                || screenY - BoulderDashMidlet.cameraY <= -1 * tileHeight
                || screenY - BoulderDashMidlet.cameraY >= GameCanvas.screenHeight) {
            return;
        }
        g.setClip(screenX - BoulderDashMidlet.cameraX, screenY - BoulderDashMidlet.cameraY, tileWidth, tileHeight);
        g.drawImage(image, screenX - BoulderDashMidlet.cameraX - animFrame * tileWidth, screenY - BoulderDashMidlet.cameraY - animRow * tileHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sets the screen position and the matching fixed-point position
     * (x * 1000).
     */
    public void setPosition(int x, int y) {
        // Both representations must stay in step, because normalizeSpeed recomputes screenX and
        // screenY from fineX and fineY.
        this.screenX = x;
        this.fineX = x * 1000;
        this.screenY = y;
        this.fineY = y * 1000;
    }

    public void setAnimRow(int row) {
        animRow = row;
    }

    /**
     * This must be called regularly to step through the Sprite's animation
     * sequence, and move the Sprite any amount set by moveSpeed.
     */
    public void update(Graphics g) {
        // An explosion finishes on frame 4. The cell's sprite becomes a looping 5-frame diamond
        // marked '4', and so does the cell above unless that cell is '#', 'M', 'W', 'H' or has no
        // sprite. The return then skips movement and animation for this call. If an exception
        // occurs it is logged and the normal update continues.
        if (isExploding && animFrame == 4) {
            try {
                BoulderDashMidlet.sprites[BoulderDashMidlet.spriteIndexGrid[column][row]].init(BoulderDashMidlet.diamondImage, 1, 5);
                BoulderDashMidlet.sprites[BoulderDashMidlet.spriteIndexGrid[column][row]].loopAnim = true;
                BoulderDashMidlet.mapGrid[column][row] = '4';
                BoulderDashMidlet.sprites[BoulderDashMidlet.spriteIndexGrid[column][row]].moveSpeed = 5000;
                if (BoulderDashMidlet.mapGrid[column][row - 1] != '#' && BoulderDashMidlet.mapGrid[column][row - 1] != 'M' && BoulderDashMidlet.mapGrid[column][row - 1] != 'W' && BoulderDashMidlet.mapGrid[column][row - 1] != 'H' && BoulderDashMidlet.spriteIndexGrid[column][row - 1] != -1) {
                    BoulderDashMidlet.sprites[BoulderDashMidlet.spriteIndexGrid[column][row - 1]].init(BoulderDashMidlet.diamondImage, 1, 5);
                    BoulderDashMidlet.sprites[BoulderDashMidlet.spriteIndexGrid[column][row - 1]].loopAnim = true;
                    BoulderDashMidlet.mapGrid[column][row - 1] = '4';
                }
                BoulderDashMidlet.spawnDiamondsAround(column, row);
                isExploding = false;
                return;
            } catch (Exception e) {
                BoulderDashMidlet.log("Hata= " + e.toString());
            }
        }
        // On the first call of a move, the sprite claims the new cell in both grids and leaves 'E'
        // with index -1 behind. Every call then moves moveSpeed units and reduces the pending
        // distance. For example, pending 15000 with moveSpeed 5000 finishes after three calls.
        if (pendingUp > 0) {
            if (!isMoving) {
                row--;
                BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                BoulderDashMidlet.spriteIndexGrid[column][row + 1] = -1;
                BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column][row + 1];
                BoulderDashMidlet.mapGrid[column][row + 1] = 'E';
                isMoving = true;
                moveState = 1;
            }
            normalizeSpeed(0, -moveSpeed, moveSpeed);
            pendingUp -= moveSpeed;
            if (pendingUp <= 0) {
                pendingUp = -1;
                isMoving = false;
            }
        } else if (pendingDown > 0) {
            // A hero directly below is killed. Setting pendingDown to 0 makes this call the last
            // step of the fall.
            if (BoulderDashMidlet.mapGrid[column][row + 1] == 'H') {
                pendingDown = 0;
                BoulderDashMidlet.killHero();
            }
            if (!isMoving) {
                // With 'W' below, the sprite skips two rows. normalizeSpeed then adds a 10000-unit
                // shift, on top of the regular step, so the pixel position follows.
                if (BoulderDashMidlet.mapGrid[column][row + 1] == 'W') {
                    row += 2;
                    BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                    BoulderDashMidlet.spriteIndexGrid[column][row - 2] = -1;
                    BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column][row - 2];
                    BoulderDashMidlet.mapGrid[column][row - 2] = 'E';
                    normalizeSpeed(0, 10000, moveSpeed * 2);
                } else {
                    row++;
                    BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                    BoulderDashMidlet.spriteIndexGrid[column][row - 1] = -1;
                    BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column][row - 1];
                    BoulderDashMidlet.mapGrid[column][row - 1] = 'E';
                }
                moveState = 3;
                isMoving = true;
            }
            normalizeSpeed(0, moveSpeed, moveSpeed);
            pendingDown -= moveSpeed;
            if (pendingDown <= 0) {
                pendingDown = -1;
                isMoving = false;
            }
            if (BoulderDashMidlet.mapGrid[column][row] != 'H' || BoulderDashMidlet.mapGrid[column][row] != '8' || BoulderDashMidlet.mapGrid[column][row] != '9' || BoulderDashMidlet.mapGrid[column][row] != 'A') {
                // After the step, a falling object that is not itself 'H', '8', '9' or 'A' and is
                // not exploding kills a '8', '9' or 'A' monster in the cell below, using the
                // matching kill call.
                if (BoulderDashMidlet.mapGrid[column][row] != 'H' && BoulderDashMidlet.mapGrid[column][row] != '8' && BoulderDashMidlet.mapGrid[column][row] != '9' && BoulderDashMidlet.mapGrid[column][row] != 'A' && BoulderDashMidlet.mapGrid[column][row + 1] == '8' && !isExploding) {
                    BoulderDashMidlet.killMonsterOne(column, row + 1);
                }
                if (BoulderDashMidlet.mapGrid[column][row] != 'H' && BoulderDashMidlet.mapGrid[column][row] != '8' && BoulderDashMidlet.mapGrid[column][row] != '9' && BoulderDashMidlet.mapGrid[column][row] != 'A' && BoulderDashMidlet.mapGrid[column][row + 1] == '9' && !isExploding) {
                    BoulderDashMidlet.killMonsterTwo(column, row + 1);
                }
                if (BoulderDashMidlet.mapGrid[column][row] != 'H' && BoulderDashMidlet.mapGrid[column][row] != '8' && BoulderDashMidlet.mapGrid[column][row] != '9' && BoulderDashMidlet.mapGrid[column][row] != 'A' && BoulderDashMidlet.mapGrid[column][row + 1] == 'A' && !isExploding) {
                    BoulderDashMidlet.killMonsterBig(column, row + 1);
                }
            }
            // A '1' object that has come to rest directly under a 'W' cell is turned into a
            // diamond.
            if (BoulderDashMidlet.mapGrid[column][row - 1] == 'W' && BoulderDashMidlet.mapGrid[column][row] == '1') {
                BoulderDashMidlet.turnIntoDiamond(column, row);
            }
        } else if (pendingLeft > 0) {
            if (!isMoving) {
                column--;
                BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                BoulderDashMidlet.spriteIndexGrid[column + 1][row] = -1;
                BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column + 1][row];
                BoulderDashMidlet.mapGrid[column + 1][row] = 'E';
                isMoving = true;
                moveState = 4;
            }
            normalizeSpeed(-moveSpeed, 0, moveSpeed);
            pendingLeft -= moveSpeed;
            if (pendingLeft <= 0) {
                pendingLeft = -1;
                isMoving = false;
            }
        } else if (pendingRight > 0) {
            if (!isMoving) {
                column++;
                BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                BoulderDashMidlet.spriteIndexGrid[column - 1][row] = -1;
                BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column - 1][row];
                BoulderDashMidlet.mapGrid[column - 1][row] = 'E';
                isMoving = true;
                moveState = 2;
            }
            normalizeSpeed(moveSpeed, 0, moveSpeed);
            pendingRight -= moveSpeed;
            if (pendingRight <= 0) {
                pendingRight = -1;
                isMoving = false;
            }
        } else if (pendingUpRight > 0) {
            // Diagonal moves call normalizeSpeed once per axis, so each call moves moveSpeed on
            // both axes. moveState is left unchanged.
            if (!isMoving) {
                column++;
                row--;
                BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                BoulderDashMidlet.spriteIndexGrid[column - 1][row + 1] = -1;
                BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column - 1][row + 1];
                BoulderDashMidlet.mapGrid[column - 1][row + 1] = 'E';
                isMoving = true;
            }
            normalizeSpeed(moveSpeed, 0, moveSpeed);
            normalizeSpeed(0, -moveSpeed, moveSpeed);
            pendingUpRight -= moveSpeed;
            if (pendingUpRight <= 0) {
                pendingUpRight = -1;
                isMoving = false;
            }
        } else if (pendingDownRight > 0) {
            if (!isMoving) {
                column++;
                row++;
                BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                BoulderDashMidlet.spriteIndexGrid[column - 1][row - 1] = -1;
                BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column - 1][row - 1];
                BoulderDashMidlet.mapGrid[column - 1][row - 1] = 'E';
                isMoving = true;
            }
            normalizeSpeed(moveSpeed, 0, moveSpeed);
            normalizeSpeed(0, moveSpeed, moveSpeed);
            pendingDownRight -= moveSpeed;
            if (pendingDownRight <= 0) {
                pendingDownRight = -1;
                isMoving = false;
            }
            if (BoulderDashMidlet.mapGrid[column][row - 1] == 'W' && BoulderDashMidlet.mapGrid[column][row] == '1') {
                BoulderDashMidlet.turnIntoDiamond(column, row);
            }
        } else if (pendingDownLeft > 0) {
            if (!isMoving) {
                column--;
                row++;
                BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                BoulderDashMidlet.spriteIndexGrid[column + 1][row - 1] = -1;
                BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column + 1][row - 1];
                BoulderDashMidlet.mapGrid[column + 1][row - 1] = 'E';
                isMoving = true;
            }
            normalizeSpeed(-moveSpeed, 0, moveSpeed);
            normalizeSpeed(0, moveSpeed, moveSpeed);
            pendingDownLeft -= moveSpeed;
            if (pendingDownLeft <= 0) {
                pendingDownLeft = -1;
                isMoving = false;
            }
            if (BoulderDashMidlet.mapGrid[column][row - 1] == 'W' && BoulderDashMidlet.mapGrid[column][row] == '1') {
                BoulderDashMidlet.turnIntoDiamond(column, row);
            }
        } else if (pendingUpLeft > 0) {
            if (!isMoving) {
                column--;
                row--;
                BoulderDashMidlet.spriteIndexGrid[column][row] = spriteIndex;
                BoulderDashMidlet.spriteIndexGrid[column + 1][row + 1] = -1;
                BoulderDashMidlet.mapGrid[column][row] = BoulderDashMidlet.mapGrid[column + 1][row + 1];
                BoulderDashMidlet.mapGrid[column + 1][row + 1] = 'E';
                isMoving = true;
            }
            normalizeSpeed(-moveSpeed, 0, moveSpeed);
            normalizeSpeed(0, -moveSpeed, moveSpeed);
            pendingUpLeft -= moveSpeed;
            if (pendingUpLeft <= 0) {
                pendingUpLeft = -1;
                isMoving = false;
            }
        }
        // With stopFrame set, animation freezes once frameCount reaches stopFrame * animDelay. For
        // example, stopFrame 2 and animDelay 3 freeze it at call 6. This works for non-looping
        // sprites because their frameCount is never reset.
        if (frameCount >= stopFrame * animDelay && stopFrame != -1) {
            return;
        }
        frameCount++;
        if (frameCount % animDelay == 0) {
            if (reverseAnim) {
                animFrame--;
            } else {
                animFrame++;
            }
            // Past either end of the row, a looping animation wraps to the other end and a
            // non-looping one holds at the edge frame.
            if (animFrame == sheetCols) {
                if (loopAnim) {
                    animFrame = 0;
                } else {
                    animFrame = sheetCols - 1;
                }
            } else if (animFrame < 0) {
                if (loopAnim) {
                    animFrame = sheetCols - 1;
                } else {
                    animFrame = 0;
                }
            }
            if (loopAnim) {
                frameCount = 0;
            }
        }
    }
}
