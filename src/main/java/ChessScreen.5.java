import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 *  棋局主界面类
 *
 */
public final class ChessScreen
{

    public static int imageY;
    public static int imageX;
    public static String[] labels;
    public int cursorCol2;
    public int pageCount;
    public int playerExpression;
    public int animTicks;
    public int frameCounter2;
    public int opponentFaceFrame;
    public static int tickCount;
    public static int frameCount;
    public static int imageAnchor;
    public SoundClip firstMenu;
    public int dropThreshold;
    public int focusIndex;
    public int flags;
    public int animFrame;
    public boolean finished;
    private BoardData board;
    private boolean inAiMove;
    private int animX;
    private int animY;
    private int animFromX;
    private int animFromY;
    public SoundClip iconSprite;
    public static boolean redTurn;
    public int nextScreen;
    private int resultCode;
    public ImageBank animator;
    private int animStep;
    private int dstPixelY;
    private int dragX;
    private int cursorX;
    private int cursorY;
    private int dragCol;
    private int dragRow;
    private int selectedPiece;
    private int barHeight;
    public static String[] messages;
    private int highlightRow;
    private int blackCount;
    private int cursorRow;
    public int[][] historyTable;
    private int dialogTimer;
    private int moveCount;
    private int heldPieceValue;
    private boolean isDragging;
    private int checkCount;
    private int drawCount;
    public int actionPiece;
    public String[] menuItems2;
    public String[] buttonLabels2;
    private int menuIndex;
    public int gridOffset;
    public int styleIndex;
    public int balance;
    public int animIndex;
    public static int dialogMode;
    public boolean dirty;
    public int nextState2;
    public int screenId;
    public String[] buttonLabels;
    public Image[] boardImages2;
    public String[][] dialogTexts;
    public static int blinkCounter;
    public Image bgImage;
    public Image overlayImage;
    public boolean actionAllowed;
    public boolean autoPlay;
    public static boolean busy = false;
    public boolean debugMode;
    public int animDirection;
    public int handicap;
    public PatternMatcher gameData;
    public byte[] pageBytes;
    public byte[] dataBytes2;
    public Image backgroundImage;
    public int charSpacing;
    public int previousScreen;
    public int hasExtra;
    public int blinkPhase;
    public int lockedIndex;
    public String[] hintTexts;
    public int[] pageColors;
    public Image boardImage2;
    public int capturedPiece2;
    public int fadeSteps;
    public int cellIndex;
    public int boardLength;
    public String[][] dialogLines;
    public String[][] helpTable;
    public String helpText;
    public int scrollY;
    public int handicap2;
    public int[][] evalTable;
    public int exitScene;
    public int[] cursorOffsets = { 0, 0, -1 };  // 数组第三个值为 -1

	private boolean isReady()
	{
		return actionAllowed;
	}
	
	private void drawRecordPage(Graphics g)
	{
		switch (advanceCursor(dataBytes2))
		{
			case -7:
				switchScreen(1);
				break;

			case -5:
				animIndex = 0;
				menuIndex = getPage(dataBytes2);
				// 超出范围且未开放时转到 200 界面
				if (ChessCanvas.rank * ChessCanvas.gridSize <= menuIndex && ChessCanvas.slotStates[menuIndex] < 1)
				{
					actionPiece = menuIndex;
					nextState2 = 3;
					hasExtra = screenId;
					switchScreen(200);
				} else
				{
					loadMoveList(menuIndex);
				}
				
				break;
			default:
				g.setClip(0, 0, 240, 320);
				g.setColor(0xff0ff0);
				g.fillRect(0, 0, 240, 320);
				animator.getImage(10);
				g.drawImage(animator.currentImage, 0, 0, 0);
				if(helpTable!=null&&dataBytes2!=null&&historyTable!=null)
				{
					drawPieceList(g, dataBytes2, helpTable, historyTable, null, -1, -1, -1);
				}
				drawGridCells(g, dataBytes2, historyTable, ChessCanvas.gridSize, ChessCanvas.slotStates);
				drawRankInfo(g, historyTable);

				drawOutlinedText2(g, "返回", ChessCanvas.screenWidth  - 8, ChessCanvas.screenHeight - 3, 0x28,  0x0ffff00, 0);
				drawOutlinedText2(g, "确定", 8,  ChessCanvas.screenHeight - 3, 0x24,  0x0ffff00, 0);

				if (animIndex != -1)
				{
					drawByMode(g);
				}

		}
	}

