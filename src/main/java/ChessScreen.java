import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {
	/**
	 * Centre point and anchor for centred popups: the static block sets imageX to 120, imageY to
	 * 160 and imageAnchor to HCENTER | VCENTER, so panels drawn with these three values are
	 * centred on that point of the screen.
	 */
	public static int imageY;

	public static int imageX;

	public static String[] labels;

	/**
	 * Sprite bank built at loading step 20 with ImageBank('i', 110, 32). Frames 82 and 83 make the
	 * menu border, 90 onward are the cursor sprites picked by drawPieceIcon, and 95 is the pointer
	 * of the purchase menu.
	 */
	public ImageBank background;

	public static int globalIndex;

	public static int imageAnchor;

	/**
	 * Action that updateGame runs when the current move animation ends. animateMove stores it,
	 * resetBoard sets it to -1, and updateGame handles the values 0 to 9.
	 */
	public int pendingAction;

	/**
	 * Counts the takebacks done during one paid takeback: updateGame action 9 treats 0 as the
	 * first of the two half-moves, and resetSelection sets it back to 0.
	 */
	public int cursorIndex;

	public boolean dirty;

	/**
	 * Shared generator behind randomRange, created in the static block.
	 */
	private static Random random;

	/**
	 * Board model: squares indexed col + (row << 4), the square of each piece, row and column
	 * occupancy bits, both positional scores and the move history.
	 */
	private BoardData board;

	/**
	 * Pixel start of the running move animation. stepAnimation compares it with dstPixelX and
	 * dstPixelY to choose the axis and direction, interpolateY uses it as the line's origin, and
	 * updateGame zeroes it.
	 */
	private int animFromX;

	private int animFromY;

	/**
	 * Current pixel of the animated piece. stepAnimation moves it each frame and the animation
	 * painters draw the piece or cursor at this point shifted by (5, 63).
	 */
	private int animX;

	private int animY;

	public SoundClip toggleSound;

	/**
	 * Toggled on every completed turn, in movePiece, on screen 48 and in takeBackMove. Screen 16
	 * lets the computer move while it is true, and resetBoard sets it from startSide.
	 */
	public static boolean redTurn;

	/**
	 * Screen requested by switchScreen; -1 means none is pending, and setGameState consumes it.
	 * Code also reads it to see what was requested earlier in the same frame, for example 48 after
	 * a capture.
	 */
	public int nextScreen;

	public ImageBank animator;

	/**
	 * Pixel target of the running move animation, measured from board column and row 3 at 26
	 * pixels per cell.
	 */
	private int dstPixelX;

	private int dstPixelY;

	/**
	 * Board column and row of the lifted piece. They are 0 when nothing is lifted, and the drag
	 * origin box is drawn from them.
	 */
	private int dragCol;

	private int dragRow;

	/**
	 * Index of the lifted piece, 32 when none. The painters leave it out of the main loop and draw
	 * it last, on top, only when it is not being dragged.
	 */
	private int selectedPiece;

	/**
	 * Columns of the last move's origin and target. lastFromCol 0 hides both last-move boxes, and
	 * movePiece clears both after side 0 moves.
	 */
	private int lastFromCol;

	private int lastToCol;

	/**
	 * True while the player has lifted a piece; the cursor keys then move one square at a time
	 * instead of jumping between own pieces.
	 */
	private boolean isDragging;

	/**
	 * Frames left in the capture effect. movePiece sets 6, the board painters count it down, and
	 * screen 48 hands over the turn once it reaches 0.
	 */
	private int captureFrames;

	private int lastMovedPiece; // 正在移动的棋子ID

	public int charSpacing;

	/**
	 * Frames since the current screen was entered, reset by setGameState. The sound menu and the
	 * purchase menu ignore keys until it reaches 2.
	 */
	public static int keyDelayFrames;

	/**
	 * Sprite bank loaded at step 10: frame 30 is the piece sheet, 11 and 12 the lock and open
	 * icons, 21 the check banner, and 47 and 50 to 52 the result sprites.
	 */
	public ImageBank effectSprites;

	public int screenId; // 当前屏幕ID

	public Image bgImage;

	public Image[] boardImages;

	public Image backgroundImage;

	/**
	 * When true, handleBoardKey accepts keys for side 1 as well, the screens draw with
	 * drawBoardScene and results go through screen 53. startGame and loadMatchTable clear it.
	 */
	public boolean autoPlay;

	/**
	 * Opening data: movePiece records each move with addPoint, screen 16 asks selectMove for the
	 * computer's reply, and resetBoard flips its patterns to match the side that starts.
	 */
	public PatternMatcher openingBook;

	/**
	 * Loading progress shared by loadStage and initStage. initStage increments it once per call,
	 * and any value above 80 means every loading step has run.
	 */
	public static int frameCounter;

	/**
	 * Cached full-screen black image at alpha 128, drawn over the board on the result screens 38
	 * and 39.
	 */
	public Image overlayImage;

	public ImageBank animSprite;

	/**
	 * Volume picked in the sound menu, 90 or 0. The value -1 means the menu reads
	 * ChessCanvas.volume on its next frame.
	 */
	public int pendingVolume;

	/**
	 * Screen id that the recharge screens return to; drawGameFrame writes it straight into
	 * screenId on key -7.
	 */
	public int scrollY;

	/**
	 * Screen that was current when switchScreen was last called. loadPageList reads 90 here to
	 * keep the chosen record group, and screen 11 reads 1 to draw a plain background instead of
	 * the board.
	 */
	public int previousScreen;

	/**
	 * Index of the message page shown from messageLines; updateTurn advances it on each confirm
	 * key.
	 */
	public int gridOffset;

	public String captionText;// 标题

	/**
	 * Screen that was left at the last setGameState; dialogs, the sound menu and the pause screen
	 * return to it.
	 */
	public int exitScene;

	// 判断棋子从 (fromCol, fromRow) 走到 (toCol, toRow) 是否合法
	private boolean isLegalPoint(int piece, int fromCol, int fromRow, int toCol, int toRow) {
		// Checks, in order: the zone for the piece type, the generals not facing after a general
		// moves, a piece standing alone between the generals not leaving their column, not landing
		// on an own piece, and finally the move shape for the type. Types 0 to 6 are one side's
		// pieces and 7 to 13 the same kinds for the other, so each shape case covers a pair. Only
		// geometry and blocking are tested; whether the mover's own general is left attacked is
		// not tested here.
		int legCol = 0;
		int legRow = 0;
		// Zone first: a square off the board, outside the palace for generals and advisors, across
		// the river for elephants or off the allowed pawn files fails before anything else.
		if (!isInPieceZone(BoardData.pieceTypes[piece], toCol, toRow))
			return false;
		boolean facesKing = false, kingsFacing = false;
		// Type 0 general: after checking it takes one orthogonal step, it looks up its new column
		// from the row above toward row 3. If the first piece met is the type 7 general, the two
		// would face each other and the move fails.
		if (BoardData.pieceTypes[piece] == 0) {
			if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1)
				return false;
			// The scan stops at the first occupied square, so any piece in between blocks the
			// facing.
			for (int row = toRow - 1; row > 2; row--) {
				if (board.squares[toCol + (row << 4)] != 32) {
					if (BoardData.pieceTypes[board.squares[toCol + (row << 4)]] == 7) {
						facesKing = true;
					}
					break;
				}
			}
			if (facesKing)
				return false;
		} else if (BoardData.pieceTypes[piece] == 7) {
			// The type 7 general mirrors this, scanning down toward row 12 for a type 0 general.
			if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1)
				return false;
			for (int row = toRow + 1; row < 13; row++) {
				if (board.squares[toCol + (row << 4)] != 32) {
					if (BoardData.pieceTypes[board.squares[toCol + (row << 4)]] == 0) {
						facesKing = true;
					}
					break;
				}
			}
			if (facesKing)
				return false;
		}
		// 棋子与两个将帅同列时，不得让两将直接照面
		if ((board.piecePositions[piece] & 0xF) == (board.piecePositions[0] & 0xF)
				&& (board.piecePositions[piece] & 0xF) == (board.piecePositions[16] & 0xF)) {
			// Piece 0 is the lower general and piece 16 the upper one, so the shared column runs
			// from topKingRow down to bottomKingRow.
			int bottomKingRow = board.piecePositions[0] >> 4;
			int topKingRow = board.piecePositions[16] >> 4;
			// Walks the shared column below the upper general; kingsFacing becomes true when the
			// lower general is reached with no piece other than the mover in between. Example:
			// generals at rows 3 and 12 with only the mover at row 7 gives true, while a second
			// piece at row 9 stops the walk first.
			for (int row = topKingRow + 1; row <= bottomKingRow; row++) {
				if (board.squares[fromCol + (row << 4)] != 32) {
					if (BoardData.pieceTypes[board.squares[fromCol + (row << 4)]] == 0) {
						kingsFacing = true;
					} else if (board.squares[fromCol + (row << 4)] != piece) {
						break;
					}
				}
			}
			// A piece that alone separates the generals may only slide along that column within
			// their span; a sideways move, or one past either general, is rejected.
			if (kingsFacing) {
				if (fromCol == toCol) {
					if (toRow > bottomKingRow || toRow < topKingRow) {
						return false;
					}
				} else {
					return false;
				}
			}

		}
		// Landing on a piece of one's own side fails. The square is tested for 32 first, so
		// pieceSides is only read for a real piece here.
		if (BoardData.pieceSides[piece] == 0) {
			if (board.squares[toCol + (toRow << 4)] != 32 && BoardData.pieceSides[board.squares[toCol + (toRow << 4)]] == 0)
				return false;
		} else if (BoardData.pieceSides[piece] == 1 && board.squares[toCol + (toRow << 4)] != 32
				&& BoardData.pieceSides[board.squares[toCol + (toRow << 4)]] == 1)
			return false;
		// Move shapes per type pair: generals one orthogonal step, advisors one diagonal step,
		// elephants two diagonal steps with an empty midpoint, horses an L with an empty leg,
		// chariots and cannons straight lines, pawns one step.
		switch (BoardData.pieceTypes[piece]) {
			case 7:
			case 0:
				if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1)
					return false;
				break;
			case 8:
			case 1:
				if (Math.abs(fromRow - toRow) != 1 || Math.abs(toCol - fromCol) != 1)
					return false;
				break;
			case 9:
			case 2:
				if (Math.abs(fromCol - toCol) != 2 || Math.abs(fromRow - toRow) != 2) {
					return false;
				}
				// Midpoint square: the column is the average, and (fromRow + toRow) << 3 equals
				// the average row shifted by 4 because the two rows differ by 2. Example: (4, 10)
				// to (6, 12) checks column 5, row 11, index 5 + 176.
				if (board.squares[((fromCol + toCol) / 2) + ((fromRow + toRow) << 3)] != 32)
					return false;
				break;
			case 10:
			case 3:
				if (!(Math.abs(toCol - fromCol) == 1 && Math.abs(toRow - fromRow) == 2
						|| Math.abs(toCol - fromCol) == 2 && Math.abs(toRow - fromRow) == 1))
					return false;
				// 蹩马腿的位置
				if (toCol - fromCol == 2) {
					// The leg is the square next to the start in the direction of the two-square
					// stride. Example: (5, 10) to (7, 11) checks (6, 10); (5, 10) to (6, 8) checks
					// (5, 9).
					legCol = fromCol + 1;
					legRow = fromRow;
				} else if (fromCol - toCol == 2) {
					legCol = fromCol - 1;
					legRow = fromRow;
				} else if (toRow - fromRow == 2) {
					legCol = fromCol;
					legRow = fromRow + 1;
				} else if (fromRow - toRow == 2) {
					legCol = fromCol;
					legRow = fromRow - 1;
				}
				if (board.squares[legCol + (legRow << 4)] != 32)
					return false;
				break;
			case 11:
			case 4:
				// Chariots: start and end must share a row or column and every square strictly
				// between must be empty; an enemy on the target itself was already allowed by the
				// side test above.
				if (fromRow != toRow && fromCol != toCol)
					return false;
				if (fromRow == toRow) {
					if (fromCol < toCol) {
						for (int col = fromCol + 1; col < toCol; col++)
							if (board.squares[col + (fromRow << 4)] != 32)
								return false;

					} else {
						for (int col = toCol + 1; col < fromCol; col++)
							if (board.squares[col + (fromRow << 4)] != 32)
								return false;

					}
				} else if (fromRow < toRow) {
					for (int row = fromRow + 1; row < toRow; row++)
						if (board.squares[fromCol + (row << 4)] != 32)
							return false;

				} else {
					for (int row = toRow + 1; row < fromRow; row++)
						if (board.squares[fromCol + (row << 4)] != 32)
							return false;

				}
				break;
			case 12:
			case 5:
				if (fromRow != toRow && fromCol != toCol)
					return false;
				// Cannons move like chariots onto an empty square but capture only by jumping
				// exactly one piece of either side.
				if (board.squares[toCol + (toRow << 4)] == 32) {
					// 目标位置是空位，路径上不能有棋子
					if (fromRow == toRow) {
						if (fromCol < toCol) {
							for (int col = fromCol + 1; col < toCol; col++)
								if (board.squares[col + (fromRow << 4)] != 32)
									return false;
						} else {
							for (int col = toCol + 1; col < fromCol; col++)
								if (board.squares[col + (fromRow << 4)] != 32)
									return false;
						}
					} else if (fromRow < toRow) {
						for (int row = fromRow + 1; row < toRow; row++)
							if (board.squares[fromCol + (row << 4)] != 32)
								return false;
					} else {
						for (int row = toRow + 1; row < fromRow; row++)
							if (board.squares[fromCol + (row << 4)] != 32)
								return false;
					}
				} else {
					// 目标位置有棋子，路径上必须恰好隔一个棋子
					int between = 0;
					if (fromRow == toRow) {
						if (fromCol < toCol) {
							for (int col = fromCol + 1; col < toCol; col++) {
								if (board.squares[col + (fromRow << 4)] != 32)
									between++;
							}
						} else {
							for (int col = toCol + 1; col < fromCol; col++) {
								if (board.squares[col + (fromRow << 4)] != 32)
									between++;
							}
						}
					} else if (fromRow < toRow) {
						for (int row = fromRow + 1; row < toRow; row++) {
							if (board.squares[fromCol + (row << 4)] != 32)
								between++;
						}
					} else {
						for (int row = toRow + 1; row < fromRow; row++) {
							if (board.squares[fromCol + (row << 4)] != 32)
								between++;
						}
					}
					// Zero, two or more pieces in between all fail, so a cannon cannot take an
					// adjacent piece or jump two screens.
					if (between != 1)
						return false;
				}
				break;
			case 6:
				// Type 6 pawns advance toward smaller row numbers, so a larger row fails, and only
				// one step forward or sideways is allowed. The zone test has already limited where
				// sideways steps may land: before crossing, a step from an odd column to an even
				// one in row 8 or 9 fails there.
				if (toRow > fromRow)
					return false;
				if ((fromRow - toRow) + Math.abs(toCol - fromCol) > 1)
					return false;
				break;
			case 13:
				// Type 13 pawns are the mirror image and may not move to a smaller row.
				if (toRow < fromRow)
					return false;
				if ((toRow - fromRow) + Math.abs(toCol - fromCol) > 1)
					return false;
				break;
		}
		// Reaching the end means every test for the piece type passed.
		return true;
	}

	/**
	 * Draws a soft-key label at y 299, centred half its width plus 3 pixels in from the left edge,
	 * in fill 10292993 with outline 16627890. The color argument is set on the shared graphics,
	 * and drawOutlinedText2 sets it back after drawing.
	 */
	public static void drawLeftSoftKey(String text, int color) {
		ChessCanvas.graphics.setColor(color);
		int width = 6 + ChessCanvas.defaultFont.stringWidth(text);
		drawOutlinedText(ChessCanvas.graphics, text, width >> 1, 299, 10292993, 16627890, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Only records the request: previousScreen takes the current screenId and nextScreen the
	 * target, which setGameState applies when it next runs. A second call before then replaces the
	 * first target.
	 */
	public final void switchScreen(int nextScreen) {
		previousScreen = screenId;
		this.nextScreen = nextScreen;
	}

	/**
	 * Steps an index forward; past the end it wraps to 0 or stays on the last item. Example:
	 * nextIndex(4, 5, true) is 0 and nextIndex(4, 5, false) is 4.
	 */
	static int nextIndex(int index, int size, boolean wrap) {
		if (++index >= size) {
			index = wrap ? 0 : size - 1;
		}
		return index;
	}

	/**
	 * Draws the w by h region of image that starts at (clipX, clipY) at screen point (x, y) by
	 * clipping to the destination and offsetting the whole image. The clip is reset to the full
	 * screen afterwards, so a caller's earlier clip does not survive.
	 */
	private static void drawImageClipped(Graphics g, Image image, int x, int y, int clipX, int clipY, int w,
			int h) {
		g.setClip(x, y, w, h);
		g.drawImage(image, x - clipX, y - clipY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
	}

	// 分帧加载资源
	public final void loadStage() throws Exception {
		// Does work only when frameCounter is 0, 10 or 20; initStage advances the counter, and
		// onSoftKey calls both every frame, so the load is spread over frames while the loading
		// bar is drawn.
		if (frameCounter == 0) {
			try {
				// A missing menu image is printed and loading continues with boardImages[0] left
				// null.
				boardImages[0] = Image.createImage("/res/caidanl.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// ChessCanvas.initialize and the opening book are set up on the first loading frame,
			// before any board code needs them.
			ChessCanvas.initialize();
			openingBook = new PatternMatcher();
			Logger.log("1");
			Logger.dump();
		} else if (frameCounter == 10) {
			// The main menu's help and about entries may have built animator already, so it is
			// created here only when still null.
			if (animator == null) {
				animator = (new ImageBank('b', 11, 1));
				animator.close();
			}

			effectSprites = (new ImageBank('f', 53, 16));
			effectSprites.close();
		} else if (frameCounter == 20) {
			animSprite = new ImageBank('o', 28, 32);
			animSprite.close();

			background = new ImageBank('i', 110, 32);
			background.close();

			Logger.log("2");
			Logger.dump();
		}
	}

	public static int randomRange(int min, int max) {
		// Inclusive at both ends: the absolute random value is taken modulo max - min + 1 and min
		// is added, so randomRange(0, 2) yields 0, 1 or 2 and randomRange(1, 8) any of 1 to 8.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Draw the menu frame from corner and edge sprites.
	 */
	private void drawMenuBackground(Graphics g, int x, int y, int w, int h) {
		background.getImage(82);
		int cornerWidth = background.currentImage.getWidth();
		int cornerHeight = background.currentImage.getHeight();

		int top = y - 5;
		g.drawImage(background.currentImage, x - 5, top, Graphics.TOP | Graphics.LEFT);
		ChessCanvas.drawSprite(background.currentImage, ((x + w) - cornerWidth) + 5, top, 2);

		background.getImage(83);
		int edgeWidth = background.currentImage.getWidth();
		int edgeHeight = background.currentImage.getHeight();
		// Edge tiles are stacked downward from just below the top corners while a whole tile still
		// fits above y + h.
		for (int rowY = top + cornerHeight; (rowY + edgeHeight) < (y + h); rowY += edgeHeight) {
			g.drawImage(background.currentImage, x - 5, rowY, Graphics.TOP | Graphics.LEFT);
			ChessCanvas.drawSprite(background.currentImage, ((x + w) - edgeWidth) + 5, rowY, 2);
		}

		// One more edge tile is placed flush with the bottom of the box so any gap left by the
		// loop is covered, overlapping the previous tile when needed.
		g.drawImage(background.currentImage, x - 5, ((y + h) - edgeHeight), Graphics.TOP | Graphics.LEFT);
		ChessCanvas.drawSprite(background.currentImage, ((x + w) - edgeWidth) + 5, ((y + h) - edgeHeight), 2);

		// Frame 82 is fetched again because currentImage now holds the edge frame.
		background.getImage(82);
		ChessCanvas.drawSprite(background.currentImage, x - 5, ((y + h) - cornerHeight) + 5, 1);
		ChessCanvas.drawSprite(background.currentImage, ((x + w) - cornerWidth) + 5, ((y + h) - cornerHeight) + 5, 3);
	}

	/**
	 * Both the current and the start coordinates take the new point. pendingAction receives nextAction only
	 * after switchScreen(10) records the screen change.
	 */
	private void animateMove(int fromX, int fromY, int toX, int toY, int nextAction) {
		// The start point goes to both the current and the origin fields, so stepAnimation begins
		// at the origin and keeps it for interpolateY.
		animX = fromX;
		animY = fromY;
		dstPixelX = toX;
		dstPixelY = toY;
		animFromX = animX;
		animFromY = animY;
		// Screen 10 runs stepAnimation every frame until the target is reached, and updateGame
		// then dispatches on pendingAction.
		switchScreen(10);

		pendingAction = nextAction;
	}

	/**
	 * Plays a move on the board model and returns true only when it captures the opposing general;
	 * in that case it returns before clearing the selection or handing over the turn. Both callers
	 * store the move with board.recordMove first. It updates occupancy bits, both scores and both
	 * piece tables, then either hands over the turn itself or leaves that to screen 48 after a
	 * capture effect.
	 */
	private boolean movePiece(int piece, int fromSquare, int toSquare) {
		lastMovedPiece = piece; // 保存移动的棋子ID

		// 记录这一步
		openingBook.addPoint(fromSquare, toSquare);

		// valueIndex maps the piece to its row of the positional tables; target is read before the
		// squares are overwritten so the captured piece can be scored.
		byte type = BoardData.valueIndex[piece];
		int target = board.squares[toSquare];

		// 更新行列占位位图
		board.rowBits[toSquare >> 4] |= board.rowMasks[toSquare];
		// The target's bits are set with OR because a captured piece may already occupy it; the
		// origin's bits are cleared with XOR because they are known to be set.
		board.columnBits[toSquare & 0xf] |= board.columnMasks[toSquare];
		board.rowBits[fromSquare >> 4] ^= board.rowMasks[fromSquare];
		board.columnBits[fromSquare & 0xf] ^= board.columnMasks[fromSquare];

		// 更新双方的位置分
		if (piece < 16) {
			board.side0Value -= BoardData.side0PositionValues[type][fromSquare];
			board.side0Value += BoardData.side0PositionValues[type][toSquare];
		} else {
			board.side1Value -= BoardData.side1PositionValues[type][fromSquare];
			board.side1Value += BoardData.side1PositionValues[type][toSquare];
		}
		// A capture removes the captured piece's positional value from the other side's score.
		// Example: side 0 taking a side 1 piece lowers side1Value by that piece's table value on
		// toSquare.
		if (target != 32) {
			byte capturedType = BoardData.valueIndex[target];
			if (piece < 16) {
				board.side1Value -= BoardData.side1PositionValues[capturedType][toSquare];
			} else {
				board.side0Value -= BoardData.side0PositionValues[capturedType][toSquare];
			}
		}
		board.piecePositions[piece] = toSquare;
		board.squares[toSquare] = piece;
		board.squares[fromSquare] = 32;

		// pieceSides is read with target even when it is 32, so that table needs an entry at 32.
		// For a real enemy piece, a captured general ends the move early; any other captured piece
		// gets position 0, which every painter skips.
		if (BoardData.pieceSides[target] == (board.sideToMove + 1) % 2) {
			if (target == BoardData.kingPieces[(board.sideToMove + 1) % 2]) {
				return true; // 吃掉了对方的将帅
			}
			board.piecePositions[target] = 0; // 被吃掉的棋子坐标置0
		}

		// 清理棋子拖拽和举起状态
		dragCol = 0;
		// Clearing the lifted-piece state here means the painters stop drawing the drag box and
		// selection after every move that is not a general capture.
		dragRow = 0;
		selectedPiece = 32; // 32 表示没有举起棋子

		// A capture by side 0, and every capture in autoPlay, starts the six-frame capture effect
		// on screen 48, which flips the turn itself once the effect ends; every other move hands
		// the turn over right here.
		if (target != 32 && board.sideToMove == 0) {
			captureFrames = 6;
			switchScreen(48);
		} else if (autoPlay && target != 32) {
			captureFrames = 6;
			switchScreen(48);
		} else {
			// redTurn and sideToMove change together. After side 0 moves the last-move boxes are
			// hidden, so only the reply's squares get marked.
			redTurn = !redTurn;
			isDragging = false;
			if (board.sideToMove == 0) {
				lastFromCol = 0;
				lastToCol = 0;
			}
			board.sideToMove = (board.sideToMove + 1) % 2; // 换另一方行棋
		}

		return false;
	}

	/**
	 * Same as drawLeftSoftKey, but centred half a text width in from the right edge at x = 240.
	 */
	public static void drawRightSoftKey(String text, int color) {
		int width = 6 + ChessCanvas.defaultFont.stringWidth(text);
		ChessCanvas.graphics.setColor(color);
		drawOutlinedText(ChessCanvas.graphics, text, ChessCanvas.screenWidth - (width >> 1), 299, 10292993, 16627890, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws the cursor sprite, frame 90 + pieceType of background; callers pass 0 for the normal
	 * cursor and 1 while a piece is lifted. Each type gets its own nudge and then a fixed +4, +4
	 * and -30 shift. Example: type 0 at (109, 167) lands at (114, 145). Nothing is drawn on
	 * screens 52, 20, 11 and 23.
	 */
	private void drawPieceIcon(Graphics g, int x, int y, int pieceType) {
		if (screenId == 52 || screenId == 20 || screenId == 11 || screenId == 23)
			return;
		int ox, oy;
		ox = x;
		oy = y;

		background.getImage(90 + pieceType);
		switch (pieceType) {
			case 6:
				ox -= 2;
				break;
			case 0:
				ox++;
				oy += 4;
				break;
			case 7:
				ox -= 2;
				oy += 4;
				break;
			case 1:
				ox += 2;
				oy += 5;
				break;
			case 4:
				ox -= 2;
				oy += 4;
				break;
			case 5:
				ox -= 3;
				oy += 5;
				break;
			case 2:
				ox += 3;
				break;
			case 3:
				ox += 3;
				oy += 4;
				break;
		}
		ox += 4;
		oy += 4;

		g.drawImage(background.currentImage, ox, oy - 30, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sound on/off screen 11: pendingVolume holds the choice until it is confirmed, 90 for on and
	 * 0 for off, and a green box marks it under the left or right label.
	 */
	private void drawSoundMenu(Graphics g, int index) {
		if (pendingVolume == -1)
			pendingVolume = ChessCanvas.volume;
		g.setColor(0);
		g.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
		if (bgImage == null) {
			bgImage = loadImage("/res/b4.png");
		}
		// The panel image is loaded once into bgImage and shared with the other popups that use
		// /res/b4.png.
		g.drawImage(bgImage, imageX, imageY, imageAnchor);

		// Key input is ignored for the first frames while keyDelayFrames climbs to 2.
		if (keyDelayFrames < 2) {
			keyDelayFrames++;
		} else {
			switch (ChessCanvas.lastKey) {
				// -7 cancels and leaves the volume unchanged. -6 applies the choice and stops
				// music when it is 0. pendingVolume is reset to -1 so the next entry re-reads the
				// volume.
				case -7:
					pendingVolume = -1;
					switchScreen(exitScene);
					break;
				case -6:
					ChessCanvas.volume = pendingVolume;
					switchScreen(exitScene);
					if (ChessCanvas.volume == 0) {
						ChessCanvas.stopMusic();
					}
					pendingVolume = -1;
					break;
				case -3:
				case 52:
					pendingVolume = 90;
					ChessCanvas.playSound(toggleSound);
					break;
				case -4:
				case 54:
					pendingVolume = 0;
					ChessCanvas.playSound(toggleSound);
					break;
			}
		}

		g.setColor(0x99ccff);
		g.drawString("声音", imageX, imageY - 50, 17);
		g.drawString("开", imageX - 15, imageY, 17);
		g.drawString("关", imageX + 15, imageY, 17);
		g.setColor(0xff00);
		// The box is drawn only for the two known values, so any other volume shows no selection.
		if (pendingVolume == 90) {
			g.drawRect(imageX - 15 - 8, imageY, 16, 25);
		} else if (pendingVolume == 0) {
			g.drawRect(imageX + 15 - 8, imageY, 16, 25);
		}

		g.setColor(0x99ccff);
		// The two soft-key labels sit 5 pixels inside the bottom corners of the centred panel,
		// using half its width and height from the centre point.
		g.drawString("确定", 5 + imageX - (bgImage.getWidth() >> 1), -5 + imageY + (bgImage.getHeight() >> 1),
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("返回", -5 + imageX + (bgImage.getWidth() >> 1), -5 + imageY + (bgImage.getHeight() >> 1),
				Graphics.RIGHT | Graphics.BOTTOM);
	}

    /**
     * Per-piece deal-in animation: startX and startY are the corner each piece flies from, endX
     * and endY its board pixel, and curX and curY the point drawn this frame; initPositions fills
     * them and drawPieces moves them.
     */
    public int[] endX;
    public int[] curX;
    /**
     * Dialog ids, 0 and 1 from the static block: dialogOkId selects the begin text and cancelId
     * the success or failed text in wrapMessage, and each picks its own branch in updateTurn.
     */
    public static int dialogOkId;
    public static String message;
    public int[] startY;
    public int[] endY;
    public int[] curY;
    public static int cancelId;
    public static final int menuOriginX;
    /**
     * cursorRow2 records the chosen endgame level, capped at 7, or 8 after startGame;
     * playerFaceRow and opponentFaceRow pick rows of three entries in faceCells.
     */
    public int cursorRow2;
    public int playerFaceRow;
    public int opponentFaceRow;
    public int menuCount;
    public static int frameCount;
    public static int startCounter;
    public int counter;
    public SoundClip menuMusic;
    public SoundClip gameOverSound;
    public SoundClip dialog;
    public int lastRowIndex;
    /**
     * Chooses which in-game menu and which flow apply: startGame sets it true and loadMatchTable
     * clears it. When it is false the in-game menu has five items, and when true four, without the
     * second item of the five.
     */
    public boolean finished;
    private int movedToRow;
    private int movedToCol;
    public SoundClip cancelButton;
    public SoundClip blackPanel;
    public int pageOffset;
    public SoundClip placeSound;
    public SoundClip altPanel;
    public SoundClip mainPanel;
    public SoundClip fourthMenu;
    public SoundClip fifthMenu;
    public SoundClip pickUpSound;
    public SoundClip illegalMoveSound;
    /**
     * Twenty-seven face frame numbers read as nine rows of three expressions; initBuffers fills
     * them with 0 to 26.
     */
    public int[] faceCells;
    private int cursorX;
    private int cursorY;
    public static String[] labels2;
    /**
     * Text box {_, x, y, w, h} shared by caption pages and dialog messages.
     */
    public int[] captionRect;
    private int pendingRow;
    private int pendingCol;
    public int actionPiece;
    public String[] menuItems2;
    public String[] endgameText;
    private int menuIndex;
    public static final int glyphWidth;
    public int blinkTimer;
    /**
     * Encoded move per replay step as built by parseMove, with captured piece + 1 added in bits 24
     * to 31 by moveChessman; loadGame allocates 250 entries per record.
     */
    public int[] captureLog;
    public int revealTick;
    private int dialogType;
    public int transitionStep;
    /**
     * Frames on the current screen: setGameState resets it and paintCurrentScreen increments it
     * once per frame; the deal-in, banners, blinking cursor and result animations all time
     * themselves from it.
     */
    public static int screenTicks;
    public int[] playerIds;
    public Image backgroundImage2;
    /**
     * Dialog id passed to updateTurn on screen 218, either dialogOkId or cancelId.
     */
    public int paused;
    /**
     * Purchase kind handled by drawActionMenu and later by handleMenuAction, from 1 to 7.
     */
    public int nextState2;
    public Image[] girlImages;
    /**
     * Selected opponent picture, 1 to 8, laid out in the gallery as two rows of four.
     */
    public int currentPage;
    public String[][] dialogTexts;
    /**
     * Frame counter for blinking and scrolling; it is reset whenever a list or gallery selection
     * changes so the scrolling text restarts from the bottom.
     */
    public static int blinkCounter;
    public Image girlImage;
    public int captionPage;
    /**
     * Set by drawActionMenu; drawGameFrame then also charges dialogTimer after a successful
     * recharge and continues to screen 201.
     */
    public boolean drawn;
    public boolean playerWon;
    /**
     * True while a master record is being replayed: advanceCursor turns left and right into up and
     * down, lists draw vertical labels and a top progress bar, piece sprites drop their -30
     * offset, and resetBoard keeps the loaded position.
     */
    public static boolean busy = false;
    public boolean started;
    /**
     * Transition effect picked by drawByMode, -1 until one is picked; transitionStep is its
     * progress, and -1 there means no transition runs.
     */
    public int transitionType;
    public int handicap;
    public int restoreCount;
    /**
     * Paging record of the replay move list, in the seven-byte layout of initPageInfo.
     */
    public byte[] dataBytes;
    public Image gameMenuImage;
    public Image menuCursorImage;
    public int lastMenuIndex;
    public int hasExtra;
    /**
     * Price to charge once a recharge succeeds on the purchase path; drawActionMenu sets it from
     * ChessCanvas.baseDefense when money falls short.
     */
    public int dialogTimer;
    public int cellIndex;
    public String[] moveList;
    public Image loadingImage;
    public Image cachedImage;
    public int capturedCount;
    /**
     * Index of the record group picked in the master record list; with cellIndex it gives the flat
     * record number through getFlatIndex.
     */
    public int boardLength;
    public int movesPerPage;
    public String[][] dialogLines;
    public int pageStep;
    public String errorText;
    public Image avatarImage;
    public Image talkImage;
    public String caption;
    public Image boardImage;
    public int talkIndex;
    public int[][] listRects;
    /**
     * Pages of captionText cut by wrapMessage.
     */
    public Vector messageLines;
    /**
     * X offset of the sliding in-game menu; it starts at the screen width and drops 10 pixels a
     * frame to 0.
     */
    public int menuSlideX;
    public int[] startX;

    /**
     * In-game menu screen 20, drawn over the board: cursor keys move menuIndex with wrap-around, a
     * confirm key runs the item's dialog, gallery or purchase flow, and -7 returns to play on
     * screen 16 after dropping the menu images. finished selects the four-item list.
     */
    private void drawMainMenu(Graphics g) {
        // 入场帧数足够后才响应按键
        if (screenTicks > 7) {
            // Keys are read only after more than seven frames, so a key still held from opening
            // the menu is not acted on; until then this method also advances the frame counter.
            switch (ChessCanvas.lastKey) {
                case -7:
                    switchScreen(16);
                    menuSlideX = ChessCanvas.screenWidth;
                    menuCursorImage = null;
                    gameMenuImage = null;
                    cachedImage = null;
                    System.gc();
                    return;
                case -6: // 左软键
                case -5: // Fire
                case 53: // '5'
                    menuSlideX = ChessCanvas.screenWidth;
                    if (!finished) {
                        // 5个菜单项
                        switch (menuIndex) {
                            case 0: // 悔棋
                                // Fewer than 2 moves means there is no full move pair to take
                                // back, so `dialogType` 14 is used instead of 1.
                                if (board.moveCount < 2)
                                    dialogType = 14;
                                else
                                    dialogType = 1;
                                switchScreen(23);
                                break;
                            case 1: // 棋谱
                                // A solution already bought, slot state 2, is shown directly;
                                // otherwise purchase screen 200 opens with kind 5, and hasExtra
                                // remembers this screen for its back key.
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
                                    dialogType = 10;
                                    switchScreen(23);
                                } else {
                                    dialogType = 2;
                                    switchScreen(23);
                                }
                                break;
                            case 3: // 声音
                                switchScreen(11);
                                break;
                            case 4: // 退出
                                if (autoPlay) {
                                    dialogType = 7;
                                } else {
                                    dialogType = 0;
                                }
                                switchScreen(23);
                                break;
                        }
                    } else {
                        // 4个菜单项
                        switch (menuIndex) {
                            case 0: // 悔棋
                                if (board.moveCount < 2)
                                    dialogType = 14;
                                else
                                    dialogType = 1;
                                switchScreen(23);
                                break;
                            case 1: // 认输
                                // The second entry of the four-item list opens the opponent
                                // gallery, dropping the current opponent image so drawGirlScreen
                                // reloads it later.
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
                                    dialogType = 7;
                                } else {
                                    dialogType = 0;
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
                        // Five or four entries wrap both ways through nextIndex and decrementWrap.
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
            screenTicks++;
        }
        // 渲染菜单
        int entry = 0; // 菜单项序号
        // 确保图片资源已加载
        if (gameMenuImage == null) {
            try {
                gameMenuImage = Image.createImage("/res/menu_in_gamerun.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (menuCursorImage == null) {
            try {
                menuCursorImage = Image.createImage("/res/menuimg_xin.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // 菜单滑入动画
        if (menuSlideX > 0) {
            // Slides the panel in 10 pixels a frame; on a 240-pixel screen it is in place after 24
            // frames.
            menuSlideX -= 10;
        } else {
            menuSlideX = 0;
        }
        // 绘制背景
        gameMenuImage = tintImage(gameMenuImage, 192);
        g.drawImage(gameMenuImage, menuSlideX, imageY, Graphics.LEFT | Graphics.VCENTER);
        if (!finished) { // 5个菜单项

            String menuName; // 菜单项名称
            // Each label is drawn one character under another in a 30-pixel column per entry,
            // starting 64 pixels right of the panel's left edge.
            for (entry = 0; entry < 5; ++entry) { // 绘制5个菜单项
                menuName = "";
                switch (entry) {
                    case 0: menuName = "悔棋"; break;
                    case 1: menuName = "棋谱"; break;
                    case 2: menuName = "认输"; break;
                    case 3: menuName = "声音"; break;
                    case 4: menuName = "退出"; break;
                }

                if (entry == menuIndex) {
                    // 选中项 - 背景框 + 蓝色文字 + 游标
                    // The banner bobs 3 pixels. It sits up for 5 of every 10 ticks of
                    // `blinkCounter`.
                    int blinkOffset = blinkCounter % 10 > 4 ? 3 : 0; // 闪烁偏移
                    g.setColor(0x0000FF); // 蓝色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + entry * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1), 0);
                    }
                    // 绘制选中背景框
                    int frameX = 0;
                    int frameY = 0;
                    int frameHeight = 0;
                    if (gameMenuImage != null) {
                        frameHeight = gameMenuImage.getHeight();
                        frameX = -1 + menuSlideX + 64 + entry * 30;
                        frameY = ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1;
                    }
                    // The translucent highlight comes from drawCachedFrame, whose image keeps the
                    // first call's size until cachedImage is cleared when the menu closes.
                    drawCachedFrame(g, frameX, frameY, 22, frameHeight, 0xBE0482); // 背景框
                    g.drawImage(menuCursorImage, 9 + menuSlideX + 64 + entry * 30, 4 + blinkOffset + (ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // 未选中项 - 黑色文字
                    g.setColor(0x000000); // 黑色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + entry * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1), 0);
                    }
                }
            }
        } else { // 4个菜单项

            String menuName; // 菜单项名称
            for (entry = 0; entry < 4; ++entry) { // 绘制4个菜单项
                menuName = "";
                switch (entry) {
                    case 0: menuName = "悔棋"; break;
                    case 1: menuName = "认输"; break;
                    case 2: menuName = "声音"; break;
                    case 3: menuName = "退出"; break;
                }

                if (entry == menuIndex) {
                    // 选中项 - 背景框 + 蓝色文字 + 游标
                    int blinkOffset = blinkCounter % 10 > 4 ? 3 : 0; // 闪烁偏移
                    g.setColor(0x0000FF); // 蓝色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + entry * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1), 0);
                    }
                    // 绘制选中背景框
                    int frameX = 0;
                    int frameY = 0;
                    int frameHeight = 0;
                    if (gameMenuImage != null) {
                        frameHeight = gameMenuImage.getHeight();
                        frameX = -1 + menuSlideX + 64 + entry * 30;
                        frameY = ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1;
                    }
                    drawCachedFrame(g, frameX, frameY, 22, frameHeight, 0xBE0482); // 背景框
                    g.drawImage(menuCursorImage, 9 + menuSlideX + 64 + entry * 30, 4 + blinkOffset + (ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // 未选中项 - 黑色文字
                    g.setColor(0x000000); // 黑色文字
                    // 逐字竖排绘制文字
                    for (int j = 0; j < menuName.length(); ++j) {
                        g.drawString(menuName.substring(j, j + 1), menuSlideX + 64 + entry * 30, 12 + j * ChessCanvas.defaultFont.getHeight() + (ChessCanvas.screenHeight - gameMenuImage.getHeight() >> 1), 0);
                    }
                }
            }
        }
        // 绘制软键提示 (确定/返回)
        g.setColor(0x000000);
        // The shift applies to the whole sum, so the labels' bottom edge is the bottom of the
        // vertically centred panel. Example: a 320-pixel screen and a 200-pixel panel give y 260.
        g.drawString("确定", menuSlideX + 8, ChessCanvas.screenHeight + gameMenuImage.getHeight() >> 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", menuSlideX + ChessCanvas.screenWidth - 8, ChessCanvas.screenHeight + gameMenuImage.getHeight() >> 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Steps an index back, wrapping to max - 1 or stopping at 0. Example: decrementWrap(0, 9,
     * true) is 8 and decrementWrap(0, 9, false) is 0.
     */
    static int decrementWrap(int value, int max, boolean wrap) {
        value--;
        if (value < 0) {
            value = wrap ? max - 1 : 0;
        }
        return value;
    }
    /**
     * Continues loading on frames 30 to 80 in steps of 10: buffers and the board model first, then
     * the sound clips, then dialogs, intro text and deal-in positions. It increments frameCounter
     * on every call, so it must be called once per frame for loading to finish.
     */
    public final void initStage() throws Exception {
        if(frameCounter == 30) {
            initBuffers();
            playerIds = new int[16];
            Buffers.init();
            Logger.log("3");
            Logger.dump();
            // The board model is built here, so code that reads the board, such as initPositions,
            // can only run from step 80 on.
            this.board = new BoardData(this);
            Logger.log("4");
            Logger.dump();
        } else if(frameCounter == 40) {
            cursorX = 10;
            cursorY = 10;
            isDragging = false;
            Logger.dump();
            if(menuMusic == null) menuMusic = new SoundClip(0);
            if(gameOverSound == null) gameOverSound = new SoundClip(1);
        } else if(frameCounter == 50) {
            if(dialog == null) dialog = new SoundClip(2);
            if(fourthMenu == null) fourthMenu = new SoundClip(6);
            // captureSound is created on every pass through this step, unlike the clips around it,
            // which are kept once made.
            captureSound = new SoundClip(7);
            if(fifthMenu == null) fifthMenu = new SoundClip(3);
            if(illegalMoveSound == null) illegalMoveSound = new SoundClip(4);
        } else if(frameCounter == 60) {
            if(toggleSound == null) toggleSound = new SoundClip(101);
            if(placeSound == null) placeSound = new SoundClip(103);
            if(altPanel == null) altPanel = new SoundClip(109);
            if(mainPanel == null) mainPanel = new SoundClip(104);
        } else if(frameCounter == 70) {
            if(pickUpSound == null) pickUpSound = new SoundClip(107);
            if(cancelButton == null) cancelButton = new SoundClip(106);
            if(blackPanel == null) blackPanel = new SoundClip(108);
        } else if(frameCounter == 80) {
            loadDialogs();
            loadIntroText();
            // initPositions runs last in the chain because it reads board.piecePositions.
            initPositions();
            Logger.log("5");
            Logger.dump();
        }
        frameCounter++;
    }
    /**
     * Draws samples vertical stripes in the current colour across the width, each narrowing as
     * transitionStep grows. Example: width 240 and 10 samples give 24-pixel stripes; with 50 steps
     * the test fails at transitionStep 53, during the sixth frame of ten increments.
     */
    public void drawStripes(Graphics g, int samples, int steps, int width, int height) {
        int w = width / samples;
        for(int i = 0; i < samples; i++) {
            // The stripe width shrinks by `w/steps` each time `transitionStep` increases. `transitionStep`
            // advances once per stripe, not once per frame. When the width would go negative, the
            // animation ends and `transitionStep` and `transitionType` are both set to -1.
            if (w - transitionStep * w / steps < 0) {
                transitionStep = -1;
                transitionType = -1;
                return;
            }
            g.fillRect(i * w, 0, w - transitionStep * w / steps, height);
            transitionStep++;
        }
    }
    /**
     * `faceCells` is read as rows of 3, so (1,2) maps to index 5.
     */
    private int getFaceCell(int row, int col) { return faceCells[row * 3 + col]; }
    
    /**
     * Deal-in screen 49: draws the board frame and then each piece flying to its square, piece i
     * moving only during its four-frame slot so the set arrives one piece after another.
     */
    private void drawPieces(Graphics g) {
        drawBoardFrame(g);
        // Piece `i` owns frames i*4 through i*4+3 of `screenTicks`, so pieces appear one after
        // another. For a captured piece (`piecePositions` 0), 4 frames are added to skip its slot
        // without any animation.
        for(int i = 0; i < 32; i++) {
            int animStart = i * 4;
            int animEnd = animStart + 4 - 1;
            if (screenTicks <= animEnd && screenTicks >= animStart) {
                if (board.piecePositions[i] == 0) {
                    screenTicks += 4;
                    continue;
                }
                int elapsed = screenTicks - animStart;
                final int ANIM_FRAMES = 4;
                // Moves piece `i` in a straight line from (`startX`, `startY`) to
                // (`endX`, `endY`) over 4 frames. The difference is divided by 4 before
                // multiplying, so a delta of 145 gives a step of 36 and elapsed 3 lands at 108.
                // After the last frame the piece is snapped to the exact target.
                curX[i] = startX[i] + (endX[i] - startX[i]) / ANIM_FRAMES * elapsed;
                curY[i] = startY[i] + (endY[i] - startY[i]) / ANIM_FRAMES * elapsed;
            } else if (screenTicks > animEnd) {
                curX[i] = endX[i];
                curY[i] = endY[i];
            }
            // A piece is drawn from the frame its slot starts, so pieces not yet reached stay
            // hidden; captured pieces are never drawn.
            if (screenTicks >= animStart && board.piecePositions[i] != 0)
                drawPieceCell(g, curX[i], curY[i], i);
        }
        drawActiveTransition(g);
    }

    /**
     * Recharge screens 202 and 204 to 206. A confirm key calls ChessCanvas.purchaseItem with
     * ChessCanvas.mode; success credits baseCost and goes to 207, or, when drawn was set by a
     * purchase attempt, also charges dialogTimer and continues to 201; failure goes to 206. Key -7
     * writes scrollY straight into screenId, so setGameState's entry work is skipped.
     */
    public void drawGameFrame(Graphics g, int frame) {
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
		// The frame argument becomes drawPopup's mode: 1 and 2 pick an item description and 3 the
		// failure prompt.
		drawPopup(g, frame);
	}

    /**
     * Sets every cell; every row is taken to be as long as row 0, which holds for boardGrid.
     */
    public void fill2D(int val, int[][] matrix){
        for(int row = 0; row < matrix.length; row++){
            for(int col = 0; col < matrix[0].length; col++){
                matrix[row][col] = val;
            }
        }
    }

    /**
     * Clears the help and dialog pictures and paging state; pageStep becomes 1 and pageOffset 0,
     * and System.gc is asked to reclaim the dropped images.
     */
    public void resetState() {
        talkIndex = 0;
        pageStep = 1;
        caption = null;
        pageOffset = 0;
        boardImage = null;
        avatarImage = null;
        talkImage = null;
        backgroundImage2=null;
        System.gc();
    }

    /**
     * Drops the portrait and message pages after a dialog, so drawTalkPortrait loads the portrait
     * again for the next one.
     */
    public void resetDialog() {
        if (avatarImage != null) {
            avatarImage = null;
        }
        gridOffset = 0;
        captionText = null;
        messageLines = null;
    }

    /**
     * Builds a w by h image of one colour and alpha: the pixel array starts at zero, so every
     * entry ends up as alpha << 24 | color. Example: color 0 and alpha 128 give 0x80000000, a
     * half-transparent black layer.
     */
    public static Image createTintedImage(int w, int h, int color, int alpha) {
        int[] pixels = new int[w * h];
        for(int i = 0; i < pixels.length; i++)
            pixels[i] = pixels[i] & 0xFFFFFF | alpha << 24 | pixels[i] & 0 | color & 0xFFFFFF;
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * Tests whether moving `piece` to square `target` leaves its own side in check, then
     * restores the board. Every change made for the trial is undone in reverse, so the board, the
     * occupancy bits and both scores come back unchanged. Square 0x20 in `squares` marks an
     * empty square; a `piecePositions` of 0 marks a captured piece.
     */
    private boolean leavesKingInCheck(int piece, int target) {
        int src = this.board.piecePositions[piece];
        int dst = this.board.squares[target];
        // Taking piece 0 when it belongs to the side not to move is reported as safe at once; this
        // early test covers piece 0 only.
        if(BoardData.pieceSides[dst] == (this.board.sideToMove + 1) % 2 && dst == 0) return false;

        // 模拟移动
        if (dst == 0x20) {
            // Occupancy bits are set only for an empty target; an occupied target already has
            // them.
            this.board.rowBits[target >> 4] |= this.board.rowMasks[target];
            this.board.columnBits[target & 0xF] |= this.board.columnMasks[target];
        }
        // The mover's origin bits are cleared and both scores are adjusted exactly as movePiece
        // does, so the check test sees the same position a real move would leave.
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
        // isInCheck is asked with the move in place; the two sideToMove toggles around the restore
        // cancel each other out.
        boolean inCheck = this.isInCheck();
        this.board.sideToMove = (this.board.sideToMove + 1) % 2;
        // Restoring starts by returning the mover to src in both tables.
        this.board.piecePositions[piece] = src;
        this.board.squares[src] = piece;
        // Bits set earlier for an empty target are cleared again; an occupied target keeps them
        // for the captured piece.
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
        return inCheck;
    }

    /**
     * Sets up the deal-in: each piece starts at x 0 when its column is below 7 and at x 145
     * otherwise, all at y 0, and ends on its board pixel. A captured piece, with position 0,
     * counts as column 0 and starts at x 0.
     */
    public final void initPositions() {
        startX = new int[32];
        curX = new int[32];
        endX = new int[32];
        startY = new int[32];
        curY = new int[32];
        endY = new int[32];

        for(int t = 0; t < 32; ++t) {
            if ((this.board.piecePositions[t] & 15) < 7)
                this.startX[t] = 0;
            else
                this.startX[t] = 145;
            this.startY[t] = 0;
            this.endX[t] = this.getPixelX(t);
            this.endY[t] = this.getPixelY(t);
        }

    }

    /**
     * Draws the running screen transition, if any, over what was already painted this frame.
     */
    private void drawActiveTransition(Graphics g) {
        if(transitionStep != -1) drawByMode(g);
        if(!finished && !autoPlay){
            return;
        }
    }

    public void drawFadeOut(Graphics g,  int maxValue, int width, int height) {
		// The opacity fades linearly from 255 to 0 over `maxValue` steps. Once it drops below 5
		// the fade stops and is marked finished with -1. For example, with `maxValue` 50 and
		// `transitionStep` 49, alpha is 255-249=6, so one more frame is drawn.
		int alpha = 255 - transitionStep * 255 / maxValue;
		if(alpha < 5) {
			transitionStep = -1;
			transitionType = -1;
			return;
		}
		transitionStep++;
		// `transitionStep` has already been incremented here, so the alpha drawn is one step lower than
		// the alpha tested above.
		g.drawImage(createTintedImage(width, height, 0, 255 - transitionStep * 255 / maxValue), width >> 1, height >> 1, 3);
    }

    /**
     * Completes a paid action on screen 201, chosen by nextState2: 1 saves the level and starts a
     * game, 2 runs the takeback, 3 opens endgame slot actionPiece and loads it, 4 unlocks the
     * selected master record and loads it, 5 shows the solution text, and 7 starts a game against
     * the picked opponent.
     */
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
                // Replacing lastKey with 268435455 means code that reads lastKey later in this
                // frame no longer sees the confirm key.
                ChessCanvas.lastKey = 268435455;
                break;
            case 4:
                int index = cellIndex;
                int slot = getCurrentIndex();
                // The flat index from getCurrentIndex combines group and position, so unlocks are
                // stored per record across all groups.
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
                // girlImages is indexed from 0 while currentPage counts from 1; the list is
                // dropped once the chosen picture is kept in girlImage.
                girlImage = girlImages[currentPage - 1];
                girlImages = null;
                System.gc();
                break;
            default:
                break;
        }
    }
    /**
     * Loads endgame level: its text lines from the canJuMSG table, entry level + 1, into
     * endgameText, then, when level is within the count kept in playerIds[1], the face rows and
     * the endgame position.
     */
    public void loadMoveList(int level) {
        endgameText = board.readStrings("canJuMSG", level + 1);
        if (level > playerIds[1]) return;
        else {
            playerFaceRow = 0;
            // `opponentFaceRow` is capped at 8, the last opponent, so a level above 7 shows opponent 8
            // and sets cursorRow2 to 7.
            if (level > 7) {
                opponentFaceRow = 8;
                cursorRow2 = 7;
            } else {
                opponentFaceRow = level + 1;
                cursorRow2 = level;
            }
            try {
                // A load error is printed and the board stays as it was.
                this.board.loadEndgame(ChessCanvas.endgameFile, level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loading screen 217: every frame it advances loadStage and initStage, and once frameCounter
     * passes 80 it acts on the main-menu choice k remembered before loading. When playerStars
     * reaches extraCount each choice opens its feature; otherwise choice 0 shows the help unless
     * paidVersion is set, and every other choice opens payment screen 212 with lastMenuIndex kept
     * for after payment.
     */
    public void onSoftKey(int k) {
        if (loadingImage == null) loadMenuImages();
        try {
            loadStage();
            initStage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // frameCounter exceeds 80 only after initStage has run its last step, so everything the
        // features need is loaded by then.
        if (frameCounter > 80) {
            if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
                switch (k) {
                    case 0:
                        switchScreen(215);
                        break;
                    case 1:
                        loadGirlPictures();
                        switchScreen(211);
                        transitionStep = 0;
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
                    lastMenuIndex = menuIndex;
                } else {
                    switchScreen(215);
                }
            } else {
                switchScreen(212);
                lastMenuIndex = menuIndex;
            }
            // The menu and loading images are released, and started marks loading as done so later
            // menu choices skip screen 217.
            releaseImages();
            started = true;
        }
    }
    /**
     * Starts a game against the computer: one game is taken from ChessCanvas.level and saved, the
     * games-played count rises and is saved, the opponent face row is picked at random from 1 to
     * 8, the search depth is 3, and resetBoard switches to screen 51.
     */
    public void startGame() {
        --ChessCanvas.level;
        ChessCanvas.setLevelSave(ChessCanvas.level);
        ++ChessCanvas.bonus;
        ChessCanvas.setBonus(ChessCanvas.bonus);
        finished = true;
        autoPlay=false;
        ChessCanvas.stopMusic();
        playerFaceRow = 0;
        opponentFaceRow = ChessCanvas.randomRange(1, 8);
        cursorRow2 = 8;
        menuIndex = 1;
        BoardData.searchDepth = 3;
        startCounter = counter;
        resetBoard();
    }
    /**
     * Opens purchase screen 200 for kind 7, the opponent in currentPage; its back key returns to
     * the gallery screen 211 through hasExtra.
     */
    public void showHint(int index) {
        nextState2 = 7;
        hasExtra = 211;
        switchScreen(200);
    }

    /**
     * Screen 208 pages through endgameText[2] with drawPagedText.
     */
    public void showLoading() { switchScreen(208); }

    /**
     * Gallery keys on screen 211: pages 1 to 4 form the top row and 5 to 8 the bottom, so up and
     * down move by 4 and left and right by 1, each kept within 1 to 8. Example: page 3 and key
     * down give 7; page 6 and key up give 2. A confirm key opens dialog screen 218 for the chosen
     * opponent.
     */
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
                // wrapMessage runs right after switchScreen, so messageLines is ready when screen
                // 218 first draws.
                wrapMessage(paused, captionRect, dialogTexts[currentPage - 1]);
                break;
            case -7:
                // 返回菜单
                switchScreen(1);
                girlImages = null;
                break;

        }
    }
    /**
     * Payment screen 212 keys: -6 calls ChessCanvas.purchaseItem, and on success adds one to
     * playerStars, credits baseCost and saves both; once playerStars reaches extraCount it opens
     * the feature remembered in lastMenuIndex. A failed purchase sets errorText and goes to 206,
     * with scrollY keeping this screen for the way back.
     */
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
                                transitionStep = 0;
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
                    scrollY = screenId;
                    switchScreen(206);
                }
                break;
            case -7:
                switchScreen(1);
                break;
        }
    }
    /**
     * Dialog screen 218: draws the portrait and the current message page, and each confirm key
     * shows the next page until the last, then resets the dialog. After the intro dialog the game
     * starts if this opponent was bought, else the hint screen 216 follows; after the result
     * dialog the paid flag is saved and the gallery or, after a win, reward screen 214 follows.
     */
    public void updateTurn(Graphics g, int q, int id) {
        drawTalkPortrait(g, q, id);
        if (ChessCanvas.lastKey == 53 || ChessCanvas.lastKey == -6 || ChessCanvas.lastKey == -5) {
            // gridOffset at size - 1 marks the last page, so one more press there finishes the
            // dialog.
            if (gridOffset >= messageLines.size() - 1) {
                resetDialog();
                if (id == dialogOkId) {
                    if (ChessCanvas.purchases[q - 1] == 1) {
                        avatarImage = null;
                        transitionStep = 0;
                        startGame();
                    }else {
                        avatarImage = null;
                        switchScreen(216);
                    }
                } else if (id == cancelId) {
                    ChessCanvas.paidVersion = true;
                    ChessCanvas.markPaid(ChessCanvas.paidVersion); // 保存支付状态

                    loadGirlPictures();
                    if(playerWon) {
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

    /**
     * Loads master record id of group boardLength for replay: the move strings, the start position
     * from the qipu record at the flattened index, paging for the list and the list texts framed
     * by start and end lines, then switches to replay screen 90.
     */
    public void loadGame(Graphics g, int id) {
        try {
            // busy is set first so the list and board painters switch to the replay layout.
            busy = true;
            moveList = loadRecordArray(boardLength + 1, id + 1);
            // id becomes the flat record number, counting the records of all earlier groups from
            // ChessCanvas.scoreTable.
            id = getFlatIndex(boardLength, id, ChessCanvas.scoreTable);
            this.board.loadRecord("qipu", id);
            // Paging covers the start line and the moves, moveList.length + 1 items, while
            // dialogLines also keeps the end line after them.
            initPageInfo(dataBytes, moveList.length + 1, movesPerPage, (byte) 0, (byte) 1);

            dialogLines = null;
            dialogLines = new String[moveList.length + 2][1];

            dialogLines[0][0] = "棋谱开始";
            dialogLines[moveList.length + 1][0] = "结 束！";

            for (int i = 0; i < moveList.length; i++) {
                dialogLines[i + 1][0] = moveList[i];
            }

            // Fifteen cells laid side by side along x, 20 pixels apart, each 20 wide and 62 high,
            // matching the vertical labels drawn in replay mode.
            listRects = new int[15][5];
            for (int i = 0; i < 15; i++) {
                listRects[i][0] = 0;
                listRects[i][1] = i * 20;
                listRects[i][2] = 0;
                listRects[i][3] = 20;
                listRects[i][4] = 10 * 6 + 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh capture log of 250 entries is made for each record, and restoreCount counts the
        // loads.
        captureLog = new int[250];
        ++restoreCount;
        switchScreen(90);
    }
    public static final int baseOffset;
    public static int startSide;
    public static int mode;
    public int stepValue;
    public int animFrame;
    private int moveTicks;
    public final int[] pieceCells;
    public final int[] blackCells;
    public static String[] messages;
    private int lastToRow;
    public int[] cellRects;
    public int[][] boardGrid;
    public int alpha;
    public int textPage;
    public String endMarker;
    public static final Font smallFont;
    public byte[] dataBytes2;
    public int swingOffset;
    public int frameWidth;
    public int introScroll;
    public String helpText;
    public int captionPageCount;
    public int[] cursorOffsets = {0, 0, -1};

    // Moves the list cursor for the last key; returns -5 on select, -7 on back, else 0.
    private static int advanceCursor(byte[] offsets) {
        // In replay mode right maps to down and left to up, so the move list steps one entry at a
        // time.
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
                        // Confirm keys return -5 and key -7 returns -7 without moving the cursor;
                        // any other unlisted key returns 0.
                        if (ChessCanvas.lastKey == 53 || ChessCanvas.lastKey == -6 || ChessCanvas.lastKey == -5) {
                            blinkCounter = 0;
                            return -5;
                        }
                        if (ChessCanvas.lastKey == -7 || ChessCanvas.lastKey == -7 || ChessCanvas.lastKey == -7) {
                            blinkCounter = 0;
                            return -7;
                        }
                    } else {
                        // Right: jumps to index 0 of the next page, wrapping from the last page to
                        // the first.
                        blinkCounter = 0;
                        offsets[0] = 0;
                        offsets[1] = (byte) (offsets[1] + 1);
                        if (offsets[1] > offsets[2] - 1) {
                            offsets[1] = 0;
                        }
                    }
                } else {
                    // Left: goes to the last index of the previous page, using offsets[4] when
                    // wrapping to the short final page.
                    blinkCounter = 0;
                    offsets[0] = 0;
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
                // A list with no pages ignores up and down.
                if (offsets[2] <= 0) {
                    return 0;
                }
                // Up: moves back one index, and from index 0 to the last index of the previous
                // page, wrapping from the first page to the last. Example: 29 items at 12 per
                // page, page 0 index 0 goes to page 2 index 4.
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
            // The limit comes from getPageItemCount, so the short last page is respected.
            offsets[0] = (byte) (offsets[0] + 1);
            if (offsets[0] > getPageItemCount(offsets) - 1) {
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
     * extractBetween, and captionPage counts presses up to captionPageCount before the next section is
     * fetched.
     */
    public void handleIntroKey(int key) {
        // pageStep is 0 only before the first section, so the very first call fetches section 1
        // before it reads the key.
        if (pageStep == 0) {
            caption = extractBetween(helpText, ++pageStep, endMarker);
        }
        switch (key) {
            case -6:
            case -5:
            case 53:
                // Confirm pages through the section first; captionPageCount comes from
                // drawTextPage, which drawCaption runs just before this on screen 215.
                if (captionPage < captionPageCount) {
                    captionPage++;
                    break;
                } else {
                    // Leaving section 4 drops girlImages and resets introScroll, so those images
                    // are not held for later sections.
                    if (pageStep == 4) {
                        introScroll = 0;
                        girlImages = null;
                    }
                    captionPage = 1;
                    caption = extractBetween(helpText, ++pageStep, endMarker);
                    // A missing section ends the help: state is reset, the pictures are loaded and
                    // the gallery screen 211 opens with a transition.
                    if (caption == null) {
                        resetState();
                        loadGirlPictures();
                        switchScreen(211);
                        transitionStep = 0;
                    }
                    // Each new section restarts the reveal counter, reloads the background and
                    // sets alpha back to 255 for the fade in drawIntroFrame.
                    revealTick = 0;
                    backgroundImage2 = null;
                    alpha = 255;
                    break;
                }
            // Key -7 leaves the help for the main menu from any section.
            case -7:
                revealTick = 0;
                switchScreen(1);
                resetState();
                break;
            default:
                break;
        }
    }

    /**
     * Yes/no dialog after a game. -6 is the left soft key ("yes") and -7 is the right one ("no").
     * playerWon selects the win branch.
     */
    public void drawResultDialog(Graphics graphics) {
        // The panel is a 180 by 240 gradient at (30, 40), and the text lines are centred on the
        // screen by their top edge.
        fillPanel(graphics, 30, 40, 180, 240);
        graphics.setColor(0);
        if (playerWon) {
            graphics.drawString("\u4f60\u80dc\u5229\u4e86\uff01", ChessCanvas.screenWidth >> 1, 85, 17);
            graphics.drawString("\u662f\u5426\u91cd\u65b0\u6765\u8fc7\uff1f", ChessCanvas.screenWidth >> 1, 105, 17);
        } else {
            graphics.drawString("\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff01", ChessCanvas.screenWidth >> 1, 85, 17);
            graphics.drawString("\u4f60\u53ef\u4ee5\u5230\u5927\u5e08\u68cb\u8c31\u5b66\u4e60\uff01", ChessCanvas.screenWidth >> 1, 105, 17);
            graphics.drawString("\u662f\u5426\u67e5\u770b\u6b8b\u5c40\u89e3\u6cd5\uff1f", ChessCanvas.screenWidth >> 1, 145, 17);
        }
        graphics.drawString("\u662f", 40, 260, 17);
        graphics.drawString("\u5426", 205, 260, 17);
        // Left soft key. After a win the selected endgame is checked against the rank's free range
        // rank * gridSize and its slot state: a locked one other than the first two opens purchase
        // kind 3, otherwise the list or main menu follows and that endgame is loaded. After a loss
        // a bought solution is shown, else purchase kind 5 opens.
        if (ChessCanvas.lastKey == -6) {
            if (playerWon) {
                menuIndex = getPage(dataBytes2);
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
            // The right soft key reloads the piece images and leaves to the main menu or to the
            // endgame list screen 12.
            loadPieces();
            if (playerWon) {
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
     * The image is made once from the first call's size and colour at alpha 128; later calls reuse
     * it whatever their w, h and color, until cachedImage is set to null.
     */
    public void drawCachedFrame(Graphics graphics, int x, int y, int w, int h, int color) {
        if (cachedImage == null) {
            cachedImage = createTintedImage(w, h, color, 128);
        }
        graphics.drawImage(cachedImage, x, y, 0);
    }

    /**
     * Outlines text by drawing it four times in outline, one pixel left, right, up and down, then
     * once in fill on top; the caller's colour is set back at the end. For anchor HCENTER |
     * BASELINE, y gets baseOffset, which the static block sets to 0.
     */
    public static final void drawOutlinedText2(Graphics graphics, String text, int x, int y, int anchor, int fill, int outline) {
        int color = graphics.getColor();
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

    /**
     * Fills the box row by row; setColor keeps only the low 24 bits, so row 0 is black and row r
     * after it gets -r, giving 0xFFFFFF, then 0xFFFFFE and so on, a near-white panel that loses
     * one blue step per row. Example: row 100 is 0xFFFF9C.
     */
    public static void fillPanel(Graphics graphics, int x, int y, int w, int h) {
        int color = 0;
        for (int row = 0; row < h; row++) {
            graphics.setColor(color);
            color = -row - 1;
            graphics.drawLine(x, row + y, x + w, row + y);
        }
    }

    public void drawTalkPanel(Graphics graphics) {
        // The first frame only loads the portrait and draws nothing; talkImage is loaded on the
        // next frame.
        if (avatarImage == null) {
            avatarImage = loadImage("/girl_pic/players.bin_6.png");
            return;
        }
        if (talkImage == null) {
            talkImage = loadImage("/res/talk.png");
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.setColor(16777215);
        drawIntroFrame(graphics, pageStep);
        // Section 1 has its own full-screen picture, so the portrait and talk bar are drawn only
        // for the other sections.
        if (pageStep != 1) {
            graphics.drawImage(avatarImage, 5, ChessCanvas.screenHeight - talkImage.getHeight(), 36);
            graphics.drawImage(talkImage, 5, ChessCanvas.screenHeight, 36);
        }
    }

    /**
     * Shows long text in pages of lineCount * 10 characters, lineCount being the 18-pixel lines
     * that fit in the height less 20. Example: height 320 gives 16 lines and 160 characters a
     * page, so 400 characters make 3 pages. Keys 52 and 54 step pages and -7 returns to hasExtra.
     */
    public void drawPagedText(Graphics graphics, String text, int x, int y) {
        animator.getImage(10);
        graphics.drawImage(animator.currentImage, 0, 0, 0);
        drawOutlinedText2(graphics, "\u8fd4\u56de", ChessCanvas.screenWidth - 8, ChessCanvas.screenHeight - 3, 40, 16776960, 0);
        graphics.setColor(0);
        if (ChessCanvas.lastKey == -7) {
            // screenId is set directly, so setGameState's reset is skipped on this return.
            screenId = hasExtra;
            textPage = 0;
        }
        int lineCount = (ChessCanvas.screenHeight - 20) / 18;
        int pageCount = text.length() / (lineCount * 10);
        if (text.length() % (lineCount * 10) != 0) {
            pageCount++;
        }
        if (ChessCanvas.lastKey == 52) {
            if (textPage > 0) {
                textPage--;
            }
        } else if (ChessCanvas.lastKey == 54 && textPage < pageCount - 1) {
            textPage++;
        }
        int end = (textPage + 1) * (10 * lineCount);
        String rest;
        if (end > text.length()) {
            rest = text.substring(textPage * (10 * lineCount), text.length());
        } else {
            rest = text.substring(textPage * (10 * lineCount), end);
        }
        // Lines inside a page end with ';'; text after the last ';' on the page is not drawn.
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
     * transitionType -1 means no transition has been chosen. A random one from 0 to 2 is picked
     * once and kept until the field is reset.
     */
    public void drawByMode(Graphics graphics) {
        if (transitionType == -1) {
            transitionType = randomRange(0, 2);
        }
        // The three effects are the opening bars, the stripes and the fade-out; each sets
        // transitionType back to -1 when done, so the next transition picks again.
        switch (transitionType) {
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
     * Marks every grid cell equal to 1, the squares fillMoveMap found reachable, with animator
     * frame 8 centred in the 26-pixel cell. Example: column 3, row 3 is drawn at (6, 37).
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
     * Picks the sprite for piece index: pieceCells gives the piece's own type and blackCells the
     * type of the piece 16 away, chosen by startSide and swapped again on screen 3. The sheet has
     * 7 cells of 22 pixels per row, so type 9 is column 2, row 1, at source (44, 22). Outside
     * replay the sprite is drawn 30 pixels higher.
     */
    private void drawPieceCell(Graphics graphics, int x, int y, int cellIndex) {
        int pieceIndex;
        if (startSide == 0) {
            pieceIndex = pieceCells[cellIndex];
        } else {
            pieceIndex = blackCells[cellIndex];
        }
        if (screenId == 3) {
            if (startSide == 1) {
                pieceIndex = pieceCells[cellIndex];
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
            drawImageClipped(graphics, effectSprites.currentImage, x, -30 + y, srcX, srcY, 22, 22);
        }
    }

    /**
     * Draws one piece, but the piece on the last move's target blinks: blinkTimer runs 0 to 16 and
     * from 13 on a 23-pixel box replaces the piece. The timer advances only when the earlier tests
     * pass, so it counts frames of that piece alone.
     */
    private void drawBoardCell(Graphics graphics, int index) {
        // board.piecePositions packs a cell as x in the low 4 bits and y in the high bits. For example, 0x53
        // gives x 3 and y 5.
        int cellX = board.piecePositions[index] & 0xf;
        int cellY = board.piecePositions[index] >> 4;
        if (blinkTimer > 16) {
            blinkTimer = 0;
        }
        if (cellX == lastToCol && cellY == lastToRow && lastToCol >= 3 && blinkTimer++ > 12) {
            graphics.setColor(11166122);
            graphics.drawRect((lastToCol - 3) * 26 + 0 + 5 - 2, -30 + ((lastToRow - 3) * 26 - 1) + 60 + 2, 23, 23);
            return;
        }
        drawPieceCell(graphics, getPixelX(index), getPixelY(index), index);
        // Reachable-square dots are drawn only outside replay, and they are redrawn on each call.
        if (!busy) {
            drawGridDots(graphics, boardGrid);
        }
    }

    /**
     * Recharge popup: the b4 panel centred on (120, 160), text chosen by mode, the balance line at
     * y 185 and two soft-key labels a quarter panel height below the centre.
     */
    public void drawPopup(Graphics graphics, int mode) {
        if (bgImage == null) {
            bgImage = loadImage("/res/b4.png");
        }
        graphics.drawImage(bgImage, imageX, imageY, imageAnchor);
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
                // Here the shift covers the whole sum, so this line sits at (screenHeight + 20 -
                // quarterH) / 2. Example: screen 320 and quarterH 40 give 150, against 120 for the
                // line above.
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

    /**
     * Covers the screen with copies of image: the count per axis is the whole number of fits plus
     * one for the partial tile, each copy clipped to its cell and the clip reset after. Example: a
     * 50-pixel tile on a 240-pixel width gives 5 columns.
     */
    public void tileImage(Graphics graphics, Image image) {
        int cols = ChessCanvas.screenWidth / image.getWidth() == 0 ? ChessCanvas.screenWidth / image.getWidth() : ChessCanvas.screenWidth / image.getWidth() + 1;
        int rows = ChessCanvas.screenHeight / image.getHeight() == 0 ? ChessCanvas.screenHeight / image.getHeight() : ChessCanvas.screenHeight / image.getHeight() + 1;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.setClip(col * image.getWidth(), row * image.getHeight(), image.getWidth(), image.getHeight());
                graphics.drawImage(image, col * image.getWidth(), row * image.getHeight(), 0);
            }
        }
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
    }

    /**
     * Draws the visible page of a paged list: list is the initPageInfo record, rects holds one {_,
     * x, y, w, h} box per row, and list[6] says how many text columns each item has. The selected
     * row is outlined in 6158336 and the others are plain black; in replay mode first labels are
     * drawn vertically and a progress bar follows.
     */
    private static final void drawTextList(Graphics graphics, byte[] list, String[][] texts, int[][] rects, int[] progressRect, int x, int y,
            int progress) {
        if (list[2] <= 0) {
            return;
        }
        byte page = list[1];
        byte perPage = list[3];
        String text1 = null;
        String text2 = null;
        graphics.setFont(smallFont);
        for (int row = 0; row < list[3]; row++) {
            int[] rect = rects[row];
            int itemIndex = perPage * page + row;
            // The last page may be short, so the loop stops at the first row past the total item
            // count.
            if (itemIndex >= getItemCount(list)) {
                break;
            }
            if (list[6] == 1) {
                text1 = texts[itemIndex][0];
            } else if (list[6] == 2) {
                text1 = texts[itemIndex][0];
                text2 = texts[itemIndex][1];
            } else if (list[6] == 3) {
                // Mode 3 shows the label after the first occurrence of the static message string,
                // so message must be set for that mode.
                String label = texts[itemIndex][0];
                text1 = label.substring(label.indexOf(message) + 1);
                text2 = texts[itemIndex][1];
                String extra = texts[itemIndex][2];
            }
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

    /**
     * Loading screen drawing: the reading image centred, then a bar of width 3 * frameCounter at y
     * 287 that reaches 240 pixels as loading ends at step 80.
     */
    public void drawBoardImage(Graphics graphics) {
        if (loadingImage == null) {
            return;
        }
        graphics.drawImage(loadingImage, imageX, imageY, imageAnchor);
        graphics.setColor(7434609);
        graphics.drawImage(createTintedImage(3 * frameCounter, 24, 1730470, 128), 0, 287, 0);
    }

    /**
     * Wraps text at a fixed count per line, the box width divided by the width of one CJK
     * character, and draws no more lines than fit the box height. Example: width 210 and a
     * 12-pixel character give 17 per line, so 40 characters take 3 lines. The box must be wider
     * than one character.
     */
    public static void drawWrappedText(Graphics graphics, String text, int[] rect, int color, Font font) {
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        graphics.setColor(color);
        int charWidth = font.charWidth('\u6c49');
        int height = font.getHeight();
        int length = text.length();
        int charsPerLine = rect[3] / charWidth;
        int lineCount;
        if (length % charsPerLine == 0) {
            lineCount = length / charsPerLine;
        } else {
            lineCount = 1 + length / charsPerLine;
        }
        int maxLines = rect[4] / height >= lineCount ? lineCount : rect[4] / height;
        for (int line = 0; line < maxLines; line++) {
            // The final line takes the remaining characters and ends the loop.
            if ((line + 1) * charsPerLine > length) {
                graphics.drawString(text.substring(line * charsPerLine, length), rect[1], rect[2] + line * height, 0);
                break;
            }
            graphics.drawString(text.substring(line * charsPerLine, (line + 1) * charsPerLine), rect[1], rect[2] + line * height, 0);
        }
    }

    public void paintNothing(Graphics graphics) {}

    /**
     * Rank header for list screens: the badge at rects[0]'s x, the rank and title labels, then one
     * frame-7 star per rank level 14 pixels apart, or a single frame-6 star at rank 0.
     */
    public void drawRankInfo(Graphics graphics, int[][] rects) {
        String rankName = getRankTitle(ChessCanvas.rank);
        animSprite.getImage(9);
        graphics.drawImage(animSprite.currentImage, rects[0][1], 0, 0);
        drawOutlinedText2(graphics, "\u7b49\u7ea7\uff1a", -56 + rects[0][1] + rects[0][3], 0, 0, 16776960, 0);
        drawOutlinedText2(graphics, new StringBuffer().append("\u79f0\u8c13\uff1a").append(rankName).toString(), -56 + rects[0][1] + rects[0][3], 15,
                0, 16776960, 0);
        animator.getImage(7);
        if (ChessCanvas.rank != 0) {
            for (int star = 0; star < ChessCanvas.rank; star++) {
                graphics.drawImage(animator.currentImage, rects[0][1] + rects[0][3] + star * 14, 5, 0);
            }
            return;
        }
        animator.getImage(6);
        graphics.drawImage(animator.currentImage, rects[0][1] + rects[0][3], 5, 0);
    }

    /**
     * Profile screen 209: statistics and the next-rank requirement, then a prompt. The left soft
     * key starts a game if games remain, else opens purchase kind 1; -7 returns to the main menu.
     */
    public void drawProfile(Graphics graphics) {
        String rankName = getRankTitle(ChessCanvas.rank);
        fillPanel(graphics, 30, 40, ChessCanvas.screenWidth - 60, ChessCanvas.screenHeight - 60);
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
            if (ChessCanvas.level > 0) {
                startGame();
            } else {
                nextState2 = 1;
                // Screen 209 is turned into 1 before it is stored in hasExtra, so backing out of
                // the purchase goes to the main menu rather than back to this profile.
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
     * Shows the cursor's place in the list: in replay a horizontal bar at the top with one slot
     * per item, otherwise a 120-pixel vertical bar at x 200. Example: 24 items and index 6 give a
     * 5-pixel block at y 30.
     */
    private static final void drawProgressBar(Graphics graphics, byte[] list, int[] rect, int extra) {
        if (list[2] <= 0) {
            return;
        }
        byte cursor = list[0];
        byte page = list[1];
        byte perPage = list[3];
        // total is cast to byte like the other paging values, so lists must stay under 128 items.
        byte total = (byte) getItemCount(list);
        int index = perPage * page + cursor;
        if (busy) {
            graphics.setColor(268435455);
            graphics.fillRect(0, 1, ChessCanvas.screenWidth, 6);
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
     * Scrolls text upward through box rect as scroll grows: lines start below the box bottom and
     * the offset repeats every lineCount * lineHeight + box height pixels; only lines inside the
     * box are drawn, each centred on the screen. Example: 100 characters in a 220-wide box at 12
     * pixels a glyph give 18 per line and 6 lines.
     */
    public void drawScrollingText(Graphics graphics, String text, int[] rect, int scroll) {
        int height = ChessCanvas.defaultFont.getHeight();
        int charsPerLine = rect[3] / glyphWidth;
        int lineCount = text.length() / (rect[3] / glyphWidth);
        if (text.length() % (rect[3] / glyphWidth) != 0) {
            lineCount++;
        }
        int offsetY = -(scroll % (lineCount * height + rect[4]));
        graphics.setFont(ChessCanvas.defaultFont);
        graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
        for (int line = 0; line < lineCount; line++) {
            // Lines above the box are skipped, and the first line still below it ends the loop,
            // since later lines are lower still.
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
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
    }
    /**
     * Face column of each side, 0, 1 or 2 within a faceCells row; -1 after resetBoard until a
     * capture or result sets it.
     */
    public int playerExpression;
    public int opponentExpression;
    public int ledState;
    public int blinkPhase;
    private int line;
    public SoundClip captureSound;
    private int resultCode;
    private int lastFromRow;
    /**
     * Five-entry text box reused by drawPaymentDialog for its centred text band.
     */
    public int[] captureCounts;
    public int[] clipRect;
    private int movedFromCol;
    private int movedFromRow;
    /**
     * Piece that stood on the player's target at the last move, 32 for none; beginFaceOff and
     * updateBoardOffsets test its range to pick faces.
     */
    private int capturedPiece;
    /**
     * Piece that stood on the computer's target at its last move, 32 for none; updateGame picks
     * the capture or place sound from it.
     */
    private int aiCapturedPiece;
    private int frameTick;
    public String[] buttonLabels2;
    public int lineHeight;
    public Font bodyFont;
    /**
     * Frame counter shared by the star twinkle in drawGridCells and the scrolling hint in
     * drawGirlScreen.
     */
    public int hintTick;
    public String[] girlIntros;
    public int[] girlIntroRect;
    /**
     * Gallery layout: [0] and [1] are the top and bottom row origins, and [2] holds the x step and
     * the cell height used for the highlight box.
     */
    public static int[][] galleryLayout;
    /**
     * Set by handleBoardKey when it accepts keys for the side to move; isReady returns it to
     * choose between two sounds.
     */
    public boolean actionAllowed;
    /**
     * Slots of the sliding picture strip in help section 4, each {picture index, x, y}.
     */
    public int[][] introFrames;
    public int movePos;
    public String[][] endgameList;
    public String titleText;
    public int menuScreenId;

    /**
     * Gallery screen 211: girlImages[8] is the backdrop, a white box marks currentPage, the eight
     * thumbnails are drawn in two rows of four with a lock on those not bought, and the selected
     * opponent's intro scrolls below.
     */
    public void drawPageBar(Graphics graphics) {
        graphics.drawImage(girlImages[8], imageX, imageY, imageAnchor);
        graphics.setColor(0xffffff);

        // Pages 1 to 4 use the top row origin and 5 to 8 the bottom one, each moved right by its
        // position times the x step.
        if (currentPage <= 4) {
            graphics.fillRect(-2 + galleryLayout[0][0] + (currentPage - 1) * galleryLayout[2][0], -2 + galleryLayout[0][1], -1 + galleryLayout[2][0], -4 + galleryLayout[2][1]);
        } else {
            graphics.fillRect(-2 + galleryLayout[1][0] + (currentPage - 5) * galleryLayout[2][0], -2 + galleryLayout[1][1], -1 + galleryLayout[2][0], -4 + galleryLayout[2][1]);
        }
        for (int slot = 0; slot < girlImages.length - 1; ++slot) {
            if (slot < 4) {
                graphics.drawImage(girlImages[slot], galleryLayout[0][0] + slot * galleryLayout[2][0], galleryLayout[0][1], 0);
                if (ChessCanvas.purchases[slot] != 1) {
                    graphics.drawImage(effectSprites.getImage(11), galleryLayout[0][0] + slot * galleryLayout[2][0] + girlImages[slot].getWidth(), galleryLayout[0][1] + girlImages[slot].getHeight(), 40);
                }
            } else {
                graphics.drawImage(girlImages[slot], galleryLayout[1][0] + (slot - 4) * galleryLayout[2][0], galleryLayout[1][1], 0);
                if (ChessCanvas.purchases[slot] != 1) {
                    // The lower row's lock sprite takes its x from galleryLayout[0], not
                    // galleryLayout[1], which the image above uses.
                    graphics.drawImage(effectSprites.getImage(11), galleryLayout[0][0] + (slot - 4) * galleryLayout[2][0] + girlImages[slot].getWidth(), galleryLayout[1][1] + girlImages[slot].getHeight(), 40);
                }
            }
        }
        drawScrollingText(graphics, girlIntros[currentPage - 1], girlIntroRect, blinkCounter);
        if (transitionStep != -1) {
            this.drawByMode(graphics);
        }
    }

    /**
     * Purchase prompt text in the cellRects box, then the balance and the yes and no labels below
     * the screen centre.
     */
    public void drawBalancePrompt(Graphics graphics, String string) {
        graphics.setColor(0x000000);
        drawTextBlock(graphics, string, cellRects);
        drawOutlinedText2(graphics, "你当前的余额是：" + ChessCanvas.money, ChessCanvas.screenWidth >> 1, 20 + (ChessCanvas.screenHeight >> 1), 17, 0xffff00, 0);
        drawOutlinedText2(graphics, "是", 30, 45 + (ChessCanvas.screenHeight >> 1), 17, 0xffff00, 0);
        drawOutlinedText2(graphics, "否", ChessCanvas.screenWidth - 30, 45 + (ChessCanvas.screenHeight >> 1), 17, 0xffff00, 0);
    }

    /**
     * Draws a lock or open icon and a star count beside each visible row of a paged list. Rows are
     * counted from the first item of the current page; stars are index / n4 + 1, so every n4
     * entries share a count. Example: n4 3 and item 7 show 3 stars.
     */
    public void drawGridCells(Graphics graphics, byte[] col, int[][] intArray, int n4, byte[] rows) {
        byte n5 = getPage(col);
        byte n6 = col[3];
        byte n7 = getPageItemCount(col);
        int n8 = n5 - n5 % n6;
        int n9 = n8 + n7;
        hintTick += 1;
        animator.getImage(7);
        for (int n10 = n8; n10 < n9; ++n10) {
            int n11 = n10 - n8;
            if (screenId == 88) {
                // The master record group list, handicap -1, shows no icons or stars.
                if (handicap == -1) {
                    return;
                }
                // Records are looked up by flat index; one is locked when not unlocked, not the
                // first and beyond rank * n4.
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
                n = n10 / n4 + 1;
            } else {
                n = n10 / n4 + 1;
            }
            // On five-star rows frame 6 replaces frame 7 once every five calls, giving a brief
            // twinkle.
            if (n == 5 && hintTick >= 5) {
                animator.getImage(6);
                hintTick = 0;
            }
            for (i = 0; i < n; i++) {
                // Items 0 and 1 draw frame-6 stars and switch back to frame 7 after each star.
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

    /**
     * Payment text is wrapped in a band centred using screenWidth; n2 is the text height in lines
     * of lineHeight. Example: 60 characters with 230 usable pixels at 12 per character give 19 per
     * line, 4 lines and n2 56, so the band runs from 92 to 148.
     */
    public void drawPaymentDialog(Graphics graphics, String string) {
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        int n2 = (string.length() / ((ChessCanvas.screenWidth - 10) / charSpacing) + 1) * lineHeight;
        captureCounts[1] = 5;
        captureCounts[2] = ChessCanvas.screenWidth - n2 >> 1;
        captureCounts[3] = ChessCanvas.screenWidth - 10;
        captureCounts[4] = ChessCanvas.screenWidth + n2 >> 1;
        graphics.setColor(65280);
        graphics.fillRect(0, captureCounts[2] - 4, ChessCanvas.screenWidth, 2);
        graphics.fillRect(0, captureCounts[4] + 2, ChessCanvas.screenWidth, 2);
        drawWrappedText(graphics, string, captureCounts, 0xffffff, bodyFont);
        graphics.setColor(0xffffff);
        // The amount already paid and the remaining extraCount - playerStars are shown at the
        // bottom.
        graphics.drawString(new StringBuffer().append("你已支付").append(ChessCanvas.playerStars).append("元").toString(), ChessCanvas.screenWidth >> 1, ChessCanvas.screenHeight - 25, 17 | 16);
        graphics.drawString(new StringBuffer().append("仅需再付").append(ChessCanvas.extraCount - ChessCanvas.playerStars).append("元").toString(), ChessCanvas.screenWidth >> 1, ChessCanvas.screenHeight, 17 | 16);
        graphics.drawString("确定", 3, ChessCanvas.screenHeight - 3, 20 | 16);
        graphics.drawString("返回", ChessCanvas.screenWidth - 3, ChessCanvas.screenHeight - 3, 40);
    }

    public void drawPaymentScreen(Graphics graphics) {
        drawPaymentDialog(graphics, ChessCanvas.itemDescriptions[8]);
    }

    /**
     * Draws page number page, counted from 1, of text in rect and stores the page count in
     * captionPageCount for handleIntroKey. A page holds charsPerLine * lines characters and the
     * count is length / pageLength + 1. Example: 100 characters at 85 per page give 2 pages, 0 to
     * 85 and 85 to 100.
     */
    public void drawTextPage(Graphics graphics, String text, int[] rect, int page, int color, Font font) {
        if (text == null) {
            return;
        }
        int charWidth = font.charWidth('汉');
        int height = font.getHeight();
        int charsPerLine = rect[3] / charWidth;
        int lines = rect[4] / height;
        int pageLength = charsPerLine * lines;
        int pageCount = text.length() / pageLength + 1;
        this.captionPageCount = pageCount;
        String pageText = new String();
        if (page < pageCount && page >= 0) {
            pageText = text.substring((page - 1) * pageLength, page * pageLength);
        } else if (page == pageCount) {
            pageText = text.substring((page - 1) * pageLength, text.length());
        }
        drawWrappedText(graphics, pageText, rect, color, font);
    }

    /**
     * Help screen 215 drawing: the intro frame for pageStep, then the current caption page in
     * captionRect.
     */
    public void drawCaption(Graphics graphics) {
        drawTalkPanel(graphics);
        graphics.setColor(0x99ccff);
        drawTextPage(graphics, caption, captionRect, captionPage, 0x99ccff, smallFont);
    }

    public void drawTextBlock(Graphics graphics, String text, int[] rect) {
        graphics.setColor(65280);
        drawWrappedText(graphics, text, rect, 0xffff00, bodyFont);
    }

    public void drawCenteredLines(Graphics graphics, String text, int y) {
        drawLines(graphics, text, y, 0x000000, true);
    }

    /** Draws the '&'-separated lines of the string centred, 24 pixels apart. */
    public void drawLines(Graphics graphics, String text, int y, int color, boolean outlined) {
        graphics.setColor(color);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        int lineNumber = -1;
        // Only text ending in '&' is drawn; anything after the last '&' is dropped, so callers end
        // their strings with it.
        while (text.indexOf("&") != -1) {
            ++lineNumber;
            String substring = text.substring(0, text.indexOf("&"));
            text = text.substring(text.indexOf("&") + 1);
            if (outlined) {
                drawOutlinedText2(graphics, substring, ChessCanvas.screenWidth >> 1, y + lineNumber * 24, 0x11, 0x99ccff, 0);
                continue;
            }
            graphics.drawString(substring, ChessCanvas.screenWidth >> 1, y + lineNumber * 24, 0x11);
        }
    }

    /**
     * Draws text in lines of screenWidth / CJK-width characters from x 0, 10 pixels below y, and
     * returns the height of the full lines only. Example: 40 characters at 20 per line draw 2 full
     * lines plus an empty remainder and return two lines' height.
     */
    public int drawWrappedString(String text, Graphics graphics, int screenWidth, Font font, int x, int y) {
        if (null == font) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        int xOffset = 0;
        int characterHeight = font.getHeight();
        int textLength = text.length();
        int numofCharPerLine = screenWidth / font.charWidth('汉');
        int numberofLines = textLength / numofCharPerLine;
        graphics.setFont(font);
        for (int line = 0; line < numberofLines; line++) {
            graphics.drawSubstring(text, line * numofCharPerLine, numofCharPerLine, xOffset, 10 + y + line * characterHeight, 4 | 16);
        }
        graphics.drawSubstring(text, numofCharPerLine * numberofLines, textLength - numofCharPerLine * numberofLines, xOffset, 10 + y + numberofLines * characterHeight, 4 | 16);
        return numberofLines * characterHeight;
    }

    /**
     * Intro or result dialog screen: the portrait and background for pictureId are loaded once,
     * then the talk bar and the current message page are drawn over a black screen.
     */
    public void drawTalkPortrait(Graphics graphics, int pictureId, int dialogId) {
        if (avatarImage == null) {
            avatarImage = loadImage(new StringBuffer().append("/girl_pic/players.bin_").append(pictureId).append(".png").toString());
        }
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage(new StringBuffer().append("/res/").append(pictureId).append(".png").toString());
        }
        if (talkImage == null) {
            talkImage = loadImage("/res/talk.png");
        }
        graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        graphics.setColor(0xffffff);
        graphics.drawImage(backgroundImage2, imageX, 20, 1 | 16);
        graphics.drawImage(avatarImage, 5, ChessCanvas.screenHeight - talkImage.getHeight(), 4 | 32);
        graphics.drawImage(talkImage, 5, ChessCanvas.screenHeight, 4 | 32);
        if (dialogId == dialogOkId) {
            drawTalkLine(graphics, messageLines, gridOffset, captionRect);
        } else if (dialogId == cancelId) {
            drawTalkLine(graphics, messageLines, gridOffset, captionRect);
        }
    }

    /**
     * Draws page lineNumber of the dialog in rect, in white.
     */
    public void drawTalkLine(Graphics graphics, Vector lines, int lineNumber, int[] rect) {
        String text;
        if (lineNumber < lines.size()) {
            text = (String) lines.elementAt(lineNumber);
        } else {
            text = null;
            System.out.println("drawTalkStr() error");
        }
        graphics.setColor(0xffffff);
        drawWrappedText(graphics, text, rect, 0xffffff, null);
    }

    /**
     * Help backgrounds by section: every section other than 1 fades its picture from alpha 255
     * toward 128 in steps of 4, about 32 frames. Section 1 shows the intro picture and text, 2
     * types out the endgame titles, and 4 scrolls the opponent pictures.
     */
    public void drawIntroFrame(Graphics graphics, int section) {
        if (section != 1) {
            if (backgroundImage2 == null) {
                backgroundImage2 = loadImage(new StringBuffer().append("/res/").append(section).append(".png").toString());
            }
            if (alpha > 128) {
                alpha -= 4;
            } else {
                alpha = 128;
            }
            // Re-tinting the tinted image each frame works because tintImage sets alpha rather
            // than scaling it.
            backgroundImage2 = tintImage(backgroundImage2, alpha);
            graphics.drawImage(backgroundImage2, imageX, 20, 1 | 16);
        }
        switch (section) {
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
                if (endgameList == null) {
                    loadMatchTable();
                }

                // At most eight help lines are revealed; lineEnds holds cumulative character counts so
                // one reveal counter spans all lines.
                int[] lineEnds = new int[endgameList.length >= 8 ? 8 : menuItems2.length];
                for (int i = 0; i < lineEnds.length; ++i) {
                    if (i == 0) {
                        // Example: titles of 4, 5 and 3 characters give lineEnds 4, 9 and 12.
                        lineEnds[i] += endgameList[i][1].length();
                        continue;
                    }
                    lineEnds[i] = lineEnds[i - 1] + endgameList[i][1].length();
                }
                // One character is revealed every two frames; after the last one the text holds
                // for 30 more characters' worth, 60 frames, and then restarts.
                ++revealTick;
                int revealed = 0;
                if (revealTick / 2 > lineEnds[lineEnds.length - 1]) {
                    revealed = lineEnds[lineEnds.length - 1];
                    if (revealTick / 2 == lineEnds[lineEnds.length - 1] + 30) {
                        revealTick = 0;
                    }
                } else {
                    revealed = revealTick / 2 % (lineEnds[lineEnds.length - 1] + 1);
                }
                // lines already fully revealed are drawn whole, the current one only up to revealed
                int i = 0;
                while (true) {
                    if (i >= lineEnds.length) {
                        return;
                    }
                    if (revealed < lineEnds[i]) {
                        break;
                    }
                    drawOutlinedText2(graphics, endgameList[i][1], 63 * 2, 5 * 2 + i * 20, 0, 0xffff00, 0);
                    ++i;
                }
                if (i == 0) {
                    drawOutlinedText2(graphics, endgameList[i][1].substring(0, revealed), 63 * 2, 5 * 2 + i * 20, 0, 0xffff00, 0);
                } else {
                    drawOutlinedText2(graphics, endgameList[i][1].substring(0, revealed - lineEnds[i - 1]), 63 * 2, 5 * 2 + i * 20, 0, 0xffff00, 0);
                }
                return;
            }
            case 4: {
                this.introScroll += 3;
                if (this.girlImages == null) {
                    this.loadGirlPictures();
                }
                // Pictures move in a strip clipped to clipRect, with one or two slots more than
                // the whole pictures that fit, so the strip has no gap.
                graphics.setClip(clipRect[1], clipRect[2], clipRect[3], clipRect[4]);
                if (introFrames == null) {
                    introFrames = new int[clipRect[3] % girlImages[0].getWidth() == 0 ? clipRect[3] / girlImages[0].getWidth() + 1 : clipRect[3] / girlImages[0].getWidth() + 2][3];
                    for (int i = 0; i < introFrames.length; ++i) {
                        introFrames[i][1] = clipRect[1] + clipRect[3] + i * girlImages[0].getWidth();
                        introFrames[i][2] = clipRect[2] + (clipRect[4] >> 1);
                        introFrames[i][0] = i;
                    }
                }
                for (int i = 0; i < introFrames.length; ++i) {
                    graphics.drawImage(girlImages[introFrames[i][0]], introFrames[i][1], introFrames[i][2], 2 | 4);
                    introFrames[i][1] -= 3;
                    // A picture leaving the left edge jumps to the right edge and takes the
                    // picture introFrames.length further on, modulo the eight opponent pictures.
                    if (introFrames[i][1] < clipRect[1] - girlImages[0].getWidth()) {
                        introFrames[i][1] = clipRect[1] + clipRect[3];
                        introFrames[i][0] = (introFrames[i][0] + introFrames.length) % (girlImages.length - 1);
                    }
                }
                graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                // introScroll tracks the distance moved and restarts after one full cycle of
                // pictures.
                if (this.introScroll <= (girlImages.length - 1) * girlImages[0].getWidth()) break;
                this.introScroll = 0;
                break;
            }
        }
    }

    /**
     * Draws the first four characters of text in a column: character 0 at y + 8 and characters 1
     * to 3 at 12-pixel steps below it; text must have at least four characters.
     */
    public static final void drawVerticalText(Graphics graphics, String text, int x, int y, int anchor, int fill, int outline) {
        int color = graphics.getColor();
        if (anchor == (1 | 0x40)) {
            y += baseOffset;
        }
        graphics.setColor(outline);
        int stringWidth = 12;
        graphics.setColor(fill);
        graphics.drawString(text.substring(1, 2), x, 8 + y + stringWidth, 0);
        graphics.drawString(text.substring(2, 3), x, 8 + y + 2 * stringWidth, 0);
        graphics.drawString(text.substring(3, 4), x, 8 + y + 3 * stringWidth, 0);
        graphics.drawString(text.substring(0, 1), x, y + 3 + 5, 0);
        graphics.setColor(color);
    }

    /**
     * Prepares a new game: clears move and cursor state, resets the board unless a replay is
     * loaded, empties the opening record, sets the side to move from startSide, builds the deal-in
     * positions and requests screen 51.
     */
    public final void resetBoard() {
        frameTick = 0;
        board.moveCounts[0] = 1;
        if (!busy) {
            this.board.reset();
        }
        pendingAction = -1;
        playerExpression = -1;
        opponentExpression = -1;
        lastFromCol = 0;
        lastFromRow = 0;
        this.lastToCol = 0;
        this.lastToRow = 0;
        this.movedFromCol = 0;
        this.movedFromRow = 0;
        this.movedToCol = 0;
        this.movedToRow = 0;
        // 32 means no capture for both capture fields.
        this.capturedPiece = 32;
        this.aiCapturedPiece = 32;
        this.blinkPhase = 0;
        this.cursorX = 10;
        this.cursorY = 10;
        this.isDragging = false;
        this.dragCol = 0;
        this.dragRow = 0;
        this.selectedPiece = 32;
        this.board.clear();
        // The opening point count is cleared so the book matches the new game from its first move.
        PatternMatcher.pointCount = 0;

        // autoPlay games always start with side 0.
        if (autoPlay) {
            startSide = 0;
        }
        // startSide 0 gives side 0 to move first; the pattern data is transformed only when the
        // sign of patternData[0] does not match that side, so repeated resets never flip it twice.
        if (startSide == 0) {
            board.sideToMove = 0;
            redTurn = false;
            if (openingBook.patternData[0] > 0) {
                openingBook.transformPatterns();
            }
        } else {
            board.sideToMove = 1;
            redTurn = true;
            if (openingBook.patternData[0] < 0) {
                openingBook.transformPatterns();
            }
        }
        this.initPositions();
        this.switchScreen(51);
    }

    private void paintOverlay(Graphics graphics) {}

    private void returnToMenu() {
        this.switchScreen(menuScreenId);
    }

    /**
     * Board keys on screen 16. Unless autoPlay is on, keys are refused while side 1 is to move.
     * Arrows jump the cursor to the nearest of pieces 0 to 15 in that direction, or step one
     * square while a piece is lifted; confirm lifts, drops, reselects or moves; -6 opens the
     * in-game menu and -7 the solution or takeback flow.
     */
    private void handleBoardKey(int key) {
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
                // Columns run 3 to 11 and rows 3 to 12, so at the edge the key does nothing.
                if (this.cursorX <= 3) break;
                this.screenTicks = 0;
                if (this.isDragging) {
                    --this.cursorX;
                    break;
                }
                int startCol = this.cursorX;
                int col = this.cursorX - 1;
                while (col >= 3) {
                    // distance is counted from the starting column, so the first hit is the
                    // nearest piece to the left.
                    int distance = startCol - col;
                    if (board.squares[this.cursorX - distance + (this.cursorY << 4)] >= 0 && board.squares[this.cursorX - distance + (this.cursorY << 4)] <= 15) {
                        this.cursorX -= distance;
                        break;
                    }
                    --col;
                }
                break;
            }
            case -4:
            case '6': {
                this.screenTicks = 0;
                if (this.cursorX >= 11) break;
                if (this.isDragging) {
                    ++this.cursorX;
                    break;
                }
                int startCol = this.cursorX;
                int col = this.cursorX + 1;
                while (col < 12) {
                    int distance = col - startCol;
                    if (board.squares[this.cursorX + distance + (this.cursorY << 4)] >= 0 && board.squares[this.cursorX + distance + (this.cursorY << 4)] <= 15) {
                        this.cursorX += distance;
                        break;
                    }
                    ++col;
                }
                break;
            }
            case -1:
            case '2': {
                if (this.cursorY <= 3) break;
                this.screenTicks = 0;
                if (this.isDragging) {
                    --this.cursorY;
                    break;
                }
                // in each row above, try the same column first, then alternate right and left
                boolean negated = false;
                int row = this.cursorY - 1;
                rowsUp:
                while (row >= 3) {
                    // The offsets tried are 0, 0, 1, -1, 2, -2 and so on; once both sides are off
                    // the board the search moves to the next row.
                    int colOffset = 0;
                    do {
                        if (this.cursorX + colOffset == this.cursorX
                                && board.squares[this.cursorX + colOffset + (row << 4)] >= 0 && board.squares[this.cursorX + colOffset + (row << 4)] <= 15) {
                            this.cursorY = row;
                            this.cursorX += colOffset;
                            return;
                        }
                        if (negated) {
                            colOffset = Math.abs(colOffset);
                            ++colOffset;
                            negated = false;
                        } else {
                            colOffset = -colOffset;
                            negated = true;
                        }
                        if (colOffset > 0 && (this.cursorX - colOffset < 3 && this.cursorX + colOffset > 11)) {
                            --row;
                            continue rowsUp;
                        }
                    } while (this.cursorX + colOffset < 3 || this.cursorX + colOffset > 11
                            || board.squares[this.cursorX + colOffset + (row << 4)] < 0 || board.squares[this.cursorX + colOffset + (row << 4)] > 15);
                    this.cursorY = row;
                    this.cursorX += colOffset;
                    return;
                }
                break;
            }
            case -2:
            case '8': {
                if (this.cursorY >= 12) break;
                this.screenTicks = 0;
                if (this.isDragging) {
                    ++this.cursorY;
                    break;
                }
                // in each row below, try the same column first, then alternate right and left
                boolean negated = false;
                int row = this.cursorY + 1;
                rowsDown:
                while (row < 13) {
                    int colOffset = 0;
                    do {
                        if (this.cursorX + colOffset == this.cursorX
                                && board.squares[this.cursorX + colOffset + (row << 4)] >= 0 && board.squares[this.cursorX + colOffset + (row << 4)] <= 15) {
                            this.cursorY = row;
                            this.cursorX += colOffset;
                            return;
                        }
                        if (negated) {
                            colOffset = Math.abs(colOffset);
                            ++colOffset;
                            negated = false;
                        } else {
                            colOffset = -colOffset;
                            negated = true;
                        }
                        if (colOffset > 0 && (this.cursorX - colOffset < 3 && this.cursorX + colOffset > 11)) {
                            ++row;
                            continue rowsDown;
                        }
                    } while (this.cursorX + colOffset < 3 || this.cursorX + colOffset > 11
                            || board.squares[this.cursorX + colOffset + (row << 4)] < 0 || board.squares[this.cursorX + colOffset + (row << 4)] > 15);
                    this.cursorY = row;
                    this.cursorX += colOffset;
                    return;
                }
                break;
            }
            case -5:
            case '5': {
                // Confirm on the lifted piece's own square puts it back without moving.
                if (this.isDragging && this.cursorX == this.dragCol && this.cursorY == this.dragRow) {
                    this.dragCol = 0;
                    this.dragRow = 0;
                    this.selectedPiece = 32;
                    this.isDragging = false;
                    ChessCanvas.playSound(this.placeSound);
                    fill2D(0, this.boardGrid);
                    break;
                }
                // With no piece lifted, a square that is not of the side to move is ignored.
                if (BoardData.pieceSides[board.squares[this.cursorX + (this.cursorY << 4)]] != board.sideToMove && !this.isDragging) break;
                if (!this.isDragging) {
                    this.selectedPiece = board.squares[this.cursorX + (this.cursorY << 4)];
                    this.dragCol = this.cursorX;
                    this.dragRow = this.cursorY;
                    this.isDragging = true;
                    // fillMoveMap fills boardGrid with the squares isLegalPoint allows, which
                    // drawBoardCell shows as dots.
                    this.fillMoveMap(this.boardGrid, this.selectedPiece, this.dragCol, this.dragRow);
                    ChessCanvas.playSound(this.pickUpSound);
                    break;
                }
                if (this.dragCol == this.cursorX && this.dragRow == this.cursorY) break;
                if (BoardData.pieceSides[board.squares[this.cursorX + (this.cursorY << 4)]] == board.sideToMove) {
                    fill2D(0, this.boardGrid);
                    this.selectedPiece = board.squares[this.cursorX + (this.cursorY << 4)];
                    this.dragCol = this.cursorX;
                    this.dragRow = this.cursorY;
                    this.isDragging = true;
                    // The move grid is refilled from the newly selected piece and square, as on a
                    // first pick-up.
                    this.fillMoveMap(this.boardGrid, this.selectedPiece, this.dragCol, this.dragRow);
                    ChessCanvas.playSound(this.pickUpSound);
                    break;
                }
                // A legal target clears the dots, stores the move's squares, plays a sound and
                // records the move before movePiece changes the board, so the record sees the
                // captured piece.
                if (isLegalPoint(this.selectedPiece, this.dragCol, this.dragRow, this.cursorX, this.cursorY)) {
                    fill2D(0, this.boardGrid);
                    this.movedFromCol = this.dragCol;
                    this.movedFromRow = this.dragRow;
                    this.movedToCol = this.cursorX;
                    this.movedToRow = this.cursorY;
                    // capturedPiece takes the value at the destination; 32 is the value resetBoard
                    // uses for no piece, so a different value means a capture.
                    this.capturedPiece = board.squares[this.movedToCol + (this.movedToRow << 4)];
                    if (this.capturedPiece != 32) {
                        // actionAllowed was set true above, so isReady is true here and the
                        // capture sound is used.
                        if (isReady()) {
                            ChessCanvas.playSound(this.captureSound);
                        } else {
                            ChessCanvas.playSound(this.blackPanel);
                        }
                    } else {
                        ChessCanvas.playSound(this.placeSound);
                    }
                    this.board.recordMove(this.selectedPiece, this.movedFromCol + (this.movedFromRow << 4), this.capturedPiece, this.movedToCol + (this.movedToRow << 4));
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
                    // After a quiet move, check is tested for the reply; a capture waiting on
                    // screen 48 leaves that test to that screen.
                    if (isInCheck()) {

                        if (this.nextScreen == 48) {
                            break;
                        }
                        // Three identical moves by the checking side count as perpetual check and
                        // end on screen 38.
                        if (isRepeatingMove()) {
                            Logger.log("长将");
                            this.switchScreen(38);
                            break;
                        }

                        this.switchScreen(52);
                        break;
                    }
                    if (nextScreen == 48) {
                        break;
                    }
                    // Otherwise the cursor animation runs from the target square to (30, 12), or
                    // to (177, 12) in autoPlay when blinkPhase is 1, and action 1 or 5 ends the
                    // turn.
                    if (autoPlay) {
                        if (blinkPhase == 0) {
                            animateMove((this.cursorX - 3) * 26, (this.cursorY - 3) * 26, 30, 12, 5);
                        } else {
                            animateMove((this.cursorX - 3) * 26, (this.cursorY - 3) * 26, 30 + 147, 12, 5);
                        }

                    } else {
                        animateMove((this.cursorX - 3) * 26, (this.cursorY - 3) * 26, 30, 12, 1);
                    }
                    break;
                }
                // An illegal target keeps the piece lifted and only plays a sound.
                ChessCanvas.playSound(this.illegalMoveSound);
                break;
            }
            case -6: {
                this.switchScreen(20);
                break;
            }
            case -7: {
                // With finished false, -7 shows a bought solution or offers it as purchase kind 5;
                // otherwise the takeback is refused by dialog 14 until two moves exist, and after
                // that offered as purchase kind 2.
                if (!finished) {
                    if (ChessCanvas.slotStates[actionPiece] == 2) {
                        this.hasExtra = this.screenId;
                        this.showLoading();
                    } else {
                        this.nextState2 = 5;
                        this.hasExtra = this.screenId;
                        this.switchScreen(200);
                    }
                } else if (board.moveCount < 2) {
                    dialogType = 14;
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
    public int frameCounter2;
    /**
     * Frame of the opponent face: a faceCells entry times 2.
     */
    public int opponentFaceFrame;
    public static int tickCount;
    public int dropThreshold;
    public int focusIndex;
    private boolean aiIdle = true; // true outside applyAiMove: screen 16 takes keys and paints only then
    private int animPiece;
    public int[][] endgameRects;
    public int styleIndex;
    public boolean debugMode;
    public PatternMatcher gameData;
    /**
     * Paging record of the master record list.
     */
    public byte[] pageBytes;
    public int lockedIndex;
    public String[] hintTexts;
    public int[] hintTextRect;
    public int capturedPiece2;
    /**
     * Step count for paintFadeIn, 20 from the constructor.
     */
    public int fadeSteps;
    public int handicap2;

	private boolean isReady()
	{
		return actionAllowed;
	}
	
	/**
	 * Endgame list screen 12: a confirm opens the chosen endgame, or purchase kind 3 when it lies
	 * beyond the rank's free range and its slot is not open; -7 returns to the main menu. Drawing
	 * happens only on frames without those keys.
	 */
	private void drawRecordPage(Graphics g)
	{
		switch (advanceCursor(dataBytes2))
		{
			case -7:
				switchScreen(1);
				break;

			case -5:
				transitionStep = 0;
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
				g.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
				g.setColor(0xff0ff0);
				g.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
				animator.getImage(10);
				g.drawImage(animator.currentImage, 0, 0, 0);
				if(endgameList!=null&&dataBytes2!=null&&endgameRects!=null)
				{
					drawTextList(g, dataBytes2, endgameList, endgameRects, null, -1, -1, -1);
				}
				drawGridCells(g, dataBytes2, endgameRects, ChessCanvas.gridSize, ChessCanvas.slotStates);
				drawRankInfo(g, endgameRects);

				drawOutlinedText2(g, "返回", ChessCanvas.screenWidth  - 8, ChessCanvas.screenHeight - 3, 0x28,  0x0ffff00, 0);
				drawOutlinedText2(g, "确定", 8,  ChessCanvas.screenHeight - 3, 0x24,  0x0ffff00, 0);

				if (transitionStep != -1)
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
        // Flat index of the selection, page * perPage + index. Example: page 2 at 12 per page with
        // index 3 gives 27; the byte cast limits this to 127.
        return (byte) (b[1] * b[3] + b[0]);
    }

    /**
     * 当前页的项数（最后一页取剩余数）
     */
    private static byte getPageItemCount(byte[] b)
    {
        // Example: 3 pages of 12 with 5 on the last: page 2 gives 5, pages 0 and 1 give 12.
        return b[1] == b[2] - 1 ? b[4] : b[3];
    }

    /**
     * Rank titles for ranks 0 to 5; any other value gives an empty string.
     */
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
    private static int getItemCount(byte[] b)
    {
        // Example: 3 pages of 12 with 5 on the last give (3 - 1) * 12 + 5 = 29.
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
	  // Example: counts {10, 8, 6}, i 2 and n 3 give 10 + 8 + 3 = 21.
	  int value = 0;
	  for (int k = 0; k < i; k++)
	  {
		  value = value + a[k];      
	  }
	  return value + n;
	   
	 }

    /**
     * Flat record number of the cursor inside group boardLength.
     */
    public int getCurrentIndex()
    {
        return getFlatIndex(boardLength, cellIndex, ChessCanvas.scoreTable);
    }
    
    public String[] loadRecordArray(int firstrecordIndex, int number)
    {
    	//参数 文件名，起始条数，多少条
    	String records = board.readGameMoves("qipubin", firstrecordIndex, number);
		//每 4 个字符为一项
		String[] dt =new String[records.length()/4];
		for(int i=0;i< records.length()/4;i++)
		{
			dt[i] =records.substring(i*4, i*4+4);
			System.out.println("array["+i+"] = " + dt[i]);
		}
        return dt;
    }

    /**
     * Loads pictures 1 to 9: index 8 is the gallery backdrop and 0 to 7 the opponents. A missing
     * picture is printed and left null.
     */
    public void loadGirlPictures()
    {
        girlImages= new Image[9];
        for (int i = 0; i < girlImages.length; i++)
        {
            try
            {
            	girlImages[i] = Image.createImage("/girl_pic/" + (i + 1) + ".png");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        blinkCounter=0;
    }

    /**
     * Board column to pixel: column 3 is x 5 and each column adds 26. Example: column 7 gives 109.
     */
    public int getPixelX(int id)
    {
        int x = board.piecePositions[id] & 0x0F;
        return (x - 3) * 26 + 0 + 5;
    }

    /**
     * Row 3 is y 63 and each row adds 26; rows numbered above 7 are one pixel higher. Example: row
     * 7 gives 167 and row 8 gives 192.
     */
    public int getPixelY(int id)
    {
        int result;
        int y = board.piecePositions[id] >> 4;
        if (y > 7)
            result = (y - 3) * 26 + 60 + 3 - 1;
        else
            result = (y - 3) * 26 + 60 + 3;
        return result;
    }

	/**
	 * Master record list screen 88 with two levels: handicap -1 lists record groups and 1 lists
	 * the records of the chosen group. Confirm on a group opens its records; confirm on a record
	 * loads it or, when locked, opens purchase kind 4; -7 goes up a level or to the main menu.
	 */
	public void paintPageList(Graphics g)/// 绘制关卡文件菜单
	{
		switch (advanceCursor(pageBytes))
		{
			case -7:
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
				transitionStep = 0;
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
        g.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        g.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        // When loadGame has just requested screen 90, the list is not drawn this frame.
        if (nextScreen != 90)
        {
        	animator.getImage(10);
        	g.drawImage(animator.currentImage, 0, 0, 0);
        	drawTextList(g,pageBytes,dialogLines,listRects,null,-1,-1,-1); 
        	drawGridCells(g,pageBytes,listRects,ChessCanvas.maxSlots, ChessCanvas.slotUnlocks);
        	drawRankInfo(g,listRects);
        	drawOutlinedText2(g, "返回", ChessCanvas.screenWidth  - 0x08, ChessCanvas.screenHeight - 0x03, 0x28,  0x0ffff00, 0);
        	drawOutlinedText2(g, "确定", 8, ChessCanvas.screenHeight - 3, 0x24,  0x0ffff00, 0);
            if (handicap == -1)
            {
                drawScrollingText(g, hintTexts[getPage(pageBytes)], hintTextRect, blinkCounter);
            }
            
            if (transitionStep != -1)
            {
                drawByMode(g);
            }
   	
        }
    }

    /**
     * Any non-zero value selects side 1.
     */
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

    /**
     * Asks board.generateMoves for the other side and reports a false result as check; sideToMove
     * is switched for the call and switched back on both paths.
     */
    private boolean isInCheck()
    {
        board.sideToMove = (board.sideToMove + 1) % 2;
        if (board.generateMoves(board.moveCounts, 0))
        {
            board.sideToMove = (board.sideToMove + 1) % 2;
            return false;
        }
        board.sideToMove = (board.sideToMove + 1) % 2;
        return true;
    }

    /**
     * Pause screen 7: -7 goes to the main menu and confirm back to the screen left before.
     */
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
        g.fillRect(0, 142, ChessCanvas.screenWidth, 20);
        g.fillRect(0, 299, ChessCanvas.screenWidth, 20);
        g.setColor(0xfffb8c);
        g.drawString("暂        停", 120, 143, 1 | 16);
        drawLeftSoftKey("继续", 0xfffb8c);
        drawRightSoftKey("退出", 0xfffb8c);
    }

    /**
     * Starts a paid takeback: screen 55 animates the last move set up by loadUndoMove, then
     * updateGame action 9 takes moves back; the target-square fields are set to -1.
     */
    public void resetGame()
    {
        switchScreen(55);
        dragCol = 0;
        lastFromCol = 0;
        pendingAction = 9;
        lastToCol = -1;
        lastToRow = -1;
        loadUndoMove();
    }

    /**
     * After a capture, sets both faces: i 0 handles the player's capture of a piece 17 to 31 and i
     * 1 the computer's capture of a piece 1 to 15; the capturer gets expression 2 and the other
     * side 0.
     */
    private void updateBoardOffsets(int i)
    {
        final int postiX = 2;
        final int postiY = 0;
        if (i == 0)
        {
            if (capturedPiece <= 31 && capturedPiece >= 17)
            { 
           	 playerExpression = postiX;
 	        frameCounter2 = getFaceCell(playerFaceRow, playerExpression) * 2;
 	        opponentExpression = postiY;
 	        opponentFaceFrame = getFaceCell(opponentFaceRow, opponentExpression) * 2;

            }
        } else
        {
            if (aiCapturedPiece >= 1 && aiCapturedPiece <= 15)
            {
                playerExpression = postiY;
                frameCounter2 = getFaceCell(playerFaceRow, playerExpression) * 2;
                opponentExpression = postiX;
                opponentFaceFrame = getFaceCell(opponentFaceRow, opponentExpression) * 2;
            }
        }
    }

    // 检查最近几步是否重复出现同一局面
    private boolean isRepeatingMove()
    {
        
    	// Returns false while side 1 is to move or in autoPlay.
    	if (board.sideToMove == 1) 	        return false;
    	
    	if (autoPlay) 			return false;
        
        // The last move is compared with the moves four and eight plies earlier; all three must
        // share piece, origin and target.
        if (board.fetchMove(board.moveCount - 1))
        {
            int prevPiece = board.movedPiece;
            int prevFrom = board.fromSquare;
            int prevTo = board.toSquare;
            if (board.fetchMove(board.moveCount - 5))
            {
                if (prevPiece == board.movedPiece && prevFrom == board.fromSquare && prevTo == board.toSquare)
                {
                    if (board.fetchMove(board.moveCount - 9))
                    {
                        return prevPiece == board.movedPiece && prevFrom == board.fromSquare && prevTo == board.toSquare;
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

    /**
     * Builds the endgame list: finished and autoPlay are cleared, names come from the canJuMSG
     * table with the second column kept in menuItems2, and paging has ChessCanvas.state items, 12
     * per page, in two-column mode.
     */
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
                endgameList = new String[ChessCanvas.state][2];
				String texts[][]=board.readStringTable("canJuMSG");
                menuItems2 = new String[ChessCanvas.state];
                for (int i = 0; i < ChessCanvas.state; i++)
                {
                	endgameList[i][0] = "第" + (i + 1) + "局";
                	endgameList[i][1] = texts[i][0];
                	menuItems2[i]=texts[i][1];
                }
                // One 15-pixel row box per page slot, 20 pixels apart from y 40, 25 pixels in and
                // 100 pixels narrower than the screen.
                endgameRects = new int[dataBytes2[3]][5];
                
                for (int i = 0; i < dataBytes2[3]; i++)
                {
                	endgameRects[i][0] = 0;
                	endgameRects[i][1] = 25;
                	endgameRects[i][2] = (i + 2) * 20;
                	endgameRects[i][3] = ChessCanvas.screenWidth - 100;
                	endgameRects[i][4] = 15;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // [0]页内索引 [1]页号 [2]总页数 [3]每页项数 [4]最后一页项数 [5][6]按键参数
    private static void initPageInfo(byte[] pageinfo,int itemCount, int pageSize, byte altKey, byte fireKey)
    {
        pageinfo[0] = 0;
        pageinfo[1] = 0;
        // 总页数
        byte pageCount = (byte) (itemCount / pageSize);
        if (itemCount % pageSize != 0)
            // 加页数
        	{pageCount=(byte) (pageCount+ 1);};
        pageinfo[2] = pageCount;
        pageinfo[3] = (byte) pageSize;
        
        byte lastPageCount =(byte) (itemCount % pageSize);
        if (itemCount !=0 && itemCount %pageSize== 0)
            // 最后一页正好填满
            lastPageCount = pageinfo[3];
        pageinfo[4] = lastPageCount;
        pageinfo[5] = altKey;
        pageinfo[6] = fireKey;
    }
    
    /**
     * Fills dialogLines for the master record list: with -1 the group names and their hints come
     * in pairs from qipubin, otherwise the record names of group boardLength; both then get paging
     * of 12 per page and row boxes.
     */
    public void loadPageList(int i)
    {
    	try
        {       	
        	board.loadRecord("qipu", -1);	          	 
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    	
        String texts[]=null;
        if (i == -1)
        {
        	// previousScreen is cleared so a later call for a group reads the group from the
        	// cursor.
        	previousScreen = -1;
        	texts=board.readStrings("qipubin", -1);
        	// 每两项为名字和说明
        	dialogLines = new String[texts.length>>1][2];
        	hintTexts = new String[texts.length>>1];
        	for (int k = 0; k < dialogLines.length; k++)
            {
                dialogLines[k][0] = "第" + (k + 1) + "局";
            	// The guard tests texts[k], but the name comes from texts[2k] and the hint from texts[2k + 1].
            	if(k<texts.length&&texts[k]!=null)
            	{
            		dialogLines[k][1] = texts[k<<1];
            		hintTexts[k]=texts[(k<<1)+1];
                }
                else
                {
                	dialogLines[k][1] =  "还没名字";
                }
            }
        }
        else
        {
        	// Coming back from replay screen 90 keeps boardLength, so the list returns to the same
        	// group.
        	if (previousScreen != 90)
        	{
        		boardLength = getPage(pageBytes);
        	}
        	 texts=board.readStrings("qipubin", boardLength + 1);
        	 dialogLines = new String[texts.length][2];
             for (int k = 0; k < dialogLines.length; k++)
             {
                dialogLines[k][0] = "第" + (k + 1) + "局";
             	if(k<texts.length&&texts[k]!=null)
             	{
             		dialogLines[k][1] = texts[k];
            	
             	}
             	else
             	{
                 	 dialogLines[k][1] = "还没名字";	
             	}
             }
           
        }
        
        initPageInfo(pageBytes, dialogLines.length, 12, (byte) 0, (byte) 2);
         
         listRects = new int[pageBytes[3]][5];///页个数*5 的二维数组 
         for (int k = 0; k < pageBytes[3]; k++)
         {
          listRects[k][0] = 0;
          listRects[k][1] = 25;
          listRects[k][2] = (k + 2) * 20;
          listRects[k][3] = ChessCanvas.screenWidth - 100;
          listRects[k][4] = 15;
         }
    }

    /**
     * Called on entering screen 16: when board.generateMoves returns false for the side to move
     * the game ends, on screen 38 with side 0 to move and 39 otherwise. autoPlay games skip the
     * test.
     */
    private boolean checkGameOver()
    {
        if (autoPlay)
        {
        	return false;   	
        }
	   	 if (!board.generateMoves(board.moveCounts, 0))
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
    
    /**
     * First-run sound question, screen 6: -7 turns sound off, confirm sets volume 90, and both
     * continue to screen 0, which starts the menu music.
     */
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
        aiIdle = false;
        // The best move is searched before evaluateAiMove checks and plays it; aiIdle is false
        // across both steps, so screen 16 takes no keys meanwhile.
        board.searchBestMove();
        evaluateAiMove();
        aiIdle = true;
    }

    /**
     * Checks the move in board.movingPiece and board.targetSquare before playing it: a move that
     * makes the generals face, or that leaves the mover's own general attacked, ends on screen 38;
     * otherwise the cursor animates from (177, 12) to the piece and action 2 continues. A zero
     * move count ends on 38 as well.
     */
    private void evaluateAiMove()
    {
        aiIdle = true;
        if (board.moveCounts[0] != 0)
        {
            Logger.log((new StringBuffer()).append("end ai ").append(board.moveCounts[0]).toString());
            // 低 4 位为列，高位为行
            lastFromCol = board.piecePositions[board.movingPiece] & 0x0F;
            lastFromRow = board.piecePositions[board.movingPiece] >> 4;
            int toCol = board.targetSquare & 0x0F;
            int toRow = board.targetSquare >> 4;
            boolean flag1 = false;
            boolean flag2 = false;
            // For a type 7 general the target column is scanned downward; a type 0 general first
            // in line means facing.
            if (BoardData.pieceTypes[board.movingPiece] == 7)
            {
                for (int i = toRow + 1; i < 13; i++)
                {
                    // 32 表示空格
                    if (board.squares[toCol + (i << 4)] == 32)
                    {
                        continue;
                    }
                    if (BoardData.pieceTypes[board.squares[toCol + (i << 4)]] == 0)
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
                int bottomKingRow = board.piecePositions[0] >> 4;
                int topKingRow = board.piecePositions[16] >> 4;
                for (int i = topKingRow + 1; i < bottomKingRow; i++)
                {
                    if (board.squares[toCol + (i << 4)] == 32 
                    		|| board.squares[toCol + (i << 4)] == board.movingPiece)

                    {
                        continue;
                    }
                    if (BoardData.pieceTypes[board.squares[toCol + (i << 4)]] == 0)
                    {
                        flag2 = true;
                    }
                    if (board.squares[toCol + (i << 4)] == board.movingPiece)
                    {
                        continue;
                    }
                    break;
                }

                if (flag2)
                {
                    // flag2 only counts as a loss when the mover stays in its column and lands
                    // outside the span from topKingRow to bottomKingRow; staying inside that span keeps the two
                    // pieces apart.
                    if (lastFromCol == toCol)
                    {
                        if (toRow <= bottomKingRow && toRow >= topKingRow)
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
            } else if (leavesKingInCheck(board.movingPiece, board.targetSquare))
            {
                Logger.log("dead move");
                switchScreen(38);
            } else
            {
                animateMove(177, 12, (lastFromCol - 3) * 26, (lastFromRow - 3) * 26, 2);
            }
        } else
        {
            Logger.log("trap win");
            switchScreen(38);
        }
    }

 /**
  * Board painting outside autoPlay: frame, pieces, the selected piece on top when not dragged,
  * last-move boxes, drag origin, blinking cursor, capture marker and transition, in that order so
  * later items overdraw earlier ones. A dragged piece is left out and the cursor sprite with
  * argument 1 stands in for it.
  */
 private void paintBoard(Graphics g)
 {
   drawBoardFrame(g);

   // captureFrames counts down here, once per painted frame, so the capture wait on screen 48
   // lasts six frames.
   if (captureFrames > 0)
   {
    captureFrames--;
   }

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

   // White marks the origin and magenta the target of the last move; both are hidden while
   // lastFromCol is 0.
   if (lastFromCol != 0)
   {
    g.setColor(0xffffff);
    if (lastFromRow >= 3)
    {
     g.drawRect((lastFromCol - 3) * 26 + 0 - 1 + 5, 
    		 -30 + ((lastFromRow - 3) * 26 - 1) + 60 + 3, 21, 
    		 21);
    }
    g.setColor(0xff00ff);
    if (lastToRow >= 3)
    {
     g.drawRect((lastToCol - 3) * 26 + 0 + 5 - 1, 
    		 -30 + ((lastToRow - 3) * 26 - 1) + 60 + 3,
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
    // The cursor shows for 11 of every 16 frames, only on side 0's turn or in autoPlay, and not on
    // screen 51.
    if ((!redTurn || autoPlay) && !isDragging && (screenTicks & 0x0F) < 11 && screenId != 51)
    {
     drawPieceIcon(g, (cursorX - 3) * 26 + 0 + 5, 
    		 (cursorY - 3) * 26 + 60 + 3, 0);
    }
   }
   
   // During the capture wait on screen 48 the cursor sprite sits on the piece that just moved.
   if (screenId == 48)
   {
        drawPieceIcon(g, getPixelX(lastMovedPiece), getPixelY(lastMovedPiece), 0);
   }
   
   if (selectedPiece != 32 && isDragging && board.piecePositions[selectedPiece] != 0
		   && (screenTicks & 0x0F) < 11
		   && screenId!=51)
   {
    drawPieceIcon(g, (cursorX - 3) * 26 + 0 + 5, 
    		(cursorY - 3) * 26 + 60 + 3, 1);
   }
   drawActiveTransition(g);
  }

    /**
     * Two black bars open from the middle: the top one shrinks upward and the bottom one downward,
     * by half the height over fadeSteps, two steps a frame. Example: height 320 and 20 steps end
     * after 11 frames.
     */
    public void paintFadeIn(Graphics g)
    {
        if (transitionStep * (ChessCanvas.screenHeight >> 1) / fadeSteps > (ChessCanvas.screenHeight >> 1))
        {
            transitionStep = -1;
            transitionType = -1;
        } else
        {
            g.setColor(0);
            g.fillRect(0, 0, ChessCanvas.screenWidth, (ChessCanvas.screenHeight >> 1) - transitionStep
                    * (ChessCanvas.screenHeight >> 1) / fadeSteps);
            g.fillRect(0, (ChessCanvas.screenHeight >> 1) + transitionStep
                    * (ChessCanvas.screenHeight >> 1) / fadeSteps, ChessCanvas.screenWidth , ChessCanvas.screenHeight);
            transitionStep += 2;
        }
    }
    
    /**
     * Reads the opponent intros: entry i starts after the first character i found in the text and
     * runs to the next '|', so each number must first appear at its own entry; eight entries are
     * kept.
     */
    public void loadIntroText()
    {
        String fpath = "/res/girlintro.txt";
        String text = null;
        try
        {
            DataInputStream dataStream = new DataInputStream("".getClass().getResourceAsStream(fpath));
            try
            {
                text = dataStream.readUTF();
            } finally
            {
                dataStream.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (text == null) return;
        girlIntros = new String[8];  
        // 每项以序号开头，以 "|" 结尾
        for (int i = 1; i <= girlIntros.length; i++)
        {
            int pos = text.indexOf(i + "");
            if (pos == -1) return;
            girlIntros[i - 1] = text.substring(pos + 1, text.indexOf("|", pos));
        }
    }
    
    /**
     * Returns null when the image cannot be created, after printing the error.
     */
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

    /**
     * Creates only the menu music and toggle sound clips, if missing.
     */
    public final void initSounds() throws Exception
    {
        if (menuMusic == null) menuMusic = new SoundClip(0);
        if (toggleSound == null) toggleSound = new SoundClip(101);
    }
    
    /**
     * Reads the help text used by handleIntroKey's extractBetween; on failure helpText stays as it
     * was.
     */
    public void loadHelpText()
    {
        String fpath = "/res/str_text.bin";
        String text = null;
        try
        {
            DataInputStream dataStream = new DataInputStream("".getClass().getResourceAsStream(fpath));
            try
            {
                text = dataStream.readUTF();
            } finally
            {
                dataStream.close();
            }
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
        if (loadingImage == null) loadingImage = loadImage("/res/reading.png");
    }

    /**
     * Starts the computer's piece animation: stores the from and to squares as the last move, the
     * captured piece and the move in the history, and sets the pixel start and target at 26 pixels
     * per cell.
     */
    private void beginMove()
    {
        lastFromCol = board.piecePositions[board.movingPiece] & 0x0F;
        lastFromRow = board.piecePositions[board.movingPiece] >> 4;
        lastToCol = board.targetSquare & 0x0F;
        lastToRow = board.targetSquare >> 4;
        animPiece = board.movingPiece;
        // The captured value is read from the target cell before board.recordMove overwrites it; the
        // cell index is column + row * 16.
        aiCapturedPiece = board.squares[lastToCol + (lastToRow << 4)];
        board.recordMove(animPiece, lastFromCol + (lastFromRow << 4), aiCapturedPiece, lastToCol + (lastToRow << 4));

        // 起点与终点的像素坐标
        animFromX = (lastFromCol - 3) * 26;
        animFromY = (lastFromRow - 3) * 26;
        dstPixelX = (lastToCol - 3) * 26;
        dstPixelY = (lastToRow - 3) * 26;

        animX = animFromX;
        animY = animFromY;
    }
	public static String sharedText;
	public static String[] textTable;
	public short[] shortTable;
	public int stage;
	public int round;
	public static int boardStyle;
	public static int globalMode;
	public int option;
	public int total;
	public SoundClip extraSound;
	public static String[] itemTexts;
	private int stepCount;
	private int timer;
	public int score;
	public int status;
	public int lastAction;
	public int dialogTextY;
	public int fieldLevel;
	public int offset;
	public int cursorStartCol;
	public int cursorStartRow;
	/**
	 * Vertical offsets of the capture effect, one per frame 0 to 5.
	 */
	public int[] effectYOffsets = {-1, -1, -1, -2, -5, -3};
	public int posX;
	public int returnScreen;
	public int[] dropYs;
	public int lineSpacing;
	public int[] slideXs;
	public int listIndex;
	public String dialogText;
	public String[] menuItems;
	public int extra;
	/**
	 * X positions of the check banner for its ten frames, moving across and pausing at 120 for
	 * four frames.
	 */
	public int[] sweepXs = {-100, -20, 60, 120, 120, 120, 120, 180, 260, 340};

	/**
	 * Main menu screen 1: nine items browsed with wrap-around, the current item's name at the
	 * bottom. The first confirm of a session goes to loading screen 217 and remembers the item in
	 * lastAction; after that the feature opens directly or, without enough payment, payment screen
	 * 212 opens.
	 */
	private void paintMainMenu(Graphics g) {
		switch (ChessCanvas.lastKey) {
		case 53:
		case -5:
		case -6:
			ChessCanvas.playLooped(menuMusic);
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
					transitionStep = 0;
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
		if (backgroundImage == null) {
			loadMenuImages();
		}
		g.drawImage(backgroundImage, 0, 0, 0);
		// Font.getFont(0, 1, 8) is the system face, bold, small size.
		g.setFont(Font.getFont(0, 1, 8));
		drawOutlinedText2(g, menuItems[menuIndex], ChessCanvas.screenWidth >> 1,
				ChessCanvas.screenHeight - 17, 33, 16777215, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}
	/**
	 * Sets up the takeback animation from the last recorded move, running from its fromSquare
	 * pixel to its toSquare pixel.
	 */
	private void loadUndoMove() {
		board.fetchLastMove();
		animPiece = board.movedPiece;
		// pixel offsets of the move's target and start squares
		dstPixelX = ((board.toSquare & 15) - 3) * 26;
		dstPixelY = ((board.toSquare >> 4) - 3) * 26;
		animFromX = ((board.fromSquare & 15) - 3) * 26;
		animFromY = ((board.fromSquare >> 4) - 3) * 26;
		animX = animFromX;
		animY = animFromY;
	}
	/**
	 * Moves the animated piece 8 pixels a frame, or 2 for a type 6 piece, straight along a row or
	 * column or diagonally with interpolated y; reaching or passing the target runs updateGame.
	 * Example: 104 pixels at 8 a frame take 13 frames.
	 */
	private void stepAnimation() {
		int step = 8;
		if (pieceCells[animPiece] == 6) {
			step = 2;
		}
		// A zero-length move finishes at once.
		if (animFromX == dstPixelX && animFromY == dstPixelY) {
			updateGame();
			return;
		}
		if (animFromX == dstPixelX && animFromY != dstPixelY) {
			animY += (animFromY < dstPixelY) ? step : -step;
			if (animFromY < dstPixelY && animY >= dstPixelY) {
				updateGame();
			}
			if (animFromY > dstPixelY && animY <= dstPixelY) {
				updateGame();
				return;
			}
		} else if (animFromY == dstPixelY && animFromX != dstPixelX) {
			animX += (animFromX < dstPixelX) ? step : -step;
			if (animFromX < dstPixelX && animX >= dstPixelX) {
				updateGame();
			}
			if (animFromX > dstPixelX && animX <= dstPixelX) {
				updateGame();
				return;
			}
		} else if (animFromY != dstPixelY && animFromX != dstPixelX) {
			animX += (animFromX < dstPixelX) ? step : -step;
			animY = interpolateY();
			if (animFromX < dstPixelX && animX >= dstPixelX) {
				updateGame();
			}
			if (animFromX > dstPixelX && animX <= dstPixelX) {
				updateGame();
			}
		}
	}
	/**
	 * autoPlay board painting: like paintBoard, plus the capture effect from animSprite frames 3
	 * to 8 drawn over the moved piece.
	 */
	private void drawBoardScene(Graphics g) {
		drawBoardFrame(g);
		if (captureFrames > 0) {
			// captureFrames counts frames down, so the sprite frame index rises as it runs. The index
			// is capped at 5 to stay within the six entries of effectYOffsets, which give the
			// per-frame vertical offset.
			int frame = 6 - captureFrames;
			if (frame > 5) {
				frame = 5;
			}
			animSprite.getImage(3 + frame);
			g.drawImage(animSprite.currentImage, 0 + getPixelX(lastMovedPiece)
					+ 10, getPixelY(lastMovedPiece)
					+ effectYOffsets[frame] + 10, 3);
			captureFrames--;
		}
		// Pieces are drawn straight from their squares here, without the last-move blink of
		// drawBoardCell.
		for (int i = 0; i < 32; i++) {
			if (board.piecePositions[i] != 0  && i != selectedPiece) {
				drawPieceCell(g, getPixelX(i), getPixelY(i), i);
			}
		}
		if (selectedPiece != 32 && !isDragging && board.piecePositions[selectedPiece] != 0) {
			drawBoardCell(g, selectedPiece);
		}
		if (lastFromCol != 0) {
			g.setColor(16777215);
			if (lastFromRow >= 3) {
				g.drawRect(
						0 + (lastFromCol - 3) * 26 - 1 + 5,
						-30
								+ ((lastFromRow - 3) * 26 - 1)
						+ 60 + 3, 21, 21);
			}
			g.setColor(16711935);
			if (lastToCol >= 3) {
				g.drawRect(
						0 + (lastToCol - 3) * 26 - 1 + 5,
						-30
								+ (lastToRow - 3) * 26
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
				if ((screenTicks & 15) < 11 && (screenId != 51)) {
					drawPieceIcon(
							g,
							0 + (cursorX - 3) * 26 + 5,
							(cursorY - 3) * 26 + 60 + 3, 0);
				}
			}
		}
		if (selectedPiece != 32 && isDragging
				&& board.piecePositions[selectedPiece] != 0) {
			if ((screenTicks & 15) < 11  && (screenId != 51)){
				drawPieceIcon(g,
						0 + (cursorX - 3) * 26 + 5,
						(cursorY - 3) * 26 + 60 + 3, 1);

			}
		}
		drawActiveTransition(g);
	}
	/**
	 * Linear y for the current x. Example: from (0, 0) to (104, 52) with animX 8 gives 4. Only
	 * called when the x values differ, so the divisor is not zero.
	 */
	private int interpolateY() {
		return (animX - animFromX) * (dstPixelY - animFromY)
				/ (dstPixelX - animFromX)
				+ animFromY;
	}
	/**
	 * Top panel: player sprites outside autoPlay, a scrolling hint, the rank badge and stars
	 * centred on x 64, and the opponent picture at the top right.
	 */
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
		// After '*' has been used the hint waits 300 frames and then scrolls until 500; before
		// that it scrolls every 200 frames, 2 pixels a frame from the right edge.
		if (ChessCanvas.unlocked) {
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
			if (currentPage < 1 || currentPage > 8) {
				currentPage = 1;
			}
			girlImage = loadImage("/girl_pic/" + currentPage + ".png");
		}
		g.drawImage(girlImage, ChessCanvas.screenWidth, 0, 24);
		animator.getImage(7);
		int i;
		int iconX;
		if (ChessCanvas.rank != 0) {
			for (i = 0; i < ChessCanvas.rank; ++i) {
				// Example: rank 3 puts the stars at x 50, 64 and 78.
				iconX = -(ChessCanvas.rank - 1) * 7 + 64 + i * 14;
				g.drawImage(animator.currentImage, iconX, 290, 0);
			}
		} else {
			animator.getImage(6);
			g.drawImage(animator.currentImage, 52, 290, 0);
		}
		drawOutlinedText2(g, getRankTitle(ChessCanvas.rank), 52, ChessCanvas.screenHeight, 36,
				16318593, 16707831);
	}
	/**
	 * Per-frame entry: advances the counters, handles '*' for the rank screen, then dispatches on
	 * screenId. Most cases draw and read keys in the same call; screen changes requested here take
	 * effect when setGameState runs.
	 */
	public final void paintCurrentScreen(Graphics g) {
		blinkCounter++;
		menuCount++;
		g.setFont(ChessCanvas.defaultFont);
		screenTicks++;
		// Key 42 is the '*' key. It opens the rank screen 203 and stores the current screen in
		// returnScreen so it can be returned to.
		if ((ChessCanvas.lastKey == 42) && started) {
			ChessCanvas.unlocked = true;
			ChessCanvas.setUnlocked(ChessCanvas.unlocked);
			if (screenId != 203) {
				returnScreen = screenId;
				// screenId is set directly, bypassing setGameState, and the rank screen's back key
				// sets it back directly as well.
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
			// Help text screen 4 is redrawn from y 10 each frame; -7 also drops the text.
			dialogTextY = 10;
			drawCenteredLines(g, dialogText, dialogTextY);
			if (ChessCanvas.lastKey == -7) {
				dialogTextY = 300;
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
			screenTicks++;
			break;
		case 9:
			return;
		case 10:
			// Screen 10: when the animation step has requested another screen, nothing is drawn
			// this frame; confirm skips to the end of the animation.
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
			drawSoundMenu(g, 108);
			return;
		case 12:
			drawRecordPage(g);
			return;
		case 16:
			// Screen 16, the game: keys are handled only while no computer search is running, and
			// a pending check or animation screen ends the frame early.
			keyDelayFrames++;
			if (aiIdle) {
				handleBoardKey(ChessCanvas.lastKey);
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
			if (aiIdle) {
				paintBoard(g);
			}
			// On side 1's turn after four frames the opening book is asked first; without a book
			// move the search runs in applyAiMove.
			if ((redTurn) && (aiIdle) && (screenTicks > 4)) {
				if (!openingBook.selectMove()) {
					applyAiMove();
					screenTicks = 0;
					return;
				}
				// The book gives squares: moveX's occupant becomes the moving piece and moveY the
				// target.
				board.movingPiece = board.squares[openingBook.moveX];
				board.targetSquare = openingBook.moveY;
				// With endgame entry 2 selected and the book square empty, piece 21 to square 165,
				// column 5 row 10, is used instead.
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
			keyDelayFrames++;
			stepAnimation();
			drawBoardWithSelection(g);
			if ((ChessCanvas.lastKey == 53) || (ChessCanvas.lastKey == -5)) {
				updateGame();
				return;
			}
			break;
		case 38: {
			playerWon = true;
			paintBoard(g);
			if (overlayImage == null) {
				overlayImage = createTintedImage(ChessCanvas.screenWidth, ChessCanvas.screenHeight, 0, 128);
			}
			g.drawImage(overlayImage, 0, 0, 0);
			// The result animation uses screenTicks halved. After 20 ticks it moves to the reward
			// dialog or the record screen.
			int i = screenTicks >> 1;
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
				transitionStep = 0;
				return;
			}
			// A win adds to wins, saves rank and wins and adds bonus to money before the result
			// dialog 213.
			ChessCanvas.wins++;
			ChessCanvas.openRecord();
			ChessCanvas.writeRank(ChessCanvas.rank);
			ChessCanvas.writeWins(ChessCanvas.wins);
			ChessCanvas.money += ChessCanvas.bonus;
			ChessCanvas.closeRecord();
			switchScreen(213);
			transitionStep = 0;
			return;
		}
		case 39: {
			playerWon = false;
			paintBoard(g);
			if (overlayImage == null) {
				overlayImage = createTintedImage(ChessCanvas.screenWidth, ChessCanvas.screenHeight, 0, 128);
			}
			g.drawImage(overlayImage, 0, 0, 0);
			int i = screenTicks >> 1;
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
				transitionStep = 0;
				return;
			}
			switchScreen(213);
			transitionStep = 0;
			return;
		}
		// Screen 40 hands the turn over: the cursor animates from the side's panel point to
		// cursorStartCol and cursorStartRow with action 7, and blinkPhase alternates.
		case 40:
			if (board.sideToMove == 0) {
				animateMove(30, 12, (cursorStartCol - 3) * 26, (cursorStartRow - 3) * 26, 7);
			} else {
				animateMove(177, 12, (cursorStartCol - 3) * 26, (cursorStartRow - 3) * 26, 7);
			}
			blinkPhase = (blinkPhase + 1) % 2;
			return;
		// Once the capture effect ends, the turn is handed over as movePiece does for quiet moves,
		// then check and perpetual check are tested.
		case 48:
			keyDelayFrames++;
			if (captureFrames > 0) {
				paintBoard(g);
				return;
			}
			redTurn = (!(redTurn));
			isDragging = false;
			if (board.sideToMove == 0) {
				lastFromCol = 0;
				lastToCol = 0;
			}
			board.sideToMove = ((board.sideToMove + 1) % 2);
			if (isInCheck()) {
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
			animateMove(
					(cursorX - 3) * 26,
					(cursorY - 3) * 26,
					30, 12, 1);
			return;
		// Deal-in: with side 0 to move it waits up to 128 frames or for -7; with side 1 it goes
		// straight to 51.
		case 49:
			drawPieces(g);
			if (board.sideToMove == 0) {
				if (screenTicks > 128) {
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
			if (screenTicks >= 12) {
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
			// i stays below 10 while it indexes sweepXs, which has ten entries. The result is
			// acted on once screenTicks reaches 24.
			int i = screenTicks >> 1;
			if (screenTicks >= 24) {
				if (autoPlay) {
					nextScreen = 40;
					setGameState();
					return;
				}
				if (pendingAction == 3) {
					animateMove(
							(lastToCol - 3)
									* 26,
							(lastToRow - 3)
									* 26,
							177,
							12, 4);
					return;
				}
				animateMove(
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
			if (screenTicks == 4) {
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
						sweepXs[i],
						ChessCanvas.screenHeight >> 1, 3);
				return;
			}
			break;
		case 53:
			drawBoardScene(g);
			i = screenTicks >> 1;
			// While i is below 5 it indexes dropYs. From 5 to 9, i - 5 indexes slideXs. The y
			// values are scaled by 320 / 220.
			if (i < 10) {
				effectSprites.getImage(50);
				if (i < 5) {
					g.drawImage(effectSprites.currentImage,
							120, (dropYs[i] * 320)
									/ 220, 17);
				} else {
					g.drawImage(effectSprites.currentImage,
							120, (dropYs[4] * 320)
									/ 220, 17);
					effectSprites.getImage(51);
					g.drawImage(effectSprites.currentImage,
							slideXs[(i - 5)], ((dropYs[4] + lineSpacing)
									* 320) / 220, 17);
					effectSprites.getImage(52);
					g.drawImage(effectSprites.currentImage,
							ChessCanvas.screenWidth - slideXs[(i - 5)],
							((dropYs[4] + lineSpacing) * 320)
									/ 220, 17);
				}
			} else {
				// resultCode 0 and 1 select animation phases 5 and 6. Other values leave dialogType
				// unchanged before the switch to screen 23.
				switch (resultCode) {
				case 0:
					dialogType = 5;
					break;
				case 1:
					dialogType = 6;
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
			keyDelayFrames++;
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
			drawCenteredLines(g, ChessCanvas.aboutText[0], 20);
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
			handleIntroKey(ChessCanvas.lastKey);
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

	public void wrapMessage(int dialogId, int[] rect, String[] messageArray) {
		messageLines = new Vector();
		if (dialogId == dialogOkId) {
			captionText = messageArray[0];
		} else if (dialogId == cancelId) {
			if (playerWon) {
				captionText = messageArray[1];
			} else {
				captionText = messageArray[2];
			}
		}
		// characters per page: characters per line times lines that fit
		int charsPerPage = rect[3] / glyphWidth
				* (rect[4] / ChessCanvas.defaultFont.getHeight());
		int line = 0;
		messageLines.removeAllElements();
		do {
			int start = line * charsPerPage;
			// The last slice is cut at the text's end. When the length is an exact multiple of
			// charsPerPage, the final entry added is an empty string.
			if ((line + 1) * charsPerPage > captionText.length()) {
				messageLines.addElement(captionText.substring(start, captionText.length()));
				break;
			}
			messageLines.addElement(captionText.substring(start, (line + 1) * charsPerPage));
			line++;
		} while (true);
	}

	public String extractBetween(String text, int section, String endTag) {
		int start = text.indexOf(String.valueOf(section) + ":");
		int end = text.indexOf(String.valueOf(section) + endTag);
		String result = null;
		// The result is the text after the two characters of the "section:" marker up to the start of
		// the section+endTag marker. Both markers must be found and in that order, otherwise null is
		// returned.
		if ((start != -1) && (end != -1) && (start <= end)) {
			result = text.substring(start + 2, end);
		}
		if (debugMode) {
			System.out.println("proText() s = " + result);
		}
		if ((start != -1) && (end != -1)) {
			return result;
		}
		return null;
	}
	public static Image tintImage(Image image, int baseAlpha) {
		int width = image.getWidth(), height = image.getHeight();
		int[] rgbData = new int[width * height];
		image.getRGB(rgbData, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgbData.length; i++) {
			rgbData[i] = (((rgbData[i] & 0x00FFFFFF) + (baseAlpha << 24)));
		}
		return Image.createRGBImage(rgbData, width, height, true);
	}
    public static int backPrefix;
    public static int forwardDir;
    public static int flatDir;
    public static int frontPrefix;
    public static int backDir;
    public static int lastState;
    public int playerSide;
    private int delayCount;
    public boolean isChineseNumeral;
    public boolean highlightOn;
    public int panelHeight;
    public String selectedFile;
    public int targetCol;

    private void updateGame()
    {
        // 32 marks "no piece selected", the same sentinel aiCapturedPiece uses for "no capture".
        selectedPiece = 32;
        animFromX = 0;
        animFromY = 0;
        dstPixelX = 0;
        dstPixelY = 0;
        animX = 0;
        animY = 0;
        switch (pendingAction)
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
                pendingAction = 3;
                beginMove();
                switchScreen(24);
                break;
            case 3:
                // 位置编码：行 << 4 + 列
                if (movePiece(board.squares[lastFromCol + (lastFromRow << 4)], lastFromCol + (lastFromRow << 4), lastToCol + (lastToRow << 4)))
                {
                    switchScreen(39);
                }
                else if (isInCheck())
                {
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
                    if (aiCapturedPiece != 32)
                    {
                        if (!isInCheck())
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
                        ChessCanvas.playSound(placeSound);
                    }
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
                // row 3 at offset 0, e.g. lastToCol 7 gives x = 104.
                if (nextScreen != 39 && nextScreen != 52)
                {
                    animateMove((lastToCol - 3) * 26, (lastToRow - 3) * 26, 177, 12, 4);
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
            case 9:
            {
                if (cursorIndex == 0)
                {
                    takeBackMove();
                    if (!autoPlay)
                    {
                        stepCount++;
                    }

                    cursorIndex++;
                    if (board.moveCount > 0)
                    {
                        pendingAction = 9;
                        loadUndoMove();
                        break;
                    }
                    resetSelection();
                    break;
                }
                takeBackMove();
                resetSelection();
                break;
            }
            default:
                break;
        }
    }

    private void paintDialog(Graphics graphics)
    {
        if (dialogType == 1)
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
                    switch (dialogType)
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
                    switch (dialogType)
                    {
                        case 0:
                            switchScreen(1);
                            loadPieces();
                            transitionStep = 0;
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
                            transitionStep = 0;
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
            int leftX = (ChessCanvas.screenWidth - animator.currentImage.getWidth() >> 1) + 4;
            int rightX = (ChessCanvas.screenWidth + animator.currentImage.getWidth() >> 1) - 4;
            int centerX = 120;
            int textY = (ChessCanvas.screenHeight - 60 >> 1) - 30;
            int buttonY = (ChessCanvas.screenHeight + 60 >> 1) + 28;
            graphics.setColor(0);
            switch (dialogType)
            {
                case 0:
                    graphics.setColor(0x99ccff);
                    if (!finished)
                    {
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
        int moveDir = -1, piece = -1, fromSquare = -1, toSquare = -1;
        // prefix starts at 0, so frontPrefix and backPrefix must both differ from 0 for the 前/后 test
        // below to tell a piece character from a position prefix.
        int prefix = 0;

        if (move.substring(0, 1).equals("前"))
        {
            prefix = frontPrefix;
        }
        if (move.substring(0, 1).equals("后"))
        {
            prefix = backPrefix;
        }
        if (move.substring(0, 1).equals("a") || move.substring(0, 1).equals("帅"))
        {
            piece = 0;
        }
        if (move.substring(0, 1).equals("b") || move.substring(0, 1).equals("仕"))
        {
            piece = 1;
        }
        if (move.substring(0, 1).equals("c") || move.substring(0, 1).equals("相"))
        {
            piece = 2;
        }
        if (move.substring(0, 1).equals("d") || move.substring(0, 1).equals("馬"))
        {
            piece = 3;
        }
        if (move.substring(0, 1).equals("e") || move.substring(0, 1).equals("車"))
        {
            piece = 4;
        }
        if (move.substring(0, 1).equals("f") || move.substring(0, 1).equals("砲"))
        {
            piece = 5;
        }
        if (move.substring(0, 1).equals("g") || move.substring(0, 1).equals("兵"))
        {
            piece = 6;
        }
        if (move.substring(0, 1).equals("A") || move.substring(0, 1).equals("将"))
        {
            piece = 8;
        }
        if (move.substring(0, 1).equals("B") || move.substring(0, 1).equals("士"))
        {
            piece = 9;
        }
        if (move.substring(0, 1).equals("C") || move.substring(0, 1).equals("象"))
        {
            piece = 10;
        }
        if (move.substring(0, 1).equals("D") || move.substring(0, 1).equals("马"))
        {
            piece = 11;
        }
        if (move.substring(0, 1).equals("E") || move.substring(0, 1).equals("车"))
        {
            piece = 12;
        }
        if (move.substring(0, 1).equals("F") || move.substring(0, 1).equals("炮"))
        {
            piece = 13;
        }
        if (move.substring(0, 1).equals("G") || move.substring(0, 1).equals("卒"))
        {
            piece = 14;
        }

        int fromCol = 0;
        int writtenCol;

        if (prefix != frontPrefix && prefix != backPrefix)// 首字是棋子，不是 前/后
        {
            isChineseNumeral = false;
            // A Chinese numeral in the column slot marks red-style counting, and isChineseNumeral
            // records that for the remapping below.
            if (move.substring(1, 2).equals("一"))
            {
                fromCol = 1;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("二"))
            {
                fromCol = 2;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("三"))
            {
                fromCol = 3;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("四"))
            {
                fromCol = 4;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("五"))
            {
                fromCol = 5;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("六"))
            {
                fromCol = 6;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("七"))
            {
                fromCol = 7;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("八"))
            {
                fromCol = 8;
                isChineseNumeral = true;
            }
            else if (move.substring(1, 2).equals("九"))
            {
                fromCol = 9;
                isChineseNumeral = true;
            }
            else
            {
                fromCol = Integer.parseInt(move.substring(1, 2));
                isChineseNumeral = false;
            }
            if (isChineseNumeral)
            {
                if (piece == 11)
                {
                    piece = 3;
                }
                if (piece == 12)
                {
                    piece = 4;
                }
                if (piece == 13)
                {
                    piece = 5;
                }
            }
            // writtenCol keeps the column as written; fromCol becomes the board column. Red counts from
            // its right, so 10 - n + 2, e.g. "二" gives 10. Black adds 2, e.g. 2 gives 4.
            writtenCol = fromCol;
            if (piece < 8)
            {
                fromCol = 10 - fromCol + 2;
            }
            else
            {
                fromCol += 2;
            }
            switch (piece)
            {
                case 0:
                    fromSquare = pieces[0];// 帅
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
                    // 7. The one on the written column wins. If neither matches, fromSquare stays -1.
                    if ((pieces[piece * 2] & 0xf) == fromCol)
                    {
                        fromSquare = pieces[piece * 2];
                        piece = piece * 2;
                    }
                    else if ((pieces[(piece * 2) - 1] & 0xf) == fromCol)
                    {
                        fromSquare = pieces[(piece * 2) - 1];
                        piece = (piece * 2) - 1;
                    }
                    break;
                case 6: //兵
                case 14: //卒
                    for (int i = 0; i < 5; i++)
                    {
                        if ((pieces[(piece * 2) - 1 + i] & 0xf) == fromCol)
                        {
                            fromSquare = pieces[(piece * 2) - 1 + i];
                            piece = (piece * 2) - 1 + i;
                            break;
                        }
                    }
                    break;
                case 8: //将
                    // The black general lives at index 16, and piece becomes 16 so the side
                    // tests below treat it as black.
                    fromSquare = pieces[16];
                    piece = piece * 2;
                    break;
                default:
                    break;
            }
        }

        else// 首字是 前 或 后
        {
            if (move.substring(1, 2).equals("a") || move.substring(0, 1).equals("帅"))
            {
                piece = 0;
            }
            if (move.substring(1, 2).equals("b") || move.substring(1, 2).equals("仕"))
            {
                piece = 1;
            }
            if (move.substring(1, 2).equals("c") || move.substring(1, 2).equals("相"))
            {
                piece = 2;
            }
            if (move.substring(1, 2).equals("d") || move.substring(1, 2).equals("馬"))
            {
                piece = 3;
            }
            if (move.substring(1, 2).equals("e") || move.substring(1, 2).equals("車"))
            {
                piece = 4;
            }
            if (move.substring(1, 2).equals("f") || move.substring(1, 2).equals("砲"))
            {
                piece = 5;
            }
            if (move.substring(1, 2).equals("g") || move.substring(1, 2).equals("兵"))
            {
                piece = 6;
            }
            if (move.substring(1, 2).equals("A") || move.substring(1, 2).equals("将"))
            {
                piece = 8;
            }
            if (move.substring(1, 2).equals("B") || move.substring(1, 2).equals("士"))
            {
                piece = 9;
            }
            if (move.substring(1, 2).equals("C") || move.substring(1, 2).equals("象"))
            {
                piece = 10;
            }
            if (move.substring(1, 2).equals("D") || move.substring(1, 2).equals("马"))
            {
                piece = 11;
            }
            if (move.substring(1, 2).equals("E") || move.substring(1, 2).equals("车"))
            {
                piece = 12;
            }
            if (move.substring(1, 2).equals("F") || move.substring(1, 2).equals("炮"))
            {
                piece = 13;
            }
            if (move.substring(1, 2).equals("G") || move.substring(1, 2).equals("卒"))
            {
                piece = 14;
            }

            if (move.substring(3, 4).equals("一"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("二"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("三"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("四"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("五"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("六"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("七"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("八"))
            {
                isChineseNumeral = true;
            }
            else if (move.substring(3, 4).equals("九"))
            {
                isChineseNumeral = true;
            }
            else
            {
                isChineseNumeral = false;
            }
            if (isChineseNumeral)
            {
                if (piece == 11)
                {
                    piece = 3;
                }
                if (piece == 12)
                {
                    piece = 4;
                }
                if (piece == 13)
                {
                    piece = 5;
                }
            }
            if (!isChineseNumeral)
            {
                if (prefix == frontPrefix)
                {
                    prefix = backPrefix;
                }
                else
                {
                    prefix = frontPrefix;
                }
            }
            switch (piece)
            {
                case 0:
                    fromSquare = pieces[0];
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
                    if (prefix == frontPrefix)
                    {
                        piece = ((pieces[piece * 2] >> 4) & 0xff) > ((pieces[(piece * 2) - 1] >> 4) & 0xff) ? (piece * 2) - 1 : piece * 2;
                        fromSquare = pieces[piece];
                    }
                    if (prefix == backPrefix)
                    {
                        piece = ((pieces[piece * 2] >> 4) & 0xff) < ((pieces[(piece * 2) - 1] >> 4) & 0xff) ? (piece * 2) - 1 : piece * 2;
                        fromSquare = pieces[piece];
                    }
                    break;
                case 6: //兵
                case 14: //卒
                    boolean same = false;
                    Vector duplicates = new Vector();
                    for (int i = 0; i < 5; i++)
                    {
                        duplicates.addElement(Integer.toString(piece * 2 - 1 + i));
                        for (int j = i + 1; j < 5; j++)
                        {
                            if ((pieces[piece * 2 - 1 + i] & 0xf) == (pieces[piece * 2 - 1 + j] & 0xf) && pieces[piece * 2 - 1 + j] != 0)
                            {
                                same = true;
                                duplicates.addElement(Integer.toString(piece * 2 - 1 + j));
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
                    int[] pawnIndices = new int[duplicates.size()];
                    for (int i = 0; i < pawnIndices.length; i++)
                    {
                        pawnIndices[i] = Integer.parseInt((String) duplicates.elementAt(i));
                    }
                    int best = 0;
                    for (int i = 0; i < pawnIndices.length - 1; i++)
                    {
                        if (prefix == frontPrefix)
                        {
                            if (pieces[pawnIndices[best]] >= pieces[pawnIndices[i + 1]])
                            {
                                best = i + 1;
                            }
                        }
                        if (prefix == backPrefix)
                        {
                            if (pieces[pawnIndices[best]] <= pieces[pawnIndices[i + 1]])
                            {
                                best = i + 1;
                            }
                        }
                    }
                    piece = pawnIndices[best];
                    fromSquare = pieces[piece];
                    break;
                case 8: //将
                    fromSquare = pieces[16];
                    piece = piece * 2;
                    break;
                default:
                    break;
            }
            // Turns the found piece's board column back into the column as it would be written,
            // the reverse of the conversion above, e.g. board column 10 for red gives 2. writtenCol
            // feeds the horse step size.
            if (piece < 16)
            {
                writtenCol = 10 - (pieces[piece] & 0xf) + 2;
            }
            else
            {
                writtenCol = (pieces[piece] & 0xf) - 2;
            }
        }
        if (move.substring(2, 3).equals("平"))
        {
            moveDir = flatDir;
        }
        if (move.substring(2, 3).equals("进"))
        {
            moveDir = forwardDir;
            if (piece >= 16)
            {
                moveDir = backDir;
            }
        }
        if (move.substring(2, 3).equals("退"))
        {
            moveDir = backDir;
            if (piece >= 16)
            {
                moveDir = forwardDir;
            }
        }
        // The target slot is a column for sideways and diagonal moves and a step count for
        // straight moves. writtenTarget keeps the written value.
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
        int writtenTarget = targetCol;
        if (piece < 16)
        {
            targetCol = 10 - targetCol + 2;
        }
        else
        {
            targetCol += 2;
        }

        int rowStep = 2;

        if (Math.abs(writtenTarget - writtenCol) == 2)
        {
            rowStep = 1;
        }
        else if (Math.abs(writtenTarget - writtenCol) == 1)
        {
            rowStep = 2;
        }
        // toSquare stays -1 unless moveDir is 1, 2 or 3, so flatDir, backDir and forwardDir must hold
        // those values. Case 1 keeps the row and swaps in the target column.
        switch (moveDir)
        {
            case 1:
                toSquare = (pieces[piece] & 0xf0) + targetCol;
                break;
            case 2:
                if (piece == 1 || piece == 2 || piece == 17 || piece == 18) //仕士
                {
                    toSquare = (pieces[piece] & 0xf0) - (1 << 4) + targetCol;
                }
                else if (piece == 3 || piece == 4 || piece == 19 || piece == 20) //相象
                {
                    toSquare = (pieces[piece] & 0xf0) - (2 << 4) + targetCol;
                }
                else if (piece == 5 || piece == 6 || piece == 21 || piece == 22) //馬马
                {
                    toSquare = (pieces[piece] & 0xf0) - (rowStep << 4) + targetCol;
                }
                else
                {
                    // Straight movers keep their column and shift the row by writtenTarget, e.g. row 9, column
                    // 5, "进3" gives row 6.
                    toSquare = (pieces[piece] & 0xff) - (writtenTarget << 4);
                }
                break;
            case 3:
                if (piece == 1 || piece == 2 || piece == 17 || piece == 18)
                {
                    toSquare = (pieces[piece] & 0xf0) + (1 << 4) + targetCol;
                }
                else if (piece == 3 || piece == 4 || piece == 19 || piece == 20)
                {
                    toSquare = (pieces[piece] & 0xf0) + (2 << 4) + targetCol;
                }
                else if (piece == 5 || piece == 6 || piece == 21 || piece == 22)
                {
                    toSquare = (pieces[piece] & 0xf0) + (rowStep << 4) + targetCol;
                }
                else
                {
                    toSquare = (pieces[piece] & 0xff) + (writtenTarget << 4);
                }
                break;
            default:
                break;
        }
        // isChineseNumeral is reset so the next call starts clean.
        isChineseNumeral = false;
        int i = piece << 16;

        System.out.println("lll = " + (i += (fromSquare << 8) + toSquare));

        return i;
    }

    private void resetSelection()
    {
        cursorIndex = 0;
        selectedPiece = 32;
        animFromX = 0;
        animFromY = 0;
        dstPixelX = 0;
        dstPixelY = 0;
        animX = 0;
        animY = 0;
        if (PatternMatcher.pointCount > 1)
        {
            PatternMatcher.pointCount -= 2;
        }
        switchScreen(16);
    }

    public void loadDialogs()
    {
        String name = "/res/girl_talk_str.txt";
        String text = null;
        try
        {
            DataInputStream stream = new DataInputStream(name.getClass().getResourceAsStream(name));
            try
            {
                text = stream.readUTF();
            } finally
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (null == text)
        {
            return;
        }
        for (int i = 1; i <= dialogTexts.length; i++)
        {
            int index = text.indexOf("" + i);
            int begin = text.indexOf("begin", index);
            int success = text.indexOf("success", index);
            int failture = text.indexOf("failed", index);
            if (begin != -1 && success != -1 && failture != -1)
            {
                begin += "begin".length();
                success += "success".length();
                failture += "failed".length();
            }
            dialogTexts[i - 1][0] = text.substring(begin, text.indexOf("|", begin));
            dialogTexts[i - 1][1] = text.substring(success, text.indexOf("|", success));
            dialogTexts[i - 1][2] = text.substring(failture, text.indexOf("|", failture));
        }
    }

    public void releaseImages()
    {
        if (backgroundImage != null)
        {
            backgroundImage = null;
        }
        if (loadingImage != null)
        {
            loadingImage = null;
        }
    }

    /**
     * Hands the turn on (key 40) and then sets the two face expressions. The capturedPiece ranges
     * 17-31 and 1-15 pick which side shows expression 2. The frame is the looked-up cell times 2.
     */
    private void beginFaceOff()
    {
        Logger.log("show face pvp" + playerSide);
        nextScreen = 40;
        setGameState();
        if (playerSide == 0)
        {
            if (capturedPiece <= 31 && capturedPiece >= 17)
            {
                playerExpression = 2;
                frameCounter2 = getFaceCell(playerFaceRow, playerExpression) * 2;
                opponentExpression = 0;
                opponentFaceFrame = getFaceCell(opponentFaceRow, opponentExpression) * 2;
            }
        }
        else
        {
            if (capturedPiece >= 1 && capturedPiece <= 15)
            {
                playerExpression = 0;
                frameCounter2 = getFaceCell(playerFaceRow, playerExpression) * 2;
                opponentExpression = 2;
                opponentFaceFrame = getFaceCell(opponentFaceRow, opponentExpression) * 2;
            }
        }
    }
    /**
     * Purchase menu. Keys are ignored for the first two frames after keyDelayFrames is reset, so a held
     * key from the previous screen does not act here.
     */
    private void paintMenu(Graphics graphics)
    {
        if (keyDelayFrames < 2)
        {
            keyDelayFrames++;
        }
        else
        {
            switch (ChessCanvas.lastKey)
            {
                case -1:
                case '2':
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
    public int mouseX;
    public int mouseY;
    public int pressed2;
    public int animTick;
    public int lineIndex;
    public int activeIndex;
    public SoundClip menuSelect;
    public Image backdrop;
    public int bestScore;
    public int aiNodes;
    public boolean pressed;
    public int frameIndex;
    public int moveIndex;
    public int pageIndex;
    public Image rewardImage;
    public int girlY;
    public Vector deadPieces; // 所有被吃掉的对象
    public int replayStep;
    public int scrollOffset;
    public int selection;
    public boolean steppedForward;
    public int girlTimer;
    public int levelCount;
    public int[] prices;
    public int girlPage;
    public int quantity;

    public void drawActionMenu(Graphics g, int p) {
        drawn = true;
        if (ChessCanvas.lastKey == 53
                || ChessCanvas.lastKey == -5 || ChessCanvas.lastKey == -6) {
            switch (p) {
            case 1:
                if (ChessCanvas.level < 1) {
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
            ChessCanvas.saveMoney();
        } else if (ChessCanvas.lastKey == -7) {
            screenId = hasExtra;
        }
        String str = "";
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
        girlY = ChessCanvas.screenHeight;
        System.gc();
        if (ChessCanvas.playerStars >= ChessCanvas.extraCount) {
            completeGallery();
            switchScreen(211);
            transitionStep = 0;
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
        int winsNeeded = (ChessCanvas.rank + 3) * (ChessCanvas.rank + 2) / 2 - 1 - ChessCanvas.wins;
        if (ChessCanvas.rank <= 4) {
            String nextRankText = new StringBuffer().append("升级：剩").append(winsNeeded)
                    .append("局升到").append(getRankTitle(ChessCanvas.rank + 1)).toString();
            drawOutlinedText2(g, nextRankText, 10, 122, 0, 0xffff00, 0);
        } else {
            drawOutlinedText2(g, "升级：已经是最高等级", 10, 122,
                    0, 0xffff00, 0);
        }
        if (ChessCanvas.level <= 0)
            ChessCanvas.level = 0;
        String gamesLeftText = new StringBuffer().append("剩余棋局：").append(ChessCanvas.level)
                .append("局").toString();
        drawOutlinedText2(g, gamesLeftText, 9, 142, 0, 0xffff00, 0);
        drawCenteredLines(g, "你可以免费观赏与自己同&星级的棋谱和残局&", 162);
        drawOutlinedText2(g, "返回", 236 + 0, 315 + 0, 40, 0xffff00, 0);
        if (ChessCanvas.lastKey == -7) {
            screenId = returnScreen;

        }

    }

    public void drawReplay(Graphics g) {
        int oldIndex = replayStep;
        if (ChessCanvas.paused) {
            replayStep++;
        } else {
            switch (ChessCanvas.lastKey) {
            case -7:
                handicap = 1;
                busy = false;
                replayStep = -1;
                switchScreen(88);
                loadPageList(handicap);

                return;
            case -4:
            case 54:
                // Stops at the last entry so that moveList[replayStep] stays in bounds after the
                // increment.
                if (replayStep < moveList.length - 1) {
                    // The first forward step from the start position always takes the steppedForward
                    // branch, which increments before it parses.
                    if (replayStep == -1) {
                        steppedForward = true;
                    }
                    if (steppedForward) {
                        focusIndex = 0;
                        replayStep++;
                        captureLog[replayStep] = (parseMove(moveList[replayStep],
                                board.piecePositions));
                        advanceCursor(dataBytes);
                    } else {
                        captureLog[replayStep] = (parseMove(moveList[replayStep],
                                board.piecePositions));
                        // Without steppedForward, the index is not advanced here; the step parsed on
                        // the previous backward press is replayed by moveChessman.
                        moveChessman(captureLog[oldIndex], true);
                    }
                    steppedForward = true;
                }
                break;
            case -3:
            case 52:
                if (steppedForward) {
                    moveChessman(captureLog[oldIndex], false);
                } else {
                    if (replayStep > 0) {
                        replayStep--;
                        advanceCursor(dataBytes);
                    } else {
                        if (focusIndex == 0) {
                            advanceCursor(dataBytes);
                        }
                        focusIndex++;
                        replayStep = -1;
                    }
                }
                steppedForward = false;
                break;
            }
        }

        if (replayStep != -1) {
            if (oldIndex > replayStep) {
                moveChessman(captureLog[replayStep], false);
            } else if (oldIndex < replayStep) {
                moveChessman(captureLog[replayStep], true);
            }
        }

        if (replayStep != -1) {
            drawBoardCell(g,
                    (captureLog[(replayStep)] >> 16) & 0xff);
        }

        keyDelayFrames++;
        ChessCanvas.fillScreen(0);
        int shakeOffset = 0;
        if (screenId == 48) {

            shakeOffset = randomRange(0, 3);
        }
        g.drawImage(boardImages[0], 0, 0, 0);
        g.setColor(0xfffffff);
        g.setClip(0, 60, ChessCanvas.screenWidth, 260);

        if (fieldLevel == -1) {
            if (currentPage > 3) {
                fieldLevel = randomRange(1, 3);
            } else {
                fieldLevel = currentPage;
            }
        }
        g.drawImage(animSprite.getImage(0 + (fieldLevel - 1)), 0 + shakeOffset, 60,
                Graphics.TOP | Graphics.LEFT);

        animTick++;
        if (animTick >= 8 * 13) {
            animTick = 0;
        }

        for (int i = 0; i < 32; i++) {
            if (board.piecePositions[i] != 0) {
                drawBoardCell(g, i);
            }
        }
        if (busy) {
            g.setFont(ChessCanvas.defaultFont);
        }
        drawTextList(g, dataBytes, dialogLines, listRects, null, -1, -1, -1);

    }

    /**
     * Takes back the last move: plays the move that undoes it, updating both lookup tables, the
     * row and column occupancy masks and the positional scores, then swaps the side to move.
     * Returns false when there is no move to take back.
     */
    private boolean takeBackMove() {
        if (!board.popLastMove())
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
        // A piece taken by side 0 goes back to side1Value, and the other way round.
        if (board.targetPiece != 32) {
            board.piecePositions[board.targetPiece] = board.fromSquare;
            byte otherKind = BoardData.valueIndex[board.targetPiece];
            if (board.movedPiece < 16) {
                board.side1Value += BoardData.side1PositionValues[otherKind][board.fromSquare];
            } else {
                board.side0Value += BoardData.side0PositionValues[otherKind][board.fromSquare];
            }
        }
        board.squares[board.fromSquare] = board.targetPiece;
        redTurn = !redTurn;
        isDragging = false;
        board.sideToMove = (board.sideToMove + 1) % 2;
        return true;
    }

    private void drawBoardFrame(Graphics g) {
        ChessCanvas.fillScreen(0);
        int shakeOffset = 0;
        if (screenId == 52) {

            shakeOffset = randomRange(0, 3);
        }
        drawGirlScreen(g);
        g.setClip(0, 30, ChessCanvas.screenWidth, 260);

        if (fieldLevel == -1) {
            if (currentPage > 3) {
                fieldLevel = randomRange(1, 3);
            } else {
                fieldLevel = currentPage;
            }
        }
        g.drawImage(animSprite.getImage(0 + (fieldLevel - 1)), 0, shakeOffset - 30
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
            if (board.piecePositions[i] != 0 && i != animPiece) {
                drawBoardCell(g, i);
            }
        }
        // The last-move markers are drawn only from column 3 onward; lastFromCol of 0 means there is
        // no last move.
        if (lastFromCol != 0) {
            g.setColor(0xFFFFFF);// 刚来的
            if (lastFromRow >= 3) {
                g.drawRect((lastFromCol - 3) * 26 + 0 - 1 + 5,
                        -30 + ((lastFromRow - 3) * 26 - 1) + 60 + 3, 20 + 1,
                        20 + 1);
            }

            g.setColor(0xFF00FF);
            if (lastToCol >= 3) {
                g.drawRect((lastToCol - 3) * 26 - 1 + 0 + 5,
                        -30 + (lastToRow - 3) * 26 + 60 + 3, 20 + 1,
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
        drawActiveTransition(g);
    }

    // move layout: bits 24-31 captured piece + 1, 16-23 piece, 8-15 from square, 0-7 to square
    public void moveChessman(int move, boolean forward) {
        if (forward) {
            board.squares[move >> 8 & 0xff] = 32;
            if (board.squares[move & 0xff] >= 0 && board.squares[move & 0xff] <= 31) {
                captureLog[replayStep] = captureLog[replayStep] + (board.squares[move & 0xff] + 1 << 24);
                int[] captured = {board.squares[move & 0xff], move & 0xff};
                System.out.println(captured[0]);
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
            if (replayStep != -1 && (captureLog[replayStep] >> 24 & 0xff) > 0) {
                int[] captured = (int[]) deadPieces.lastElement();
                deadPieces.removeElementAt(deadPieces.size() - 1);
                System.out.println(new StringBuffer().append(deadPieces.size())
                        .append("hadDeadChessman--").toString());
                captureLog[replayStep] = captureLog[replayStep] - (captured[0] + 1 << 24);
                board.piecePositions[captured[0]] = captured[1];
                board.squares[captured[1]] = captured[0];
                System.out.println(captured[0]);
            }
        }
        if (replayStep != -1) {
            System.out.println(new StringBuffer().append(captureLog[replayStep])
                    .append("index=").append(replayStep).toString());
        }
    }

    private void drawSelectedMove(Graphics g) {
        drawBoardFrame(g);
        for (int i = 0; i < 32; i++) {
            if (board.piecePositions[i] != 0 && i != animPiece) {
                drawBoardCell(g, i);
            }
        }
        drawPieceCell(g, animX + 0 + 5, animY + 60 + 3, animPiece);
        drawActiveTransition(g);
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

        screenTicks = 0;

        // Clear any caches and flags when switching screens
        blinkCounter = 0;
        keyDelayFrames = 0;
        menuIndex = 0;
        System.out.println("gameState = " + screenId);

        // Do generic initialization if needed
        switch (screenId) {
        case 0:
            ChessCanvas.playLooped(menuMusic);
            break;
        case 1:
            startSide = 0;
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
            opponentExpression = 1;
            opponentFaceFrame = 0;
            break;
        case 39:
            playerExpression = 0;
            frameCounter2 = 0;
            opponentExpression = 2;
            opponentFaceFrame = 0;
            break;
        case 40:
            if (board.fetchMove(board.moveCount - 2)) {
                cursorStartCol = board.fromSquare & 15;
                cursorStartRow = board.fromSquare >> 4;
            } else if (blinkPhase == 1) {
                cursorStartCol = 10;
                cursorStartRow = 10;
            } else {
                cursorStartCol = 4;
                cursorStartRow = 5;
            }

            cursorX = cursorStartCol;
            cursorY = cursorStartRow;
            break;
        case 53:
            ChessCanvas.playSound(gameOverSound);
            break;
        case 54:
            menuIndex = 1;
            break;
        case 57:
            break;

        case 100:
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
        drawActiveTransition(g);
    }

	static {
		random = new Random();
		menuOriginX = 0;
		glyphWidth = 12;
		baseOffset = 0;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		imageX = 120;
		imageY = 160;
		imageAnchor = Graphics.HCENTER | Graphics.VCENTER;
		dialogOkId = 0;
		cancelId = 1;
		flatDir = 1;
		forwardDir = 2;
		backDir = 3;
		frontPrefix = 1;
		backPrefix = 2;
	}

	public ChessScreen() {
		// Sprite cell per piece, its rule type; blackCells swaps the colours.
		pieceCells = new int[32];
		blackCells = new int[32];
		for (int i = 0; i < 32; i++) {
			pieceCells[i] = BoardData.pieceTypes[i];
			blackCells[i] = BoardData.pieceTypes[(i + 16) & 31];
		}
		boardImages = new Image[1];
		menuItems = new String[] { "开始游戏", "挑战对手", "残局", "大师棋谱", "充值", "帮助", "关于", "声音", "退出" };
		fieldLevel = -1;
		replayStep = -1;
		pendingVolume = -1;
		nextScreen = -1;
		selectedPiece = 32;
		capturedPiece = 32;
		aiCapturedPiece = 32;
		fadeSteps = 20;
		movesPerPage = 12;
		charSpacing = 12;
		lineHeight = 14;
		endMarker = "#";
		girlY = ChessCanvas.screenHeight;
		captionPage = 1;
		currentPage = 1;
		initBuffers();
	}

	// Allocates the tables and text boxes that loading and the screens use; rects are {_, x, y, w, h}.
	private void initBuffers() {
		dialogTexts = new String[8][3];
		captionRect = new int[] { 0, 15, 235, 210, 80 };
		cellRects = new int[] { 0, 30, 110, 180, 60 };
		captureCounts = new int[5];
		clipRect = new int[] { 0, 0, 200, 240, 80 };
		girlIntroRect = new int[] { 0, 10, 262, 220, 20 };
		hintTextRect = new int[] { 0, 10, 292, 220, 20 };
		galleryLayout = new int[][] { { 12, 60 }, { 12, 160 }, { 56, 96 } };
		boardGrid = new int[13][12];
		dataBytes = new byte[7];
		dataBytes2 = new byte[7];
		pageBytes = new byte[7];
		faceCells = new int[27];
		for (int i = 0; i < 27; i++)
			faceCells[i] = i;
		dropYs = new int[] { 20, 60, 100, 130, 150 };
		slideXs = new int[] { 0, 15, 30, 45, 60 };
		lineSpacing = 30;
		deadPieces = new Vector();
		prices = new int[1];
	}

	// Where a piece of the given rule type may stand: palace, own half for elephants, pawn files
	// before the river (side 0 at the bottom, the river between rows 7 and 8).
	static boolean isInPieceZone(int type, int col, int row) {
		if (col < 3 || col > 11 || row < 3 || row > 12)
			return false;
		switch (type) {
		case 0:
		case 1:
			return col >= 6 && col <= 8 && row >= 10;
		case 7:
		case 8:
			return col >= 6 && col <= 8 && row <= 5;
		case 2:
			return row >= 8;
		case 9:
			return row <= 7;
		case 6:
			return row <= 7 || (row <= 9 && (col & 1) == 1);
		case 13:
			return row >= 8 || (row >= 6 && (col & 1) == 1);
		default:
			return true;
		}
	}

	// Draws text in fill outlined in outline, as drawOutlinedText2 with the anchor last.
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int fill, int outline, int anchor) {
		drawOutlinedText2(g, text, x, y, anchor, fill, outline);
	}

	// Once the full version is paid every opponent is open.
	private void completeGallery() {
		for (int i = 0; i < ChessCanvas.purchases.length; i++)
			ChessCanvas.purchases[i] = 1;
		ChessCanvas.savePurchases();
	}
}
