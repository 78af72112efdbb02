import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {
	public static int dialogOkId;
	public static String sharedText;
	public static int cancelId;
	public static int imageY;
	public static int imageX;
	public static String[] textTable;
	public short[] shortTable;
	public int stage;
	public int round;
	public static int boardStyle;
	public static int globalMode;
	public static int imageAnchor;
	public int option;
	public SoundClip firstMenu;
	public int blinkPhase;
	public int total;
	public int flags;
	public int mode;
	public boolean finished;
	private BoardData board;
	private boolean inAiMove;
	private int animX;
	private int animY;
	private int animFromX;
	private int animFromY;
	public SoundClip extraSound;
	public SoundClip altPanel;
	public SoundClip mainPanel;
	public static boolean redTurn;
	public final int[] pieceValues;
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
	public static String[] itemTexts;
	private int highlightRow;
	private int blackCount;
	private int cursorRow;
	public int[] captionRect;
	private int stepCount;
	private int timer;
	private boolean isDragging;
	private int checkCount;
	private int drawCount;
	public String[] labels;
	public String[] endgameText;
	private int menuIndex;
	public static final int cellWidth;
	public int score;
	private int animPhase;
	public int status;
	public int animIndex;
	public static int dialogMode;
	public boolean debugMode;
	public static int fadeCount;
	public ImageBank effectSprites;
	public int hintTick;
	public int menuCount;
	public int nextState2;
	public int screenId;
	public int lastAction;
	public int currentPage;
	public String[][] dialogTexts;
	public static int blinkCounter;
	public Image girlImage;
	public int messageTimer;
	public Image bgImage;
	public Image overlayImage;
	public int fieldLevel;
	public int offset;
	public boolean drawn;
	public boolean autoPlay;
	public boolean isDone;
	public boolean started;
	public int paused;
	public int handicap;
	public PatternMatcher gameState;
	public byte[] dataBytes2;
	public Image backgroundImage;
	public int lastMenuIndex;
	public int newRow;
	public int colWidth;
	public ImageBank animSprite;
	public int[] pieceValues2 = {-1, -1, -1, -2, -5, -3};
	public int posX;
	public int scrollY;
	public int nextState;
	public int dialogTimer;
	public int[] angleTable;
	public int lineSpacing;
	public int[] slideXs;
	public int listIndex;
	public String captionText;
	public String dialogText;
	public String[] menuItems;
	public int extra;
	public int[] pageOffsets = {-100, -20, 60, 120, 120, 120, 120, 180, 260, 340};
	public int previousScreen;
	public Vector messageLines;

	private void paintMainMenu(Graphics g) {
		// Key 53 ('5'), -5 and -6 confirm the item. The direction keys and 2, 4, 6, 8 move through
		// the nine items, wrapping at both ends.
		switch (ChessCanvas.lastKey) {
		case 53:
		case -5:
		case -6:
			ChessCanvas.playLooped(firstMenu);
			// The chosen item is stored so screen 217 can act on it through onSoftKey.
			if (!started) {
				lastAction = menuIndex;
			}
			switch (menuIndex) {
			case 0:
				if (!started) {
					switchScreen(217);
				} else {
					if (!ChessCanvas.paidVersion) {
						switchScreen(215);
					} else if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
						switchScreen(215);
					} else {
						switchScreen(212);
					}
					break;
				}
				break;
			case 1:
				if (!started) {
					switchScreen(217);
				} else if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
					loadGirlPictures();
					switchScreen(211);
					animIndex = 0;
				} else { 
					switchScreen(212);
					lastMenuIndex = menuIndex;
				}
				break;
			case 2:
				if (!started) {
					switchScreen(217);
				} else if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
					loadMatchTable();
					switchScreen(12);
					BoardData.searchDepth = 3;
				} else {
					switchScreen(212);
					lastMenuIndex = menuIndex;
				}
				break;
			case 3:
				if (!started) {
					switchScreen(217);
				} else if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
					handicap = -1;
					loadPageList(handicap);
					switchScreen(88);
				} else {
					switchScreen(212);
					lastMenuIndex = menuIndex;
				}
				break;
			case 4:
				scrollY = 1;
				drawn = false;
				dialogTimer = 0;
				if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
					scrollY = screenId;
					switchScreen(204);
				} else {
					switchScreen(212);
					lastMenuIndex = menuIndex;
				}
				break;
			case 5:
				// The help screens 4 and 110 draw image 10 from animator, so it is loaded here on
				// first use.
				if (animator == null) {
					try {
						animator = new ImageBank('b', 11, 1);
						animator.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dialogText = "<菜单操作>&方向键：移动选项&左软键：确定，右软键：返回&<游戏中操作>&方向键，2468键：移动&5键：选中,左软键调出菜单&*号键查看个人信息&<游戏信息>&可以通过和电脑对战来提&升自己等级，提升等级可&以免费的打开残局和大师&棋谱可被免费打开&";
				switchScreen(4);
				break;
			case 6:
				if (animator == null) {
					try {
						animator = new ImageBank('b', 11, 1);
						animator.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				switchScreen(110);
				break;
			case 7:
				switchScreen(11);
				break;
			case 8:
				ChessCanvas.stop();
				break;
			default:
				break;
			}
			break;
		case -4:
		case -2:
		case 54:
		case 56:
			menuIndex = nextIndex(menuIndex, 9, true);
			break;

		case -3:
		case -1:
		case 50:
		case 52:
			menuIndex = decrementWrap(menuIndex, 9, true);
			break;
		default:
			break;
		}
		// Menu images are loaded lazily on the first paint.
		if (backgroundImage == null) {
			loadMenuImages();
		}
		g.drawImage(backgroundImage, 0, 0, 0);
		g.setFont(Font.getFont(0, 1, 8));
		drawOutlinedText2(g, menuItems[menuIndex], ChessCanvas.screenWidth >> 1,
				ChessCanvas.screenHeight - 17, 33, 16777215, 0);
		g.setFont(Font.getFont(0, 0, 8));
	}
	private void loadBoard() {
		board.fetchLastMove();
		dragX = board.movedPiece;
		// pixel offsets of the move's target and start squares
		animStep = ((board.toSquare & 15) - 3) * 26;
		dstPixelY = ((board.toSquare >> 4) - 3) * 26;
		animFromX = ((board.fromSquare & 15) - 3) * 26;
		animFromY = ((board.fromSquare >> 4) - 3) * 26;
		// The animated position starts at the move's origin square.
		animX = animFromX;
		animY = animFromY;
	}
	private void stepAnimation() {
		// the start is set to the target, so the move ends on the first step
		animFromX = animStep;
		animFromY = dstPixelY;
		// The animation advances 8 pixels per frame, or 2 for pieces whose value entry is 6.
		int i = 8;
		if (pieceValues[dragX] == 6) {
			i = 2;
		}
		if (animFromX == animStep && animFromY == dstPixelY) {
			updateGame();
			return;
		}
		if (animFromX == animStep && animFromY != dstPixelY) {
			animY += (animFromY < dstPixelY) ? i : -i;
			if (animFromY < dstPixelY && animY >= dstPixelY) {
				updateGame();
			}
			if (animFromY > dstPixelY && animY <= dstPixelY) {
				updateGame();
				return;
			}
		} else if (animFromY == dstPixelY && animFromX != animStep) {
			animX += (animFromX < animStep) ? i : -i;
			if (animFromX < animStep && animX >= animStep) {
				updateGame();
			}
			if (animFromX > animStep && animX <= animStep) {
				updateGame();
				return;
			}
		} else if (animFromY != dstPixelY && animFromX != animStep) {
			animX += (animFromX < animStep) ? i : -i;
			animY = interpolateY();
			if (animFromX < animStep && animX >= animStep) {
				updateGame();
			}
			if (animFromX > animStep && animX <= animStep) {
				updateGame();
			}
		}
	}
	private void drawBoardScene(Graphics g) {
		drawBoardFrame(g);
		if (checkCount > 0) {
			// checkCount counts frames down, so the sprite frame index rises as it runs. The index
			// is capped at 5 to stay within the six entries of pieceValues2, which give the
			// per-frame vertical offset.
			int i = 6 - checkCount;
			if (i > 5) {
				i = 5;
			}
			animSprite.getImage(3 + i);
			g.drawImage(animSprite.currentImage, 0 + getPixelX(drawCount)
					+ 10, getPixelY(drawCount)
					+ pieceValues2[i] + 10, 3);
			checkCount--;
		}
		// Every piece except the selected one is drawn first, so the selected piece is painted
		// last and appears on top. The value 32 means no piece is selected.
		for (int i = 0; i < 32; i++) {
			if (board.piecePositions[i] != 0  && i != selectedPiece) {
				drawPieceCell(g, getPixelX(i), getPixelY(i), i);
			}
		}
		if (selectedPiece != 32 && !isDragging && board.piecePositions[selectedPiece] != 0) {
			drawBoardCell(g, selectedPiece);
		}
		if (barHeight != 0) {
			g.setColor(16777215);
			if (highlightRow >= 3) {
				g.drawRect(
						0 + (barHeight - 3) * 26 - 1 + 5,
						-30
								+ ((highlightRow - 3) * 26 - 1)
						+ 60 + 3, 21, 21);
			}
			g.setColor(16711935);
			if (blackCount >= 3) {
				g.drawRect(
						0 + (blackCount - 3) * 26 - 1 + 5,
						-30
								+ (cursorRow - 3) * 26
								+ 60 + 3, 21, 21);
			}
		}
		if (isDragging) {
			g.setColor(49139);
		} else {
			g.setColor(49139);
		}
		if (cursorX != 0) {
			if (isDragging) {
				g.drawRect(
						0 + (dragCol - 3) * 26 + 5 - 1,
						-30
								+ ((dragRow - 3) * 26 - 1) + 60 + 3,
						21, 21);
			}
			if ((!redTurn || autoPlay) && !isDragging) {
				// The piece blinks, shown for 11 of every 16 paint ticks. It is hidden entirely on
				// screen 51.
				if ((dialogMode & 15) < 11 && (screenId != 51)) {
					drawPieceIcon(
							g,
							0 + (cursorX - 3) * 26 + 5,
							(cursorY - 3) * 26 + 60 + 3, 0);
				}
			}
		}
		if (selectedPiece != 32 && isDragging
				&& board.piecePositions[selectedPiece] != 0) {
			if ((dialogMode & 15) < 11  && (screenId != 51)){
				drawPieceIcon(g,
						0 + (cursorX - 3) * 26 + 5,
						(cursorY - 3) * 26 + 60 + 3, 1);

			}
		}
		drawCursorFrame(g);
	}
	/**
	 * This is linear interpolation of the column pixel along the row pixel. It is called only when
	 * the start and target rows differ, so the divisor is never zero. With rows 0 to 52, columns 0
	 * to 26 and animX at 8, the result is 8 * 26 / 52 + 0 = 4.
	 */
	private int interpolateY() {
		return (animX - animFromX) * (dstPixelY - animFromY)
				/ (animStep - animFromX)
				+ animFromY;
	}
	private void drawGirlScreen(Graphics g) {
		if (boardStyle == 0) {
		}
		if (!autoPlay) {
			g.drawImage(effectSprites.getImage(13), 0, 0, 0);
			g.drawImage(effectSprites.getImage(14), ChessCanvas.screenWidth,
					ChessCanvas.screenHeight, 40);
			g.drawImage(effectSprites.getImage(0), 0, ChessCanvas.screenHeight,
					36);
		}
		g.setColor(16776076);
		++hintTick;
		if (ChessCanvas.unlocked) {
			// The hint scrolls left by 2 pixels per tick. When unlocked, it waits 300 ticks and
			// restarts at 500. Otherwise it restarts every 200 ticks.
			if (hintTick >= 300) {
				drawOutlinedText2(g, "按*键可以查看个人信息", ChessCanvas.screenWidth - 2
						* (hintTick - 300), 0, 0, 16776960, 0);
				if (hintTick >= 500) {
					hintTick = 0;
				}
			}
		} else {
			drawOutlinedText2(g, "按*键可以查看个人信息", ChessCanvas.screenWidth - 2 * hintTick, 0,
					0, 16776960, 0);
			if (hintTick >= 200) {
				hintTick = 0;
			}
		}
		g.drawImage(animSprite.getImage(9), 15, ChessCanvas.screenHeight, 36);
		g.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
		if (girlImage == null) {
			// Page numbers outside 1 to 8 reset to 1 before the image path is built from them.
			if (currentPage < 1 || currentPage > 8) {
				currentPage = 1;
			}
			girlImage = loadImage("/girl_pic/" + currentPage + ".png");
		}
		g.drawImage(girlImage, ChessCanvas.screenWidth, 0, 24);
		animator.getImage(7);
		int i;
		int j;
		if (ChessCanvas.rank != 0) {
			for (i = 0; i < ChessCanvas.rank; ++i) {
				// Rank icons are centred on x 64 at 14-pixel spacing. For example, rank 3 draws at
				// 50, 64 and 78.
				j = -(ChessCanvas.rank - 1) * 7 + 64 + i * 14;
				g.drawImage(animator.currentImage, j, 290, 0);
			}
		} else {
			animator.getImage(6);
			g.drawImage(animator.currentImage, 52, 290, 0);
		}
		drawOutlinedText2(g, getRankTitle(ChessCanvas.rank), 52, ChessCanvas.screenHeight, 36,
				16318593, 16707831);
	}
	public final void paintCurrentScreen(Graphics g) {
		blinkCounter++;
		menuCount++;
		g.setFont(ChessCanvas.defaultFont);
		dialogMode++;
		// Key 42 is the '*' key. It opens the rank screen 203 and stores the current screen in
		// nextState so it can be returned to.
		if ((ChessCanvas.lastKey == 42) && started) {
			ChessCanvas.unlocked = true;
			ChessCanvas.setUnlocked(ChessCanvas.unlocked);
			if (screenId != 203) {
				nextState = screenId;
				screenId = 203;
			}
		}
		switch (screenId) {
		case 0:
			switchScreen(1);
			return;
		case 1:
			paintMainMenu(g);
			return;
		case 4:
			animator.getImage(10);
			g.drawImage(animator.currentImage, 0, 0, 0);
			g.setColor(0);
			drawOutlinedText(g, "返回", 232, 316, 10292993, 16627890, 40);
			if ((ChessCanvas.lastKey == 53) || (ChessCanvas.lastKey == -7)) {
				switchScreen(1);
			}
			messageTimer = 10;
			drawCenteredLines(g, dialogText, messageTimer);
			if (ChessCanvas.lastKey == -7) {
				messageTimer = 300;
				dialogText = null;
				switchScreen(1);
			}
			return;
		case 5:
			return;
		case 6:
			paintSoundPrompt(g);
			return;
		case 7:
			paintPauseMenu(g);
			return;
		case 8:
			returnToMenu();
			dialogMode++;
			break;
		case 9:
			return;
		case 10:
			stepAnimation();
			if (nextScreen >= 0) {
				return;
			}
			if (screenId != 10) {
				return;
			}
			drawAllPieces(g);
			if ((ChessCanvas.lastKey == 53) || (ChessCanvas.lastKey == -5)) {
				updateGame();
				return;
			}
			break;
		case 11:
			if (previousScreen == 1) {
				ChessCanvas.fillScreen(11895372);
			} else {
				if (autoPlay) {
					drawBoardScene(g);
				} else {
					paintBoard(g);
				}
			}
			drawSoundMenu(g, (-1047 + 1155));
			return;
		case 12:
			drawRecordPage(g);
			return;
		case 16:
			fadeCount++;
			if (inAiMove) {
				handleKey2(ChessCanvas.lastKey);
			}
			if (nextScreen == 52) {
				return;
			}
			if (nextScreen == 10) {
				return;
			}
			if (autoPlay) {
				if (screenId != 16) {
					return;
				}
				drawBoardScene(g);
				return;
			}
			if (inAiMove) {
				paintBoard(g);
			}
			if ((redTurn) && (inAiMove) && (dialogMode > 4)) {
				if (!gameState.selectMove()) {
					applyAiMove();
					dialogMode = 0;
					return;
				}
				board.movingPiece = board.squares[gameState.moveX];
				board.targetSquare = gameState.moveY;
				if ((getPage(dataBytes2) == 2) && (board.movingPiece == 32)) {
					board.movingPiece = 21;
					board.targetSquare = 165;
 				}
				evaluateAiMove();
				return;
			}
			break;
		case 17:
			return;
		case 18:
			return;
		case 19:
			return;
		case 20:
			if (autoPlay) {
				drawBoardScene(g);
			} else {
				paintBoard(g);
			}
			drawMainMenu(g);
			return;
		case 21:
			return;
		case 23:
			if (autoPlay) {
				drawBoardScene(g);
			} else {
				paintBoard(g);
			}
			paintDialog(g);
			return;
		case 24:
			fadeCount++;
			stepAnimation();
			drawBoardWithSelection(g);
			if ((ChessCanvas.lastKey == 53) || (ChessCanvas.lastKey == -5)) {
				updateGame();
				return;
			}
			break;
		case 38: {
			isDone = true;
			paintBoard(g);
			if (overlayImage == null) {
				overlayImage = createTintedImage(240, 320, 0, 128);
			}
			g.drawImage(overlayImage, 0, 0, 0);
			// The result animation uses dialogMode halved. After 20 ticks it moves to the reward
			// dialog or the record screen.
			int i = dialogMode >> 1;
			if (i < 10) {
				if (i < 5) {
					effectSprites.getImage(50);
					g.drawImage(effectSprites.currentImage, 120, 160, 3);
					return;
				}
				effectSprites.getImage(50);
				g.drawImage(effectSprites.currentImage, 120, 160, 3);
				return;
			}
			if (!finished) {
				switchScreen(210);
				animIndex = 0;
				return;
			}
			ChessCanvas.wins++;
			// The record is opened before the rank and wins are written and closed afterwards.
			// Wins and money are updated only when a reward is unlocked.
			ChessCanvas.openRecord();
			ChessCanvas.writeRank(ChessCanvas.rank);
			ChessCanvas.writeWins(ChessCanvas.wins);
			ChessCanvas.money += ChessCanvas.bonus;
			ChessCanvas.closeRecord();
			switchScreen(213);
			animIndex = 0;
			return;
		}
		case 39: {
			isDone = false;
			paintBoard(g);
			if (overlayImage == null) {
				overlayImage = createTintedImage(240, 320, 0, 128);
			}
			g.drawImage(overlayImage, 0, 0, 0);
			int i = dialogMode >> 1;
			if (i < 10) {
				effectSprites.getImage(47);
				if (i < 5) {
					g.drawImage(effectSprites.currentImage, 120, 160, 3);
					return;
				}
				g.drawImage(effectSprites.currentImage, 120, 160, 3);
				return;
			}
			if (!finished) {
				switchScreen(210);
				animIndex = 0;
				return;
			}
			switchScreen(213);
			animIndex = 0;
			return;
		}
		case 40:
			if (board.sideToMove == 0) {
				setPosition(30, 12, (newRow - 3) * 26, (colWidth - 3) * 26, 7);
			} else {
				setPosition(177, 12, (newRow - 3) * 26, (colWidth - 3) * 26, 7);
			}
			blinkPhase = (blinkPhase + 1) % 2;
			return;
		case 48:
			fadeCount++;
			if (checkCount > 0) {
				paintBoard(g);
				return;
			}
			redTurn = (!(redTurn));
			isDragging = false;
			if (board.sideToMove == 0) {
				barHeight = 0;
				blackCount = 0;
			}
			// The side flips between 0 and 1. The highlight bars are cleared only when play passes
			// from side 0.
			board.sideToMove = ((board.sideToMove + 1) % 2);
			if (isNotInCheck()) {
				if (isRepeatingMove()) {
					Logger.log("changjiang");
					switchScreen(38);
					return;
				}
				switchScreen(52);
				return;
			}
			setSide(board.sideToMove);
			if (autoPlay) {
				beginFaceOff();
				return;
			}
			setPosition(
					(cursorX - 3) * 26,
					(cursorY - 3) * 26,
					30, 12, 1);
			return;
		case 49:
			drawPieces(g);
			if (board.sideToMove == 0) {
				if (dialogMode > 128) {
					switchScreen(51);
				}
				if (ChessCanvas.lastKey == -7) {
					switchScreen(51);
					return;
				}
				break;
			}
			switchScreen(51);
			return;
		case 51:
			if (ChessCanvas.lastKey == -7) {
				setSide(board.sideToMove);
				switchScreen(16);
			}
			if (dialogMode >= 12) {
				setSide(board.sideToMove);
				switchScreen(16);
			}
			if (autoPlay) {
				drawBoardScene(g);
			} else {
				paintBoard(g);
			}
			paintOverlay(g);
			return;
		case 52:
			if (autoPlay) {
				drawBoardScene(g);
			} else {
				paintBoard(g);
			}
			// i stays below 10 while it indexes pageOffsets, which has ten entries. The result is
			// acted on once dialogMode reaches 24.
			int i = dialogMode >> 1;
			if (dialogMode >= 24) {
				if (autoPlay) {
					nextScreen = 40;
					setGameState();
					return;
				}
				if (flags == 3) {
					setPosition(
							(blackCount - 3)
									* 26,
							(cursorRow - 3)
									* 26,
							177,
							12, 4);
					return;
				}
				setPosition(
						(cursorX - 3)
								* 26,
						(cursorY - 3)
								* 26,
						30,
						12, 1);
				return;
			}
			if (i >= 10) {
				return;
			}
			// The side is set and the panel sound plays only on tick 4, so they happen once. The
			// two sound choices are swapped in auto play.
			if (dialogMode == 4) {
				if (!autoPlay) {
					setSide(board.sideToMove);
				}
				if (autoPlay) {
					if (isReady()) {
						ChessCanvas.playSound(altPanel);
					} else {
						ChessCanvas.playSound(mainPanel);
					}
				} else if (isReady()) {
					ChessCanvas.playSound(mainPanel);
				} else {
					ChessCanvas.playSound(altPanel);
				}
			}
			if (i < 10) {
				effectSprites.getImage(21);
				g.drawImage(effectSprites.currentImage,
						pageOffsets[i],
						ChessCanvas.screenHeight >> 1, 3);
				return;
			}
			break;
		case 53:
			drawBoardScene(g);
			i = dialogMode >> 1;
			int k = 0;
			// While i is below 5 it indexes angleTable. From 5 to 9, i - 5 indexes slideXs. The y
			// values are scaled by 320 / 220.
			if (i < 10) {
				effectSprites.getImage(50);
				if (i < 5) {
					g.drawImage(effectSprites.currentImage,
							120, (angleTable[i] * 320)
									/ 220, 17);
				} else {
					g.drawImage(effectSprites.currentImage,
							120, (angleTable[4] * 320)
									/ 220, 17);
					effectSprites.getImage(51);
					g.drawImage(effectSprites.currentImage,
							slideXs[(i - 5)], ((angleTable[4] + lineSpacing)
									* 320) / 220, 17);
					effectSprites.getImage(52);
					g.drawImage(effectSprites.currentImage,
							240 - slideXs[(i - 5)],
							((angleTable[4] + lineSpacing) * 320)
									/ 220, 17);
				}
			} else {
				// resultCode 0 and 1 select animation phases 5 and 6. Other values leave animPhase
				// unchanged before the switch to screen 23.
				switch (resultCode) {
				case 0:
					animPhase = 5;
					break;
				case 1:
					animPhase = 6;
					break;
				default:
					break;
				}
				switchScreen(23);
				return;
			}
			break;
		case 54:
			return;
		case 55:
			fadeCount++;
			stepAnimation();
			drawSelectedMove(g);
			return;
		case 56:
			paintMenu(g);
			return;
		case 57:
			return;
		case 88:
			paintPageList(g);
			break;
		case 90:
			drawReplay(g);
			break;
		case 100:
			animator.getImage(10);
			g.drawImage(animator.currentImage, 0, 0, 0);
			g.setColor(0);
			drawWrappedString(endgameText[1], g, ChessCanvas.screenWidth, null, 10, 20);
			drawOutlinedText(g, "确定", 7, 316, 10292993, 16627890, 36);
			if (ChessCanvas.lastKey != 268435455) {
				switchScreen(51);
			}
			break;
		case 110:
			animator.getImage(10);
			g.drawImage(animator.currentImage, 0, 0, 0);
			drawCenteredLines(g, ChessCanvas.itemNames[0], 20);
			drawOutlinedText(g, "返回", 232, 316, 10292993, 16627890, 40);
			if ((ChessCanvas.lastKey == 53) || (ChessCanvas.lastKey == -7)) {
				switchScreen(1);
			}
			break;
		case 200:
			drawActionMenu(g, nextState2);
			break;
		case 201:
			handleMenuAction(g, nextState2, true);
			break;
		case 202:
			drawGameFrame(g, 3);
			break;
		case 203:
			drawRankInfo(g);
			break;
		case 204:
			drawGameFrame(g, 1);
			break;
		case 205:
			drawGameFrame(g, 2);
			break;
		case 206:
			drawGameFrame(g, 3);
			break;
		case 207:
			if ((ChessCanvas.lastKey == 53) || (ChessCanvas.lastKey == -5)
					|| (ChessCanvas.lastKey == -6)) {
				switchScreen(205);
			}
			if (bgImage == null) {
				bgImage = loadImage("/res/b4.png");
			}
			g.drawImage(bgImage, imageX, imageY, imageAnchor);
			drawOutlinedText2(g, "充值成功", ChessCanvas.screenWidth >> 1,
					-bgImage.getHeight() / 4 + (ChessCanvas.screenHeight >> 1), 17,
					16776960, 0);
			drawOutlinedText2(g, "你当前的余额是：" + ChessCanvas.money, ChessCanvas.screenWidth >> 1,
					-bgImage.getHeight() / 4 - 20 + (ChessCanvas.screenHeight >> 1),
					17, 16776960, 0);
			drawOutlinedText2(g, "确定", 20, bgImage.getHeight() / 2 + ChessCanvas.screenHeight
					>> 1, 20, 16776960, 0);
			break;
		case 208:
			drawPagedText(g, endgameText[2], 0, 15);
			break;
		case 209:
			fieldLevel = -1;
			drawProfile(g);
			break;
		case 210:
			fieldLevel = -1;
			drawResultDialog(g);
			break;
		case 211:
			drawPageBar(g);
			onNavigate();
			break;
		case 212:
			onKeyDown(ChessCanvas.lastKey);
			drawPaymentScreen(g);
			break;
		case 213:
			paused = cancelId;
			switchScreen(218);
			wrapMessage(paused, captionRect, dialogTexts[(-1 + currentPage)]);
			break;
		case 214:
			drawGirlPicture(g, currentPage);
			break;
		case 215:
			drawCaption(g);
			handleKey(ChessCanvas.lastKey);
			break;
		case 216:
			showHint(ChessCanvas.lastKey);
			paintNothing(g);
			break;
		case 217:
			onSoftKey(lastAction);
			drawBoardImage(g);
			break;
		case 218:
			updateTurn(g, currentPage, paused);
			break;
		default:
			break;
		}
	}

	public void wrapMessage(int i, int[] scratch, String[] messageArray) {
		// A new Vector is made on every call, so earlier lines are dropped, not appended to.
		messageLines = new Vector();
		// Only dialogOkId and cancelId set captionText. Any other id keeps the caption from the
		// previous call.
		if (i == dialogOkId) {
			captionText = messageArray[0];
		} else if (i == cancelId) {
			if (isDone) {
				captionText = messageArray[1];
			} else {
				captionText = messageArray[2];
			}
		}
		// characters per page: characters per line times lines that fit
		int count = scratch[3] / cellWidth
				* (scratch[4] / ChessCanvas.defaultFont.getHeight());
		int line = 0;
		messageLines.removeAllElements();
		do {
			int j1 = line * count;
			// The last slice is cut at the text's end. When the length is an exact multiple of
			// count, the final entry added is an empty string.
			if ((line + 1) * count > captionText.length()) {
				int k2 = captionText.length();
				messageLines.addElement(captionText.substring(j1, k2));
				break;
			}
			messageLines.addElement(captionText.substring(j1, (line + 1) * count));
			line++;
		} while (true);
	}

	public String extractBetween(String s, int i, String s1) {
		int j1 = 0;
		j1 = s.indexOf(String.valueOf(i) + ":");
		int k1 = s.indexOf(String.valueOf(i) + s1);
		String s2 = null;
		// The result is the text after the two characters of the "i:" marker up to the start of
		// the "i"+s1 marker. Both markers must be found and in that order, otherwise null is
		// returned.
		if ((j1 != -1) && (k1 != -1) && (j1 <= k1)) {
			s2 = s.substring(j1 + 2, k1);
		}
		if (debugMode) {
			System.out.println("proText() s = " + s2);
		}
		if ((j1 != -1) && (k1 != -1)) {
			return s2;
		}
		return null;
	}
	public static Image tintImage(Image image, int baseAlpha) {
		int width = image.getWidth(), height = image.getHeight();
		int[] rgbData = new int[width * height];
		image.getRGB(rgbData, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgbData.length; i++) {
			// Only the RGB bits are kept and the alpha is replaced by baseAlpha on every pixel.
			// For example, 128 turns 0xFFRRGGBB into 0x80RRGGBB, which is half transparent.
			rgbData[i] = (((rgbData[i] & 0x00FFFFFF) + (baseAlpha << 24)));
		}
		// The true flag makes the new image honour the alpha just written.
		return Image.createRGBImage(rgbData, width, height, true);
	}
}
