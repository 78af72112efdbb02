import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {
    public static int imageX;
    public static String[] labels;
    public int animFrame;
    public int animTicks;
    public int frameCounter2;
    public static int boardOffset;
    public static int frameCount;
    public int counter;
    public SoundClip firstMenu;
    public SoundClip menuSub;
    public int mouseX;
    public int mouseY;
    public int pressed2;
    public int blinkPhase;
    public int animTick;
    public int lineIndex;
    public int activeIndex;
    public boolean dirty;
    private BoardData board;
    private int initX;
    private int mapWidth;
    public SoundClip menuSelect;
    public static boolean redTurn;
    public Image backdrop;
    public int bestScore;
    public int aiNodes;
    public boolean pressed;
    public int lastKey;
    public ImageBank animator;
    private int dragX;
    private int cursorX;
    private int cursorY;
    private int selectedCol;
    private int selectedRow;
    private int barWidth;
    private int highlightRow;
    private int blackCount;
    private int cursorRow;
    private boolean isDragging;
    public int actionPiece;
    private int menuIndex;
    public int mode;
    public int[] captureLog;
    public int frameIndex;
    public int moveIndex;
    public int galleryState;
    public static int dialogMode;
    public static int fadeCount;
    public ImageBank effectSprites;
    public int[] playerIds;
    public int menuCount;
    public int pageIndex;
    public int screenId; // 当前场景
    public Image girlImage;
    public int girlY;
    public int currentPage;
    public static int blinkCounter;
    public Vector deadPieces; // 所有被吃掉的对象
    public Image[] boardImages;
    public Image overlayImage;
    public int itemIndex;
    public int fieldLevel;
    public int scrollOffset;
    public boolean drawn;
    public static boolean busy = false;
    public int selection;
    public int handicap;
    public boolean scrolling;
    public byte[] dataBytes;
    public int girlTimer;
    public int newRow;
    public int colWidth;
    public ImageBank animSprite;
    public int posX;
    public int scrollY;
    public int nextState;
    public int returnScreen;
    public int levelCount;
    public int[] prices;
    public int girlPage;
    public int dialogTimer;
    public String[] moveList; // 着法数组
    public int quantity;
    public String[][] dialogLines;
    public String captionText;
    public Image girlCache;
    public int focusIndex;
    public int[][] evalTable;
    public int exitScene;

    public void drawActionMenu(Graphics g, int p) {
        drawn = true;
        if (GameCanvas.lastKey == 53
                || GameCanvas.lastKey == -5 || GameCanvas.lastKey == -6) {
            switch (p) {
            case 1:
                if (GameCanvas.level < 1) {
                    // At level 0 or below, a purchase costs 3 × initialHealth and adds 3 levels;
                    // otherwise one level is spent and play starts. Screen 204 is the
                    // not-enough-money screen; scrollY keeps the screen to come back to.
                    if (GameCanvas.money - 3 * GameCanvas.initialHealth < 0) {
                        dialogTimer = GameCanvas.baseDefense;
                        scrollY = screenId;
                        switchScreen(204);
                    } else {
                        GameCanvas.money -= 3 * GameCanvas.initialHealth;
                        GameCanvas.level += 3;
                        GameCanvas.setLevelSave(GameCanvas.level);
                        switchScreen(201);
                    }
                } else {
                    GameCanvas.level--;
                    GameCanvas.setLevelSave(GameCanvas.level);
                    startGame();
                }
                break;
            case 2:
                if (GameCanvas.money - GameCanvas.initialEnergy < 0) {
                    dialogTimer = GameCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    GameCanvas.money -= GameCanvas.initialEnergy;

                    switchScreen(201);
                }
                break;
            case 3:
                if (GameCanvas.money - GameCanvas.baseDamage < 0) {
                    dialogTimer = GameCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    GameCanvas.money -= GameCanvas.baseDamage;

                    switchScreen(201);
                }
                break;
            case 4:
                if (GameCanvas.money - GameCanvas.baseDefense < 0) {
                    dialogTimer = GameCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    GameCanvas.money -= GameCanvas.baseDefense;

                    switchScreen(201);
                }
                break;
            case 5:
                if (GameCanvas.money - GameCanvas.baseSpeed < 0) {
                    dialogTimer = GameCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    GameCanvas.money -= GameCanvas.baseSpeed;
                    GameCanvas.slotStates[actionPiece] = 2;
                    GameCanvas.setSlotState(actionPiece, 2);

                    switchScreen(201);
                }
                break;
            case 6:
                // Uses prices[levelCount - 1], so levelCount must be at least 1.
                if (GameCanvas.money >= prices[levelCount - 1]) {
                    GameCanvas.money -= prices[levelCount - 1];
                    GameCanvas.saveMoney();

                    switchScreen(201);
                } else {
                    dialogTimer = GameCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                }
                break;
            case 7:
                if (GameCanvas.money - GameCanvas.levelBonuses[currentPage - 1] < 0) {
                    dialogTimer = GameCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    GameCanvas.money -= GameCanvas.levelBonuses[currentPage - 1];
                    GameCanvas.purchases[currentPage - 1] = 1;
                    GameCanvas.savePurchases();

                    switchScreen(201);
                }
                break;
            }
            // Money is saved after every confirm key, even when nothing was bought.
            GameCanvas.saveMoney();
        } else if (GameCanvas.lastKey == -7) {
            screenId = returnScreen;
        }
        String str = "";
        // The tinted backdrop is built once and then reused on later frames.
        if (backdrop == null) {
            backdrop = tintImage(effectSprites.getImage(10), 21);
        }
        tileImage(g, backdrop);
        animator.getImage(5);
        g.drawImage(animator.currentImage, GameCanvas.screenWidth >> 1,
                GameCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        switch (p) {
        case 1:
            str = GameCanvas.itemDescriptions[2];
            break;
        case 2:
            str = GameCanvas.itemDescriptions[3];
            break;
        case 3:
            str = GameCanvas.itemDescriptions[4];
            break;
        case 4:
            str = GameCanvas.itemDescriptions[6];
            break;
        case 5:
            str = GameCanvas.itemDescriptions[5];
            break;
        case 7:
            str = GameCanvas.itemDescriptions[7];
            break;
        }
        drawBalancePrompt(g, str);
    }

    public void drawGirlPicture(Graphics g, int index) {
        // Any key other than the two soft keys keeps showing the picture. Either soft key clears
        // the images, resets girlY to 320 for the next slide-in and leaves the screen.
        if (GameCanvas.lastKey != -7 && GameCanvas.lastKey != -6) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (girlImage == null) {
                girlImage = loadImage(new StringBuffer().append("/girl_pic/girl.bin_")
                        .append(index).append(".png").toString());
            }
            // slide the picture up until it reaches the top
            if (girlY > 0) {
                girlY -= 3;
            }
            g.drawImage(girlImage, imageX, girlY, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        girlTimer = 0;
        switchScreen(212);
        girlPage = 1;
        girlCache = null;
        girlImage = null;
        girlY = 320;
        System.gc();
        // Once every picture has been viewed, the gallery is marked complete and the code goes to
        // screen 211.
        if (GameCanvas.girlIndex >= GameCanvas.girlCount) {
            completeGallery();
            switchScreen(211);
            galleryState = 0;
        }
    }

    public void drawRankInfo(Graphics g) {
        animator.getImage(3);
        g.drawImage(animator.currentImage, 0, 0, 0);
        String rankName = getRankName(GameCanvas.rank);
        animator.getImage(7);
        if (GameCanvas.rank == 0) {
            animator.getImage(6);

            g.drawImage(animator.currentImage, 154, 20, 0);
        }
        for (int i = 0; i < GameCanvas.rank; i++) {
            g.drawImage(animator.currentImage, 140 + i * 14, 20, 0);
        }

        drawOutlinedText2(g, "等级：", 105, 18, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("职称：").append(rankName).toString(),
                105, 38, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("金钱：").append(GameCanvas.money).toString(),
                105, 58, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("参战：").append(GameCanvas.bonus).append("局")
                        .toString(), 105, 78, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("胜利：").append(GameCanvas.stage).append("局")
                        .toString(), 105, 98, 0, 0xffff00, 0);
        // wins still needed to reach the next rank
        int rcs = (GameCanvas.rank + 3) * (GameCanvas.rank + 2) / 2 - 1 - GameCanvas.stage;
        // Rank 5 and above counts as the top rank, so no next rank name is looked up.
        if (GameCanvas.rank <= 4) {
            String f2 = new StringBuffer().append("升级：剩").append(rcs)
                    .append("局升到").append(getRankName(GameCanvas.rank + 1)).toString();
            drawOutlinedText2(g, f2, 10, 122, 0, 0xffff00, 0);
        } else {
            drawOutlinedText2(g, "升级：已经是最高等级", 10, 122,
                    0, 0xffff00, 0);
        }
        // Clamps a negative remaining count to zero before it is shown.
        if (GameCanvas.level <= 0)
            GameCanvas.level = 0;
        String floor = new StringBuffer().append("剩余棋局：").append(GameCanvas.level)
                .append("局").toString();
        drawOutlinedText2(g, floor, 9, 142, 0, 0xffff00, 0);
        String message = new String("你可以免费观赏与自己同&星级的棋谱和残局&");
        drawCenteredLines(g, message, 162);
        drawOutlinedText2(g, "返回", 236 + 0, 315 + 0, 40, 0xffff00, 0);
        if (GameCanvas.lastKey == -7) {
            screenId = nextState;

        }

    }

    public void drawReplay(Graphics g) {
        // Keeps the index from before key handling, so the code further down can tell whether the
        // step moved forward or back and redraw accordingly.
        int oldIndex = itemIndex;
        if (GameCanvas.paused) {
            itemIndex++;
        } else {
            switch (GameCanvas.lastKey) {
            case -7:
                handicap = 1;
                busy = false;
                // -1 means no step has been played yet; captureLog is never indexed with it.
                itemIndex = -1;
                switchScreen(88);
                loadPageList(handicap);

                return;
            case -4:
            case 54:
                // Stops at the last entry so that moveList[itemIndex] stays in bounds after the
                // increment.
                if (itemIndex < moveList.length - 1) {
                    // The first forward step from the start position always takes the scrolling
                    // branch, which increments before it parses.
                    if (itemIndex == -1) {
                        scrolling = true;
                    }
                    if (scrolling) {
                        focusIndex = 0;
                        itemIndex++;
                        // Parses the move from the current piece positions, so it must run before
                        // the board changes for this step.
                        captureLog[itemIndex] = (parseMove(moveList[itemIndex],
                                board.pieceSquares));
                        advanceCursor(dataBytes);
                    } else {
                        captureLog[itemIndex] = (parseMove(moveList[itemIndex],
                                board.pieceSquares));
                        // Without scrolling, the index is not advanced here; the step parsed on
                        // the previous backward press is replayed by moveChessman.
                        moveChessman(captureLog[oldIndex], true);
                    }
                    scrolling = true;
                }
                break;
            case -3:
            case 52:
                if (scrolling) {
                    // Right after a forward press only the board is undone and the index stays
                    // where it is, so the next forward press replays that same entry.
                    moveChessman(captureLog[oldIndex], false);
                } else {
                    if (itemIndex > 0) {
                        itemIndex--;
                        advanceCursor(dataBytes);
                    } else {
                        // At the start of the list, the first backward press also advances the
                        // cursor; focusIndex counts how many times that press has happened.
                        if (focusIndex == 0) {
                            advanceCursor(dataBytes);
                        }
                        focusIndex++;
                        moveChessman(captureLog[0], false);
                        itemIndex = -1;
                    }
                }
                scrolling = false;
                break;
            }
        }

        // The undo or redo for the new index runs after the key handling and takes the direction
        // from the change of index.
        if (itemIndex != -1) {
            if (oldIndex > itemIndex) {
                moveChessman(captureLog[itemIndex], false);
            } else if (oldIndex < itemIndex) {
                moveChessman(captureLog[itemIndex], true);
            }
        }

        if (itemIndex != -1) {
            drawBoardCell(g,
                    (captureLog[(itemIndex)] >> 16) & 0xff);
        }

        fadeCount++;
        GameCanvas.fillScreen(0);
        int rx = 0;
        if (screenId == 48) {

            rx = randomRange(0, 3);
        }
        g.drawImage(boardImages[0], 0, 0, 0);
        g.setColor(0xfffffff);
        g.setClip(0, 60, 240, 260);

        // -1 means no field has been chosen yet. Pages 1 to 3 use their own field; later pages
        // pick one at random once and keep it.
        if (fieldLevel == -1) {
            if (currentPage > 3) {
                fieldLevel = randomRange(1, 3);
            } else {
                fieldLevel = currentPage;
            }
        }
        g.drawImage(animSprite.getImage(0 + (fieldLevel - 1)), 0 + rx, 60,
                Graphics.TOP | Graphics.LEFT);

        animTick++;
        // Wraps the tick counter at 104, which is 8 * 13.
        if (animTick >= 8 * 13) {
            animTick = 0;
        }

        for (int i = 0; i < 32; i++) {
            if (board.pieceSquares[i] != 0 && i != dragX) {
                drawBoardCell(g, i);
            }
        }
        if (busy) {
            g.setFont(GameCanvas.defaultFont);
        }
        drawPieceList(g, dataBytes, dialogLines, evalTable, null, -1, -1, -1);

    }

    /**
     * Commits the move staged on the board: updates both lookup tables, the row and column
     * occupancy masks and the positional scores, then swaps the side to move. Returns false when
     * no move is staged.
     */
    private boolean applyMove() {
        if (!board.hasPendingMove())
            return false;
        board.pieceSquares[board.fromPiece] = board.toSquare;
        board.squarePieces[board.toSquare] = board.fromPiece;
        // 32 marks "no captured piece"
        if (board.targetPiece == 32) {
            board.rowMasks[board.fromSquare >> 4] ^= board.rowBits[board
                    .fromSquare];
            board.colMasks[board.fromSquare & 15] ^= board.colBits[board
                    .fromSquare];
        }
        board.rowMasks[board.toSquare >> 4] |= board.rowBits[board.toSquare];
        board.colMasks[board.toSquare & 15] |= board.colBits[board.toSquare];

        byte pieceKind = BoardData.pieceKinds[board.fromPiece];
        if (board.fromPiece < 16) {
            board.redScore -= BoardData.redPositionScores[pieceKind][board.fromSquare];
            board.redScore += BoardData.redPositionScores[pieceKind][board.toSquare];
        } else {
            board.blackScore -= BoardData.blackPositionScores[pieceKind][board.fromSquare];
            board.blackScore += BoardData.blackPositionScores[pieceKind][board.toSquare];
        }
        // The target piece is put back on the from square and its positional score is added again.
        // Pieces under 16 add to blackScore here, the opposite of the mover test above.
        if (board.targetPiece != 32) {
            board.pieceSquares[board.targetPiece] = board.fromSquare;
            byte otherKind = BoardData.pieceKinds[board.targetPiece];
            if (board.targetPiece < 16) {
                board.blackScore += BoardData.blackPositionScores[otherKind][board.fromSquare];
            } else {
                board.redScore += BoardData.redPositionScores[otherKind][board.fromSquare];
            }
        }
        board.squarePieces[board.fromSquare] = board.targetPiece;
        redTurn = !redTurn;
        isDragging = false;
        // Side to move alternates between 0 and 1, kept alongside the static redTurn flag.
        board.sideToMove = (board.sideToMove + 1) % 2;
        return true;
    }

    private void drawBoardFrame(Graphics g) {
        GameCanvas.fillScreen(0);
        int rx = 0;
        if (screenId == 52) {

            rx = randomRange(0, 3);
        }
        drawGirlScreen(g);
        g.setClip(0, 30, 240, 260);

        if (fieldLevel == -1) {
            if (currentPage > 3) {
                fieldLevel = randomRange(1, 3);
            } else {
                fieldLevel = currentPage;
            }
        }
        g.drawImage(animSprite.getImage(0 + (fieldLevel - 1)), 0, rx - 30
                + 60, Graphics.TOP | Graphics.LEFT);

        animTick++;
        if (animTick >= 8 * 13) {
            animTick = 0;
        }
    }

    private void loadPieces() {
        // Piece images are loaded only while dirty is false. The two players' sets go to offsets
        // 17 and 33.
        if (dirty) {
            return;
        }
        GameCanvas.loadImages(1, 1);
        GameCanvas.loadPieceImages((byte) playerIds[0], 17);
        GameCanvas.loadPieceImages((byte) playerIds[1], 33);

    }

    private void drawBoardWithSelection(Graphics g) {
        drawBoardFrame(g);
        for (int i = 0; i < 32; i++) {
            if (board.pieceSquares[i] != 0 && i != dragX) {
                drawBoardCell(g, i);
            }
        }
        // The last-move markers are drawn only from column 3 onward; barWidth of 0 means there is
        // no last move.
        if (barWidth != 0) {
            g.setColor(0xFFFFFF);// 刚来的
            if (highlightRow >= 3) {
                g.drawRect((barWidth - 3) * 26 + 0 - 1 + 5,
                        -30 + ((highlightRow - 3) * 26 - 1) + 60 + 3, 20 + 1,
                        20 + 1);
            }

            g.setColor(0xFF00FF);
            if (blackCount >= 3) {
                g.drawRect((blackCount - 3) * 26 - 1 + 0 + 5,
                        -30 + (cursorRow - 3) * 26 + 60 + 3, 20 + 1,
                        20 + 1);
            }
        }
        if (isDragging)
            g.setColor(0xbff3);
        else
            g.setColor(0xbff3);
        if (cursorX != 0 && isDragging) {
            g.drawRect((selectedCol - 3) * 26 - 1 + 0 + 5,
                    -30 + ((selectedRow - 3) * 26 - 1) + 60 + 3, 20 + 1, 20 + 1);
        }
        drawPieceIcon(g, initX + 0 + 5, mapWidth + 60 + 3, 1);
        drawCursorFrame(g);
    }

    // move layout: bits 24-31 captured piece + 1, 16-23 piece, 8-15 from square, 0-7 to square
    public void moveChessman(int move, boolean forward) {
        if (forward) {
            board.squarePieces[move >> 8 & 0xff] = 32;
            // Piece numbers 0..31 mark an occupant on the target square; 32 marks an empty square,
            // so only a real occupant is taken.
            if (board.squarePieces[move & 0xff] >= 0 && board.squarePieces[move & 0xff] <= 31) {
                // Stores captured piece + 1 so that zero in bits 24-31 means no capture. For
                // example, taking piece 5 adds 6 << 24 to the log entry.
                captureLog[itemIndex] = captureLog[itemIndex] + (board.squarePieces[move & 0xff] + 1 << 24);
                int[] captured = {board.squarePieces[move & 0xff], move & 0xff};
                System.out.println(captured[0]);
                // deadPieces works as a stack of {piece, square} pairs. Undo pops the last pair,
                // so steps must be undone in the reverse of the order they were applied.
                deadPieces.addElement(captured);
                System.out.println(new StringBuffer().append(deadPieces.size())
                        .append("hadDeadChessman++").toString());
                // A square value of 0 in pieceSquares means the piece is off the board; the
                // drawing loops skip pieces whose value is 0.
                board.pieceSquares[board.squarePieces[move & 0xff]] = 0;
                board.squarePieces[move & 0xff] = 32;
            }
            board.squarePieces[move & 0xff] = move >> 16 & 0xff;
            board.pieceSquares[move >> 16 & 0xff] = move & 0xff;
        } else {
            board.squarePieces[move & 0xff] = 32;
            board.squarePieces[move >> 8 & 0xff] = move >> 16 & 0xff;
            board.pieceSquares[move >> 16 & 0xff] = move >> 8 & 0xff;
            // put the last captured piece back on the board
            if (itemIndex != -1 && (captureLog[itemIndex] >> 24 & 0xff) > 0) {
                // lastElement throws on an empty Vector, so the capture bits and deadPieces must
                // stay in step.
                int[] captured = (int[]) deadPieces.lastElement();
                deadPieces.removeElementAt(deadPieces.size() - 1);
                System.out.println(new StringBuffer().append(deadPieces.size())
                        .append("hadDeadChessman--").toString());
                captureLog[itemIndex] = captureLog[itemIndex] - (captured[0] + 1 << 24);
                board.pieceSquares[captured[0]] = captured[1];
                board.squarePieces[captured[1]] = captured[0];
                System.out.println(captured[0]);
            }
        }
        if (itemIndex != -1) {
            System.out.println(new StringBuffer().append(captureLog[itemIndex])
                    .append("index=").append(itemIndex).toString());
        }
    }

    private void drawSelectedMove(Graphics g) {
        drawBoardFrame(g);
        for (int i = 0; i < 32; i++) {
            if (board.pieceSquares[i] != 0 && i != dragX) {
                drawBoardCell(g, i);
            }
        }
        drawPieceCell(g, initX + 0 + 5, mapWidth + 60 + 3, dragX);
        drawCursorFrame(g);
    }

    /**
     * Applies a pending screen change: lastKey holds the requested screen, and a negative value
     * means none is pending. The previous screen is kept in exitScene.
     */
    public final void setGameState() {
        if (lastKey < 0) {
            return;
        }

        exitScene = screenId;
        screenId = lastKey;// 状态转移
        lastKey = -1;

        dialogMode = 0;

        // Clear any caches and flags when switching screens
        blinkCounter = 0;
        fadeCount = 0;
        menuIndex = 0;
        System.out.println("gameState = " + screenId);

        // Do generic initialization if needed
        switch (screenId) {
        case 0:
            GameCanvas.playLooped(firstMenu);
            break;
        case 1:
            boardOffset = 0;
            frameCount = 0;
            break;
        case 3:
            counter = frameCount;
            break;
        case 4:
            mouseX = 0;
            menuIndex = 0;
            if ((pressed2 % 14) != 0) {
                mouseY++;
            }
            mouseX = 0;
            break;
        case 5:
            break;
        case 8:
            aiNodes = 0;
            bestScore = 0;
            pressed = false;
            break;
        case 10:
            break;
        case 12:
            try {
                board.save("ddd", -1);
            } catch (Exception e) {
            }
            menuIndex = 0;
            playerIds[1] = GameCanvas.state;
            System.out.println("canJuXuHao = " + menuIndex);
            break;
        case 16:
            randomRange(0, 1);
            checkGameOver();
            break;

        case 17:
            break;
        case 18:
            break;
        case 19:
            break;
        case 20:
            break;
        case 21:
            break;

        case 38:
            animFrame = 2;
            frameCounter2 = 0;
            animTicks = 1;
            frameCounter2 = 0;
            break;
        case 39:
            animFrame = 0;
            frameCounter2 = 0;
            animTicks = 2;
            frameCounter2 = 0;
            break;
        case 40:
            // Checks the move two plies back: a repeated move starts the cursor on its from square
            // (column from the low 4 bits, row from the high bits); otherwise a fixed start square
            // is used.
            if (board.isRepeatMove(board.moveCount - 2)) {
                newRow = board.fromSquare & 15;
                colWidth = board.fromSquare >> 4;
            } else if (blinkPhase == 1) {
                newRow = 10;
                colWidth = 10;
            } else {
                newRow = 4;
                colWidth = 5;
            }

            cursorX = newRow;
            cursorY = colWidth;
            break;
        case 53:
            GameCanvas.playSound(menuSub);
            break;
        case 54:
            menuIndex = 1;
            break;
        case 57:
            break;

        case 100:
            // Screen 100 goes to 51 unless the canvas key equals 268435455.
            if (GameCanvas.lastKey != 268435455)
                switchScreen(51);
            break;

        default:

            break;
        }
    }

    private void drawAllPieces(Graphics g) {
        drawBoardFrame(g);
        for (int i = 0; i < 32; i++) {
            if (board.pieceSquares[i] != 0) {
                drawPieceCell(g, getPixelX(i),
                        getPixelY(i), i);
            }
        }
        if (isDragging)
            g.setColor(38, 6, 69);
        else
            g.setColor(0x3322ff);
        if (cursorX != 0)
            drawPieceIcon(g, initX + 0 + 5, mapWidth + 60 + 3, 0);
        drawCursorFrame(g);
    }

}
