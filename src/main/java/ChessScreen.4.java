import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {
    public static int dialogOkId;
    public static String message;
    public static int cancelId;
    public static int imageY;
    public static int imageX;
    public int playerExpression;
    public int animTicks;
    public int ledState;
    public static final int baseOffset;
    public static int boardOffset;
    public static int frameCount;
    public static int imageAnchor;
    public int scrollY;
    public int blinkPhase;
    public int flags;
    public int balance;
    public boolean finished;
    private BoardData board;
    private int line;
    public SoundClip captureSound;
    public SoundClip blackPanel;
    public SoundClip cursorNormal;
    public SoundClip buttonSet;
    public SoundClip cursorInvalid;
    public static boolean redTurn;
    public int nextScreen;
    private int resultCode;
    public ImageBank animator;
    private int cursorX;
    private int cursorY;
    private int dragCol;
    private int dragRow;
    private int selectedPiece;
    private int barHeight;
    public static String[] labels2;
    private int highlightRow;
    private int blackCount;
    private int cursorRow;
    public int[] cellRects;
    public int[] captureCounts;
    public int[] captionRect;
    public int[] clipRect;
    private int lastCapture;
    private int movedFromRow;
    private int lastTick;
    private int cursorCol;
    private int moveCount;
    private int heldPieceValue;
    private boolean isDragging;
    private int frameTick;
    public int[][] boardGrid;
    public int actionPiece;
    public String[] menuItems2;
    public String[] buttonLabels2;
    public int lineHeight;
    public int charSpacing;
    public int lastRowIndex;
    private int animPhase;
    public int alpha;
    public int blinkTimer;
    public int animIndex;
    public static int dialogMode;
    public static final Font smallFont;
    public Font bodyFont;
    public ImageBank effectSprites;
    public Image backgroundImage2;
    public int hintTick;
    public int nextState2;
    public int screenId;
    public String[] buttonLabels;
    public int[] columnWidths;
    public Image[] boardImages2;
    public int currentPage;
    public static int blinkCounter;
    public static int[][] directions;
    public Image overlayImage;
    public int coinsValue;
    public boolean actionAllowed;
    public boolean autoPlay;
    public static boolean busy = false;
    public int handicap;
    public PatternMatcher gameState;
    public int gridOffset;
    public int capturedCount;
    public int hasExtra;
    public int[][] introFrames;
    public int movePos;
    public int boardLength;
    public int captionColor;
    public String errorText;
    public String[][] helpTable;
    public String titleText;
    public Image avatarImage;
    public int columnIndex;
    public Image bgImage2;
    public String caption;
    public Image boardImage;
    public int bestMove;
    public int[] cursorOffsets = {0, 0, -1};
    public Vector messageLines;
    public int pieceSize;

    public void drawPageBar(Graphics graphics) {
        graphics.drawImage(boardImages2[8], imageX, imageY, imageAnchor);
        graphics.setColor(0xffffff);

        if (currentPage <= 4) {
            graphics.fillRect(-2 + directions[0][0] + (currentPage - 1) * directions[2][0], -2 + directions[0][1], -1 + directions[2][0], -4 + directions[2][1]);
        } else {
            graphics.fillRect(-2 + directions[1][0] + (currentPage - 5) * directions[2][0], -2 + directions[1][1], -1 + directions[2][0], -4 + directions[2][1]);
        }
        for (int slot = 0; slot < boardImages2.length - 1; ++slot) {
            if (slot < 4) {
                graphics.drawImage(boardImages2[slot], directions[0][0] + slot * directions[2][0], directions[0][1], 0);
                // A lock sprite is drawn over every board image not marked as purchased.
                if (ChessCanvas.purchases[slot] != 1) {
                    graphics.drawImage(effectSprites.getImage(11), directions[0][0] + slot * directions[2][0] + boardImages2[slot].getWidth(), directions[0][1] + boardImages2[slot].getHeight(), 40);
                }
            } else {
                graphics.drawImage(boardImages2[slot], directions[1][0] + (slot - 4) * directions[2][0], directions[1][1], 0);
                if (ChessCanvas.purchases[slot] != 1) {
                    // The lower row's lock sprite takes its x from directions[0], not
                    // directions[1], which the image above uses.
                    graphics.drawImage(effectSprites.getImage(11), directions[0][0] + (slot - 4) * directions[2][0] + boardImages2[slot].getWidth(), directions[1][1] + boardImages2[slot].getHeight(), 40);
                }
            }
        }
        drawScrollingText(graphics, buttonLabels[currentPage - 1], columnWidths, blinkCounter);
        if (animIndex != -1) {
            this.drawByMode(graphics);
        }
    }

    public void drawBalancePrompt(Graphics graphics, String string) {
        graphics.setColor(0x000000);
        drawTextBlock(graphics, string, cellRects);
        drawOutlinedText2(graphics, "你当前的余额是：" + ChessCanvas.money, ChessCanvas.screenWidth >> 1, 20 + (ChessCanvas.screenHeight >> 1), 17, 0xffff00, 0);
        drawOutlinedText2(graphics, "是", 30, 45 + (ChessCanvas.screenHeight >> 1), 17, 0xffff00, 0);
        drawOutlinedText2(graphics, "否", ChessCanvas.screenWidth - 30, 45 + (ChessCanvas.screenHeight >> 1), 17, 0xffff00, 0);
    }

    public void drawGridCells(Graphics graphics, byte[] col, int[][] intArray, int n4, byte[] rows) {
        byte n5 = getPage(col);
        byte n6 = col[3];
        byte n7 = getLastItemCount(col);
        // n8 rounds the page index down to a multiple of col[3], the first item of the current
        // page; e.g. page 7 with 3 per page starts at 6.
        int n8 = n5 - n5 % n6;
        int n9 = n8 + n7;
        hintTick += 1;
        animator.getImage(7);
        for (int n10 = n8; n10 < n9; ++n10) {
            int n11 = n10 - n8;
            if (screenId == 88) {
                if (handicap == -1) {
                    return;
                }
                // On screen 88, items past rank * n4 with a score below 1 get sprite 11 instead of
                // sprite 12; item 0 always gets sprite 12.
                if (rows[getFlatIndex(boardLength, n10, ChessCanvas.scoreTable)] < 1 && n10 != 0 && ChessCanvas.rank * n4 < n10) {
                    effectSprites.getImage(11);
                    graphics.drawImage(effectSprites.currentImage, intArray[n11][1] - 14, intArray[n11][2], 0);
                } else {
                    effectSprites.getImage(12);
                    graphics.drawImage(effectSprites.currentImage, intArray[n11][1] - 14, intArray[n11][2], 0);
                }
            } else if (rows[n10] >= 1) {
                effectSprites.getImage(12);
                graphics.drawImage(effectSprites.currentImage, intArray[n11][1] - 14, intArray[n11][2], 0);
            } else {
                effectSprites.getImage(11);
                graphics.drawImage(effectSprites.currentImage, intArray[n11][1] - 14, intArray[n11][2], 0);
            }
            int n, i = 0;
            if (screenId == 88) {
                // Each item shows one marker per n4 items before it, plus one; e.g. item 7 with n4
                // = 3 shows 3 markers.
                n = n10 / n4 + 1;
            } else {
                n = n10 / n4 + 1;
            }
            if (n == 5 && hintTick >= 5) {
                animator.getImage(6);
                hintTick = 0;
            }
            for (i = 0; i < n; i++) {
                // Items 0 and 1 draw their markers with image 6, then switch back to image 7 so
                // later items are unaffected.
                if (n10 == 1 || n10 == 0) {
                    animator.getImage(6);
                    graphics.drawImage(animator.currentImage, intArray[n11][1] + intArray[n11][3] + i * 14, intArray[n11][2], 0);
                    animator.getImage(7);
                } else {
                    graphics.drawImage(animator.currentImage, intArray[n11][1] + intArray[n11][3] + i * 14, intArray[n11][2], 0);
                }
            }
        }
    }

    public void drawPaymentDialog(Graphics graphics, String string) {
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        // Box height is lines needed at charSpacing per character times lineHeight; e.g. 30 chars,
        // width 130, spacing 12 gives 10 per line, 4 lines.
        int n2 = (string.length() / ((ChessCanvas.screenWidth - 10) / charSpacing) + 1) * lineHeight;
        captureCounts[1] = 5;
        // The text box is centred using screenWidth on the vertical axis too.
        captureCounts[2] = ChessCanvas.screenWidth - n2 >> 1;
        captureCounts[3] = ChessCanvas.screenWidth - 10;
        captureCounts[4] = ChessCanvas.screenWidth + n2 >> 1;
        graphics.setColor(65280);
        graphics.fillRect(0, captureCounts[2] - 4, ChessCanvas.screenWidth, 2);
        graphics.fillRect(0, captureCounts[4] + 2, ChessCanvas.screenWidth, 2);
        drawWrappedText(graphics, string, captureCounts, 0xffffff, bodyFont);
        graphics.setColor(0xffffff);
        graphics.drawString(new StringBuffer().append("你已支付").append(ChessCanvas.playerStars).append("元").toString(), ChessCanvas.screenWidth >> 1, ChessCanvas.screenHeight - 25, 17 | 16);
        // The remaining amount shown is extraCount minus what has been paid.
        graphics.drawString(new StringBuffer().append("仅需再付").append(ChessCanvas.extraCount - ChessCanvas.playerStars).append("元").toString(), ChessCanvas.screenWidth >> 1, ChessCanvas.screenHeight, 17 | 16);
        graphics.drawString("确定", 3, ChessCanvas.screenHeight - 3, 20 | 16);
        graphics.drawString("返回", ChessCanvas.screenWidth - 3, ChessCanvas.screenHeight - 3, 40);
    }

    public void drawPaymentScreen(Graphics graphics) {
        drawPaymentDialog(graphics, ChessCanvas.itemDescriptions[8]);
    }

    public void drawTextPage(Graphics graphics, String string, int[] textLengths, int page, int arg6, Font font) {
        if (string == null) {
            return;
        }
        int charWidth = font.charWidth('汉');
        int height = font.getHeight();
        int n = textLengths[3] / charWidth;
        int lines = textLengths[4] / height;
        int pageLength = n * lines;
        // Page count adds one even when the length divides evenly, so an exact fit leaves a final
        // empty page.
        int pageCount = string.length() / pageLength + 1;
        this.bestMove = pageCount;
        String pageText = new String();
        if (page < pageCount && page >= 0) {
            // Pages are numbered from 1; page 0 would give a negative start index here.
            pageText = string.substring((page - 1) * pageLength, page * pageLength);
        } else if (page == pageCount) {
            pageText = string.substring((page - 1) * pageLength, string.length());
        }
        drawWrappedText(graphics, pageText, textLengths, arg6, font);
    }

    public void drawCaption(Graphics graphics) {
        drawTalkPanel(graphics);
        graphics.setColor(0x99ccff);
        drawTextPage(graphics, caption, captionRect, captionColor, 0x99ccff, smallFont);
    }

    public void drawTextBlock(Graphics graphics, String string, int[] intArray) {
        graphics.setColor(65280);
        drawWrappedText(graphics, string, intArray, 0xffff00, bodyFont);
    }

    public void drawCenteredLines(Graphics graphics, String string, int n) {
        drawLines(graphics, string, n, 0x000000, true);
    }

    /** Draws the '&'-separated lines of the string centred, 24 pixels apart. */
    public void drawLines(Graphics graphics, String string, int n, int arg4, boolean rotationAngle) {
        graphics.setColor(arg4);
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        int n4 = -1;
        // Only text followed by '&' is drawn, so a string must end with '&' for its last line to
        // appear.
        while (string.indexOf("&") != -1) {
            ++n4;
            String substring = string.substring(0, string.indexOf("&"));
            string = string.substring(string.indexOf("&") + 1);
            if (rotationAngle) {
                drawOutlinedText2(graphics, substring, ChessCanvas.screenWidth >> 1, n + n4 * 24, 0x11, 0x99ccff, 0);
                continue;
            }
            graphics.drawString(substring, ChessCanvas.screenWidth >> 1, n + n4 * 24, 0x11);
        }
    }

    public int drawWrappedString(String string, Graphics graphics, int screenWidth, Font font, int x, int y) {
        if (null == font) {
            font = Font.getFont(0, 0, 8);
        }
        int xOffset = 0;
        int characterHeight = font.getHeight();
        int textLength = string.length();
        // Lines are split by a fixed count of full-width characters, taken from the width of one
        // CJK glyph.
        int numofCharPerLine = screenWidth / font.charWidth('汉');
        int numberofLines = textLength / numofCharPerLine;
        graphics.setFont(font);
        for (int line = 0; line < numberofLines; line++) {
            graphics.drawSubstring(string, line * numofCharPerLine, numofCharPerLine, xOffset, 10 + y + line * characterHeight, 4 | 16);
        }
        graphics.drawSubstring(string, numofCharPerLine * numberofLines, textLength - numofCharPerLine * numberofLines, xOffset, 10 + y + numberofLines * characterHeight, 4 | 16);
        // The returned height leaves out the partial last line.
        return numberofLines * characterHeight;
    }

    public void drawTalkPortrait(Graphics graphics, int n2, int n3) {
        if (avatarImage == null) {
            avatarImage = loadImage(new StringBuffer().append("/girl_pic/players.bin_").append(n2).append(".png").toString());
        }
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage(new StringBuffer().append("/res/").append(n2).append(".png").toString());
        }
        if (bgImage2 == null) {
            bgImage2 = loadImage("/res/talk.png");
        }
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.setColor(0xffffff);
        graphics.drawImage(backgroundImage2, imageX, 20, 1 | 16);
        graphics.drawImage(avatarImage, 5, ChessCanvas.screenHeight - bgImage2.getHeight(), 4 | 32);
        graphics.drawImage(bgImage2, 5, ChessCanvas.screenHeight, 4 | 32);
        if (n3 == dialogOkId) {
            drawTalkLine(graphics, messageLines, gridOffset, captionRect);
        } else if (n3 == cancelId) {
            drawTalkLine(graphics, messageLines, gridOffset, captionRect);
        }
    }

    public void drawTalkLine(Graphics graphics, Vector vector, int n, int[] captionText2) {
        String string;
        if (n < vector.size()) {
            string = (String) vector.elementAt(n);
        } else {
            string = null;
            System.out.println("drawTalkStr() error");
        }
        graphics.setColor(0xffffff);
        drawWrappedText(graphics, string, captionText2, 0xffffff, null);
    }

    public void drawIntroFrame(Graphics graphics, int n) {
        if (n != 1) {
            if (backgroundImage2 == null) {
                backgroundImage2 = loadImage(new StringBuffer().append("/res/").append(n).append(".png").toString());
            }
            if (alpha > 128) {
                alpha -= 4;
            } else {
                alpha = 128;
            }
            backgroundImage2 = tintImage(backgroundImage2, alpha);
            graphics.drawImage(backgroundImage2, imageX, 20, 1 | 16);
        }
        switch (n) {
            case 1: {
                if (boardImage == null) {
                    boardImage = loadImage("/res/1.png");
                }
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                graphics.drawImage(boardImage, imageX, 60 + 30, imageAnchor);
                drawCenteredLines(graphics, "这次世界象棋大赛&将会在美丽的海滨城市&迪拜举行&", 80 + 90);
                blinkCounter = 0;
                break;
            }
            case 2: {
                if (helpTable == null) {
                    loadMatchTable();
                }

                // At most eight help lines are revealed; n2 holds cumulative character counts so
                // one reveal counter spans all lines.
                int[] n2 = new int[helpTable.length >= 8 ? 8 : menuItems2.length];
                for (int i = 0; i < n2.length; ++i) {
                    if (i == 0) {
                        int n3 = i;
                        n2[n3] += helpTable[i][1].length();
                        continue;
                    }
                    n2[i] = n2[i - 1] + helpTable[i][1].length();
                }
                ++coinsValue;
                int n4 = 0;
                // The counter advances one character per two frames; after the full text it holds
                // for 30 more steps and then restarts.
                if (coinsValue / 2 > n2[n2.length - 1]) {
                    n4 = n2[n2.length - 1];
                    if (coinsValue / 2 == n2[n2.length - 1] + 30) {
                        coinsValue = 0;
                    }
                } else {
                    n4 = coinsValue / 2 % (n2[n2.length - 1] + 1);
                }
                // lines already fully revealed are drawn whole, the current one only up to n4
                int i = 0;
                while (true) {
                    if (i >= n2.length) {
                        return;
                    }
                    if (n4 < n2[i]) {
                        break;
                    }
                    drawOutlinedText2(graphics, helpTable[i][1], 63 * 2, 5 * 2 + i * 20, 0, 0xffff00, 0);
                    ++i;
                }
                if (i == 0) {
                    drawOutlinedText2(graphics, helpTable[i][1].substring(0, n4), 63 * 2, 5 * 2 + i * 20, 0, 0xffff00, 0);
                } else {
                    drawOutlinedText2(graphics, helpTable[i][1].substring(0, n4 - n2[i - 1]), 63 * 2, 5 * 2 + i * 20, 0, 0xffff00, 0);
                }
                return;
            }
            case 4: {
                this.columnIndex += 3;
                if (this.boardImages2 == null) {
                    this.loadGirlPictures();
                }
                graphics.setClip(clipRect[1], clipRect[2], clipRect[3], clipRect[4]);
                if (introFrames == null) {
                    // Enough tiles to cover the clip width plus one spare, so a tile is always
                    // entering as another leaves.
                    introFrames = new int[clipRect[3] % boardImages2[0].getWidth() == 0 ? clipRect[3] / boardImages2[0].getWidth() + 1 : clipRect[3] / boardImages2[0].getWidth() + 2][3];
                    for (int i = 0; i < introFrames.length; ++i) {
                        introFrames[i][1] = clipRect[2] + clipRect[3] + i * boardImages2[0].getWidth();
                        introFrames[i][2] = clipRect[2] + (clipRect[4] >> 1);
                        introFrames[i][0] = i;
                    }
                }
                for (int i = 0; i < introFrames.length; ++i) {
                    graphics.drawImage(boardImages2[introFrames[i][0]], introFrames[i][1], introFrames[i][2], 2 | 4);
                    introFrames[i][1] -= 3;
                    if (introFrames[i][1] < clipRect[1] - boardImages2[0].getWidth()) {
                        introFrames[i][1] = clipRect[1] + clipRect[3];
                        // A recycled tile jumps ahead by the tile count, cycling through every
                        // image except the last.
                        introFrames[i][0] = (introFrames[i][0] + introFrames.length) % (boardImages2.length - 1);
                    }
                }
                graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                if (this.columnIndex <= (boardImages2.length - 1) * boardImages2[0].getWidth()) break;
                this.columnIndex = 0;
                break;
            }
        }
    }

    public static final void drawVerticalText(Graphics graphics, String string, int n2, int n3, int anchor, int arg6, int arg7) {
        int grahpicsColor = graphics.getColor();
        // Only anchor 0x41 gets baseOffset added to y.
        if (anchor == (1 | 0x40)) {
            n3 += baseOffset;
        }
        graphics.setColor(arg7);
        int stringWidth = 12;
        graphics.setColor(arg6);
        // The first character is drawn at the top and characters 1 to 3 in 12-pixel steps below
        // it; the string needs at least four characters.
        graphics.drawString(string.substring(1, 2), n2, 8 + n3 + stringWidth, 0);
        graphics.drawString(string.substring(2, 3), n2, 8 + n3 + 2 * stringWidth, 0);
        graphics.drawString(string.substring(3, 4), n2, 8 + n3 + 3 * stringWidth, 0);
        graphics.drawString(string.substring(0, 1), n2, n3 + 3 + 5, 0);
        graphics.setColor(grahpicsColor);
    }

    public final void resetBoard() {
        frameTick = 0;
        board.aiMoveInfo[0] = 1;
        // The board reset is skipped while busy is set, but clear() below runs in every case.
        if (!busy) {
            this.board.reset();
        }
        flags = -1;
        playerExpression = -1;
        animTicks = -1;
        barHeight = 0;
        highlightRow = 0;
        this.blackCount = 0;
        this.cursorRow = 0;
        this.lastCapture = 0;
        this.movedFromRow = 0;
        this.lastTick = 0;
        this.cursorCol = 0;
        // 32 is used throughout as the value for "no piece" in the move and selection fields.
        this.moveCount = 32;
        this.heldPieceValue = 32;
        this.blinkPhase = 0;
        this.cursorX = 10;
        this.cursorY = 10;
        this.isDragging = false;
        this.dragCol = 0;
        this.dragRow = 0;
        this.selectedPiece = 32;
        this.board.clear();
        PatternMatcher.pointCount = 0;

        if (autoPlay) {
            boardOffset = 0;
        }
        // boardOffset 0 gives side 0 to move first; the pattern data is transformed only when the
        // sign of patternData[0] does not match that side, so repeated resets never flip it twice.
        if (boardOffset == 0) {
            board.sideToMove = 0;
            redTurn = false;
            if (gameState.patternData[0] > 0) {
                gameState.transformPatterns();
            }
        } else {
            board.sideToMove = 1;
            redTurn = true;
            if (gameState.patternData[0] < 0) {
                gameState.transformPatterns();
            }
        }
        this.initPositions();
        this.switchScreen(51);
    }

    private void paintOverlay(Graphics graphics) {}

    private void returnToMenu() {
        this.switchScreen(pieceSize);
    }

    private void handleKey2(int key) {
        // Outside autoplay, input is refused while side 1 is to move.
        if (!autoPlay) {
            if (board.sideToMove == 1) {
                this.actionAllowed = false;
                return;
            }
        }
        this.actionAllowed = true;
        switch (key) {
            case -3:
            case '4': {
                if (this.cursorX <= 3) break;
                this.dialogMode = 0;
                if (this.isDragging) {
                    --this.cursorX;
                    break;
                }
                int n16 = this.cursorX;
                int n17 = this.cursorX - 1;
                while (n17 >= 3) {
                    // n18 is the distance from the starting column, so the first hit is the
                    // nearest piece to the left.
                    int n18 = n16 - n17;
                    // Cursor search left scans cells on the same row, stopping at column 3; a cell
                    // value 0..15 is taken as a piece of the movable set, so empty or out-of-range
                    // cells are skipped.
                    if (board.squares[this.cursorX - n18 + (this.cursorY << 4)] >= 0 && board.squares[this.cursorX - n18 + (this.cursorY << 4)] <= 15) {
                        this.cursorX -= n18;
                        break;
                    }
                    --n17;
                }
                break;
            }
            case -4:
            case '6': {
                this.dialogMode = 0;
                if (this.cursorX >= 11) break;
                if (this.isDragging) {
                    ++this.cursorX;
                    break;
                }
                int n16 = this.cursorX;
                int n19 = this.cursorX + 1;
                while (n19 < 12) {
                    int n20 = n19 - n16;
                    // Mirror of the left scan: nearest cell holding a value 0..15 to the right,
                    // bounded by column 11.
                    if (board.squares[this.cursorX + n20 + (this.cursorY << 4)] >= 0 && board.squares[this.cursorX + n20 + (this.cursorY << 4)] <= 15) {
                        this.cursorX += n20;
                        break;
                    }
                    ++n19;
                }
                break;
            }
            case -1:
            case '2': {
                if (this.cursorY <= 3) break;
                this.dialogMode = 0;
                if (this.isDragging) {
                    --this.cursorY;
                    break;
                }
                // in each row above, try the same column first, then alternate right and left
                boolean bl = false;
                int n22 = this.cursorY - 1;
                rowsUp:
                while (n22 >= 3) {
                    int n23 = 0;
                    do {
                        // The first clause is only true when the offset is zero, so a match here
                        // means the same column in the new row holds a piece.
                        if (this.cursorX + n23 == this.cursorX
                                && board.squares[this.cursorX + n23 + (n22 << 4)] >= 0 && board.squares[this.cursorX + n23 + (n22 << 4)] <= 15) {
                            this.cursorY = n22;
                            this.cursorX += n23;
                            return;
                        }
                        // The offset alternates 0, 0, +1, -1, +2, -2 ...: a positive step is taken
                        // after each negated one, so both sides are tried at each distance before
                        // widening.
                        if (bl) {
                            n23 = Math.abs(n23);
                            ++n23;
                            bl = false;
                        } else {
                            n23 = -n23;
                            bl = true;
                        }
                        // Once both cursorX - offset and cursorX + offset fall outside columns
                        // 3..11, the row is exhausted and the search moves to the next row.
                        if (n23 > 0 && (this.cursorX - n23 < 3 && this.cursorX + n23 > 11)) {
                            --n22;
                            continue rowsUp;
                        }
                    } while (this.cursorX + n23 < 3 || this.cursorX + n23 > 11
                            || board.squares[this.cursorX + n23 + (n22 << 4)] < 0 || board.squares[this.cursorX + n23 + (n22 << 4)] > 15);
                    this.cursorY = n22;
                    this.cursorX += n23;
                    return;
                }
                break;
            }
            case -2:
            case '8': {
                if (this.cursorY >= 12) break;
                this.dialogMode = 0;
                if (this.isDragging) {
                    ++this.cursorY;
                    break;
                }
                // in each row below, try the same column first, then alternate right and left
                boolean bl = false;
                int n26 = this.cursorY + 1;
                rowsDown:
                while (n26 < 13) {
                    int n27 = 0;
                    do {
                        if (this.cursorX + n27 == this.cursorX
                                && board.squares[this.cursorX + n27 + (n26 << 4)] >= 0 && board.squares[this.cursorX + n27 + (n26 << 4)] <= 15) {
                            this.cursorY = n26;
                            this.cursorX += n27;
                            return;
                        }
                        if (bl) {
                            n27 = Math.abs(n27);
                            ++n27;
                            bl = false;
                        } else {
                            n27 = -n27;
                            bl = true;
                        }
                        // Same exhaustion rule as the upward search, advancing one row down
                        // instead.
                        if (n27 > 0 && (this.cursorX - n27 < 3 && this.cursorX + n27 > 11)) {
                            ++n26;
                            continue rowsDown;
                        }
                    } while (this.cursorX + n27 < 3 || this.cursorX + n27 > 11
                            || board.squares[this.cursorX + n27 + (n26 << 4)] < 0 || board.squares[this.cursorX + n27 + (n26 << 4)] > 15);
                    this.cursorY = n26;
                    this.cursorX += n27;
                    return;
                }
                break;
            }
            case -5:
            case '5': {
                // Pressing select on the square already picked up cancels the pick-up and clears
                // the highlighted move grid.
                if (this.isDragging && this.cursorX == this.dragCol && this.cursorY == this.dragRow) {
                    this.dragCol = 0;
                    this.dragRow = 0;
                    this.selectedPiece = 32;
                    this.isDragging = false;
                    ChessCanvas.playSound(this.cursorNormal);
                    fill2D(0, this.boardGrid);
                    break;
                }
                // With nothing held, only a piece whose colour equals the side to move can be
                // picked up; anything else is ignored.
                if (BoardData.pieceSides[board.squares[this.cursorX + (this.cursorY << 4)]] != board.sideToMove && !this.isDragging) break;
                if (!this.isDragging) {
                    this.selectedPiece = board.squares[this.cursorX + (this.cursorY << 4)];
                    this.dragCol = this.cursorX;
                    this.dragRow = this.cursorY;
                    this.isDragging = true;
                    this.fillMoveMap(this.boardGrid, this.selectedPiece, this.dragCol, this.dragRow);
                    ChessCanvas.playSound(this.buttonSet);
                    break;
                }
                if (this.dragCol == this.cursorX && this.dragRow == this.cursorY) break;
                // Selecting another own piece while holding one switches the selection instead of
                // attempting a move.
                if (BoardData.pieceSides[board.squares[this.cursorX + (this.cursorY << 4)]] == board.sideToMove) {
                    fill2D(0, this.boardGrid);
                    this.selectedPiece = board.squares[this.cursorX + (this.cursorY << 4)];
                    this.dragCol = this.cursorX;
                    this.dragRow = this.cursorY;
                    this.isDragging = true;
                    // The move grid is refilled from the newly selected piece and square, as on a
                    // first pick-up.
                    this.fillMoveMap(this.boardGrid, this.selectedPiece, this.dragCol, this.dragRow);
                    ChessCanvas.playSound(this.buttonSet);
                    break;
                }
                if (isLegalPoint(this.selectedPiece, this.dragCol, this.dragRow, this.cursorX, this.cursorY)) {
                    fill2D(0, this.boardGrid);
                    this.lastCapture = this.dragCol;
                    this.movedFromRow = this.dragRow;
                    this.lastTick = this.cursorX;
                    this.cursorCol = this.cursorY;
                    // moveCount takes the value at the destination; 32 is the value resetBoard
                    // uses for no piece, so a different value means a capture.
                    this.moveCount = board.squares[this.lastTick + (this.cursorCol << 4)];
                    if (this.moveCount != 32) {
                        if (isReady()) {
                            ChessCanvas.playSound(this.captureSound);
                        } else {
                            ChessCanvas.playSound(this.blackPanel);
                        }
                    } else {
                        ChessCanvas.playSound(this.cursorNormal);
                    }
                    // The move is recorded before movePiece changes the board, so the record holds
                    // the destination's prior contents.
                    this.board.recordMove(this.selectedPiece, this.lastCapture + (this.movedFromRow << 4), this.moveCount, this.lastTick + (this.cursorCol << 4));
                    // A true result from movePiece ends the game: autoplay shows screen 53 with
                    // resultCode marking which side moved, otherwise screen 38.
                    if (movePiece(this.selectedPiece, this.dragCol + (this.dragRow << 4), this.cursorX + (this.cursorY << 4))) {

                        if (autoPlay) {
                            if (board.sideToMove == 0) {
                                resultCode = 0;
                                this.switchScreen(53);
                                break;
                            } else {
                                resultCode = 1;
                                this.switchScreen(53);
                                break;
                            }
                        }
                        this.switchScreen(38);
                        break;
                    }
                    if (isNotInCheck()) {

                        if (this.nextScreen == 48) {
                            break;
                        }
                        // A move flagged as repeating ends the game via screen 38 instead of
                        // passing the turn through screen 52.
                        if (isRepeatingMove()) {
                            Logger.log("长将");
                            this.switchScreen(38);
                            break;
                        }

                        this.switchScreen(52);
                        break;
                    }
                    // Key 48 suppresses the follow-up marker and screen change after a move.
                    if (nextScreen == 48) {
                        break;
                    }
                    if (autoPlay) {
                        if (blinkPhase == 0) {
                            // Board coordinates are converted to pixels at 26 per cell, counted
                            // from column and row 3; e.g. column 5, row 4 gives (52, 26).
                            setPosition((this.cursorX - 3) * 26, (this.cursorY - 3) * 26, 30, 12, 5);
                        } else {
                            // In autoplay the x argument is shifted by 147 when blinkPhase is
                            // non-zero.
                            setPosition((this.cursorX - 3) * 26, (this.cursorY - 3) * 26, 30 + 147, 12, 5);
                        }

                    } else {
                        setPosition((this.cursorX - 3) * 26, (this.cursorY - 3) * 26, 30, 12, 1);
                    }
                    break;
                }
                ChessCanvas.playSound(this.cursorInvalid);
                break;
            }
            case -6: {
                this.switchScreen(20);
                break;
            }
            case -7: {
                if (!finished) {
                    // Slot state 2 shows loading; otherwise screen 200 is shown with nextState2 =
                    // 5. hasExtra keeps the current screen id in both cases.
                    if (ChessCanvas.slotStates[actionPiece] == 2) {
                        this.hasExtra = this.screenId;
                        this.showLoading();
                    } else {
                        this.nextState2 = 5;
                        this.hasExtra = this.screenId;
                        this.switchScreen(200);
                    }
                } else if (board.moveCount < 2) {
                    animPhase = 14;
                    switchScreen(23);
                } else {
                    this.nextState2 = 2;
                    this.hasExtra = this.screenId;
                    this.switchScreen(200);
                }
                break;
            }
            case '9': {
                break;
            }
        }
    }
}
