import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {
    public static String message;
    public static int imageY;
    public static int imageX;
    public static String[] labels;
    public int cursorRow2;
    public int counter;
    public static final int baseOffset;
    public static int boardOffset;
    public static int mode;
    public static int imageAnchor;
    public int stepValue;
    public int animFrame;
    public boolean dirty;
    private BoardData board;
    private int moveTicks;
    public int pageStep;
    public final int[] pieceValues;
    public final int[] blackCells;
    public ImageBank animator;
    public static String[] messages;
    private int blackCount;
    private int cursorRow;
    public int[] cellRects;
    public int[][] boardGrid;
    public int actionPiece;
    private int menuIndex;
    public static final int cellWidth;
    public int blinkTimer;
    public int alpha;
    public int balance;
    public int animIndex;
    public static int dialogMode;
    public String endMarker;
    public static final Font smallFont;
    public ImageBank effectSprites;
    public Image backgroundImage2;
    public int nextState2;
    public int screenId;
    public Image[] boardImages2;
    public String[][] dialogTexts;
    public static int blinkCounter;
    public Image bgImage;
    public Image overlayImage;
    public int coinsValue;
    public boolean isDone;
    public static boolean busy = false;
    public int animDirection;
    public byte[] dataBytes2;
    public static int frameCounter;
    public ImageBank animSprite;
    public int swingOffset;
    public int hasExtra;
    public Image boardImage2;
    public Image cachedImage;
    public int frameWidth;
    public int captionColor;
    public Image avatarImage;
    public int columnIndex;
    public Image bgImage2;
    public String helpText;
    public String caption;
    public int bestMove;
    public int[] cursorOffsets = {0, 0, -1};

    // Moves the list cursor for the last key; returns -5 on select, -7 on back, else 0.
    private static int advanceCursor(byte[] offsets) {
        // While busy the list runs horizontally, so right and down collapse to "next" (-2) and
        // left and up to "previous" (-1) before the dispatch below.
        if (busy) {
            switch (ChessCanvas.lastKey) {
                case -4:
                case -2:
                case 54:
                case 56:
                    ChessCanvas.lastKey = -2;
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                    ChessCanvas.lastKey = -1;
                    break;
                default:
                    break;
            }
        }
        if (ChessCanvas.lastKey != 56 && ChessCanvas.lastKey != -2) {
            if (ChessCanvas.lastKey != 50 && ChessCanvas.lastKey != -1) {
                if (ChessCanvas.lastKey != 52 && ChessCanvas.lastKey != -3) {
                    if (ChessCanvas.lastKey != 54 && ChessCanvas.lastKey != -4) {
                        if (ChessCanvas.lastKey == 53 || ChessCanvas.lastKey == -6 || ChessCanvas.lastKey == -5) {
                            blinkCounter = 0;
                            return -5;
                        }
                        // Any other key leaves the offsets unchanged and returns 0.
                        if (ChessCanvas.lastKey == -7 || ChessCanvas.lastKey == -7 || ChessCanvas.lastKey == -7) {
                            blinkCounter = 0;
                            return -7;
                        }
                    } else {
                        // Moving right jumps to the top of the next page and wraps from the last
                        // page to the first.
                        blinkCounter = 0;
                        offsets[0] = 0;
                        offsets[1] = (byte) (offsets[1] + 1);
                        if (offsets[1] > offsets[2] - 1) {
                            offsets[1] = 0;
                        }
                    }
                } else {
                    blinkCounter = 0;
                    offsets[0] = 0;
                    // Moving left lands on the bottom row of the previous page. When wrapping to
                    // the last page it uses [4], because that page may be shorter than a full one.
                    offsets[1] = (byte) (offsets[1] - 1);
                    if (offsets[1] < 0) {
                        offsets[1] = (byte) (offsets[2] - 1);
                        offsets[0] = (byte) (offsets[4] - 1);
                    } else {
                        offsets[0] = (byte) (offsets[3] - 1);
                    }
                }
            } else {
                blinkCounter = 0;
                if (offsets[2] <= 0) {
                    return 0;
                }
                // Moving up past the top row continues on the previous page, with the same
                // short-last-page rule.
                offsets[0] = (byte) (offsets[0] - 1);
                if (offsets[0] < 0) {
                    offsets[1] = (byte) (offsets[1] - 1);
                    if (offsets[1] < 0) {
                        offsets[1] = (byte) (offsets[2] - 1);
                        offsets[0] = (byte) (offsets[4] - 1);
                    } else {
                        offsets[0] = (byte) (offsets[3] - 1);
                    }
                }
            }
        } else {
            blinkCounter = 0;
            if (offsets[2] <= 0) {
                return 0;
            }
            // Moving down past the last row of the current page moves to row 0 of the next page.
            // The limit comes from getLastItemCount, so the short last page is respected.
            offsets[0] = (byte) (offsets[0] + 1);
            if (offsets[0] > getLastItemCount(offsets) - 1) {
                offsets[0] = 0;
                offsets[1] = (byte) (offsets[1] + 1);
                if (offsets[1] > offsets[2] - 1) {
                    offsets[1] = 0;
                }
            }
        }
        return 0;
    }

    /**
     * Walks the help text one section at a time. Each section is fetched by index with
     * extractBetween, and captionColor counts presses up to bestMove before the next section is
     * fetched.
     */
    public void handleKey(int key) {
        // pageStep 0 means nothing has been shown yet, so section 1 is loaded before the key is
        // handled.
        if (pageStep == 0) {
            caption = extractBetween(helpText, ++pageStep, endMarker);
        }
        switch (key) {
            case -6:
            case -5:
            case 53:
                if (captionColor < bestMove) {
                    captionColor++;
                    break;
                } else {
                    // Leaving section 4 drops boardImages2 and resets columnIndex, so those images
                    // are not held for later sections.
                    if (pageStep == 4) {
                        columnIndex = 0;
                        boardImages2 = null;
                    }
                    captionColor = 1;
                    caption = extractBetween(helpText, ++pageStep, endMarker);
                    // A null section means the text is exhausted. State is reset and the picture
                    // screen (211) is entered.
                    if (caption == null) {
                        resetState();
                        loadGirlPictures();
                        switchScreen(211);
                        animIndex = 0;
                    }
                    coinsValue = 0;
                    backgroundImage2 = null;
                    alpha = 255;
                    break;
                }
            case -7:
                coinsValue = 0;
                switchScreen(1);
                resetState();
                break;
            default:
                break;
        }
    }

    /**
     * Yes/no dialog after a game. -6 is the left soft key ("yes") and -7 is the right one ("no").
     * isDone selects the win branch.
     */
    public void drawResultDialog(Graphics graphics) {
        drawStripes2(graphics, 30, 40, 180, 240);
        graphics.setColor(0);
        if (isDone) {
            graphics.drawString("\u4f60\u80dc\u5229\u4e86\uff01", ChessCanvas.screenWidth >> 1, 85, 17);
            graphics.drawString("\u662f\u5426\u91cd\u65b0\u6765\u8fc7\uff1f", ChessCanvas.screenWidth >> 1, 105, 17);
        } else {
            graphics.drawString("\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff01", ChessCanvas.screenWidth >> 1, 85, 17);
            graphics.drawString("\u4f60\u53ef\u4ee5\u5230\u5927\u5e08\u68cb\u8c31\u5b66\u4e60\uff01", ChessCanvas.screenWidth >> 1, 105, 17);
            graphics.drawString("\u662f\u5426\u67e5\u770b\u6b8b\u5c40\u89e3\u6cd5\uff1f", ChessCanvas.screenWidth >> 1, 145, 17);
        }
        graphics.drawString("\u662f", 40, 260, 17);
        graphics.drawString("\u5426", 205, 260, 17);
        if (ChessCanvas.lastKey == -6) {
            if (isDone) {
                menuIndex = getPage(dataBytes2);
                // The picked entry opens screen 200 with nextState2 3 only when it is not below
                // rank*gridSize, its slot state is below 1, and it is neither entry 0 nor entry 1.
                // Otherwise the move list loads directly.
                if (ChessCanvas.rank * ChessCanvas.gridSize <= menuIndex && ChessCanvas.slotStates[menuIndex] < 1 && menuIndex != 0 && menuIndex != 1) {
                    actionPiece = menuIndex;
                    nextState2 = 3;
                    hasExtra = screenId;
                    switchScreen(200);
                    return;
                }
                loadPieces();
                if (cursorRow2 == ChessCanvas.state) {
                    switchScreen(1);
                } else {
                    switchScreen(12);
                }
                loadMoveList(menuIndex);
            } else if (ChessCanvas.slotStates[actionPiece] == 2) {
                hasExtra = screenId;
                showLoading();
            } else {
                nextState2 = 5;
                hasExtra = screenId;
                switchScreen(200);
            }
        } else if (ChessCanvas.lastKey == -7) {
            loadPieces();
            if (isDone) {
                if (cursorRow2 == ChessCanvas.state) {
                    switchScreen(1);
                } else {
                    switchScreen(12);
                }
            } else {
                switchScreen(12);
            }
        }
    }

    /**
     * The image is built only on the first call. Later calls reuse it, so different w, h or color
     * are ignored until cachedImage is cleared.
     */
    public void drawCachedFrame(Graphics graphics, int x, int y, int w, int h, int color) {
        if (cachedImage == null) {
            cachedImage = createTintedImage(w, h, color, 128);
        }
        graphics.drawImage(cachedImage, x, y, 0);
    }

    /**
     * Draws text with a one-pixel outline by stamping it in four directions before the fill pass.
     * The caller's color is restored afterwards.
     */
    public static final void drawOutlinedText2(Graphics graphics, String text, int x, int y, int anchor, int fill, int outline) {
        int color = graphics.getColor();
        // Anchor 1|0x40 is HCENTER|BASELINE. Only that anchor is shifted down by baseOffset.
        if (anchor == (1 | 0x40)) {
            y += baseOffset;
        }
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(fill);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(color);
    }

    public static void drawStripes2(Graphics graphics, int x, int y, int w, int h) {
        int color = 0;
        for (int row = 0; row < h; row++) {
            graphics.setColor(color);
            color = ((color & 0) >>> 32) - row - 1 << 32;
            graphics.drawLine(x, row + y, x + w, row + y);
        }
    }

    /**
     * The first call only loads the avatar and returns, so one frame is skipped before the panel
     * appears.
     */
    public void drawTalkPanel(Graphics graphics) {
        if (avatarImage == null) {
            avatarImage = loadImage("/girl_pic/players.bin_6.png");
            return;
        }
        if (bgImage2 == null) {
            bgImage2 = loadImage("/res/talk.png");
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.setColor(16777215);
        drawIntroFrame(graphics, pageStep);
        // Section 1 is drawn without the avatar and talk frame.
        if (pageStep != 1) {
            graphics.drawImage(avatarImage, 5, ChessCanvas.screenHeight - bgImage2.getHeight(), 36);
            graphics.drawImage(bgImage2, 5, ChessCanvas.screenHeight, 36);
        }
    }

    /**
     * Text is split into pages of lineCount*10 characters. For example, a screen height of 320
     * gives 16 lines and 160 characters per page, so 330 characters make 3 pages. Keys 4 and 6
     * turn pages, clamped to the range 0 to pageCount-1.
     */
    public void drawPagedText(Graphics graphics, String text, int x, int y) {
        animator.getImage(10);
        graphics.drawImage(animator.currentImage, 0, 0, 0);
        drawOutlinedText2(graphics, "\u8fd4\u56de", ChessCanvas.screenWidth - 8, ChessCanvas.screenHeight - 3, 40, 16776960, 0);
        graphics.setColor(0);
        // Back restores the screen saved in hasExtra and rewinds to page 0, but this frame is
        // still drawn.
        if (ChessCanvas.lastKey == -7) {
            screenId = hasExtra;
            balance = 0;
        }
        int lineCount = (ChessCanvas.screenHeight - 20) / 18;
        int pageCount = text.length() / (lineCount * 10);
        if (text.length() % (lineCount * 10) != 0) {
            pageCount++;
        }
        if (ChessCanvas.lastKey == 52) {
            if (balance > 0) {
                balance--;
            }
        } else if (ChessCanvas.lastKey == 54 && balance < pageCount - 1) {
            balance++;
        }
        int end = (balance + 1) * (10 * lineCount);
        String rest;
        if (end > text.length()) {
            rest = text.substring(balance * (10 * lineCount), text.length());
        } else {
            rest = text.substring(balance * (10 * lineCount), end);
        }
        // Lines end at ';'. Anything after the last ';' on a page is not drawn, and a line split
        // across a page boundary is cut at that boundary.
        for (int lineIndex = 0; ; lineIndex++) {
            int sep = rest.indexOf(";");
            if (sep == -1) {
                return;
            }
            drawOutlinedText2(graphics, rest.substring(0, sep), ChessCanvas.screenWidth >> 1, y + lineIndex * 18, 17, 0, 16776960);
            rest = rest.substring(sep + 1);
        }
    }

    /**
     * animDirection -1 means no transition has been chosen. A random one from 0 to 2 is picked
     * once and kept until the field is reset.
     */
    public void drawByMode(Graphics graphics) {
        if (animDirection == -1) {
            animDirection = randomRange(0, 2);
        }
        switch (animDirection) {
            case 0:
                paintFadeIn(graphics);
                break;
            case 1:
                drawStripes(graphics, 10, 50, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                break;
            case 2:
                drawFadeOut(graphics, 50, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                break;
            default:
                break;
        }
    }

    /**
     * Marks grid cells equal to 1. Cells are 26 px with index 3 at the left edge, and the 12 px
     * marker is centred by subtracting half its size.
     */
    public void drawGridDots(Graphics graphics, int[][] grid) {
        graphics.setColor(16711680);
        int half = 12 >> 1;
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[0].length; col++) {
                if (grid[row][col] == 1) {
                    graphics.drawImage(animator.getImage(8), (col - 3) * 26 + 12 - half, (row - 3) * 26 + 30 + 13 - half, 0);
                }
            }
        }
    }

    /**
     * The sprite sheet is 7 cells wide with 22 px cells. For example, piece 9 gives column 2 and
     * row 1, so the source is (44, 22). Screen 3 swaps which table each board side uses.
     */
    private void drawPieceCell(Graphics graphics, int x, int y, int cellIndex) {
        int pieceIndex;
        if (boardOffset == 0) {
            pieceIndex = pieceValues[cellIndex];
        } else {
            pieceIndex = blackCells[cellIndex];
        }
        if (screenId == 3) {
            if (boardOffset == 1) {
                pieceIndex = pieceValues[cellIndex];
            } else {
                pieceIndex = blackCells[cellIndex];
            }
        }
        int col = pieceIndex % 7;
        int row = (pieceIndex - col) / 7;
        int srcX = col * 22;
        int srcY = row * 22;
        effectSprites.getImage(30);
        if (busy) {
            drawImageClipped(graphics, effectSprites.currentImage, x, y, srcX, srcY, 22, 22);
        } else {
            // When not busy the board is drawn 30 px higher.
            drawImageClipped(graphics, effectSprites.currentImage, x, -30 + y, srcX, srcY, 22, 22);
        }
    }

    private void drawBoardCell(Graphics graphics, int index) {
        // board.piecePositions packs a cell as x in the low 4 bits and y in the high bits. For example, 0x53
        // gives x 3 and y 5.
        int cellX = board.piecePositions[index] & 0xf;
        int cellY = board.piecePositions[index] >> 4;
        // blinkTimer cycles 0 to 16. The cursor cell shows the highlight frame instead of its
        // piece only once the count passes 12, which makes it blink.
        if (blinkTimer > 16) {
            blinkTimer = 0;
        }
        // The highlight applies only from column 3 on, matching the board origin used by
        // drawGridDots.
        if (cellX == blackCount && cellY == cursorRow && blackCount >= 3 && blinkTimer++ > 12) {
            graphics.setColor(11166122);
            graphics.drawRect((blackCount - 3) * 26 + 0 + 5 - 2, -30 + ((cursorRow - 3) * 26 - 1) + 60 + 2, 23, 23);
            return;
        }
        drawPieceCell(graphics, getPixelX(index), getPixelY(index), index);
        if (!busy) {
            drawGridDots(graphics, boardGrid);
        }
    }

    public void drawPopup(Graphics graphics, int mode) {
        if (bgImage == null) {
            bgImage = loadImage("/res/b4.png");
        }
        graphics.drawImage(bgImage, imageX, imageY, imageAnchor);
        // Button and message rows are placed relative to a quarter of the popup image's height.
        int quarterH = bgImage.getHeight() / 4;
        switch (mode) {
            case 1:
                drawTextBlock(graphics, ChessCanvas.itemDescriptions[0], cellRects);
                break;
            case 2:
                drawTextBlock(graphics, ChessCanvas.itemDescriptions[1], cellRects);
                break;
            case 3:
                drawOutlinedText2(graphics, "\u5145\u503c\u5931\u8d25!", ChessCanvas.screenWidth >> 1, -quarterH + (ChessCanvas.screenHeight >> 1), 17, 16711680, 0);
                drawOutlinedText2(graphics, "\u662f\u5426\u7ee7\u7eed\u5145\u503c\uff1f", ChessCanvas.screenWidth >> 1, -quarterH + 20 + ChessCanvas.screenHeight >> 1, 17, 16776960,
                        0);
                break;
            default:
                break;
        }
        drawOutlinedText2(graphics,
                new StringBuffer().append("\u4f60\u5f53\u524d\u7684\u4f59\u989d\u662f\uff1a").append(ChessCanvas.money).toString(),
                ChessCanvas.screenWidth >> 1, 185, 17, 16776960, 0);
        drawOutlinedText2(graphics, "\u786e\u5b9a", 20, 2 * quarterH + ChessCanvas.screenHeight >> 1, 20, 16776960, 0);
        drawOutlinedText2(graphics, "\u8fd4\u56de", ChessCanvas.screenWidth - 20, 2 * quarterH + ChessCanvas.screenHeight >> 1, 24, 16776960, 0);
    }

    public void tileImage(Graphics graphics, Image image) {
        // Counts one extra tile to cover a partial remainder. When the image is larger than the
        // screen the quotient is 0 and nothing is tiled along that axis.
        int cols = ChessCanvas.screenWidth / image.getWidth() == 0 ? ChessCanvas.screenWidth / image.getWidth() : ChessCanvas.screenWidth / image.getWidth() + 1;
        int rows = ChessCanvas.screenHeight / image.getHeight() == 0 ? ChessCanvas.screenHeight / image.getHeight() : ChessCanvas.screenHeight / image.getHeight() + 1;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.setClip(col * image.getWidth(), row * image.getHeight(), image.getWidth(), image.getHeight());
                graphics.drawImage(image, col * image.getWidth(), row * image.getHeight(), 0);
            }
        }
        // The clip is reset to the full screen because each tile narrowed it.
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
    }

    /**
     * Each rects row is laid out as [1] x, [2] y, [3] width, [4] height. list[6] selects how many
     * text columns each entry supplies (1 to 3), and mode 3 drops the label prefix up to
     * `message`.
     */
    private static final void drawPieceList(Graphics graphics, byte[] list, String[][] texts, int[][] rects, int[] progressRect, int x, int y,
            int progress) {
        if (list[2] <= 0) {
            return;
        }
        byte cursorCopy = list[0];
        byte page = list[1];
        byte perPage = list[3];
        String text1 = null;
        String text2 = null;
        Object placeholder1 = null;
        Object placeholder2 = null;
        graphics.setFont(smallFont);
        for (int row = 0; row < list[3]; row++) {
            int[] rect = rects[row];
            int itemIndex = perPage * page + row;
            // Rows past the total item count stop the loop, so a short last page draws only its
            // real entries.
            if (itemIndex >= getItemIndex(list)) {
                break;
            }
            if (list[6] == 1) {
                text1 = texts[itemIndex][0];
            } else if (list[6] == 2) {
                text1 = texts[itemIndex][0];
                text2 = texts[itemIndex][1];
            } else if (list[6] == 3) {
                String label = texts[itemIndex][0];
                text1 = label.substring(label.indexOf(message) + 1);
                text2 = texts[itemIndex][1];
                String extra = texts[itemIndex][2];
            }
            // The selected row is outlined in highlight colors, and other rows are drawn plainly.
            // In busy mode text is drawn vertically.
            if (row == list[0]) {
                if (text1 != null) {
                    if (busy) {
                        drawVerticalText(graphics, text1, rect[1] + 3, rect[2], 20, 6158336, 0);
                    } else {
                        drawOutlinedText2(graphics, text1, rect[1] + 3, rect[2] + (rect[4] - graphics.getFont().getHeight()) / 2, 20, 6158336,
                                0);
                    }
                }
                if (text2 != null) {
                    drawOutlinedText2(graphics, text2, rect[1] + rect[3] - 3, rect[2] + (rect[4] - graphics.getFont().getHeight()) / 2, 24,
                            6158336, 0);
                }
            } else {
                graphics.setColor(0);
                if (text1 != null) {
                    if (busy) {
                        drawVerticalText(graphics, text1, rect[1] + 3, rect[2], 20, 268435455, 268435455);
                    } else {
                        graphics.drawString(text1, rect[1] + 3, rect[2] + (rect[4] - graphics.getFont().getHeight()) / 2, 20);
                    }
                }
                if (text2 != null) {
                    graphics.drawString(text2, rect[1] + rect[3] - 3, rect[2] + (rect[4] - graphics.getFont().getHeight()) / 2,
                            24);
                }
            }
        }
        if (busy) {
            drawProgressBar(graphics, list, progressRect, progress);
        }
    }

    public void drawBoardImage(Graphics graphics) {
        if (boardImage2 == null) {
            return;
        }
        graphics.drawImage(boardImage2, imageX, imageY, imageAnchor);
        graphics.setColor(7434609);
        // The bar width grows by 3 px per frameCounter step. A new tinted image is created on
        // every call.
        graphics.drawImage(createTintedImage(3 * frameCounter, 24, 1730470, 128), 0, 287, 0);
    }

    /**
     * rect uses [1] x, [2] y, [3] width and [4] height. Line length is measured with a CJK glyph
     * width, so rect[3] must be at least one glyph wide. For example, 120 px at 12 px per glyph
     * gives 10 characters per line, so 25 characters take 3 lines, capped by how many rows fit in
     * rect[4].
     */
    public static void drawWrappedText(Graphics graphics, String text, int[] rect, int color, Font font) {
        if (font == null) {
            font = Font.getFont(0, 0, 8);
        }
        graphics.setColor(color);
        int charWidth = font.charWidth('\u6c49');
        int height = font.getHeight();
        int length = text.length();
        int total = length;
        int charsPerLine = rect[3] / charWidth;
        int lineCount;
        if (total % charsPerLine == 0) {
            lineCount = total / charsPerLine;
        } else {
            lineCount = 1 + total / charsPerLine;
        }
        int maxLines = rect[4] / height >= lineCount ? lineCount : rect[4] / height;
        for (int line = 0; line < maxLines; line++) {
            // The last line takes only the remaining characters and ends the loop.
            if ((line + 1) * charsPerLine > length) {
                graphics.drawString(text.substring(line * charsPerLine, length), rect[1], rect[2] + line * height, 0);
                break;
            }
            graphics.drawString(text.substring(line * charsPerLine, (line + 1) * charsPerLine), rect[1], rect[2] + line * height, 0);
        }
    }

    public void paintNothing(Graphics graphics) {}

    public void drawRankInfo(Graphics graphics, int[][] rects) {
        int top = 40;
        String rankName = getRankTitle(ChessCanvas.rank);
        animSprite.getImage(9);
        graphics.drawImage(animSprite.currentImage, rects[0][1], 0, 0);
        drawOutlinedText2(graphics, "\u7b49\u7ea7\uff1a", -56 + rects[0][1] + rects[0][3], 0, 0, 16776960, 0);
        drawOutlinedText2(graphics, new StringBuffer().append("\u79f0\u8c13\uff1a").append(rankName).toString(), -56 + rects[0][1] + rects[0][3], 15,
                0, 16776960, 0);
        animator.getImage(7);
        // Rank 0 shows a single placeholder icon instead of stars, and each star is 14 px apart.
        if (ChessCanvas.rank != 0) {
            for (int star = 0; star < ChessCanvas.rank; star++) {
                graphics.drawImage(animator.currentImage, rects[0][1] + rects[0][3] + star * 14, 5, 0);
            }
            return;
        }
        animator.getImage(6);
        graphics.drawImage(animator.currentImage, rects[0][1] + rects[0][3], 5, 0);
    }

    public void drawProfile(Graphics graphics) {
        String rankName = getRankTitle(ChessCanvas.rank);
        drawStripes2(graphics, 30, 40, ChessCanvas.screenWidth - 60, ChessCanvas.screenHeight - 60);
        graphics.setColor(0);
        int left = 35;
        int top = 45;
        int lineH = 15;
        drawOutlinedText2(graphics, "\u4e2a\u4eba\u4fe1\u606f", left, top, 0, 16776960, 0);
        graphics.drawString("\u7b49\u7ea7\uff1a", left, top + lineH, 0);
        animator.getImage(7);
        if (ChessCanvas.rank == 0) {
            animator.getImage(6);
            graphics.drawImage(animator.currentImage, 78, 3 + top + lineH, 0);
        }
        for (int star = 0; star < ChessCanvas.rank; star++) {
            graphics.drawImage(animator.currentImage, 78 + star * 14, 3 + top + lineH, 0);
        }
        graphics.drawString(new StringBuffer().append("\u79f0\u8c13\uff1a").append(rankName).toString(), left, top + 2 * lineH, 0);
        graphics.drawString(new StringBuffer().append("\u91d1\u94b1\uff1a").append(ChessCanvas.money).toString(), left, top + 3 * lineH, 0);
        graphics.drawString(new StringBuffer().append("\u53c2\u6218\uff1a").append(ChessCanvas.bonus).toString(), left, top + 4 * lineH, 0);
        graphics.drawString(new StringBuffer().append("\u80dc\u5229\uff1a").append(ChessCanvas.wins).toString(), left, top + 5 * lineH, 0);
        graphics.drawString(new StringBuffer().append("\u5269\u4f59\uff1a").append(ChessCanvas.level).toString(), left, top + 6 * lineH, 0);
        // Wins still needed to reach the next rank are (rank+3)(rank+2)/2 - 1 - wins. For
        // example, rank 0 needs 2 and rank 1 needs 5, minus the wins so far.
        int needed = -1 + (ChessCanvas.rank + 3) * (ChessCanvas.rank + 2) / 2 - ChessCanvas.wins;
        // Ranks above 4 are treated as the top rank, so no next rank name is looked up.
        if (ChessCanvas.rank <= 4) {
            graphics.drawString(new StringBuffer().append("\u5347\u7ea7\uff1a\u5269").append(needed).append("\u5230")
                    .append(getRankTitle(ChessCanvas.rank + 1)).toString(), left, top + 7 * lineH, 0);
            graphics.drawString(getRankTitle(ChessCanvas.rank + 1), left, top + 8 * lineH, 0);
        } else {
            graphics.drawString("\u5347\u7ea7\uff1a\u5df2\u7ecf\u662f\u6700\u9ad8\u7b49\u7ea7", left, top + 7 * lineH, 0);
        }
        graphics.drawString("\u4f60\u8fd8\u53ef\u4ee5\u73a9\u6b8b\u5c40\u6a21\u5f0f\uff0c\u548c", left, top + 9 * lineH, 0);
        graphics.drawString("\u5927\u5e08\u68cb\u8c31\u53bb\u63d0\u9ad8\u81ea\u5df1\u7684", left, top + 10 * lineH, 0);
        graphics.drawString("\u4f5c\u6218\u6280\u672f\u3002", left, top + 11 * lineH, 0);
        graphics.drawString("----------------------------", ChessCanvas.screenWidth >> 1, top + 12 * lineH, 17);
        graphics.drawString("\u662f\u5426\u91cd\u65b0\u5f00\u59cb\uff1f", ChessCanvas.screenWidth >> 1, top + 13 * lineH, 17);
        graphics.drawString("\u662f", left, top + 15 * lineH, 0);
        graphics.drawString("\u5426", ChessCanvas.screenWidth - 30 - 5, top + 15 * lineH, 24);
        if (ChessCanvas.lastKey == -6) {
            // Restarting needs level above 0. Otherwise the player is sent to screen 200 with
            // nextState2 1, and screen 209 is saved as 1 for the return.
            if (ChessCanvas.level > 0) {
                startGame();
            } else {
                nextState2 = 1;
                if (screenId == 209) {
                    screenId = 1;
                }
                hasExtra = screenId;
                switchScreen(200);
            }
        }
        if (ChessCanvas.lastKey == -7) {
            switchScreen(1);
        }
    }

    /**
     * Uses the same list layout as advanceCursor, and the total item count must be nonzero. Busy
     * mode draws a 240 px horizontal bar. Otherwise it draws a 120 px vertical bar where each item
     * takes 120/total px.
     */
    private static final void drawProgressBar(Graphics graphics, byte[] list, int[] rect, int extra) {
        if (list[2] <= 0) {
            return;
        }
        byte cursor = list[0];
        byte page = list[1];
        byte perPage = list[3];
        byte total = (byte) getItemIndex(list);
        int index = perPage * page + cursor;
        if (busy) {
            graphics.setColor(268435455);
            graphics.fillRect(0, 1, 240, 6);
            graphics.setColor(16711680);
            graphics.drawRect(0, 0, 239, 7);
            graphics.setColor(0);
            graphics.fillRect(index * ChessCanvas.screenWidth / total, 1, ChessCanvas.screenWidth / total, 6);
        } else {
            graphics.setColor(268435455);
            graphics.fillRect(200, 0, 20, 120);
            graphics.setColor(0);
            graphics.fillRect(200, index * 30 * 4 / total, 20, 120 / total);
        }
    }

    /**
     * rect uses [1] x, [2] y, [3] width and [4] height. scroll wraps every lineCount*height +
     * rect[4] px, so the text scrolls fully out before restarting.
     */
    public void drawScrollingText(Graphics graphics, String text, int[] rect, int scroll) {
        int height = ChessCanvas.defaultFont.getHeight();
        int charsPerLine = rect[3] / cellWidth;
        int lineCount = text.length() / (rect[3] / cellWidth);
        if (text.length() % (rect[3] / cellWidth) != 0) {
            lineCount++;
        }
        int offsetY = -(scroll % (lineCount * height + rect[4]));
        graphics.setFont(ChessCanvas.defaultFont);
        graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
        for (int line = 0; line < lineCount; line++) {
            // Lines more than one box height above the offset are skipped, and drawing stops at
            // the first line below it.
            if (line * height + offsetY >= -rect[4] - height) {
                if (line * height + offsetY > 0) {
                    break;
                }
                int start = line * charsPerLine;
                int end = (line + 1) * charsPerLine;
                if (line == lineCount - 1) {
                    end = text.length();
                }
                graphics.drawString(text.substring(start, end), ChessCanvas.screenWidth >> 1, rect[2] + rect[4] + line * height + offsetY, 17);
            }
        }
        // The clip is restored to the full screen for later drawing.
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
    }
}