    /**
     * 在棋盘范围内逐格标记，可到达的格子记为 1
     */
    public void fillMoveMap(int[][] map, int piece, int from, int side)
    {
        // Only rows 3..12 and columns 3..11 are written; this is the 10 x 9 board inside the
        // padded cell array. The map must be at least 13 x 12, and cells outside this range are
        // left unchanged.
        for (int row = 3; row < 13; row++)
        {
            for (int col = 3; col < 12; col++)
            {
                if (isLegalPoint(piece, from, side, col, row))
                {
                    map[row][col] = 1;
                } else
                {
                    map[row][col] = 0;
                }
            }
        }
    }

    /**
     * 当前选中项的索引：页号 * 每页项数 + 页内索引
     */
    private static byte getPage(byte[] b)
    {
        // Flat index of the selected item = page number (b[1]) times items per page (b[3]) plus
        // index within the page (b[0]); e.g. page 2, 12 per page, slot 5 gives 29. The result is
        // cast to byte, so it wraps to a negative value once the flat index passes 127.
        return (byte) (b[1] * b[3] + b[0]);
    }

    /**
     * 当前页的项数（最后一页取剩余数）
     */
    private static byte getLastItemCount(byte[] b)
    {
        // Only the last page (b[1] == b[2] - 1) uses the remainder count in b[4]; every other page
        // holds the full page size in b[3].
        return b[1] == b[2] - 1 ? b[4] : b[3];
    }

