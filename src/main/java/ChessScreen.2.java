import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {

    public int[] cellX;
    public int[] cellY;
    public static int dialogOkId;
    public static String message;
    public int[] moveTargets;
    public int[] pieceColors;
    public int[] curY;
    public static int cancelId;
    public static int imageY;
    public static String[] labels;
    public static final int menuOriginX;
    public int cursorRow2;
    public int cursorCol2;
    public int pageCount;
    public int scrollY;
    public int menuCount;
    public static int frameCount;
    public static int startCounter;
    public int counter;
    public SoundClip firstMenu;
    public SoundClip menuSub;
    public SoundClip dialog;
    public int charSpacing;
    public int lastRowIndex;
    public int cursorIndex;
    public boolean finished;
    private BoardData board;
    private int animFromX;
    private int cursorCol;
    private int lastTick;
    public SoundClip iconSprite;
    public SoundClip cancelButton;
    public SoundClip blackPanel;
    public int pageOffset;
    public SoundClip cursorNormal;
    public SoundClip altPanel;
    public SoundClip mainPanel;
    public SoundClip fourthMenu;
    public SoundClip fifthMenu;
    public SoundClip buttonSet;
    public SoundClip cursorInvalid;
    public int[] boardCells;
    private int cursorX;
    private int cursorY;
    public static String[] labels2;
    public int[] captionRect;
    private int pendingRow;
    private int pendingCol;
    private boolean isDragging;
    public int actionPiece;
    public String[] menuItems2;
    public String[] endgameText;
    private int menuIndex;
    public static final int cellWidth;
    public int blinkTimer;
    public int[] captureLog;
    public int coinsValue;
    private int animPhase;
    public int animIndex;
    public static int dialogMode;
    public int[] playerIds;
    public Image backgroundImage2;
    public int paused;
    public int nextState2;
    public int screenId;
    public Image[] boardImages2;
    public int currentPage;
    public String[][] dialogTexts;
    public static int blinkCounter;
    public Image girlImage;
    public Image overlayImage;
    public int captionColor;
    public boolean drawn;
    public boolean autoPlay;
    public boolean isDone;
    public static boolean busy = false;
    public boolean started;
    public int animDirection;
    public int handicap;
    public int restoreCount;
    public PatternMatcher gameState;
    public byte[] dataBytes;
    public static int frameCounter;
    public Image iconImage;
    public Image bannerImage;
    public int lastMenuIndex;
    public int gridOffset;
    public int hasExtra;
    public int dialogTimer;
    public int cellIndex;
    public String[] moveList;
    public Image boardImage2;
    public Image cachedImage;
    public int capturedCount;
    public int boardLength;
    public int margin;
    public String[][] dialogLines;
    public int pageStep;
    public String captionText;
    public String errorText;
    public Image avatarImage;
    public Image bgImage2;
    public String caption;
    public Image boardImage;
    public int talkIndex;
    public int[][] evalTable;
    public Vector messageLines;
    public int menuSlideX;
    public int[] historyScore;

    private void drawMainMenu(Graphics g) {
        // 入场帧数足够后才响应按键
        if (dialogMode > 7) {
            switch (ChessCanvas.lastKey) {
                case -7:
                    switchScreen(16);
                    menuSlideX = ChessCanvas.screenWidth;
                    bannerImage = null;
                    iconImage = null;
                    cachedImage = null;
                    System.gc();
                    return;
                case -6: // 左软键
                case -5: // Fire
                case 53: // '5'
                    menuSlideX = ChessCanvas.screenWidth;
                    // The in-game menu has 5 entries. When `finished` is set it has 4 and no
                    // record entry, so `menuIndex` means something different in each branch. The
                    // entry tables here and in the drawing code below must stay in step.
                    if (!finished) {
                        // 5个菜单项
                        switch (menuIndex) {
                            case 0: // 悔棋
                                // Fewer than 2 moves means there is no full move pair to take
                                // back, so `animPhase` 14 is used instead of 1.
                                if (board.moveCount < 2)
                                    animPhase = 14;
                                else
                                    animPhase = 1;
                                switchScreen(23);
                                break;
                            case 1: // 棋谱
                                if (ChessCanvas.slotStates[actionPiece] == 2) {
                                    hasExtra = screenId;
                                    showLoading();
                                } else {
                                    nextState2 = 5;
                                    hasExtra = screenId;
                                    switchScreen(200);
                                }
                                break;
                            case 2: // 认输
                                if (autoPlay) {
                                    animPhase = 10;
                                    switchScreen(23);
                                } else {
                                    animPhase = 2;
                                    switchScreen(23);
                                }
                                break;
                            case 3: // 声音
                                switchScreen(11);
                                break;
                            case 4: // 退出
                                if (autoPlay) {
                                    animPhase = 7;
                                } else {
                                    animPhase = 0;
                                }
                                switchScreen(23);
                                break;
                        }
                    } else {
                        // 4个菜单项
                        switch (menuIndex) {
                            case 0: // 悔棋
                                if (board.moveCount < 2)
                                    animPhase = 14;
                                else
                                    animPhase = 1;
                                switchScreen(23);
                                break;
                            case 1: // 认输
                                girlImage = null;
                                loadGirlPictures();
                                switchScreen(211);
                                break;
                            case 2: // 声音
                                switchScreen(11);
                                break;
                            case 3: // 退出
                                girlImage = null;
                                if (autoPlay) {
                                    animPhase = 7;
                                } else {
                                    animPhase = 0;
                                }
                                switchScreen(23);
                                break;
                        }
                    }
                    break;
                case -4: // 右、下
                case -2:
                case 54:
                case 56:
                    if (!finished) {
                        // Stepping wraps around within the current entry count, 5 or 4.
                        menuIndex = nextIndex(menuIndex, 5, true);
                    } else {
                        menuIndex = nextIndex(menuIndex, 4, true);
                    }
                    break;
                case -3: // 左、上
                case -1:
                case 50:
                case 52:
                    if (!finished) {
                        menuIndex = decrementWrap(menuIndex, 5, true);
                    } else {
                        menuIndex = decrementWrap(menuIndex, 4, true);
                    }
                    break;
                default:
                    break;
            }
        } else {
            dialogMode++;
        }
        // 渲染菜单
        int nextId = 0; // 菜单项序号
        // 确保图片资源已加载
        if (iconImage == null) {
            try {
                iconImage = Image.createImage("/res/menu_in_gamerun.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (bannerImage == null) {
            try {
                bannerImage = Image.createImage("/res/menuimg_xin.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // 菜单滑入动画
        if (menuSlideX > 0) {
            // The menu slides in 10 pixels per frame from the screen's right edge until it reaches
            // 0.
            menuSlideX -= 10;
        } else {
            menuSlideX = 0;
        }
        // 绘制背景
        iconImage = tintImage(iconImage, 192);
        g.drawImage(iconImage, menuSlideX, imageY, Graphics.LEFT | Graphics.VCENTER);
        if (!finished) { // 5个菜单项

            String menuName; // 菜单项名称
            for (nextId = 0; nextId < 5; ++nextId) { // 绘制5个菜单项
                menuName = "";
                switch (nextId) {
                    case 0: menuName = "悔棋"; break;
                    case 1: menuName = "棋谱"; break;
                    case 2: menuName = "认输"; break;
                    case 3: menuName = "声音"; break;
                    case 4: menuName = "退出"; break;
                }

                int currentX = menuOriginX + 5 + 5 + nextId * (cellWidth + 6); // 菜单项X坐标
                if (nextId == menuIndex) {
                    // 选中项 - 背景框 + 蓝色文字 + 游标
                    int textRow = 0;
                    // The banner bobs 3 pixels. It sits up for 5 of every 10 ticks of
                    // `blinkCounter`.
                    int blinkOffset = blinkCounter % 10 > 4 ? 3 : 0; // 闪烁偏移
                    g.setColor(0x0000FF); // 蓝色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        // Each character is drawn on its own line, so the labels read vertically.
                        // Columns are 30 pixels apart, starting 64 pixels from the slide offset.
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + nextId * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - iconImage.getHeight() >> 1), 0);
                    }
                    // 绘制选中背景框
                    int frameX = 0;
                    int frameY = 0;
                    int frameHeight = 0;
                    if (iconImage != null) {
                        frameHeight = iconImage.getHeight();
                        frameX = -1 + menuSlideX + 64 + nextId * 30;
                        frameY = ChessCanvas.screenHeight - iconImage.getHeight() >> 1;
                    }
                    drawCachedFrame(g, frameX, frameY, 22, frameHeight, 0xBE0482); // 背景框
                    g.drawImage(bannerImage, 9 + menuSlideX + 64 + nextId * 30, 4 + blinkOffset + (ChessCanvas.screenHeight - iconImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // 未选中项 - 黑色文字
                    g.setColor(0x000000); // 黑色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + nextId * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - iconImage.getHeight() >> 1), 0);
                    }
                }
            }
        } else { // 4个菜单项

            String menuName; // 菜单项名称
            for (nextId = 0; nextId < 4; ++nextId) { // 绘制4个菜单项
                menuName = "";
                switch (nextId) {
                    case 0: menuName = "悔棋"; break;
                    case 1: menuName = "认输"; break;
                    case 2: menuName = "声音"; break;
                    case 3: menuName = "退出"; break;
                }

                int currentX = menuOriginX + 5 + 5 + nextId * (cellWidth + 6); // 菜单项X坐标
                if (nextId == menuIndex) {
                    // 选中项 - 背景框 + 蓝色文字 + 游标
                    int textRow = 0;
                    int blinkOffset = blinkCounter % 10 > 4 ? 3 : 0; // 闪烁偏移
                    g.setColor(0x0000FF); // 蓝色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + nextId * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - iconImage.getHeight() >> 1), 0);
                    }
                    // 绘制选中背景框
                    int frameX = 0;
                    int frameY = 0;
                    int frameHeight = 0;
                    if (iconImage != null) {
                        frameHeight = iconImage.getHeight();
                        frameX = -1 + menuSlideX + 64 + nextId * 30;
                        frameY = ChessCanvas.screenHeight - iconImage.getHeight() >> 1;
                    }
                    drawCachedFrame(g, frameX, frameY, 22, frameHeight, 0xBE0482); // 背景框
                    g.drawImage(bannerImage, 9 + menuSlideX + 64 + nextId * 30, 4 + blinkOffset + (ChessCanvas.screenHeight - iconImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // 未选中项 - 黑色文字
                    g.setColor(0x000000); // 黑色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + nextId * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - iconImage.getHeight() >> 1), 0);
                    }
                }
            }
        }
        // 绘制软键提示 (确定/返回)
        g.setColor(0x000000);
        g.drawString("确定", menuSlideX + 8, ChessCanvas.screenHeight + iconImage.getHeight() >> 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", menuSlideX + ChessCanvas.screenWidth - 8, ChessCanvas.screenHeight + iconImage.getHeight() >> 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Steps down by one. Below 0 it wraps to `max-1` when `wrap` is set, and otherwise stays at 0.
     * For example, 0 with `max` 5 wraps to 4.
     */
    private static int decrementWrap(int value, int max, boolean wrap) {
        value--;
        if (value < 0) {
            value = wrap ? max - 1 : 0;
        }
        return value;
    }
    public final void initStage() throws Exception {
        // Loading is spread over several calls, one stage at each tenth frame from 30 to 80, so
        // that no single frame takes long. Stage 80 needs `board`, which is created at 30. Callers
        // treat `frameCounter > 80` as meaning loading is complete.
        if(frameCounter == 30) {
            initBuffers();
            playerIds = new int[16];
            Buffers.init();
            Logger.log("3");
            Logger.dump();
            this.board = new BoardData(this);
            Logger.log("4");
            Logger.dump();
        } else if(frameCounter == 40) {
            cursorX = 10;
            cursorY = 10;
            isDragging = false;
            Logger.dump();
            // The null checks allow `initStage` to be re-entered without creating the clips twice.
            if(firstMenu == null) firstMenu = new SoundClip(0);
            if(menuSub == null) menuSub = new SoundClip(1);
        } else if(frameCounter == 50) {
            if(dialog == null) dialog = new SoundClip(2);
            if(fourthMenu == null) fourthMenu = new SoundClip(6);
            new SoundClip(7);
            if(fifthMenu == null) fifthMenu = new SoundClip(3);
            if(cursorInvalid == null) cursorInvalid = new SoundClip(4);
        } else if(frameCounter == 60) {
            if(iconSprite == null) iconSprite = new SoundClip(101);
            if(cursorNormal == null) cursorNormal = new SoundClip(103);
            if(altPanel == null) altPanel = new SoundClip(109);
            if(mainPanel == null) mainPanel = new SoundClip(104);
        } else if(frameCounter == 70) {
            if(buttonSet == null) buttonSet = new SoundClip(107);
            if(cancelButton == null) cancelButton = new SoundClip(106);
            if(blackPanel == null) blackPanel = new SoundClip(108);
        } else if(frameCounter == 80) {
            loadDialogs();
            loadIntroText();
            initPositions();
            Logger.log("5");
            Logger.dump();
        }
        frameCounter++;
    }
    public void drawStripes(Graphics g, int samples, int steps, int width, int height) {
        int w = width / samples;
        for(int i = 0; i < samples; i++) {
            // The stripe width shrinks by `w/steps` each time `animIndex` increases. `animIndex`
            // advances once per stripe, not once per frame. When the width would go negative, the
            // animation ends and `animIndex` and `animDirection` are both set to -1.
            if (w - animIndex * w / steps < 0) {
                animIndex = -1;
                animDirection = -1;
                return;
            }
            g.fillRect(i * w, 0, w - animIndex * w / steps, height);
            animIndex++;
        }
    }
    /**
     * `boardCells` is read as rows of 3, so (1,2) maps to index 5.
     */
    private int getBoardCell(int row, int col) { return boardCells[row * 3 + col]; }
    
    private void drawPieces(Graphics g) {
        drawBoardFrame(g);
        // Piece `i` owns frames i*4 through i*4+3 of `dialogMode`, so pieces appear one after
        // another. For a captured piece (`piecePositions` 0), 4 frames are added to skip its slot
        // without any animation.
        for(int i = 0; i < 32; i++) {
            int animStart = i * 4;
            int animEnd = animStart + 4 - 1;
            if (dialogMode <= animEnd && dialogMode >= animStart) {
                if (board.piecePositions[i] == 0) {
                    dialogMode += 4;
                    continue;
                }
                int elapsed = dialogMode - animStart;
                final int ANIM_FRAMES = 4;
                // Moves piece `i` in a straight line from (`historyScore`, `moveTargets`) to
                // (`cellX`, `pieceColors`) over 4 frames. The difference is divided by 4 before
                // multiplying, so a delta of 145 gives a step of 36 and elapsed 3 lands at 108.
                // After the last frame the piece is snapped to the exact target.
                cellY[i] = historyScore[i] + (cellX[i] - historyScore[i]) / ANIM_FRAMES * elapsed;
                curY[i] = moveTargets[i] + (pieceColors[i] - moveTargets[i]) / ANIM_FRAMES * elapsed;
            } else if (dialogMode > animEnd) {
                cellY[i] = cellX[i];
                curY[i] = pieceColors[i];
            }
            if (dialogMode >= animStart && board.piecePositions[i] != 0)
                drawPieceCell(g, cellY[i], curY[i], i);
        }
        drawCursorFrame(g);
    }

    public void drawGameFrame(Graphics g, int frame) {
		// Confirming makes a purchase. On success `baseCost` is added to `money`; if `drawn` is
		// set, `dialogTimer` is then deducted. On failure screen 206 is shown.
		if (ChessCanvas.lastKey == 53 || ChessCanvas.lastKey == -6 || ChessCanvas.lastKey == -5) {
			if (ChessCanvas.purchaseItem(ChessCanvas.mode)) {
                ChessCanvas.money += ChessCanvas.baseCost;
                ChessCanvas.saveMoney();
                if(drawn) {
                    ChessCanvas.money -= dialogTimer;
                    ChessCanvas.saveMoney();
                    switchScreen(201);
                } else {
                    switchScreen(207);
                }
            } else {
                switchScreen(206);
            }
		} else if (ChessCanvas.lastKey == -7) {
			screenId = scrollY;
		}
		g.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
		g.setColor(0xFFFFFF);
		drawPopup(g, frame);
	}

    public void fill2D(int val, int[][] matrix){
        for(int sNum = 0; sNum < matrix.length; sNum++){
            // Each row's length is taken from row 0, so the matrix must be rectangular.
            for(int step = 0; step < matrix[0].length; step++){
                matrix[sNum][step] = val;
            }
        }
    }

    public void resetState() {
        talkIndex = 0;
        pageStep = 1;
        caption = null;
        pageOffset = 0;
        boardImage = null;
        avatarImage = null;
        bgImage2 = null;
        backgroundImage2=null;
        System.gc();
    }

    public void resetDialog() {
        if (avatarImage != null) {
            avatarImage = null;
        }
        gridOffset = 0;
        captionText = null;
        messageLines = null;
    }

    public static Image createTintedImage(int w, int h, int color, int alpha) {
        int[] pixels = new int[w * h];
        for(int i = 0; i < pixels.length; i++)
            pixels[i] = pixels[i] & 0xFFFFFF | alpha << 24 | pixels[i] & 0 | color & 0xFFFFFF;
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * Tests whether moving `piece` to square `target` leaves its own side out of check, then
     * restores the board. Every change made for the trial is undone in reverse, so the board, the
     * occupancy bits and both scores come back unchanged. Square 0x20 in `squares` marks an
     * empty square; a `piecePositions` of 0 marks a captured piece.
     */
    private boolean tryMove(int piece, int target) {
        int count = 0;
        int src = this.board.piecePositions[piece];
        int dst = this.board.squares[target];
        if(BoardData.pieceSides[dst] == (this.board.sideToMove + 1) % 2 && dst == 0) return false;

        // 模拟移动
        if (dst == 0x20) {
            // The row and column bits for an empty target are set here and cleared again after the
            // check test. A capture target is already occupied, so its bits are left alone.
            this.board.rowBits[target >> 4] |= this.board.rowMasks[target];
            this.board.columnBits[target & 0xF] |= this.board.columnMasks[target];
        }
        // XOR clears the source bit, which is known to be set because `piece` stands there. The
        // restore step ORs it back in.
        this.board.rowBits[src >> 4] ^= this.board.rowMasks[src];
        this.board.columnBits[src & 0xF] ^= this.board.columnMasks[src];
        byte type = BoardData.valueIndex[piece];
        if (piece < 16) {
            this.board.side0Value -= BoardData.side0PositionValues[type][src];
            this.board.side0Value += BoardData.side0PositionValues[type][target];
        } else {
            this.board.side1Value -= BoardData.side1PositionValues[type][src];
            this.board.side1Value += BoardData.side1PositionValues[type][target];
        }
        // A captured piece's positional value leaves the opponent's score for the trial. It is
        // added back in the restore block, so the net change is zero.
        if (dst != 0x20) {
            type = BoardData.valueIndex[dst];
            if (piece < 16)
                this.board.side1Value -= BoardData.side1PositionValues[type][target];
            else
                this.board.side0Value -= BoardData.side0PositionValues[type][target];
        }
        this.board.squares[target] = piece;
        this.board.squares[src] = 0x20;
        this.board.piecePositions[piece] = target;
        // On an empty target `dst` is 0x20, so this writes `piecePositions[0x20]`. The restore block
        // only writes `piecePositions[dst]` back when `dst` is not 0x20.
        this.board.piecePositions[dst] = 0;
        // The check test runs while the moved position is in place and before `sideToMove` flips.
        // The order matters because the test reads the live board.
        boolean safe = this.isNotInCheck() ? true : false;
        // This flip is undone before returning, so the side to move is unchanged afterwards.
        this.board.sideToMove = (this.board.sideToMove + 1) % 2;
        this.board.piecePositions[piece] = src;
        this.board.squares[src] = piece;
        if (dst == 0x20) {
            this.board.rowBits[target >> 4] ^= this.board.rowMasks[target];
            this.board.columnBits[target & 0xF] ^= this.board.columnMasks[target];
        }

        // 恢复
        this.board.rowBits[src >> 4] |= this.board.rowMasks[src];
        this.board.columnBits[src & 0xF] |= this.board.columnMasks[src];
        type = BoardData.valueIndex[piece];
        if (piece < 16) {
            this.board.side0Value -= BoardData.side0PositionValues[type][target];
            this.board.side0Value += BoardData.side0PositionValues[type][src];
        } else {
            this.board.side1Value -= BoardData.side1PositionValues[type][target];
            this.board.side1Value += BoardData.side1PositionValues[type][src];
        }
        if (dst != 0x20) {
            // The captured piece goes back to `target` only after the mover has been returned to
            // `src`. If `target` were set first, the mover's write to `squares` would
            // overwrite it.
            this.board.piecePositions[dst] = target;
            this.board.squares[target] = dst;
            type = BoardData.valueIndex[dst];
            if (piece < 16)
                this.board.side1Value += BoardData.side1PositionValues[type][target];
            else
                this.board.side0Value += BoardData.side0PositionValues[type][target];
        } else
            this.board.squares[target] = 0x20;
        this.board.sideToMove = (this.board.sideToMove + 1) % 2;
        return safe;
    }

    public final void initPositions() {
        historyScore = new int[32];
        cellY = new int[32];
        cellX = new int[32];
        moveTargets = new int[32];
        curY = new int[32];
        pieceColors = new int[32];

        for(int t = 0; t < 32; ++t) {
            // The low 4 bits of the position are treated as a column. Pieces below 7 start their
            // entry animation at 0, the rest at 145.
            if ((this.board.piecePositions[t] & 15) < 7)
                this.historyScore[t] = 0;
            else
                this.historyScore[t] = 145;
            this.moveTargets[t] = 0;
            this.cellX[t] = this.getPixelX(t);
            this.pieceColors[t] = this.getPixelY(t);
        }

    }

    private void drawCursorFrame(Graphics g) {
        if(animIndex != -1) drawByMode(g);
        int phase;
        int alpha = ((phase = dialogMode & 7) >= 4 ? 0 : 2);
        if(!finished && !autoPlay){
            return;
        }
    }

    public void drawFadeOut(Graphics g,  int maxValue, int width, int height) {
		// The opacity fades linearly from 255 to 0 over `maxValue` steps. Once it drops below 5
		// the fade stops and is marked finished with -1. For example, with `maxValue` 50 and
		// `animIndex` 49, alpha is 255-249=6, so one more frame is drawn.
		int alpha = 255 - animIndex * 255 / maxValue;
		if(alpha < 5) {
			animIndex = -1;
			animDirection = -1;
			return;
		}
		animIndex++;
		// `animIndex` has already been incremented here, so the alpha drawn is one step lower than
		// the alpha tested above.
		g.drawImage(createTintedImage(width, height, 0, 255 - animIndex * 255 / maxValue), width >> 1, height >> 1, 3);
    }

    public void handleMenuAction(Graphics g, int menuIndex, boolean fromOnline) {
        switch(menuIndex) {
            case 1:
			    ChessCanvas.setLevelSave(ChessCanvas.level);
				startGame();
                break;
            case 2:
                resetGame();
                break;
            case 3:
                ChessCanvas.slotStates[actionPiece] = 1;
                ChessCanvas.setSlotState(actionPiece, 1);
                loadMoveList(actionPiece);
                // Overwrites the last key with a value no case matches, so the confirm key is not
                // handled a second time.
                ChessCanvas.lastKey = 268435455;
                break;
            case 4:
                int index = cellIndex;
                int slot = getCurrentIndex();
                ChessCanvas.slotUnlocks[slot] = 1;
                ChessCanvas.setSlotUnlocked(slot);
                loadGame(g, cellIndex);
                ChessCanvas.lastKey = 268435455;
                break;
            case 5:
                showLoading();
                break;
            case 7:
                startGame();
                girlImage = boardImages2[currentPage - 1];
                boardImages2 = null;
                System.gc();
                break;
            default:
                break;
        }
    }
    public void loadMoveList(int level) {
        endgameText = new String[3];
        // `endgameText` is replaced by the loaded strings, so the 3-element array created on the
        // line above is discarded.
        endgameText = board.readStrings("canJuMSG", level + 1);
        // Levels above `playerIds[1]` load only the message text and no endgame.
        if (level > playerIds[1]) return;
        else {
            cursorCol2 = 0;
            // `pageCount` is capped at 8, so a level above 7 shows 8 pages with the cursor on row
            // 7.
            if (level > 7) {
                pageCount = 8;
                cursorRow2 = 7;
            } else {
                pageCount = level + 1;
                cursorRow2 = level;
            }
            try {
                this.board.loadEndgame(ChessCanvas.tag, level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSoftKey(int k) {
        if (boardImage2 == null) loadMenuImages();
        try {
            loadStage();
            initStage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Menu input is handled only after every `initStage` stage has run.
        if (frameCounter > 80) {
            // With enough `playerStars`, every entry is open. Otherwise only entry 0 may go
            // straight through, and only when `paidVersion` is set; every other entry leads to
            // screen 212.
            if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
                switch (k) {
                    case 0:
                        switchScreen(215);
                        break;
                    case 1:
                        loadGirlPictures();
                        switchScreen(211);
                        animIndex = 0;
                        break;
                    case 2:
                        loadMatchTable();
                        switchScreen(12);
                        BoardData.searchDepth = 3;
                        break;
                    case 3:
                        handicap = -1;
                        loadPageList(handicap);
                        switchScreen(88);
                        break;
                    case 4:
                        scrollY = 1;
                        switchScreen(204);
                        break;
                }
            } else if (k == 0) {
                if (ChessCanvas.paidVersion) {
                    switchScreen(212);
                    // Remembers which entry was chosen so that `onKeyDown` can continue to it
                    // after a successful purchase.
                    lastMenuIndex = menuIndex;
                } else {
                    switchScreen(215);
                }
            } else {
                switchScreen(212);
                lastMenuIndex = menuIndex;
            }
            releaseImages();
            started = true;
        }
    }
    public void startGame() {
        // Starting a game uses up one `level` and adds one `bonus`. Both are saved straight away.
        --ChessCanvas.level;
        ChessCanvas.setLevelSave(ChessCanvas.level);
        ++ChessCanvas.bonus;
        ChessCanvas.setBonus(ChessCanvas.bonus);
        finished = true;
        autoPlay=false;
        ChessCanvas.stopMusic();
        cursorCol2 = 0;
        pageCount = ChessCanvas.randomRange(1, 8);
        cursorRow2 = 8;
        menuIndex = 1;
        BoardData.searchDepth = 3;
        startCounter = counter;
        resetBoard();
    }
    public void showHint(int index) {
        nextState2 = 7;
        hasExtra = 211;
        switchScreen(200);
    }

    public void showLoading() { switchScreen(208); }

    public void onNavigate() {
        switch (ChessCanvas.lastKey) {
            case -1:
            case 50:
                // 上
                if (currentPage > 4) {
                    currentPage -= 4;
                    blinkCounter = 0;
                }
                break;
            case -2:
            case 56:
                // 下
                if (currentPage < 5) {
                    currentPage += 4;
                    blinkCounter = 0;
                }
                break;
            case -3:
            case 52:
                // 左
                if (currentPage > 1) {
                    blinkCounter = 0;
                    currentPage--;
                }
                break;
            case -4:
            case 54:
                // 右
                if (currentPage < 8) {
                    blinkCounter = 0;
                    currentPage++;
                }
                break;
            case -5:
            case -6:
            case 53:// 详情
                paused = dialogOkId;
                switchScreen(218);
                // `currentPage` is 1-based, hence the -1 into `dialogTexts`.
                wrapMessage(paused, captionRect, dialogTexts[currentPage - 1]);
                break;
            case -7:
                // 返回菜单
                switchScreen(1);
                boardImages2 = null;
                break;

        }
    }
    public void onKeyDown(int key) {
        switch (key) {
            case -6:
                if (ChessCanvas.purchaseItem(ChessCanvas.mode)) {//付费方式
                    errorText = null;
                    ChessCanvas.playerStars++;
                    ChessCanvas.money += ChessCanvas.baseCost; //充值存档
                    ChessCanvas.saveMoney();
                    ChessCanvas.setPlayerStars(ChessCanvas.playerStars);
                    if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {//累计付费次数
                        switch (lastMenuIndex) {
                            case 0:
                            case 1:
                                loadGirlPictures();
                                switchScreen(211);
                                animIndex = 0;
                                break;
                            case 2:
                                loadMatchTable();
                                switchScreen(12);
                                BoardData.searchDepth = 3;
                                break;
                            case 3:
                                handicap = -1;
                                loadPageList(handicap);
                                switchScreen(88);
                                break;
                            case 4:
                                switchScreen(204);
                                break;
                        }
                    }
                } else {
                    errorText = "充值失败";
                }
                break;
            case -7:
                switchScreen(1);
                break;
        }
    }
    public void updateTurn(Graphics g, int q, int id) {
        drawTalkPortrait(g, q, id);
        if (ChessCanvas.lastKey == 53 || ChessCanvas.lastKey == -6 || ChessCanvas.lastKey == -5) {
            // Each confirm press moves on one line. Once the last line of `messageLines` is
            // reached, the next confirm closes the dialog and acts on `id`.
            if (gridOffset >= messageLines.size() - 1) {
                resetDialog();
                if (id == dialogOkId) {
                    // `q` is 1-based.
                    if (ChessCanvas.purchases[q - 1] == 1) {
                        avatarImage = null;
                        animIndex = 0;
                        startGame();
                    }else {
                        avatarImage = null;
                        switchScreen(216);
                    }
                } else if (id == cancelId) {
                    ChessCanvas.paidVersion = true;
                    ChessCanvas.markPaid(ChessCanvas.paidVersion); // 保存支付状态

                    loadGirlPictures();
                    if(isDone) {
                        switchScreen(214);
                    } else {
                        switchScreen(211);
                    }
                }
            } else {
                ++gridOffset;
            }
        }
    }

    public void loadGame(Graphics g, int id) {
        try {
            busy = true;
            moveList = loadRecordArray(boardLength + 1, id + 1);
            id = getFlatIndex(boardLength, id, ChessCanvas.scoreTable);
            this.board.loadRecord("qipu", id);
            int l = -1;
            initPageInfo(dataBytes, moveList.length + 1, margin, (byte) 0, (byte) 1);

            dialogLines = null;
            // Two extra rows hold the opening and closing markers around the move lines. For
            // example, 10 moves give 12 rows.
            dialogLines = new String[moveList.length + 2][1];

            dialogLines[0][0] = "棋谱开始";
            dialogLines[moveList.length + 1][0] = "结 束！";

            for (int i = 0; i < moveList.length; i++) {
                dialogLines[i + 1][0] = moveList[i];
            }

            // All 15 rows share one layout and differ only in y, which is 20 pixels per row. For
            // example, row 3 has y=60, height 20 and width 62.
            evalTable = new int[15][5];
            for (int i = 0; i < 15; i++) {
                evalTable[i][0] = 0;
                evalTable[i][1] = i * 20;
                evalTable[i][2] = 0;
                evalTable[i][3] = 20;
                evalTable[i][4] = 10 * 6 + 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These steps run even when loading fails, so screen 90 opens with a fresh capture log.
        captureLog = new int[250];
        ++restoreCount;
        int l = -1;
        switchScreen(90);
    }
}
