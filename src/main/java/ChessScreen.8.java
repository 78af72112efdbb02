import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {
    public static int imageX;
    public static String[] labels;
    public int playerExpression;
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
    public boolean finished;
    private BoardData board;
    private int animX;
    private int animY;
    public SoundClip menuSelect;
    public static boolean redTurn;
    public Image backdrop;
    public int bestScore;
    public int aiNodes;
    public boolean pressed;
    public int nextScreen;
    public ImageBank animator;
    private int dragX;
    private int cursorX;
    private int cursorY;
    private int dragCol;
    private int dragRow;
    private int barHeight;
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
    public int animIndex;
    public static int dialogMode;
    public static int fadeCount;
    public ImageBank effectSprites;
    public int[] playerIds;
    public int menuCount;
    public int pageIndex;
    public int screenId; // 当前场景
    public Image rewardImage;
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
    public int hasExtra;
    public int levelCount;
    public int[] prices;
    public int girlPage;
    public int dialogTimer;
    public String[] moveList; // 着法数组
    public int quantity;
    public String[][] dialogLines;
    public String captionText;
    public Image girlImage;
    public int focusIndex;
    public int[][] evalTable;
    public int exitScene;

    public void drawActionMenu(Graphics g, int p) {
        drawn = true;
        if (ChessCanvas.lastKey == 53
                || ChessCanvas.lastKey == -5 || ChessCanvas.lastKey == -6) {
            switch (p) {
            case 1:
                if (ChessCanvas.level < 1) {
                    // At level 0 or below, a purchase costs 3 × initialHealth and adds 3 levels;
                    // otherwise one level is spent and play starts. Screen 204 is the
                    // not-enough-money screen; scrollY keeps the screen to come back to.
                    if (ChessCanvas.money - 3 * ChessCanvas.initialHealth < 0) {
                        dialogTimer = ChessCanvas.baseDefense;
                        scrollY = screenId;
                        switchScreen(204);
                    } else {
                        ChessCanvas.money -= 3 * ChessCanvas.initialHealth;
                        ChessCanvas.level += 3;
                        ChessCanvas.setLevelSave(ChessCanvas.level);
                        switchScreen(201);
                    }
                } else {
                    ChessCanvas.level--;
                    ChessCanvas.setLevelSave(ChessCanvas.level);
                    startGame();
                }
                break;
            case 2:
                if (ChessCanvas.money - ChessCanvas.initialEnergy < 0) {
                    dialogTimer = ChessCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    ChessCanvas.money -= ChessCanvas.initialEnergy;

                    switchScreen(201);
                }
                break;
            case 3:
                if (ChessCanvas.money - ChessCanvas.baseDamage < 0) {
                    dialogTimer = ChessCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    ChessCanvas.money -= ChessCanvas.baseDamage;

                    switchScreen(201);
                }
                break;
            case 4:
                if (ChessCanvas.money - ChessCanvas.baseDefense < 0) {
                    dialogTimer = ChessCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    ChessCanvas.money -= ChessCanvas.baseDefense;

                    switchScreen(201);
                }
                break;
            case 5:
                if (ChessCanvas.money - ChessCanvas.baseSpeed < 0) {
                    dialogTimer = ChessCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    ChessCanvas.money -= ChessCanvas.baseSpeed;
                    ChessCanvas.slotStates[actionPiece] = 2;
                    ChessCanvas.setSlotState(actionPiece, 2);

                    switchScreen(201);
                }
                break;
            case 6:
                // Uses prices[levelCount - 1], so levelCount must be at least 1.
                if (ChessCanvas.money >= prices[levelCount - 1]) {
                    ChessCanvas.money -= prices[levelCount - 1];
                    ChessCanvas.saveMoney();

                    switchScreen(201);
                } else {
                    dialogTimer = ChessCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                }
                break;
            case 7:
                if (ChessCanvas.money - ChessCanvas.levelBonuses[currentPage - 1] < 0) {
                    dialogTimer = ChessCanvas.baseDefense;
                    scrollY = screenId;
                    switchScreen(204);
                } else {
                    ChessCanvas.money -= ChessCanvas.levelBonuses[currentPage - 1];
                    ChessCanvas.purchases[currentPage - 1] = 1;
                    ChessCanvas.savePurchases();

                    switchScreen(201);
                }
                break;
            }
            // Money is saved after every confirm key, even when nothing was bought.
            ChessCanvas.saveMoney();
        } else if (ChessCanvas.lastKey == -7) {
            screenId = hasExtra;
        }
        String str = "";
        // The tinted backdrop is built once and then reused on later frames.
        if (backdrop == null) {
            backdrop = tintImage(effectSprites.getImage(10), 21);
        }
        tileImage(g, backdrop);
        animator.getImage(5);
        g.drawImage(animator.currentImage, ChessCanvas.screenWidth >> 1,
                ChessCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        switch (p) {
        case 1:
            str = ChessCanvas.itemDescriptions[2];
            break;
        case 2:
            str = ChessCanvas.itemDescriptions[3];
            break;
        case 3:
            str = ChessCanvas.itemDescriptions[4];
            break;
        case 4:
            str = ChessCanvas.itemDescriptions[6];
            break;
        case 5:
            str = ChessCanvas.itemDescriptions[5];
            break;
        case 7:
            str = ChessCanvas.itemDescriptions[7];
            break;
        }
        drawBalancePrompt(g, str);
    }

    public void drawGirlPicture(Graphics g, int index) {
        // Any key other than the two soft keys keeps showing the picture. Either soft key clears
        // the images, resets girlY to 320 for the next slide-in and leaves the screen.
        if (ChessCanvas.lastKey != -7 && ChessCanvas.lastKey != -6) {
            g.setColor(0);
            g.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
            if (rewardImage == null) {
                rewardImage = loadImage(new StringBuffer().append("/girl_pic/girl.bin_")
                        .append(index).append(".png").toString());
            }
            // slide the picture up until it reaches the top
            if (girlY > 0) {
                girlY -= 3;
            }
            g.drawImage(rewardImage, imageX, girlY, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        girlTimer = 0;
        switchScreen(212);
        girlPage = 1;
        girlImage = null;
        rewardImage = null;
        girlY = 320;
        System.gc();
        // Once every picture has been viewed, the gallery is marked complete and the code goes to
        // screen 211.
        if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
            completeGallery();
            switchScreen(211);
            animIndex = 0;
        }
    }

    public void drawRankInfo(Graphics g) {
        animator.getImage(3);
        g.drawImage(animator.currentImage, 0, 0, 0);
        String rankName = getRankTitle(ChessCanvas.rank);
        animator.getImage(7);
        if (ChessCanvas.rank == 0) {
            animator.getImage(6);

            g.drawImage(animator.currentImage, 154, 20, 0);
        }
        for (int i = 0; i < ChessCanvas.rank; i++) {
            g.drawImage(animator.currentImage, 140 + i * 14, 20, 0);
        }

        drawOutlinedText2(g, "等级：", 105, 18, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("职称：").append(rankName).toString(),
                105, 38, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("金钱：").append(ChessCanvas.money).toString(),
                105, 58, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("参战：").append(ChessCanvas.bonus).append("局")
                        .toString(), 105, 78, 0, 0xffff00, 0);
        drawOutlinedText2(g,
                new StringBuffer().append("胜利：").append(ChessCanvas.wins).append("局")
                        .toString(), 105, 98, 0, 0xffff00, 0);
        // wins still needed to reach the next rank
        int rcs = (ChessCanvas.rank + 3) * (ChessCanvas.rank + 2) / 2 - 1 - ChessCanvas.wins;
        // Rank 5 and above counts as the top rank, so no next rank name is looked up.
        if (ChessCanvas.rank <= 4) {
            String f2 = new StringBuffer().append("升级：剩").append(rcs)
                    .append("局升到").append(getRankTitle(ChessCanvas.rank + 1)).toString();
            drawOutlinedText2(g, f2, 10, 122, 0, 0xffff00, 0);
        } else {
            drawOutlinedText2(g, "升级：已经是最高等级", 10, 122,
                    0, 0xffff00, 0);
        }
        // Clamps a negative remaining count to zero before it is shown.
        if (ChessCanvas.level <= 0)
            ChessCanvas.level = 0;
        String floor = new StringBuffer().append("剩余棋局：").append(ChessCanvas.level)
                .append("局").toString();
        drawOutlinedText2(g, floor, 9, 142, 0, 0xffff00, 0);
        String message = new String("你可以免费观赏与自己同&星级的棋谱和残局&");
        drawCenteredLines(g, message, 162);
        drawOutlinedText2(g, "返回", 236 + 0, 315 + 0, 40, 0xffff00, 0);
        if (ChessCanvas.lastKey == -7) {
            screenId = nextState;

        }

    }

    public void drawReplay(Graphics g) {
        // Keeps the index from before key handling, so the code further down can tell whether the
        // step moved forward or back and redraw accordingly.
        int oldIndex = itemIndex;
        if (ChessCanvas.paused) {
            itemIndex++;
        } else {
            switch (ChessCanvas.lastKey) {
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
                                board.piecePositions));
                        advanceCursor(dataBytes);
                    } else {
                        captureLog[itemIndex] = (parseMove(moveList[itemIndex],
                                board.piecePositions));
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
        ChessCanvas.fillScreen(0);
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
            if (board.piecePositions[i] != 0 && i != dragX) {
                drawBoardCell(g, i);
            }
        }
        if (busy) {
            g.setFont(ChessCanvas.defaultFont);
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
        board.piecePositions[board.movedPiece] = board.toSquare;
        board.squares[board.toSquare] = board.movedPiece;
        // 32 marks "no captured piece"
        if (board.targetPiece == 32) {
            board.rowBits[board.fromSquare >> 4] ^= board.rowMasks[board
                    .fromSquare];
            board.columnBits[board.fromSquare & 15] ^= board.columnMasks[board
                    .fromSquare];
        }
        board.rowBits[board.toSquare >> 4] |= board.rowMasks[board.toSquare];
        board.columnBits[board.toSquare & 15] |= board.columnMasks[board.toSquare];

        byte pieceKind = BoardData.valueIndex[board.movedPiece];
        if (board.movedPiece < 16) {
            board.side0Value -= BoardData.side0PositionValues[pieceKind][board.fromSquare];
            board.side0Value += BoardData.side0PositionValues[pieceKind][board.toSquare];
        } else {
            board.side1Value -= BoardData.side1PositionValues[pieceKind][board.fromSquare];
            board.side1Value += BoardData.side1PositionValues[pieceKind][board.toSquare];
        }
        // The target piece is put back on the from square and its positional score is added again.
        // Pieces under 16 add to side1Value here, the opposite of the mover test above.
        if (board.targetPiece != 32) {
            board.piecePositions[board.targetPiece] = board.fromSquare;
            byte otherKind = BoardData.valueIndex[board.targetPiece];
            if (board.targetPiece < 16) {
                board.side1Value += BoardData.side1PositionValues[otherKind][board.fromSquare];
            } else {
                board.side0Value += BoardData.side0PositionValues[otherKind][board.fromSquare];
            }
        }
        board.squares[board.fromSquare] = board.targetPiece;
        redTurn = !redTurn;
        isDragging = false;
        // Side to move alternates between 0 and 1, kept alongside the static redTurn flag.
        board.sideToMove = (board.sideToMove + 1) % 2;
        return true;
    }

    private void drawBoardFrame(Graphics g) {
        ChessCanvas.fillScreen(0);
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
        // Piece images are loaded only while finished is false. The two players' sets go to offsets
        // 17 and 33.
        if (finished) {
            return;
        }
        ChessCanvas.loadImages(1, 1);
        ChessCanvas.loadPieceImages((byte) playerIds[0], 17);
        ChessCanvas.loadPieceImages((byte) playerIds[1], 33);

    }

    private void drawBoardWithSelection(Graphics g) {
        drawBoardFrame(g);
        for (int i = 0; i < 32; i++) {
            if (board.piecePositions[i] != 0 && i != dragX) {
                drawBoardCell(g, i);
            }
        }
        // The last-move markers are drawn only from column 3 onward; barHeight of 0 means there is
        // no last move.
        if (barHeight != 0) {
            g.setColor(0xFFFFFF);// 刚来的
            if (highlightRow >= 3) {
                g.drawRect((barHeight - 3) * 26 + 0 - 1 + 5,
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
            g.drawRect((dragCol - 3) * 26 - 1 + 0 + 5,
                    -30 + ((dragRow - 3) * 26 - 1) + 60 + 3, 20 + 1, 20 + 1);
        }
        drawPieceIcon(g, animX + 0 + 5, animY + 60 + 3, 1);
        drawCursorFrame(g);
    }

    // move layout: bits 24-31 captured piece + 1, 16-23 piece, 8-15 from square, 0-7 to square
    public void moveChessman(int move, boolean forward) {
        if (forward) {
            board.squares[move >> 8 & 0xff] = 32;
            // Piece numbers 0..31 mark an occupant on the target square; 32 marks an empty square,
            // so only a real occupant is taken.
            if (board.squares[move & 0xff] >= 0 && board.squares[move & 0xff] <= 31) {
                // Stores captured piece + 1 so that zero in bits 24-31 means no capture. For
                // example, taking piece 5 adds 6 << 24 to the log entry.
                captureLog[itemIndex] = captureLog[itemIndex] + (board.squares[move & 0xff] + 1 << 24);
                int[] captured = {board.squares[move & 0xff], move & 0xff};
                System.out.println(captured[0]);
                // deadPieces works as a stack of {piece, square} pairs. Undo pops the last pair,
                // so steps must be undone in the reverse of the order they were applied.
                deadPieces.addElement(captured);
                System.out.println(new StringBuffer().append(deadPieces.size())
                        .append("hadDeadChessman++").toString());
                // A square value of 0 in piecePositions means the piece is off the board; the
                // drawing loops skip pieces whose value is 0.
                board.piecePositions[board.squares[move & 0xff]] = 0;
                board.squares[move & 0xff] = 32;
            }
            board.squares[move & 0xff] = move >> 16 & 0xff;
            board.piecePositions[move >> 16 & 0xff] = move & 0xff;
        } else {
            board.squares[move & 0xff] = 32;
            board.squares[move >> 8 & 0xff] = move >> 16 & 0xff;
            board.piecePositions[move >> 16 & 0xff] = move >> 8 & 0xff;
            // put the last captured piece back on the board
            if (itemIndex != -1 && (captureLog[itemIndex] >> 24 & 0xff) > 0) {
                // lastElement throws on an empty Vector, so the capture bits and deadPieces must
                // stay in step.
                int[] captured = (int[]) deadPieces.lastElement();
                deadPieces.removeElementAt(deadPieces.size() - 1);
                System.out.println(new StringBuffer().append(deadPieces.size())
                        .append("hadDeadChessman--").toString());
                captureLog[itemIndex] = captureLog[itemIndex] - (captured[0] + 1 << 24);
                board.piecePositions[captured[0]] = captured[1];
                board.squares[captured[1]] = captured[0];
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
            if (board.piecePositions[i] != 0 && i != dragX) {
                drawBoardCell(g, i);
            }
        }
        drawPieceCell(g, animX + 0 + 5, animY + 60 + 3, dragX);
        drawCursorFrame(g);
    }

    /**
     * Applies a pending screen change: nextScreen holds the requested screen, and a negative value
     * means none is pending. The previous screen is kept in exitScene.
     */
    public final void setGameState() {
        if (nextScreen < 0) {
            return;
        }

        exitScene = screenId;
        screenId = nextScreen;// 状态转移
        nextScreen = -1;

        dialogMode = 0;

        // Clear any caches and flags when switching screens
        blinkCounter = 0;
        fadeCount = 0;
        menuIndex = 0;
        System.out.println("gameState = " + screenId);

        // Do generic initialization if needed
        switch (screenId) {
        case 0:
            ChessCanvas.playLooped(firstMenu);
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
                board.writeRecord("ddd", -1);
            } catch (Exception e) {
            }
            menuIndex = 0;
            playerIds[1] = ChessCanvas.state;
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
            playerExpression = 2;
            frameCounter2 = 0;
            animTicks = 1;
            opponentFaceFrame = 0;
            break;
        case 39:
            playerExpression = 0;
            frameCounter2 = 0;
            animTicks = 2;
            opponentFaceFrame = 0;
            break;
        case 40:
            // Checks the move two plies back: a repeated move starts the cursor on its from square
            // (column from the low 4 bits, row from the high bits); otherwise a fixed start square
            // is used.
            if (board.isValidPosition(board.moveCount - 2)) {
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
            ChessCanvas.playSound(menuSub);
            break;
        case 54:
            menuIndex = 1;
            break;
        case 57:
            break;

        case 100:
            // Screen 100 goes to 51 unless the canvas key equals 268435455.
            if (ChessCanvas.lastKey != 268435455)
                switchScreen(51);
            break;

        default:

            break;
        }
    }

    private void drawAllPieces(Graphics g) {
        drawBoardFrame(g);
        for (int i = 0; i < 32; i++) {
            if (board.piecePositions[i] != 0) {
                drawPieceCell(g, getPixelX(i),
                        getPixelY(i), i);
            }
        }
        if (isDragging)
            g.setColor(38, 6, 69);
        else
            g.setColor(0x3322ff);
        if (cursorX != 0)
            drawPieceIcon(g, animX + 0 + 5, animY + 60 + 3, 0);
        drawCursorFrame(g);
    }

}