    public String getRankTitle(int level)
    {
        String title = "";
        switch (level)
        {
            case 0:
                title = "业余人士";
                break;
            case 1:
                title = "三级棋士";
                break;
            case 2:
                title = "二级棋士";
                break;
            case 3:
                title = "一级棋士";
                break;
            case 4:
                title = "大师";
                break;
            case 5:
                title = "特级大师";
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * 计算总项数
     */
    private static int getItemIndex(byte[] b)
    {
        // Total item count = all full pages before the last one plus the last page's count; e.g. 3
        // pages of 12 with 5 on the last gives 2 * 12 + 5 = 29.
        return (b[2] - 1) * b[3] + b[4];
    }
    
	/**
	 * 获取指定位置以前所有项的总数
	 * 
	 * @param i
	 *            下标
	 * @param n
	 *            在该位置中的索引
	 * @param a
	 *            各位置的项数
	 * @return 项总数
	 */
	 public int getFlatIndex(int i, int n, int[] a)
	 {
	  int value = 0;
	  // Sums the item counts of every position before i, then adds the offset n within position i;
	  // e.g. a = {3, 4, 5}, i = 2, n = 1 gives 3 + 4 + 1 = 8. The array a must hold at least i
	  // entries.
	  for (int k = 0; k < i; k++)
	  {
		  value = value + a[k];      
	  }
	  return value + n;
	   
	 }

    public int getCurrentIndex()
    {
        // boardLength is the page chosen in the outer list and cellIndex is the item within it, so
        // this is the record's index across all pages of scoreTable.
        return getFlatIndex(boardLength, cellIndex, ChessCanvas.scoreTable);
    }
    
    public String[] loadRecordArray(int firstrecordIndex, int number)
    {
    	//参数 文件名，起始条数，多少条
    	String records = board.readStringRange("qipubin", firstrecordIndex, number);
		//每 4 个字符为一项
		String[] dt =new String[records.length()/4];
		for(int i=0;i< records.length()/4;i++)
		{
			dt[i] =records.substring(i*4, i*4+4);
			System.out.println("array["+i+"] = " + dt[i]);
		}
        return dt;
    }

    public void loadGirlPictures()
    {
        boardImages2= new Image[9];
        for (int i = 0; i < boardImages2.length; i++)
        {
            try
            {
            	boardImages2[i] = Image.createImage("/girl_pic/" + (i + 1) + ".png");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        blinkCounter=0;
    }

    public int getPixelX(int id)
    {
        // Piece positions are packed as row << 4 | column, and the playable board starts at column
        // 3 and row 3. Cells are 26 pixels apart; e.g. column 5 maps to (5 - 3) * 26 + 5 = 57.
        int x = board.piecePositions[id] & 0x0F;
        return (x - 3) * 26 + 0 + 5;
    }

    public int getPixelY(int id)
    {
        int result;
        // Rows below row 7 (the far side of the river) are shifted up one pixel; e.g. row 8 gives
        // 5 * 26 + 62 = 192, while row 7 gives 4 * 26 + 63 = 167.
        int y = board.piecePositions[id] >> 4;
        if (y > 7)
            result = (y - 3) * 26 + 60 + 3 - 1;
        else
            result = (y - 3) * 26 + 60 + 3;
        return result;
    }

	public void paintPageList(Graphics g)/// 绘制关卡文件菜单
	{
		switch (advanceCursor(pageBytes))
		{
			case -7:
				// In the inner list, Back returns to the group list; it only leaves the screen
				// when the group list is already showing, which is handicap -1.
				if (handicap == -1)
				{
					switchScreen(1);
				} else
				{
					handicap = -1;
					loadPageList(handicap);
					busy = false;
				}
				break;
			case -5:
				animIndex = 0;
				if (handicap == 1)
				{
					cellIndex = getPage(pageBytes);
					// 超出范围且未开放时转到 200 界面
					if (ChessCanvas.rank * ChessCanvas.maxSlots < cellIndex && ChessCanvas.slotUnlocks[getCurrentIndex()] < 1&&cellIndex!=0)
					{
						lockedIndex = cellIndex;
						nextState2 = 4;
						hasExtra = screenId;
						switchScreen(200);
						return;
					}
					loadGame(g, cellIndex);
				} 
				else
				{
					handicap = 1;
					loadPageList(handicap);
				}
				break;
			default:
				break;
		}
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (nextScreen != 90)
        {
        	animator.getImage(10);
        	g.drawImage(animator.currentImage, 0, 0, 0);
        	drawPieceList(g,pageBytes,dialogLines,evalTable,null,-1,-1,-1); 
        	drawGridCells(g,pageBytes,evalTable,ChessCanvas.maxSlots, ChessCanvas.slotUnlocks);
        	drawRankInfo(g,evalTable);
        	drawOutlinedText2(g, "返回", ChessCanvas.screenWidth  - 0x08, ChessCanvas.screenHeight - 0x03, 0x28,  0x0ffff00, 0);
        	drawOutlinedText2(g, "确定", 8, ChessCanvas.screenHeight - 3, 0x24,  0x0ffff00, 0);
            if (handicap == -1)
            {
                drawScrollingText(g, hintTexts[getPage(pageBytes)], pageColors, blinkCounter);
            }
            
            if (animIndex != -1)
            {
                drawByMode(g);
            }
   	
        }
    }

    private void setSide(int i)
    {
        if (i == 0)
        {
            board.sideToMove = 0;
        } else
        {
            board.sideToMove = 1;
        }
    }

    private boolean isNotInCheck()
    {
        // Flips the side to move so it can test whether the opponent has a move against us, then
        // flips back on both paths. Both flips must stay, or the turn is left inverted afterwards.
        board.sideToMove = (board.sideToMove + 1) % 2;
        if (board.hasMoves(board.aiMoveInfo, 0))
        {
            board.sideToMove = (board.sideToMove + 1) % 2;
            return false;
        }
        board.sideToMove = (board.sideToMove + 1) % 2;
        return true;
    }

    private void paintPauseMenu(Graphics g)
    {
        switch (ChessCanvas.lastKey)
        {
			case -7:
				switchScreen(1);

				break;
	
			case -5:
			case -6:
			case 53: // 5
				switchScreen(exitScene);
	
				break;
        }
        
        g.setColor(0x343700);
        g.fillRect(0, 142, 240, 20);
        g.fillRect(0, 299, 240, 20);
        g.setColor(0xfffb8c);
        g.drawString("暂        停", 120, 143, 1 | 16);
        drawTitle("继续", 0xfffb8c);
        drawCenteredTitle("退出", 0xfffb8c);
    }

    public void resetGame()
    {
        switchScreen(55);
        dragCol = 0;
        barHeight = 0;
        flags = 9;
        blackCount = -1;
        cursorRow = -1;
        loadBoard();
    }

    private void updateBoardOffsets(int i)
    {
        final int postiX = 2;
        final int postiY = 0;
        if (i == 0)
        {
            // Move counts 17..31 select one axis layout for the offsets, and held values 1..15
            // select the swapped layout.
            if (moveCount <= 31 && moveCount >= 17)
            { 
           	 playerExpression = postiX;
 	        frameCounter2 = getBoardCell(cursorCol2, playerExpression) * 2;
 	        animTicks = postiY;
 	        opponentFaceFrame = getBoardCell(pageCount, animTicks) * 2;

            }
        } else
        {
            if (heldPieceValue >= 1 && heldPieceValue <= 15)
            {
                playerExpression = postiY;
                frameCounter2 = getBoardCell(cursorCol2, playerExpression) * 2;
                animTicks = postiX;
                opponentFaceFrame = getBoardCell(pageCount, animTicks) * 2;
            }
        }
    }

    // 检查最近几步是否重复出现同一局面
    private boolean isRepeatingMove()
    {
        
    	// The check only runs on side 0's turn and never during auto play.
    	if (board.sideToMove == 1) 	        return false;
    	
    	if (autoPlay) 			return false;
        
        // It compares positions 1, 5 and 9 plies back, which is the same side's position every two
        // full moves. It only reports a repeat if every one of those history slots is valid.
        if (board.isValidPosition(board.moveCount - 1))
        {
            int prevHeld = board.movedPiece;
            int prevHashB = board.fromSquare;
            int prevHashC = board.toSquare;
            if (board.isValidPosition(board.moveCount - 5))
            {
                if (prevHeld == board.movedPiece && prevHashB == board.fromSquare && prevHashC == board.toSquare)
                {
                    if (board.isValidPosition(board.moveCount - 9))
                    {
                        return prevHeld == board.movedPiece && prevHashB == board.fromSquare && prevHashC == board.toSquare;
                    } else
                    {
                        return false;
                    }
                } else
                {
                    return false;
                }
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    public void loadMatchTable()
    {
        finished = false;
        autoPlay = false;
        ChessCanvas.stopMusic();
        {
            try
            {
                board.writeRecord("ddd", -1);
                initPageInfo(dataBytes2, ChessCanvas.state, 12, (byte) 0, (byte) 2);
                helpTable = new String[ChessCanvas.state][2];
				String W[][]=board.readStringTable("canJuMSG");
                menuItems2 = new String[ChessCanvas.state];
                for (int i = 0; i < ChessCanvas.state; i++)
                {
                	helpTable[i][0] = "第" + (i + 1) + "局";
                	helpTable[i][1] = W[i][0];
                	menuItems2[i]=W[i][1];
                }
                // Each visible row gets {0, x 25, y (i + 2) * 20, width screenWidth - 100, height
                // 15}; e.g. row 0 sits at y 40 and row 1 at y 60.
                historyTable = new int[dataBytes2[3]][5];
                
                for (int i = 0; i < dataBytes2[3]; i++)
                {
                	historyTable[i][0] = 0; int con=1;
                	historyTable[i][con] = 25;con++;
                	historyTable[i][con] = (i + 2) * 20;con++;
                	historyTable[i][con] = ChessCanvas.screenWidth - 100;con++;
                	historyTable[i][con] = 15;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // [0]页内索引 [1]页号 [2]总页数 [3]每页项数 [4]最后一页项数 [5][6]按键参数
    private static void initPageInfo(byte[] pageinfo,int stateCount, int pageSize, byte altKey, byte fireKey)
    {
        pageinfo[0] = 0;
        pageinfo[1] = 0;
        // 总页数
        byte b = (byte) (stateCount / pageSize);
        if (stateCount % pageSize != 0)
            // 加页数
        	{b=(byte) (b+ 1);};
        pageinfo[2] = b;
        pageinfo[3] = (byte) pageSize;
        
        // Last-page count is the remainder, except when the list divides evenly; then the last
        // page is full. With zero items both the page count and the last-page count stay 0.
        byte b2 =(byte) (stateCount % pageSize);
        if (stateCount !=0 && stateCount %pageSize== 0)
            // 最后一页正好填满
            b2 = pageinfo[3];
        pageinfo[4] = b2;
        pageinfo[5] = altKey;
        pageinfo[6] = fireKey;
    }
    
    public void loadPageList(int i)
    {
    	try
        {       	
        	board.loadRecord("qipu", -1);	          	 
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    	
        String W[]=null;
        if (i == -1)
        {
        	previousScreen = -1;
        	W=board.readStrings("qipubin", -1);
        	// 每两项为名字和说明
        	dialogLines = new String[W.length>>1][2];
        	hintTexts = new String[W.length>>1];
        	for (int k = 0; k < dialogLines.length; k++)
            {
                dialogLines[k][0] = "第" + (k + 1) + "局";
            	// The guard tests W[k], but the name comes from W[2k] and the hint from W[2k + 1].
            	if(k<W.length&&W[k]!=null)
            	{
            		dialogLines[k][1] = W[k<<1];
            		hintTexts[k]=W[(k<<1)+1];
                }
                else
                {
                	dialogLines[k][1] =  "还没名字";
                }
            }
        }
        else
        {
        	// Mode 90 keeps the previously chosen boardLength instead of re-reading it from the
        	// page cursor.
        	if (previousScreen != 90)
        	{
        		boardLength = getPage(pageBytes);
        	}
        	 // Group files are numbered from 1, so the chosen group index gets +1 added.
        	 W=board.readStrings("qipubin", boardLength + 1);
        	 dialogLines = new String[W.length][2];
             for (int k = 0; k < dialogLines.length; k++)
             {
                dialogLines[k][0] = "第" + (k + 1) + "局";
             	if(k<W.length&&W[k]!=null)
             	{
             		dialogLines[k][1] = W[k];
            	
             	}
             	else
             	{
                 	 dialogLines[k][1] = "还没名字";	
             	}
             }
           
        }
        
        initPageInfo(pageBytes, dialogLines.length, 12, (byte) 0, (byte) 2);
         
         evalTable = new int[pageBytes[3]][5];///页个数*5 的二维数组 
         for (int k = 0; k < pageBytes[3]; k++)
         {
          evalTable[k][0] = 0;int con=1;
          evalTable[k][con] = 25;con++;
          evalTable[k][con] = (k + 2) * 20;con++;
          evalTable[k][con] = ChessCanvas.screenWidth - 100;con++;
          evalTable[k][con] = 15;
         }
    }

    private boolean checkGameOver()
    {
        // Auto play returns here before the no-moves test, so the autoPlay branch below, along
        // with the dropThreshold result codes, can only run if autoPlay is changed between these
        // checks.
        if (autoPlay)
        {
        	return false;   	
        }
	   	 if (!board.hasMoves(board.aiMoveInfo, 0))
	     {
	         if (autoPlay)
	         {
	        	 if(dropThreshold==0)
	        	 {
	        		 resultCode=0;
		         }
	        	 else
	        	 {
	        		 resultCode=1;
		         }
	        	 switchScreen(53);
	         }
	         else
	         {
	             // When the side to move has no legal moves, side 0 leads to screen 38 and any
	             // other side leads to screen 39.
	             if (board.sideToMove == 0)
	             {
	            	 Logger.log("canwin");
	            	 switchScreen(38);
	             }
	             else
	             {
	            	 switchScreen(39);
	             }
	         }
	         return true;
	       }
    	return false; 
    }
    
    private void paintSoundPrompt(Graphics g)
    {
        ChessCanvas.fillScreen(0);
        switch (ChessCanvas.lastKey)
        {
			case -7:
				ChessCanvas.volume = 0;
				switchScreen(0);
				break;
			case -5:
			case -6:
			case 53: // 5
				ChessCanvas.volume = 90;
				switchScreen(0);
				break;
        }
        if (bgImage == null)
        {
        	bgImage = loadImage("/res/b4.png");
        }

        g.drawImage(bgImage, imageX, imageY, imageAnchor);
        g.setColor(0);
        drawOutlinedText(g, "打开音效么？", 120, 100,
           		0x9d0f01,
           		0xfdb8b2,
                17);
        drawOutlinedText(g, "打开", (ChessCanvas.screenWidth - bgImage.getWidth() >> 1) + 2,    (ChessCanvas.screenHeight + bgImage.getHeight() >> 1) - 3, 
                0x9d0f01,
                0xfdb8b2,
                36);
        drawOutlinedText(g, "关闭", (ChessCanvas.screenWidth  + bgImage.getWidth() >> 1) - 2, (ChessCanvas.screenHeight  + bgImage.getHeight() >> 1)  - 3, 
                0x9d0f01,
                0xfdb8b2,
                40);
    }

    private void applyAiMove()
    {
        inAiMove = false;
        // The board is restored before the AI move is evaluated, and inAiMove is cleared across
        // that step so that evaluateAiMove sees a fresh state.
        board.restore();
        evaluateAiMove();
        inAiMove = true;
    }

    private void evaluateAiMove()
    {
        inAiMove = true;
        if (board.aiMoveInfo[0] != 0)
        {
            Logger.log((new StringBuffer()).append("end ai ").append(board.aiMoveInfo[0]).toString());
            // 低 4 位为列，高位为行
            barHeight = board.piecePositions[board.movingPiece] & 0x0F;
            highlightRow = board.piecePositions[board.movingPiece] >> 4;
            int targetAttacked = board.targetSquare & 0x0F;
            int j = board.targetSquare >> 4;
            boolean flag1 = false;
            boolean flag2 = false;
            // For a kind-7 piece, scans down the target column from below the target. If the first
            // occupied cell holds a kind-0 piece, flag1 marks the move as exposing that piece.
            if (BoardData.pieceTypes[board.movingPiece] == 7)
            {
                for (int i = j + 1; i < 13; i++)
                {
                    // 32 表示空格
                    if (board.squares[targetAttacked + (i << 4)] == 32)
                    {
                        continue;
                    }
                    if (BoardData.pieceTypes[board.squares[targetAttacked + (i << 4)]] == 0)
                    {
                        flag1 = true;
                        break;
                    }
                    break;
                }
            }
            // 棋子 0 和 16 与移动的棋子在同一列
            if ((board.piecePositions[board.movingPiece] & 0x0F) == (board.piecePositions[0] & 0x0F)
                    && (board.piecePositions[board.movingPiece] & 0x0F) == (board.piecePositions[16] & 0x0F))
            {
                int t1 = board.piecePositions[0] >> 4;
                int t2 = board.piecePositions[16] >> 4;
                for (int i = t2 + 1; i < t1; i++)
                {
                    if (board.squares[targetAttacked + (i << 4)] == 32 
                    		|| board.squares[targetAttacked + (i << 4)] == board.movingPiece)

                    {
                        continue;
                    }
                    if (BoardData.pieceTypes[board.squares[targetAttacked + (i << 4)]] == 0)
                    {
                        flag2 = true;
                    }
                    if (BoardData.pieceTypes[board.squares[targetAttacked + (i << 4)]] == board.movingPiece)
                    {
                        continue;
                    }
                    break;
                }

                if (flag2)
                {
                    // flag2 only counts as a loss when the mover stays in its column and lands
                    // outside the span from t2 to t1; staying inside that span keeps the two
                    // pieces apart.
                    if (barHeight == targetAttacked)
                    {
                        if (j <= t1 && j >= t2)
                        {
                            flag1 = false;
                        } else
                        {
                            flag1 = true;
                        }
                    } else
                    {
                        flag1 = false;
                    }
                }
            }
            if (flag1)
            {
                Logger.log("flag");
                switchScreen(38);
            } else if (tryMove(board.movingPiece, board.targetSquare))
            {
                Logger.log("dead move");
                switchScreen(38);
            } else
            {
                // The animation moves from the start cell at 26 pixels per cell, relative to the
                // board origin.
                setPosition(177, 12, (barHeight - 3) * 26, (highlightRow - 3) * 26, 2);
            }
        } else
        {
            Logger.log("trap win");
            switchScreen(38);
        }
    }

 private void paintBoard(Graphics g)
 {
   drawBoardFrame(g);

   if (checkCount > 0)
   {
    checkCount--;
   }

   // Only pieces 0..31 are drawn. A position of 0 means the piece is captured, and the selected
   // piece is skipped here so it can be drawn last, above the others.
   for (int i = 0; i < 32; i++)
   {
        if (board.piecePositions[i] == 0 || i == selectedPiece)
        {
            continue;
        }
        drawBoardCell(g, i);
   }
   
   // 选中的棋子最后画，显示在最上层
   if (selectedPiece != 32 && !isDragging && board.piecePositions[selectedPiece] != 0)
   {
    drawBoardCell(g, selectedPiece);
   }

   if (barHeight != 0)
   {
    g.setColor(0xffffff);
    if (highlightRow >= 3)
    {
     // The highlight box is 21 by 21 pixels, drawn one pixel outside the piece origin with the
     // same 26-pixel step, and lifted 30 pixels above the piece row offset.
     g.drawRect((barHeight - 3) * 26 + 0 - 1 + 5, 
    		 -30 + ((highlightRow - 3) * 26 - 1) + 60 + 3, 21, 
    		 21);
    }
    g.setColor(0xff00ff);
    if (cursorRow >= 3)
    {
     g.drawRect((blackCount - 3) * 26 + 0 + 5 - 1, 
    		 -30 + ((cursorRow - 3) * 26 - 1) + 60 + 3,
    		 21, 21);
    }
   }
   g.setColor(0xbff3);
   if (cursorX != 0)
   {
    if (isDragging)
    {
     g.drawRect((dragCol - 3) * 26 + 0 + 5 - 1, 
    		 -30 + ((dragRow - 3) * 26 - 1) + 60 + 3, 
    		 21, 21);
    }
    if ((!redTurn || autoPlay) && !isDragging && (dialogMode & 0x0F) < 11 && screenId != 51)
    {
     drawPieceIcon(g, (cursorX - 3) * 26 + 0 + 5, 
    		 (cursorY - 3) * 26 + 60 + 3, 0);
    }
   }
   
   if (screenId == 48)
   {
        drawPieceIcon(g, getPixelX(drawCount), getPixelY(drawCount), 0);
   }
   
   if (selectedPiece != 32 && isDragging && board.piecePositions[selectedPiece] != 0
		   && (dialogMode & 0x0F) < 11
		   && screenId!=51)
   {
    drawPieceIcon(g, (cursorX - 3) * 26 + 0 + 5, 
    		(cursorY - 3) * 26 + 60 + 3, 1);
   }
   drawCursorFrame(g);
  }

      
    public void paintFadeIn(Graphics g)
    {
        // The animation ends once the opened gap, which grows by 2 steps per frame, passes half
        // the screen height. fadeSteps must be non-zero. Two black bars are drawn, one shrinking
        // above the middle and one below it.
        if (animIndex * (ChessCanvas.screenHeight >> 1) / fadeSteps > (ChessCanvas.screenHeight >> 1))
        {
            animIndex = -1;
            animDirection = -1;
        } else
        {
            g.setColor(0);
            g.fillRect(0, 0, ChessCanvas.screenWidth, (ChessCanvas.screenHeight >> 1) - animIndex
                    * (ChessCanvas.screenHeight >> 1) / fadeSteps);
            g.fillRect(0, (ChessCanvas.screenHeight >> 1) + animIndex
                    * (ChessCanvas.screenHeight >> 1) / fadeSteps, ChessCanvas.screenWidth , ChessCanvas.screenHeight);
            animIndex += 2;
        }
    }
    
    public void loadIntroText()
    {
        String fpath = "/res/girlintro.txt";
        String text = null;
        try
        {
            DataInputStream dataStream = new DataInputStream("".getClass().getResourceAsStream(fpath));
            text = dataStream.readUTF();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (text == null) return;
        buttonLabels = new String[8];  
        // 每项以序号开头，以 "|" 结尾
        for (int i = 1; i <= buttonLabels.length; i++)
        {
            // indexOf finds the first occurrence of the digit anywhere in the text, so a digit
            // that appears earlier inside other text would match there instead.
            int pos = text.indexOf(i + "");
            if (pos == -1) return;
            buttonLabels[i - 1] = text.substring(pos + 1, text.indexOf("|", pos));
        }
    }
    
    public Image loadImage(String fpath)
    {
        Image image = null;
        try
        {
            image = Image.createImage(fpath);
            if (image == null) return null;
            else return image;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public final void initSprites() throws Exception
    {
        if (firstMenu == null) firstMenu = new SoundClip(0);
        if (iconSprite == null) iconSprite = new SoundClip(101);
    }
    
    public void loadHelpText()
    {
        String fpath = "/res/str_text.bin";
        String text = null;
        try
        {
            DataInputStream dataStream = new DataInputStream("".getClass().getResourceAsStream(fpath));
            text = dataStream.readUTF();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (text == null) return;
        this.helpText = text;
    }
    
    public void loadMenuImages()
    {
        if (backgroundImage == null) backgroundImage = loadImage("/res/menu.png");
        if (boardImage2 == null) boardImage2 = loadImage("/res/reading.png");
    }

    private void beginMove()
    {
        barHeight = board.piecePositions[board.movingPiece] & 0x0F;
        highlightRow = board.piecePositions[board.movingPiece] >> 4;
        blackCount = board.targetSquare & 0x0F;
        cursorRow = board.targetSquare >> 4;
        dragX = board.movingPiece;
        // The captured value is read from the target cell before board.recordMove overwrites it; the
        // cell index is column + row * 16.
        heldPieceValue = board.squares[blackCount + (cursorRow << 4)];
        board.recordMove(dragX, barHeight + (highlightRow << 4), heldPieceValue, blackCount + (cursorRow << 4));

        // 起点与终点的像素坐标
        animFromX = (barHeight - 3) * 26;
        animFromY = (highlightRow - 3) * 26;
        animStep = (blackCount - 3) * 26;
        dstPixelY = (cursorRow - 3) * 26;

        animX = animFromX;
        animY = animFromY;
    }

    
}
