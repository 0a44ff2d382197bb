/*
 * Runs one game of 2048 on a 4-by-4 grid as a screen with numbered states. It loads the artwork,
 * then either restores a board saved in Storage or has BoardStore set up a new one, and reacts to
 * keys, direction keys and taps. Input handlers only clear the per-move merge marks and raise one
 * of MoveController's static direction flags. Each update call then moves every tile at most one
 * cell that way, merging equal neighbours, and keeps the flag up until a call neither moves nor
 * merges anything. When the flag drops, update plays the swish sound if a tile moved and hands the
 * board to BoardStore.save, while render draws whatever the current state needs.
 */
package unnamed;

import com.taltavik.platform.SpriteImage;
import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.WebUtils;
import com.taltavik.platform.SoundPlayer;
import com.taltavik.platform.Storage;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores itself in the static instance field, and the slide loops in update reach
 * occupied and pendingMerges through that field.
 */
public final class Game2048Screen
extends BaseScreen {
    // cells whose tile already merged during the current move
    boolean[][] occupied = new boolean[4][4];
    /**
     * Holds the TileBoard built with the screen; the tiles themselves sit in the static
     * TileBoard.tiles list, which the code below reads and edits directly.
     */
    private TileBoard board;
    /**
     * Answers the canMove checks during a slide and is handed to BoardStore on every load and
     * save.
     */
    private MoveController moves;
    /**
     * Written by the constructor; the slide loops read the merge marks and merge count through it,
     * so for the screen that set it this is the same object as this.
     */
    static Game2048Screen instance;
    /**
     * True once the last move has been finalised; every slide pass sets it false, so the settle
     * step runs once after the direction flag drops.
     */
    private boolean settled;
    /**
     * Static running score of the current game: zeroed on construction and on reset, or restored
     * from the save, and each merged value is handed to MoveController.addScore.
     */
    static int score;
    /**
     * Best score shown on the board; render raises it in memory as soon as the score passes it,
     * and saveTopScore writes it to Storage.
     */
    private int topScore;
    // 10 playing, 11 game over, 12 quit dialog, 13 restart dialog, 14 won, 15 loading, 16 help
    static int state;
    /**
     * Played after a finished move in which a tile stepped or merged, if sound is on; released in
     * unload.
     */
    private SoundPlayer swishSound;
    /**
     * Merges counted during the current slide pass; a nonzero count forces one more pass and is
     * reset to zero straight away.
     */
    int pendingMerges = 0;
    /**
     * When true, the next update call shows the blocking name prompt and then clears it.
     */
    private boolean awaitingName = false;
    /**
     * Three full-screen help pages, indexed by helpPage from 0 to 2.
     */
    private SpriteImage[] helpImages;
    /**
     * Screen centre; on devices without touch, the confirm keys in the game-over and win states
     * act as a tap at this point.
     */
    private Point selectorPos;
    /**
     * Set by update when a full board has no equal neighbours; the next key or direction key in
     * play turns it into the game-over state, and resetGame clears it.
     */
    public boolean gameOver;
    private int helpPage = 0;
    private SpriteImage nextButton;
    private SpriteImage backButton;
    /**
     * Time the screen was built or the game-over state began; game-over taps are ignored until
     * 2000 ms have passed since it.
     */
    private long startTime;

    /**
     * Also restarts the tap timer. The name prompt is armed only when the stored topName is
     * exactly "Player"; a missing or different name leaves it off. Saving the top score here makes
     * the finished game count even if the player never restarts.
     */
    private void enterGameOver() {
        this.state = 11;
        this.startTime = System.currentTimeMillis();
        if (Storage.getValue("topName") == null || !Storage.getValue("topName").equals("Player")) {
            this.awaitingName = false;
        } else {
            this.awaitingName = true;
        }
        this.saveTopScore();
    }

    /**
     * State starts at 15 so the input handlers ignore everything until loading is done; the last
     * steps pick 10 or 16.
     */
    public Game2048Screen() {
        Game2048Screen.instance = this;
        ScreenInfo.transitioning = false;
        this.state = 15;
        this.settled = true;
        this.helpImages = new SpriteImage[]{new SpriteImage("/images/backgrounds/helpscreen_1.png"), new SpriteImage("/images/backgrounds/helpscreen_2.png"), new SpriteImage("/images/backgrounds/helpscreen_3.png")};
        this.nextButton = new SpriteImage("/images/menu_items/next.png");
        this.backButton = new SpriteImage("/images/menu_items/back.png");
        try {
            // Zeroed first so a new game starts at 0; a restored save overwrites it below.
            score = 0;
            this.board = new TileBoard();
            // The static list can still hold tiles from an earlier game, so it is emptied before
            // the board is restored or loaded.
            TileBoard.tiles.clear();
            this.moves = new MoveController();
            // The artwork goes into static GameImages fields, which unload sets back to null.
            GameImages.whiteBg = new SpriteImage("/images/backgrounds/whiteBg.png");
            GameImages.background = new SpriteImage("/images/backgrounds/background.png");
            GameImages.gameOver = new SpriteImage("/images/backgrounds/gameover.png");
            GameImages.winGame = new SpriteImage("/images/backgrounds/wingame.png");
            GameImages.dialogBox = new SpriteImage("/images/backgrounds/dialogBox.png");
            GameImages.restartDialog = new SpriteImage("/images/backgrounds/restartDialog.png");
            GameImages.yes = new SpriteImage("/images/menu_items/yes.png");
            GameImages.no = new SpriteImage("/images/menu_items/no.png");
            GameImages.restart = new SpriteImage("/images/menu_items/restart.png");
            GameImages.quit = new SpriteImage("/images/menu_items/bg_quit.png");
            GameImages.selector = new SpriteImage("/images/selector.png");
            GameImages.tile2 = new SpriteImage("/images/gameboard/2.png");
            GameImages.tile4 = new SpriteImage("/images/gameboard/4.png");
            GameImages.tile8 = new SpriteImage("/images/gameboard/8.png");
            GameImages.tile16 = new SpriteImage("/images/gameboard/16.png");
            GameImages.tile32 = new SpriteImage("/images/gameboard/32.png");
            GameImages.tile64 = new SpriteImage("/images/gameboard/64.png");
            GameImages.tile128 = new SpriteImage("/images/gameboard/128.png");
            GameImages.tile256 = new SpriteImage("/images/gameboard/256.png");
            GameImages.tile512 = new SpriteImage("/images/gameboard/512.png");
            GameImages.tile1024 = new SpriteImage("/images/gameboard/1024.png");
            GameImages.tile2048 = new SpriteImage("/images/gameboard/2048.png");
            GameImages.tileMore = new SpriteImage("/images/gameboard/morethan2048.png");
            // A save counts as present unless the flag is missing or the text "false".
            boolean saveExists = Storage.getValue("saveStateExist") != null && !Storage.getValue("saveStateExist").equals("false");
            if (saveExists) {
                TileBoard.tiles.clear();
                int slot = 0;
                // Up to 16 slots are read, one per cell. A slot whose cardX is missing or "x" is
                // empty. A filled slot becomes a Tile from its stored x, y and value, and its
                // cardX is then overwritten with "x" so the same tile is not restored a second
                // time.
                while (slot < 16) {
                    String savedX = Storage.getValue("cardX" + slot);
                    if (savedX != null && !savedX.equals("x")) {
                        int cardX = Integer.parseInt(Storage.getValue("cardX" + slot));
                        int cardY = Integer.parseInt(Storage.getValue("cardY" + slot));
                        int cardDigit = Integer.parseInt(Storage.getValue("cardDigit" + slot));
                        Tile tile = new Tile(cardX, cardY, cardDigit);
                        TileBoard.tiles.add(tile);
                        Storage.setValue("cardX" + slot, "x");
                    }
                    ++slot;
                }
                // Marks the save as used, so a later construction takes the BoardStore.load path
                // until a new save sets the flag again.
                Storage.setValue("saveStateExist", "false");
                // A missing or non-numeric score makes parseInt throw, which the catch below
                // absorbs with state still at 15.
                score = Integer.parseInt(Storage.getValue("saveState_playerScore"));
            } else {
                // With no save, BoardStore.load receives the 4-by-4 size and the controller and
                // sets up a new board.
                BoardStore.load(4, 4, this.moves);
            }
            this.selectorPos = new Point(ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2);
            // A missing stored best counts as 0.
            if (Storage.getValue("topScore") != null) {
                this.topScore = Integer.parseInt(Storage.getValue("topScore"));
            } else {
                this.topScore = 0;
            }
            this.swishSound = new SoundPlayer("/audio/swish.wav", 1);
            // Until helpShown is set, the help pages (state 16) come first; after that play starts
            // at once.
            if (GameSettings.helpShown) {
                this.state = 10;
            } else {
                this.state = 16;
            }
            this.startTime = System.currentTimeMillis();
            ScreenInfo.transitioning = false;
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public final void update() {
        // Tiles advance only in play state. A flag raised before a dialog opens stays up and
        // resumes sliding once play returns.
        if (this.state == 10) {
            // One pass of a left slide. The flags are tested in the order left, right, up, down,
            // so each call advances only one direction.
            if (MoveController.movingLeft) {
                MoveController controller = this.moves;
                int movedCount = 0;
                for (int index = 0; index < TileBoard.tiles.size(); ++index) {
                    int merged = 0;
                    Tile tile = (Tile)TileBoard.tiles.get(index);
                    // A tile in column 0 cannot go further left. A tile that already merged this
                    // move still slides and takes its mark along, so it merges only once. Each
                    // update call moves a tile by at most one cell.
                    // The direction flag stays set while anything moved, so the slide repeats over
                    // frames until the row is packed.
                    if (tile.position.x <= 0) continue;
                    // When canMoveLeft accepts the cell to the left, the tile steps in and carries
                    // its merge mark along. A tile that merged earlier in this move therefore
                    // still cannot merge in a later cell.
                    if (controller.canMoveLeft(tile.position.x - 1, tile.position.y)) {
                        instance.occupied[tile.position.x - 1][tile.position.y] = instance.occupied[tile.position.x][tile.position.y];
                        instance.occupied[tile.position.x][tile.position.y] = false;
                        tile.position.x--;
                        ++movedCount;
                        MoveController.moved = true;
                        continue;
                    }
                    // The target cell holds a tile. The two merge only when their values match and
                    // neither cell has merged yet this move. Example: a row 2, 2, 4 from the left
                    // wall: the 2s make a 4 marked as merged, the old 4 slides next to it, and the
                    // marked 4 refuses it, leaving 4, 4 rather than 8.
                    Tile neighbor = MoveController.tileAt(tile.position.x - 1, tile.position.y);
                    if (neighbor.value == tile.value && !instance.occupied[neighbor.position.x][neighbor.position.y] && !instance.occupied[tile.position.x][tile.position.y]) {
                        // Doubling by shift: two 8s give 16, and 16 is what addScore receives.
                        neighbor.value <<= 1;
                        MoveController.addScore(neighbor.value);
                        // Removing the moving tile shifts later list entries down one index, so
                        // the entry after it is skipped in this pass. The merge forces another
                        // pass, which visits it.
                        TileBoard.tiles.remove(tile);
                        instance.occupied[neighbor.position.x][neighbor.position.y] = true;
                        merged = 1;
                        // Reaching 2048 switches to the win state. The rest of this pass still
                        // runs, but no further pass does, because update advances tiles only in
                        // state 10.
                        if (neighbor.value == 2048) {
                            this.state = 14;
                        }
                    }
                    if (merged == 0) continue;
                    MoveController.moved = true;
                    ++instance.pendingMerges;
                }
                // The flag stays up while any tile stepped, so a tile three cells from the wall
                // needs three calls. A call with no steps and no merges lowers the flag.
                if (movedCount != 0) {
                    MoveController.movingLeft = true;
                } else {
                    MoveController.movingLeft = false;
                }
                // A merge keeps the flag up for one more pass as well, giving skipped tiles and
                // tiles freed by the merge a turn.
                if (this.pendingMerges > 0) {
                    this.pendingMerges = 0;
                    MoveController.movingLeft = true;
                }
                // Marks the move as needing the settle step once the flag falls.
                this.settled = false;
            } else if (MoveController.movingRight) {
                MoveController controller = this.moves;
                int movedCount = 0;
                for (int index = 0; index < TileBoard.tiles.size(); ++index) {
                    int merged = 0;
                    Tile tile = (Tile)TileBoard.tiles.get(index);
                    if (tile.position.x >= 3) continue;
                    if (controller.canMoveRight(tile.position.x + 1, tile.position.y)) {
                        instance.occupied[tile.position.x + 1][tile.position.y] = instance.occupied[tile.position.x][tile.position.y];
                        instance.occupied[tile.position.x][tile.position.y] = false;
                        tile.position.x++;
                        ++movedCount;
                        MoveController.moved = true;
                        continue;
                    }
                    Tile neighbor = MoveController.tileAt(tile.position.x + 1, tile.position.y);
                    if (neighbor.value == tile.value && !instance.occupied[neighbor.position.x][neighbor.position.y] && !instance.occupied[tile.position.x][tile.position.y]) {
                        neighbor.value <<= 1;
                        MoveController.addScore(neighbor.value);
                        TileBoard.tiles.remove(tile);
                        instance.occupied[neighbor.position.x][neighbor.position.y] = true;
                        merged = 1;
                        if (neighbor.value == 2048) {
                            this.state = 14;
                        }
                    }
                    if (merged == 0) continue;
                    MoveController.moved = true;
                    ++instance.pendingMerges;
                }
                if (movedCount != 0) {
                    MoveController.movingRight = true;
                } else {
                    MoveController.movingRight = false;
                }
                if (this.pendingMerges > 0) {
                    this.pendingMerges = 0;
                    MoveController.movingRight = true;
                }
                this.settled = false;
            } else if (MoveController.movingUp) {
                MoveController controller = this.moves;
                int movedCount = 0;
                for (int index = 0; index < TileBoard.tiles.size(); ++index) {
                    int merged = 0;
                    Tile tile = (Tile)TileBoard.tiles.get(index);
                    if (tile.position.y <= 0) continue;
                    if (controller.canMoveUp(tile.position.x, tile.position.y - 1)) {
                        instance.occupied[tile.position.x][tile.position.y - 1] = instance.occupied[tile.position.x][tile.position.y];
                        instance.occupied[tile.position.x][tile.position.y] = false;
                        tile.position.y--;
                        ++movedCount;
                        MoveController.moved = true;
                        continue;
                    }
                    Tile neighbor = MoveController.tileAt(tile.position.x, tile.position.y - 1);
                    if (neighbor.value == tile.value && !instance.occupied[neighbor.position.x][neighbor.position.y] && !instance.occupied[tile.position.x][tile.position.y]) {
                        neighbor.value <<= 1;
                        MoveController.addScore(neighbor.value);
                        TileBoard.tiles.remove(tile);
                        instance.occupied[neighbor.position.x][neighbor.position.y] = true;
                        merged = 1;
                        if (neighbor.value == 2048) {
                            this.state = 14;
                        }
                    }
                    if (merged == 0) continue;
                    MoveController.moved = true;
                    ++instance.pendingMerges;
                }
                if (movedCount != 0) {
                    MoveController.movingUp = true;
                } else {
                    MoveController.movingUp = false;
                }
                if (this.pendingMerges > 0) {
                    this.pendingMerges = 0;
                    MoveController.movingUp = true;
                }
                this.settled = false;
            } else if (MoveController.movingDown) {
                MoveController controller = this.moves;
                int movedCount = 0;
                for (int index = 0; index < TileBoard.tiles.size(); ++index) {
                    int merged = 0;
                    Tile tile = (Tile)TileBoard.tiles.get(index);
                    if (tile.position.y >= 3) continue;
                    if (controller.canMoveDown(tile.position.x, tile.position.y + 1)) {
                        instance.occupied[tile.position.x][tile.position.y + 1] = instance.occupied[tile.position.x][tile.position.y];
                        instance.occupied[tile.position.x][tile.position.y] = false;
                        tile.position.y++;
                        ++movedCount;
                        MoveController.moved = true;
                        continue;
                    }
                    Tile neighbor = MoveController.tileAt(tile.position.x, tile.position.y + 1);
                    if (neighbor.value == tile.value && !instance.occupied[neighbor.position.x][neighbor.position.y] && !instance.occupied[tile.position.x][tile.position.y]) {
                        neighbor.value <<= 1;
                        MoveController.addScore(neighbor.value);
                        TileBoard.tiles.remove(tile);
                        instance.occupied[neighbor.position.x][neighbor.position.y] = true;
                        merged = 1;
                        if (neighbor.value == 2048) {
                            this.state = 14;
                        }
                    }
                    if (merged == 0) continue;
                    MoveController.moved = true;
                    ++instance.pendingMerges;
                }
                if (movedCount != 0) {
                    MoveController.movingDown = true;
                } else {
                    MoveController.movingDown = false;
                }
                if (this.pendingMerges > 0) {
                    this.pendingMerges = 0;
                    MoveController.movingDown = true;
                }
                this.settled = false;
            } else if (!this.settled) {
                if (MoveController.moved && GameSettings.soundOn) {
                    this.swishSound.play();
                }
                // BoardStore.save gets the board after every finished move, even one in which
                // nothing changed.
                BoardStore.save(4, 4, this.moves);
                this.settled = true;
            }
            // Game-over test, run on every call in play state. It needs at least 16 tiles and
            // counts the tiles with no equal neighbour in any of the four directions; the edge
            // tests skip neighbours off the grid. Only when all 16 are blocked is gameOver set.
            // Example: a full board with one pair of adjacent 8s counts 14 and play goes on.
            int blockedCount = 0;
            if (TileBoard.tiles.size() >= 16) {
                for (int index = 0; index < TileBoard.tiles.size(); ++index) {
                    Tile tile = (Tile)TileBoard.tiles.get(index);
                    if (tile.position.x != 0 && MoveController.tileAt(tile.position.x - 1, tile.position.y).value == tile.value || tile.position.x != 3 && MoveController.tileAt(tile.position.x + 1, tile.position.y).value == tile.value || tile.position.y != 0 && MoveController.tileAt(tile.position.x, tile.position.y - 1).value == tile.value || tile.position.y != 3 && MoveController.tileAt(tile.position.x, tile.position.y + 1).value == tile.value) continue;
                    ++blockedCount;
                }
                if (blockedCount >= 16) {
                    instance.gameOver = true;
                }
            }
        }
        // This is a blocking prompt. The name is stored only if it is not blank and differs from
        // the current userName, ignoring case. A 10-character entry keeps its first 8 characters.
        // The top score is saved together with the name, raised only when the score reaches it.
        if (this.awaitingName) {
            String userInput = GameMIDlet.instance.getUserInput("Please enter your name!");
            if (!GameSettings.userName.trim().equalsIgnoreCase(userInput) && !userInput.trim().equals("")) {
                if (userInput.length() > 8) {
                    userInput = userInput.substring(0, 8);
                }
                Storage.setValue("topName", userInput);
                this.saveTopScore();
                GameSettings.userName = userInput;
            }
            this.awaitingName = false;
        }
    }

    /**
     * Draws the current state; state 15 matches no branch and draws nothing.
     */
    @Override
    public final void render(Graphics graphics) {
        if (this.state == 16) {
            SpriteImage.drawImage(graphics, this.helpImages[this.helpPage], 0, 0);
            // The back button appears from the second page on. Next is drawn on every page, the
            // last included, where it ends the help.
            if (this.helpPage > 0) {
                SpriteImage.drawImage(graphics, this.backButton, 0, ScreenInfo.screenHeight - this.backButton.getHeight());
            }
            SpriteImage.drawImage(graphics, this.nextButton, ScreenInfo.screenWidth - this.nextButton.getWidth(), ScreenInfo.screenHeight - this.nextButton.getHeight());
            return;
        }
        if (this.state == 10) {
            SpriteImage.drawImage(graphics, GameImages.background, 0, 0);
            // The board backdrop is drawn at the fixed point 29, 229, under the tiles.
            SpriteImage.drawImage(graphics, GameImages.whiteBg, 29, 229);
            TileBoard.draw(graphics);
            graphics.setColor(255, 255, 255);
            // Each score is centred on a fixed point by subtracting half its text width and half
            // the font height: 94, 149 for the score and 249, 149 for the best. Example: a
            // 30-pixel-wide score starts at x 79.
            int scoreX = 94 - GameSettings.font.getStringWidth(score + "") / 2;
            int scoreY = 149 - GameSettings.font.getHeight() / 2;
            GameSettings.font.drawString(score + "", graphics, scoreX, scoreY);
            int topScoreX = 249 - GameSettings.font.getStringWidth(this.topScore + "") / 2;
            int topScoreY = 149 - GameSettings.font.getHeight() / 2;
            // The best score follows the live score in memory once it is passed; Storage sees it
            // only through saveTopScore.
            if (score > this.topScore) {
                this.topScore = score;
            }
            GameSettings.font.drawString(this.topScore + "", graphics, topScoreX, topScoreY);
            SpriteImage.drawImage(graphics, GameImages.restart, 0, ScreenInfo.screenHeight - GameImages.restart.getHeight());
            SpriteImage.drawImage(graphics, GameImages.quit, ScreenInfo.screenWidth - GameImages.quit.getWidth(), ScreenInfo.screenHeight - GameImages.quit.getHeight());
            return;
        }
        // Game over draws the final board, then the overlay, then the score and name centred at
        // heights 312 and 199.
        if (this.state == 11) {
            TileBoard.draw(graphics);
            SpriteImage.drawImage(graphics, GameImages.gameOver, 0, 0);
            int scoreX = ScreenInfo.screenWidth / 2 - GameSettings.font.getStringWidth(score + "") / 2;
            GameSettings.font.drawString(score + "", graphics, scoreX, 312);
            int nameX = ScreenInfo.screenWidth / 2 - GameSettings.font.getStringWidth(GameSettings.userName) / 2;
            GameSettings.font.drawString(GameSettings.userName, graphics, nameX, 199);
            // The selector is drawn only without touch, marking where the confirm key taps.
            if (!GameMIDlet.instance.isTouchSupported()) {
                SpriteImage.drawImage(graphics, GameImages.selector, this.selectorPos.x, this.selectorPos.y);
            }
            return;
        }
        // The quit dialog is drawn over the game: state is set to 10 for one recursive call that
        // draws the board and scores, then set back before the box and the yes and no buttons. No
        // is right-aligned to x 310.
        if (this.state == 12) {
            this.state = 10;
            this.render(graphics);
            this.state = 12;
            SpriteImage.drawImage(graphics, GameImages.dialogBox, 0, 0);
            SpriteImage.drawImage(graphics, GameImages.yes, 50, 355);
            SpriteImage.drawImage(graphics, GameImages.no, 310 - GameImages.no.getWidth(), 355);
            return;
        }
        // Same layering for the restart dialog.
        if (this.state == 13) {
            this.state = 10;
            this.render(graphics);
            this.state = 13;
            SpriteImage.drawImage(graphics, GameImages.restartDialog, 0, 0);
            SpriteImage.drawImage(graphics, GameImages.yes, 50, 355);
            SpriteImage.drawImage(graphics, GameImages.no, 310 - GameImages.no.getWidth(), 355);
            return;
        }
        // The win state draws like game over but without the selector.
        if (this.state == 14) {
            TileBoard.draw(graphics);
            SpriteImage.drawImage(graphics, GameImages.winGame, 0, 0);
            int scoreX = ScreenInfo.screenWidth / 2 - GameSettings.font.getStringWidth(score + "") / 2;
            GameSettings.font.drawString(score + "", graphics, scoreX, 312);
            int nameX = ScreenInfo.screenWidth / 2 - GameSettings.font.getStringWidth(GameSettings.userName) / 2;
            GameSettings.font.drawString(GameSettings.userName, graphics, nameX, 199);
            return;
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // In play, a pending game over takes the first key, whatever it is, and moves to the
        // game-over state instead of sliding.
        if (this.state == 10) {
            if (this.gameOver) {
                this.enterGameOver();
                return;
            }
            // 116 or 107 starts a left move. Merge marks are cleared so each tile may merge once
            // in the new move, and the flag is left for update. Resetting moved here, only with
            // sound on, makes the later swish reflect this move alone.
            if (keyCode == 116 || keyCode == 107) {
                this.clearOccupied();
                MoveController.movingLeft = true;
                if (GameSettings.soundOn && MoveController.moved) {
                    MoveController.moved = false;
                    return;
                }
            } else if (keyCode == 117 || keyCode == 109) {
                this.clearOccupied();
                MoveController.movingRight = true;
                if (GameSettings.soundOn && MoveController.moved) {
                    MoveController.moved = false;
                    return;
                }
            } else if (keyCode == 114 || keyCode == 105) {
                this.clearOccupied();
                MoveController.movingUp = true;
                if (GameSettings.soundOn && MoveController.moved) {
                    MoveController.moved = false;
                    return;
                }
            } else if (keyCode == 115 || keyCode == 111) {
                this.clearOccupied();
                MoveController.movingDown = true;
                if (GameSettings.soundOn && MoveController.moved) {
                    MoveController.moved = false;
                    return;
                }
            } else if (keyCode == 101) {
                if (GameSettings.soundOn) {
                    GameSettings.instance.playSound();
                }
                this.state = 13;
                return;
            }
            if (keyCode == 102) {
                if (GameSettings.soundOn) {
                    GameSettings.instance.playSound();
                }
                this.state = 12;
                return;
            }
        } else {
            // In the restart dialog, 102 goes back to play and 101 starts a new game; other keys
            // are ignored.
            if (this.state == 13) {
                if (keyCode == 102) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.state = 10;
                    return;
                }
                if (keyCode == 101) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.resetGame();
                    return;
                }
                return;
            }
            // In the quit dialog, 101 stops any slide still under way and switches to screen 22,
            // while 102 goes back to play.
            if (this.state == 12) {
                if (keyCode == 102) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.state = 10;
                    return;
                }
                if (keyCode == 101) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    MoveController.clearSlides();
                    GameSettings.switchScreen(22);
                    return;
                }
                return;
            }
            // Game over and win swallow the direction keys, so the selector stays at the centre.
            // 110 or 103 act as a tap there, through onPointerPressed's hit areas, including the
            // two-second guard on game over.
            if (this.state == 11 || this.state == 14) {
                if (keyCode == 116 || keyCode == 107) {
                    return;
                }
                if (keyCode == 117 || keyCode == 109) {
                    return;
                }
                if (keyCode == 114 || keyCode == 105) {
                    return;
                }
                if (keyCode == 115 || keyCode == 111) {
                    return;
                }
                if (keyCode == 110 || keyCode == 103) {
                    this.onPointerPressed(this.selectorPos.x, this.selectorPos.y);
                    return;
                }
            } else {
                // In help, 102 pages forward and starts play once past the third page. 101 pages
                // back, stopping at the first, with a sound only when there was a page to go back
                // to.
                if (this.state == 16) {
                    if (keyCode == 102) {
                        if (GameSettings.soundOn) {
                            GameSettings.instance.playSound();
                        }
                        ++this.helpPage;
                        if (this.helpPage > 2) {
                            this.state = 10;
                        }
                    } else if (keyCode == 101) {
                        if (GameSettings.soundOn && this.helpPage != 0) {
                            GameSettings.instance.playSound();
                        }
                        --this.helpPage;
                        if (this.helpPage < 0) {
                            this.helpPage = 0;
                        }
                    }
                    // Any key in help, paging or not, sets helpShown, so later screens skip the
                    // help.
                    GameSettings.helpShown = true;
                    return;
                }
            }
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        if (this.state == 15) {
            return;
        }
        if (this.state == 16) {
            // Both help buttons answer in a box 1.5 times their size, measured from their corner.
            // Example: a 60-by-40 next button on a 360-by-640 screen answers for x above 270 and y
            // above 580.
            if (x > ScreenInfo.screenWidth - this.nextButton.getWidth() * 3 / 2 && x < ScreenInfo.screenWidth && y > ScreenInfo.screenHeight - this.nextButton.getHeight() * 3 / 2 && y < ScreenInfo.screenHeight) {
                if (GameSettings.soundOn) {
                    GameSettings.instance.playSound();
                }
                ++this.helpPage;
                if (this.helpPage > 2) {
                    this.state = 10;
                }
            } else if (x > 0 && x < this.backButton.getWidth() * 3 / 2 && y > ScreenInfo.screenHeight - this.backButton.getHeight() * 3 / 2 && y < ScreenInfo.screenHeight) {
                if (GameSettings.soundOn && this.helpPage != 0) {
                    GameSettings.instance.playSound();
                }
                --this.helpPage;
                if (this.helpPage < 0) {
                    this.helpPage = 0;
                }
            }
            // As with keys, any tap in help sets helpShown.
            GameSettings.helpShown = true;
            return;
        }
        if (this.state == 11) {
            long now = System.currentTimeMillis();
            long elapsed = now - this.startTime;
            // ignore taps during the first two seconds of the game over screen
            if (elapsed < 2000) {
                return;
            }
            // The game-over buttons are stacked in y bands inside one x range. The band from 436
            // to 482 passes the score to WebUtils.openUrl, the band from 505 to 552 restarts, and
            // the band from 574 to 622 switches to screen 22.
            if (x > 114 && x < 1250) {
                if (y > 436 && y < 482) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    WebUtils.openUrl(score, "http://www.scores.example/fbPost/game2048_score_feed.php");
                }
                if (y > 505 && y < 552) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.resetGame();
                }
                if (y > 574 && y < 622) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    GameSettings.switchScreen(22);
                }
            }
            // The name area only arms the prompt, which update shows on its next call.
            if (x > 87 && x < 273 && y > 203 && y < 256) {
                this.awaitingName = true;
            }
            // This area switches to screen 23.
            if (x > 90 && x < 277 && y > 368 && y < 415) {
                if (GameSettings.soundOn) {
                    GameSettings.instance.playSound();
                }
                GameSettings.switchScreen(23);
            }
            return;
        }
        if (this.state == 10) {
            // Restart and quit answer in a box as wide as the button and twice its height, rising
            // from the bottom corners; restart is tested first.
            if (x > 0 && x < GameImages.restart.getWidth() && y > ScreenInfo.screenHeight - (GameImages.restart.getHeight() << 1) && y < ScreenInfo.screenHeight) {
                if (GameSettings.soundOn) {
                    GameSettings.instance.playSound();
                }
                this.state = 13;
                return;
            }
            if (x > ScreenInfo.screenWidth - GameImages.quit.getWidth() && x < ScreenInfo.screenWidth && y > ScreenInfo.screenHeight - (GameImages.quit.getHeight() << 1) && y < ScreenInfo.screenHeight) {
                if (GameSettings.soundOn) {
                    GameSettings.instance.playSound();
                }
                this.state = 12;
                return;
            }
        } else {
            if (this.state == 12) {
                // The yes box runs from x 40 to 50 plus twice the width and from y 345 to 355 plus
                // twice the height, padding the button drawn at 50, 355. Example: an 80-by-30
                // button answers for x 41 to 209 and y 346 to 414. The no box runs from 250 minus
                // twice its width to 310.
                if (x > 40 && x < 50 + (GameImages.yes.getWidth() << 1) && y > 345 && y < 355 + (GameImages.yes.getHeight() << 1)) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    MoveController.clearSlides();
                    GameSettings.switchScreen(22);
                    return;
                }
                if (x > 250 - (GameImages.no.getWidth() << 1) && x < 310 && y > 345 && y < 355 + (GameImages.no.getHeight() << 1)) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.state = 10;
                    return;
                }
                return;
            }
            // The restart dialog uses the same boxes; yes starts a new game.
            if (this.state == 13) {
                if (x > 40 && x < 50 + (GameImages.yes.getWidth() << 1) && y > 345 && y < 355 + (GameImages.yes.getHeight() << 1)) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.resetGame();
                    return;
                }
                if (x > 250 - (GameImages.no.getWidth() << 1) && x < 310 && y > 345 && y < 355 + (GameImages.no.getHeight() << 1)) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.state = 10;
                    return;
                }
                return;
            }
            // The win overlay reuses the game-over areas without the two-second guard.
            if (this.state == 14) {
                if (x > 114 && x < 1250) {
                    if (y > 436 && y < 482) {
                        if (GameSettings.soundOn) {
                            GameSettings.instance.playSound();
                        }
                        WebUtils.openUrl(score, "http://www.scores.example/fbPost/game2048_score_feed.php");
                    }
                    if (y > 505 && y < 552) {
                        if (GameSettings.soundOn) {
                            GameSettings.instance.playSound();
                        }
                        this.resetGame();
                    }
                    if (y > 574 && y < 622) {
                        if (GameSettings.soundOn) {
                            GameSettings.instance.playSound();
                        }
                        GameSettings.switchScreen(22);
                    }
                }
                if (x > 87 && x < 273 && y > 203 && y < 256) {
                    this.awaitingName = true;
                }
                // Here the area that leads to screen 23 on game over returns to play, so the game
                // goes on past 2048, and a later 2048 tile wins again.
                if (x > 90 && x < 277 && y > 368 && y < 415) {
                    if (GameSettings.soundOn) {
                        GameSettings.instance.playSound();
                    }
                    this.state = 10;
                }
                return;
            }
        }
    }

    @Override
    public final void onPointerReleased() {
    }

    /**
     * Back toggles between play and the quit dialog and closes the restart dialog. It does nothing
     * while loading, in help, on game over or after a win.
     */
    @Override
    public final void goBack() {
        if (this.state == 15) {
            return;
        }
        if (this.state == 16) {
            return;
        }
        if (this.state == 10) {
            this.state = 12;
            return;
        }
        if (this.state == 12) {
            this.state = 10;
            return;
        }
        if (this.state == 13) {
            this.state = 10;
            return;
        }
    }

    @Override
    public final void handleDirectionKey(int keyCode) {
        if (this.state == 15) {
            return;
        }
        // Only play state reacts; as in onKeyPressed, a pending game over takes the key first.
        if (this.state != 10) {
            return;
        }
        if (this.gameOver) {
            this.enterGameOver();
            return;
        }
        // These direction codes differ from the key codes used in onKeyPressed. Here 121 maps to down
        // and 120 to up.
        if (keyCode == 118) {
            // 118 starts a left move and 119 a right one. Each clears the merge marks and, with
            // sound on, resets moved, as in onKeyPressed.
            this.clearOccupied();
            MoveController.movingLeft = true;
            if (GameSettings.soundOn && MoveController.moved) {
                MoveController.moved = false;
                return;
            }
        } else if (keyCode == 119) {
            this.clearOccupied();
            MoveController.movingRight = true;
            if (GameSettings.soundOn && MoveController.moved) {
                MoveController.moved = false;
                return;
            }
        } else if (keyCode == 121) {
            this.clearOccupied();
            MoveController.movingDown = true;
            if (GameSettings.soundOn && MoveController.moved) {
                MoveController.moved = false;
                return;
            }
        } else if (keyCode == 120) {
            this.clearOccupied();
            MoveController.movingUp = true;
            if (GameSettings.soundOn && MoveController.moved) {
                MoveController.moved = false;
                return;
            }
        }
    }

    /**
     * Delegates to MoveController.clearSlides, the call the quit paths make before leaving.
     */
    public final void clearSlides() {
        MoveController.clearSlides();
    }

    /**
     * Empties the shared tile list, releases the swish sound and drops the shared artwork
     * references, then calls GameMIDlet's showAd.
     */
    @Override
    public final void unload() {
        TileBoard.tiles.clear();
        this.swishSound.unload();
        this.swishSound = null;
        GameImages.background = null;
        GameImages.whiteBg = null;
        GameImages.restartDialog = null;
        GameImages.dialogBox = null;
        GameImages.winGame = null;
        GameImages.gameOver = null;
        GameImages.quit = null;
        GameImages.restart = null;
        GameImages.no = null;
        GameImages.yes = null;
        GameImages.tileMore = null;
        GameImages.tile2048 = null;
        GameImages.tile1024 = null;
        GameImages.tile512 = null;
        GameImages.tile256 = null;
        GameImages.tile128 = null;
        GameImages.tile64 = null;
        GameImages.tile32 = null;
        GameImages.tile16 = null;
        GameImages.tile8 = null;
        GameImages.tile4 = null;
        GameImages.tile2 = null;
        GameMIDlet.instance.showAd();
    }

    /**
     * saveTopScore runs before score is zeroed, so the finished game still counts toward the best.
     * BoardStore.load then sets up a fresh board and gameOver is cleared; the merge marks wait for
     * the next move key to clear them.
     */
    private void resetGame() {
        this.saveTopScore();
        TileBoard.tiles.clear();
        score = 0;
        this.state = 10;
        BoardStore.load(4, 4, this.moves);
        this.gameOver = false;
    }

    /**
     * Indexed [column][row], which is [x][y], the order the slide loops use.
     */
    private void clearOccupied() {
        int row = 0;
        while (row < 4) {
            for (int column = 0; column < 4; ++column) {
                this.occupied[column][row] = false;
            }
            ++row;
        }
    }

    /**
     * With no stored best, the current score becomes the best; otherwise the best rises only when
     * the score reaches it. Example: with a stored 500, a score of 620 writes "620" and a score of
     * 300 writes "500" again.
     */
    private void saveTopScore() {
        if (Storage.getValue("topScore") == null) {
            this.topScore = score;
        } else if (this.topScore <= score) {
            this.topScore = score;
        }
        Storage.setValue("topScore", this.topScore + "");
    }

}
