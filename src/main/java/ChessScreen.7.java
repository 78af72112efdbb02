import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen
{
    public static String message;
    public static int imageY;
    public static int imageX;
    public static int backSide;
    public static String[] labels;
    public ImageBank background;
    public static int forwardDir;
    public int cursorCol2;
    public int pageCount;
    public int playerExpression;
    public int animTicks;
    public static int flatDir;
    public int frameCounter2;
    public static int frontSide;
    public int opponentFaceFrame;
    public static int backDir;
    public static int lastState;
    public static int frameTick;
    public static int imageAnchor;
    public int playerSide;
    public int flags;
    public int cursorIndex;
    public boolean finished;
    private BoardData board;
    private int animX;
    private int animY;
    private int animFromX;
    private int animFromY;
    public SoundClip captureSound;
    public SoundClip blackPanel;
    public SoundClip cursorNormal;
    public int nextScreen;
    public ImageBank animator;
    private int animStep;
    private int selectedPiece;
    private int cursorX;
    private int cursorY;
    private int barHeight;
    public static String[] labels2;
    private int highlightRow;
    private int blackCount;
    private int cursorRow;
    private int delayCount;
    private int moveCount;
    private int heldPieceValue;
    private int stepCount;
    public String[] buttonLabels;
    private int menuIndex;
    private int animPhase;
    public int animIndex;
    public boolean isDone;
    public static int fadeCount;
    public int nextState2;
    public String[][] dialogTexts;
    public Image boardImage;
    public boolean isNumericMove;
    public boolean autoPlay;
    public boolean highlightOn;
    public Image backgroundImage;
    public int hasExtra;
    public Image boardImage2;
    public int panelHeight;
    public String selectedFile;
    public int targetCol;
    public int lineHeight;
    public int exitScene;

    private void updateGame()
    {
        // 32 marks "no piece selected", the same sentinel heldPieceValue uses for "no capture".
        selectedPiece = 32;
        animFromX = 0;
        animFromY = 0;
        animStep = 0;
        dstPixelY = 0;
        animX = 0;
        animY = 0;
        switch (flags)
        {
            case 0:
                switchScreen(16);
                break;
            case 1:
                switchScreen(16);
                updateBoardOffsets(0);
                setSide(board.sideToMove);
                break;
            case 2:
                flags = 3;
                beginMove();
                switchScreen(24);
                break;
            // Case 3 applies the chosen move. The order of the branches decides which result
            // screen wins: 39 first, then the check and repetition tests, and only then sound and
            // turn handling.
            case 3:
                // 位置编码：行 << 4 + 列
                if (movePiece(board.squares[barHeight + (highlightRow << 4)], barHeight + (highlightRow << 4), blackCount + (cursorRow << 4)))
                {
                    switchScreen(39);
                }
                else if (isNotInCheck())
                {
                    // A repeated move goes to screen 38 and returns early, so no move animation is
                    // set up.
                    if (isRepeatingMove())
                    {
                        switchScreen(38);
                        return;
                    }
                    nextScreen = 52;
                    setGameState();
                    return;
                }
                else
                {
                    // 32 表示没有吃子
                    if (heldPieceValue != 32)
                    {
                        if (!isNotInCheck())
                        {
                            if (isReady())
                            {
                                ChessCanvas.playSound(captureSound);
                            }
                            else
                            {
                                ChessCanvas.playSound(blackPanel);
                            }
                        }
                    }
                    else
                    {
                        ChessCanvas.playSound(cursorNormal);
                    }
                    // Key 48 leaves the screen as it is. Otherwise autoplay hands the turn on at
                    // once and manual play goes back to screen 16 for the side to move.
                    if (nextScreen != 48)
                    {
                        if (autoPlay)
                        {
                            nextScreen = 40;
                            setGameState();
                        }
                        else
                        {
                            setSide(board.sideToMove);
                            switchScreen(16);
                        }
                    }
                }
                // Keys 39 and 52 skip the landing animation. Each cell is 26 px with column and
                // row 3 at offset 0, e.g. blackCount 7 gives x = 104.
                if (nextScreen != 39 && nextScreen != 52)
                {
                    setPosition((blackCount - 3) * 26, (cursorRow - 3) * 26, 177, 12, 4);
                }
                break;
            case 4:
                switchScreen(16);
                updateBoardOffsets(1);
                break;
            case 5:
            case 6:
                switchScreen(16);
                cursorX = 0;
                cursorY = 0;
                beginFaceOff();
                break;
            case 7:
            case 8:
                switchScreen(16);
                break;
            // Replay stepping: the first step also counts toward stepCount outside autoplay, and
            // further board loads continue while moves remain pending.
            case 9:
            {
                if (cursorIndex == 0)
                {
                    applyMove();
                    if (!autoPlay)
                    {
                        stepCount++;
                    }

                    cursorIndex++;
                    if (board.moveCount > 0)
                    {
                        flags = 9;
                        loadBoard();
                        break;
                    }
                    resetSelection();
                    break;
                }
                applyMove();
                resetSelection();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the keys and drawing of the confirmation dialogs. Key -7 is the cancel side, and -5,
     * -6 and 53 ('5') confirm. Type 1 draws nothing and goes straight to screen 200 with 16 as the
     * screen to resume.
     */
    private void paintDialog(Graphics graphics)
    {
        if (animPhase == 1)
        {
            nextState2 = 2;
            hasExtra = 16;
            switchScreen(200);
        }
        else
        {
            switch (ChessCanvas.lastKey)
            {
                case -7:
                    switch (animPhase)
                    {
                        case 0:
                            switchScreen(exitScene);
                            break;
                        case 1:
                            switchScreen(16);
                            break;
                        case 2:
                            switchScreen(exitScene);
                            break;
                        case 5:
                        case 6:
                            switchScreen(1);
                            if (!autoPlay)
                            {
                                loadPieces();
                            }
                            break;
                        case 7:
                            switchScreen(exitScene);
                            break;
                        case 10:
                            switchScreen(exitScene);
                            break;
                        case 14:
                            switchScreen(exitScene);
                            break;
                        default:
                            break;
                    }
                    break;
                case -5:
                case -6:
                case 53:
                    switch (animPhase)
                    {
                        case 0:
                            switchScreen(1);
                            loadPieces();
                            animIndex = 0;
                            break;
                        case 2:
                            if (!finished)
                            {
                                switchScreen(12);
                                loadPieces();
                            }
                            else
                            {
                                switchScreen(1);
                            }
                            animIndex = 0;
                            break;
                        case 5:
                            resetBoard();
                            break;
                        case 6:
                            resetBoard();
                            break;
                        case 7:
                            switchScreen(1);
                            break;
                        case 10:
                            resetBoard();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            graphics.drawImage(animator.getImage(5), imageX, imageY, imageAnchor);
            // The buttons sit 4 px inside the dialog image edges. On a 240 px screen with a 200 px
            // image, leftX = 24 and rightX = 216.
            int leftX = (ChessCanvas.screenWidth - animator.currentImage.getWidth() >> 1) + 4;
            int rightX = (ChessCanvas.screenWidth + animator.currentImage.getWidth() >> 1) - 4;
            int centerX = 120;
            // Subtraction binds tighter than the shift, so this is (h - 60) / 2 - 30. With h =
            // 320, textY = 100 and buttonY = 218.
            int textY = (ChessCanvas.screenHeight - 60 >> 1) - 30;
            int buttonY = (ChessCanvas.screenHeight + 60 >> 1) + 28;
            graphics.setColor(0);
            switch (animPhase)
            {
                case 0:
                    graphics.setColor(0x99ccff);
                    if (!finished)
                    {
                        // Anchor 17 is TOP | HCENTER, 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT
                        // in MIDP Graphics.
                        graphics.drawString("确定退出么?", centerX, textY, 17);
                    }
                    else
                    {
                        graphics.drawString("确定退出么?", centerX, textY, 17);
                    }
                    graphics.setColor(0x99ccff);
                    graphics.drawString("确定", leftX, buttonY, 36);
                    graphics.drawString("返回", rightX, buttonY, 40);
                    break;
                case 1:
                    graphics.setColor(0x99ccff);
                    if (!autoPlay && !finished)
                    {
                        graphics.drawString("确定悔棋么?", centerX, textY, 17);
                    }
                    else
                    {
                        graphics.drawString("确定悔棋么?", centerX, textY, 17);
                    }
                    graphics.setColor(0x99ccff);
                    graphics.drawString("确定", leftX, buttonY, 36);
                    graphics.drawString("返回", rightX, buttonY, 40);
                    break;
                case 2:
                    graphics.setColor(0x99ccff);
                    graphics.drawString("确定认输么?", centerX, textY, 17);
                    graphics.setColor(0x99ccff);
                    graphics.drawString("确定", leftX, buttonY, 36);
                    graphics.drawString("返回", rightX, buttonY, 40);
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    graphics.setColor(0x99ccff);
                    graphics.drawString("确定退出么?", centerX, textY, 17);
                    graphics.setColor(0x99ccff);
                    graphics.drawString("确定", leftX, buttonY, 36);
                    graphics.drawString("返回", rightX, buttonY, 40);
                    break;
                // Type 14 is an information box with only the return button, so only the cancel
                // key leaves it.
                case 14:
                    graphics.setColor(0x99ccff);
                    graphics.drawString("无法悔棋", centerX, textY, 17);
                    graphics.setColor(0x99ccff);
                    graphics.drawString("返回", rightX, buttonY, 40);
                    break;
                default:
                    break;
            }
        }
    }

    // 解析中文记谱着法，返回 (棋子序号 << 16) + (原位置 << 8) + 目标位置
    public int parseMove(String move, int[] pieces)
    {
        int moveDir = -1, number2 = -1, number = -1, pos = -1;
        // oldRow starts at 0, so frontSide and backSide must both differ from 0 for the 前/后 test
        // below to tell a piece character from a position prefix.
        int oldRow = 0;

        // The first character is either 前/后 or a piece, given as a Chinese name or a letter code,
        // lowercase for red (0-6) and uppercase for black (8-14).
        if (move.substring(0, 1).equals("前"))
        {
            oldRow = frontSide;
        }
        if (move.substring(0, 1).equals("后"))
        {
            oldRow = backSide;
        }
        if (move.substring(0, 1).equals("a") || move.substring(0, 1).equals("帅"))
        {
            number2 = 0;
        }
        if (move.substring(0, 1).equals("b") || move.substring(0, 1).equals("仕"))
        {
            number2 = 1;
        }
        if (move.substring(0, 1).equals("c") || move.substring(0, 1).equals("相"))
        {
            number2 = 2;
        }
        if (move.substring(0, 1).equals("d") || move.substring(0, 1).equals("馬"))
        {
            number2 = 3;
        }
        if (move.substring(0, 1).equals("e") || move.substring(0, 1).equals("車"))
        {
            number2 = 4;
        }
        if (move.substring(0, 1).equals("f") || move.substring(0, 1).equals("砲"))
        {
            number2 = 5;
        }
        if (move.substring(0, 1).equals("g") || move.substring(0, 1).equals("兵"))
        {
            number2 = 6;
        }
        if (move.substring(0, 1).equals("A") || move.substring(0, 1).equals("将"))
        {
            number2 = 8;
        }
        if (move.substring(0, 1).equals("B") || move.substring(0, 1).equals("士"))
        {
            number2 = 9;
        }
        if (move.substring(0, 1).equals("C") || move.substring(0, 1).equals("象"))
        {
            number2 = 10;
        }
        if (move.substring(0, 1).equals("D") || move.substring(0, 1).equals("马"))
        {
            number2 = 11;
        }
        if (move.substring(0, 1).equals("E") || move.substring(0, 1).equals("车"))
        {
            number2 = 12;
        }
        if (move.substring(0, 1).equals("F") || move.substring(0, 1).equals("炮"))
        {
            number2 = 13;
        }
        if (move.substring(0, 1).equals("G") || move.substring(0, 1).equals("卒"))
        {
            number2 = 14;
        }

        int skip = 0;
        int skip2;

        // Form "piece, column, direction, target", e.g. "炮二平五".
        if (oldRow != frontSide && oldRow != backSide)// 首字是棋子，不是 前/后
        {
            isNumericMove = false;
            // A Chinese numeral in the column slot marks red-style counting, and isNumericMove
            // records that for the remapping below.
            if (move.substring(1, 2).equals("一"))
            {
                skip = 1;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("二"))
            {
                skip = 2;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("三"))
            {
                skip = 3;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("四"))
            {
                skip = 4;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("五"))
            {
                skip = 5;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("六"))
            {
                skip = 6;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("七"))
            {
                skip = 7;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("八"))
            {
                skip = 8;
                isNumericMove = true;
            }
            else if (move.substring(1, 2).equals("九"))
            {
                skip = 9;
                isNumericMove = true;
            }
            else
            {
                skip = Integer.parseInt(move.substring(1, 2));
                isNumericMove = false;
            }
            // With a Chinese numeral, 马/车/炮 (11-13) are folded onto the red codes 3-5, so these
            // moves are looked up in the red half of the table.
            if (isNumericMove)
            {
                if (number2 == 11)
                {
                    number2 = 3;
                }
                if (number2 == 12)
                {
                    number2 = 4;
                }
                if (number2 == 13)
                {
                    number2 = 5;
                }
            }
            // skip2 keeps the column as written; skip becomes the board column. Red counts from
            // its right, so 10 - n + 2, e.g. "二" gives 10. Black adds 2, e.g. 2 gives 4.
            skip2 = skip;
            if (number2 < 8)
            {
                skip = 10 - skip + 2;
            }
            else
            {
                skip += 2;
            }
            switch (number2)
            {
                case 0:
                    number = pieces[0];// 帅
                    break;
                case 1: //仕
                case 2: //相
                case 3: //馬
                case 4: //車
                case 5: //砲
                case 9: //士
                case 10: //象
                case 11: //马
                case 12: //车
                case 13: //炮
                    // Paired pieces sit at indices code * 2 and code * 2 - 1, e.g. 車 (4) at 8 and
                    // 7. The one on the written column wins. If neither matches, number stays -1.
                    if ((pieces[number2 * 2] & 0xf) == skip)
                    {
                        number = pieces[number2 * 2];
                        number2 = number2 * 2;
                    }
                    else if ((pieces[(number2 * 2) - 1] & 0xf) == skip)
                    {
                        number = pieces[(number2 * 2) - 1];
                        number2 = (number2 * 2) - 1;
                    }
                    break;
                case 6: //兵
                case 14: //卒
                    // The five pawns take consecutive entries from code * 2 - 1, e.g. 兵 (6) uses
                    // 11-15 and 卒 (14) uses 27-31. The first one on the column is taken.
                    for (int i = 0; i < 5; i++)
                    {
                        if ((pieces[(number2 * 2) - 1 + i] & 0xf) == skip)
                        {
                            number = pieces[(number2 * 2) - 1 + i];
                            number2 = (number2 * 2) - 1 + i;
                            break;
                        }
                    }
                    break;
                case 8: //将
                    // The black general lives at index 16, and number2 becomes 16 so the side
                    // tests below treat it as black.
                    number = pieces[16];
                    number2 = number2 * 2;
                    break;
                default:
                    break;
            }
        }

        else// 首字是 前 或 后
        {
            // This first test reads the piece from position 0, unlike the other tests, which read
            // position 1.
            if (move.substring(1, 2).equals("a") || move.substring(0, 1).equals("帅"))
            {
                number2 = 0;
            }
            if (move.substring(1, 2).equals("b") || move.substring(1, 2).equals("仕"))
            {
                number2 = 1;
            }
            if (move.substring(1, 2).equals("c") || move.substring(1, 2).equals("相"))
            {
                number2 = 2;
            }
            if (move.substring(1, 2).equals("d") || move.substring(1, 2).equals("馬"))
            {
                number2 = 3;
            }
            if (move.substring(1, 2).equals("e") || move.substring(1, 2).equals("車"))
            {
                number2 = 4;
            }
            if (move.substring(1, 2).equals("f") || move.substring(1, 2).equals("砲"))
            {
                number2 = 5;
            }
            if (move.substring(1, 2).equals("g") || move.substring(1, 2).equals("兵"))
            {
                number2 = 6;
            }
            if (move.substring(1, 2).equals("A") || move.substring(1, 2).equals("将"))
            {
                number2 = 8;
            }
            if (move.substring(1, 2).equals("B") || move.substring(1, 2).equals("士"))
            {
                number2 = 9;
            }
            if (move.substring(1, 2).equals("C") || move.substring(1, 2).equals("象"))
            {
                number2 = 10;
            }
            if (move.substring(1, 2).equals("D") || move.substring(1, 2).equals("马"))
            {
                number2 = 11;
            }
            if (move.substring(1, 2).equals("E") || move.substring(1, 2).equals("车"))
            {
                number2 = 12;
            }
            if (move.substring(1, 2).equals("F") || move.substring(1, 2).equals("炮"))
            {
                number2 = 13;
            }
            if (move.substring(1, 2).equals("G") || move.substring(1, 2).equals("卒"))
            {
                number2 = 14;
            }

            if (move.substring(3, 4).equals("一"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("二"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("三"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("四"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("五"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("六"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("七"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("八"))
            {
                isNumericMove = true;
            }
            else if (move.substring(3, 4).equals("九"))
            {
                isNumericMove = true;
            }
            else
            {
                isNumericMove = false;
            }
            if (isNumericMove)
            {
                if (number2 == 11)
                {
                    number2 = 3;
                }
                if (number2 == 12)
                {
                    number2 = 4;
                }
                if (number2 == 13)
                {
                    number2 = 5;
                }
            }
            // Without a Chinese numeral the meaning of 前 and 后 is swapped, because the front piece
            // of the other side has the opposite row order.
            if (!isNumericMove)
            {
                if (oldRow == frontSide)
                {
                    oldRow = backSide;
                }
                else
                {
                    oldRow = frontSide;
                }
            }
            switch (number2)
            {
                case 0:
                    number = pieces[0];
                    break;
                case 1: //仕
                case 2: //相
                case 3: //馬
                case 4: //車
                case 5: //砲
                case 9: //士
                case 10: //象
                case 11: //马
                case 12: //车
                case 13: //炮
                    if (oldRow == frontSide)
                    {
                        // For 前 the index whose row field (bits 4-11) is not larger is chosen. For
                        // 后 the comparison is reversed.
                        number2 = ((pieces[number2 * 2] >> 4) & 0xff) > ((pieces[(number2 * 2) - 1] >> 4) & 0xff) ? (number2 * 2) - 1 : number2 * 2;
                        number = pieces[number2];
                    }
                    if (oldRow == backSide)
                    {
                        number2 = ((pieces[number2 * 2] >> 4) & 0xff) < ((pieces[(number2 * 2) - 1] >> 4) & 0xff) ? (number2 * 2) - 1 : number2 * 2;
                        number = pieces[number2];
                    }
                    break;
                case 6: //兵
                case 14: //卒
                    boolean same = false;
                    // Collects the indices of the first pawn that shares a column with another
                    // nonzero pawn, plus those partners. An index with no partner is removed
                    // again.
                    Vector duplicates = new Vector();
                    for (int i = 0; i < 5; i++)
                    {
                        duplicates.addElement(Integer.toString(number2 * 2 - 1 + i));
                        for (int j = i + 1; j < 5; j++)
                        {
                            if ((pieces[number2 * 2 - 1 + i] & 0xf) == (pieces[number2 * 2 - 1 + j] & 0xf) && pieces[number2 * 2 - 1 + j] != 0)
                            {
                                same = true;
                                duplicates.addElement(Integer.toString(number2 * 2 - 1 + j));
                            }
                        }
                        if (same)// 找到同一列上的兵
                        {
                            break;
                        }
                        else
                        {
                            duplicates.removeElementAt(duplicates.size() - 1);
                        }
                    }
                    int[] array = new int[duplicates.size()];
                    for (int i = 0; i < array.length; i++)
                    {
                        array[i] = Integer.parseInt((String) duplicates.elementAt(i));
                    }
                    int best = 0;
                    for (int i = 0; i < array.length - 1; i++)
                    {
                        if (oldRow == frontSide)
                        {
                            // The comparison is on the whole entry, not only the row bits, and
                            // ties move the choice to the later index.
                            if (pieces[array[best]] >= pieces[array[i + 1]])
                            {
                                best = i + 1;
                            }
                        }
                        if (oldRow == backSide)
                        {
                            if (pieces[array[best]] <= pieces[array[i + 1]])
                            {
                                best = i + 1;
                            }
                        }
                    }
                    number2 = array[best];
                    number = pieces[number2];
                    break;
                case 8: //将
                    number = pieces[16];
                    number2 = number2 * 2;
                    break;
                default:
                    break;
            }
            // Turns the found piece's board column back into the column as it would be written,
            // the reverse of the conversion above, e.g. board column 10 for red gives 2. skip2
            // feeds the horse step size.
            if (number2 < 16)
            {
                skip2 = 10 - (pieces[number2] & 0xf) + 2;
            }
            else
            {
                skip2 = (pieces[number2] & 0xf) - 2;
            }
        }
        if (move.substring(2, 3).equals("平"))
        {
            moveDir = flatDir;
        }
        if (move.substring(2, 3).equals("进"))
        {
            // Black moves forward toward lower rows, so 进 and 退 swap their direction for indices
            // 16 and above.
            moveDir = forwardDir;
            if (number2 >= 16)
            {
                moveDir = backDir;
            }
        }
        if (move.substring(2, 3).equals("退"))
        {
            moveDir = backDir;
            if (number2 >= 16)
            {
                moveDir = forwardDir;
            }
        }
        // The target slot is a column for sideways and diagonal moves and a step count for
        // straight moves. t keeps the written value.
        if (move.substring(3, 4).equals("一"))
        {
            targetCol = 1;
        }
        else if (move.substring(3, 4).equals("二"))
        {
            targetCol = 2;
        }
        else if (move.substring(3, 4).equals("三"))
        {
            targetCol = 3;
        }
        else if (move.substring(3, 4).equals("四"))
        {
            targetCol = 4;
        }
        else if (move.substring(3, 4).equals("五"))
        {
            targetCol = 5;
        }
        else if (move.substring(3, 4).equals("六"))
        {
            targetCol = 6;
        }
        else if (move.substring(3, 4).equals("七"))
        {
            targetCol = 7;
        }
        else if (move.substring(3, 4).equals("八"))
        {
            targetCol = 8;
        }
        else if (move.substring(3, 4).equals("九"))
        {
            targetCol = 9;
        }
        else
        {
            targetCol = Integer.parseInt(move.substring(3, 4));
        }
        int t = targetCol;
        if (number2 < 16)
        {
            targetCol = 10 - targetCol + 2;
        }
        else
        {
            targetCol += 2;
        }

        int rowStep = 2;

        // A horse that changes two columns moves one row, and one column means two rows. Any other
        // difference keeps 2.
        if (Math.abs(t - skip2) == 2)
        {
            rowStep = 1;
        }
        else if (Math.abs(t - skip2) == 1)
        {
            rowStep = 2;
        }
        // pos stays -1 unless moveDir is 1, 2 or 3, so flatDir, backDir and forwardDir must hold
        // those values. Case 1 keeps the row and swaps in the target column.
        switch (moveDir)
        {
            case 1:
                pos = (pieces[number2] & 0xf0) + targetCol;
                break;
            case 2:
                // Advisors always move one row, elephants two, and horses rowStep, each to the
                // converted target column.
                if (number2 == 1 || number2 == 2 || number2 == 17 || number2 == 18) //仕士
                {
                    pos = (pieces[number2] & 0xf0) - (1 << 4) + targetCol;
                }
                else if (number2 == 3 || number2 == 4 || number2 == 19 || number2 == 20) //相象
                {
                    pos = (pieces[number2] & 0xf0) - (2 << 4) + targetCol;
                }
                else if (number2 == 5 || number2 == 6 || number2 == 21 || number2 == 22) //馬马
                {
                    pos = (pieces[number2] & 0xf0) - (rowStep << 4) + targetCol;
                }
                else
                {
                    // Straight movers keep their column and shift the row by t, e.g. row 9, column
                    // 5, "进3" gives row 6.
                    pos = (pieces[number2] & 0xff) - (t << 4);
                }
                break;
            case 3:
                if (number2 == 1 || number2 == 2 || number2 == 17 || number2 == 18)
                {
                    pos = (pieces[number2] & 0xf0) + (1 << 4) + targetCol;
                }
                else if (number2 == 3 || number2 == 4 || number2 == 19 || number2 == 20)
                {
                    pos = (pieces[number2] & 0xf0) + (2 << 4) + targetCol;
                }
                else if (number2 == 5 || number2 == 6 || number2 == 21 || number2 == 22)
                {
                    pos = (pieces[number2] & 0xf0) + (rowStep << 4) + targetCol;
                }
                else
                {
                    pos = (pieces[number2] & 0xff) + (t << 4);
                }
                break;
            default:
                break;
        }
        // isNumericMove is reset so the next call starts clean.
        isNumericMove = false;
        int i;
        i = number2 << 16;

        System.out.println("lll = " + (i += (number << 8) + pos));

        return i;
    }

    /**
     * Clears the selection and animation state and returns to the board screen. pointCount drops
     * by 2 only when above 1, so it never goes negative.
     */
    private void resetSelection()
    {
        cursorIndex = 0;
        selectedPiece = 32;
        animFromX = 0;
        animFromY = 0;
        animStep = 0;
        dstPixelY = 0;
        animX = 0;
        animY = 0;
        if (PatternMatcher.pointCount > 1)
        {
            PatternMatcher.pointCount -= 2;
        }
        switchScreen(16);
    }

    /**
     * Fills dialogTexts from a single UTF string. Entry i is found after its number, with texts
     * following "begin", "success" and "failed", each ending at '|'. A failed read leaves the
     * table as it was.
     */
    public void loadDialogs()
    {
        String name = "/res/girl_talk_str.txt";
        String string = null;
        try
        {
            DataInputStream stream = new DataInputStream(name.getClass().getResourceAsStream(name));
            string = stream.readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (null == string)
        {
            return;
        }
        // Numbering is 1-based while the array is 0-based.
        for (int i = 1; i <= dialogTexts.length; i++)
        {
            int index = string.indexOf("" + i);
            int begin = string.indexOf("begin", index);
            int success = string.indexOf("success", index);
            int failture = string.indexOf("failed", index);
            if (begin != -1 && success != -1 && failture != -1)
            {
                begin += "begin".length();
                success += "success".length();
                failture += "failed".length();
            }
            dialogTexts[i - 1][0] = string.substring(begin, string.indexOf("|", begin));
            dialogTexts[i - 1][1] = string.substring(success, string.indexOf("|", success));
            dialogTexts[i - 1][2] = string.substring(failture, string.indexOf("|", failture));
        }
    }

    public void releaseImages()
    {
        // Dropping the references lets the images be collected; nothing else is released here.
        if (backgroundImage != null)
        {
            backgroundImage = null;
        }
        if (boardImage2 != null)
        {
            boardImage2 = null;
        }
    }

    /**
     * Hands the turn on (key 40) and then sets the two face expressions. The moveCount ranges
     * 17-31 and 1-15 pick which side shows expression 2. The frame is the looked-up cell times 2.
     */
    private void beginFaceOff()
    {
        Logger.log("show face pvp" + playerSide);
        nextScreen = 40;
        setGameState();
        if (playerSide == 0)
        {
            if (moveCount <= 31 && moveCount >= 17)
            {
                playerExpression = 2;
                frameCounter2 = getBoardCell(cursorCol2, playerExpression) * 2;
                animTicks = 0;
                opponentFaceFrame = getBoardCell(pageCount, animTicks) * 2;
            }
        }
        else
        {
            if (moveCount >= 1 && moveCount <= 15)
            {
                playerExpression = 0;
                frameCounter2 = getBoardCell(cursorCol2, playerExpression) * 2;
                animTicks = 2;
                opponentFaceFrame = getBoardCell(pageCount, animTicks) * 2;
            }
        }
    }
    /**
     * Purchase menu. Keys are ignored for the first two frames after fadeCount is reset, so a held
     * key from the previous screen does not act here.
     */
    private void paintMenu(Graphics graphics)
    {
        if (fadeCount < 2)
        {
            fadeCount++;
        }
        else
        {
            switch (ChessCanvas.lastKey)
            {
                case -1:
                case '2':
                    // Two entries, moved by up (-1 or '2') and down (-2 or '8'). The marker is
                    // drawn 18 px lower for each index.
                    menuIndex = ChessCanvas.prevIndex(menuIndex, 2, false);
                    break;
                case -2:
                case '8':
                    menuIndex = ChessCanvas.nextIndex(menuIndex, 2, false);
                    break;
                case -7:
                    switchScreen(exitScene);
                    break;
                case -5:
                case -6:
                case '5':
                    switchScreen(exitScene);
                    break;
                default:
                    break;
            }
        }
        ChessCanvas.fillScreen(0);
        drawMenuBackground(graphics, 5, 127, 230, 66);
        graphics.setColor(0);
        graphics.drawImage(background.getImage(95), 15, 142 + (menuIndex * 18), Graphics.TOP | Graphics.LEFT);
        graphics.drawString("两元买五局", 120, 142, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("五元无限局", 120, 160, Graphics.HCENTER | Graphics.TOP);
        drawOutlinedText(graphics, "确定", 8, 316, 0x9d0f01, 0xfdb8b2, Graphics.BOTTOM | Graphics.LEFT);
        drawOutlinedText(graphics, "返回", 232, 316, 0x9d0f01, 0xfdb8b2, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
