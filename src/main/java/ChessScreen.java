import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen {
	public static int imageY;

	public static int imageX;

	public static String[] labels;

	public ImageBank background;

	public static int globalIndex;

	public static int imageAnchor;

	public int flags;

	public int cursorIndex;

	public boolean dirty;

	private static Random random;

	private BoardData board;

	private int animFromX;

	private int animFromY;

	private int animX;

	private int animY;

	public SoundClip iconSprite;

	public static boolean redTurn;

	public int nextScreen;

	public ImageBank animator;

	private int animStep;

	private int dstPixelY;

	private int dragCol;

	private int dragRow;

	private int selectedPiece;

	private int barHeight;

	private int blackCount;

	private boolean isDragging;

	private int checkCount;

	private int drawCount; // 正在移动的棋子ID

	public int charSpacing;

	public static int fadeCount;

	public ImageBank effectSprites;

	public int screenId; // 当前屏幕ID

	public Image bgImage;

	public Image[] boardImages;

	public Image backgroundImage;

	public boolean autoPlay;

	public PatternMatcher gameState;

	public static int frameCounter;

	public Image overlayImage;

	public ImageBank animSprite;

	public int lastIndex;

	public int scrollY;

	public int previousScreen;

	public int gridOffset;

	public String captionText;// 标题

	public int exitScene;

	// 判断棋子从 (fromCol, fromRow) 走到 (toCol, toRow) 是否合法
	private boolean isLegalPoint(int piece, int fromCol, int fromRow, int toCol, int toRow) {
		int legCol = 0;
		int legRow = 0;
		// Every move must land inside the zone allowed for the piece type before any other rule is
		// checked.
		if (!isInPieceZone(BoardData.pieceTypes[piece], toCol, toRow))
			return false;
		boolean facesKing = false, kingsFacing = false;
		if (BoardData.pieceTypes[piece] == 0) {
			if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1)
				return false;
			// Type 0 looks upward from the target square. If the first occupied square holds a
			// type 7 piece, the kings would face each other, so the move is rejected. The bound
			// row > 2 keeps the scan inside the playable rows.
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
			if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1)
				return false;
			// Mirror of the type 0 check: type 7 looks downward until row 13 for a type 0 piece.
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
			int bottomKingRow = board.piecePositions[0] >> 4;
			int topKingRow = board.piecePositions[16] >> 4;
			// The scan starts below the top king's row and stops at the bottom king. kingsFacing
			// is set only if no piece other than the mover is met first.
			for (int row = topKingRow + 1; row <= bottomKingRow; row++) {
				if (board.squares[fromCol + (row << 4)] != 32) {
					if (BoardData.pieceTypes[board.squares[fromCol + (row << 4)]] == 0) {
						kingsFacing = true;
					} else if (board.squares[fromCol + (row << 4)] != piece) {
						break;
					}
				}
			}
			// If the mover is the only screen between the kings, it may leave the column only by
			// staying inside their row span. A sideways move or one past either king would expose
			// them to each other.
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
		// A piece may never land on a square held by its own side. Value 32 in squares marks an
		// empty point.
		if (BoardData.pieceSides[piece] == 0) {
			if (board.squares[toCol + (toRow << 4)] != 32 && BoardData.pieceSides[board.squares[toCol + (toRow << 4)]] == 0)
				return false;
		} else if (BoardData.pieceSides[piece] == 1 && board.squares[toCol + (toRow << 4)] != 32
				&& BoardData.pieceSides[board.squares[toCol + (toRow << 4)]] == 1)
			return false;
		// Types 0–6 and 7–13 share the same geometry. Only types 6 and 13 differ, because each may
		// never move backward.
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
				// Elephant eye square: the column midpoint plus (fromRow + toRow) << 3, which
				// equals the row midpoint << 4 because the row difference is exactly 2. From (2,9)
				// to (4,7) this gives 3 + (16 << 3) = 3 + 128, i.e. column 3, row 8.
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
					if (between != 1)
						return false;
				}
				break;
			// Type 6 moves toward lower rows only: one step forward, or sideways. Sideways is
			// allowed here even before crossing, since no river check is made.
			case 6:
				if (toRow > fromRow)
					return false;
				if ((fromRow - toRow) + Math.abs(toCol - fromCol) > 1)
					return false;
				break;
			case 13:
				if (toRow < fromRow)
					return false;
				if ((toRow - fromRow) + Math.abs(toCol - fromCol) > 1)
					return false;
				break;
		}
		return true;
	}

	public static void drawTitle(String text, int color) {
		ChessCanvas.graphics.setColor(color);
		int width = 6 + ChessCanvas.defaultFont.stringWidth(text);
		drawOutlinedText(ChessCanvas.graphics, text, width >> 1, 299, 10292993, 16627890, Graphics.TOP | Graphics.HCENTER);
	}

	public final void switchScreen(int nextScreen) {
		previousScreen = screenId;
		this.nextScreen = nextScreen;
	}

	/**
	 * Past the end, the index wraps to 0 when wrap is true. Otherwise it clamps to size - 1.
	 */
	private static int nextIndex(int index, int size, boolean wrap) {
		if (++index >= size) {
			index = wrap ? 0 : size - 1;
		}
		return index;
	}

	/**
	 * Draws the (clipX, clipY, w, h) region of image at (x, y). Afterwards the clip is reset to
	 * the full 240x320 screen.
	 */
	private static void drawImageClipped(Graphics g, Image image, int x, int y, int clipX, int clipY, int w,
			int h) {
		g.setClip(x, y, w, h);
		g.drawImage(image, x - clipX, y - clipY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 240, 320);
	}

	// 分帧加载资源
	public final void loadStage() throws Exception {
		if (frameCounter == 0) {
			try {
				boardImages[0] = Image.createImage("/res/caidanl.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChessCanvas.initialize();
			gameState = new PatternMatcher();
			Logger.log("1");
			Logger.dump();
		} else if (frameCounter == 10) {
			// animator is created only once and kept on later loads, while the other banks are
			// rebuilt every time.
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
		// Math.abs(Integer.MIN_VALUE) stays negative, so on that one value the result can fall
		// below min. max must be at least min, or the modulus is zero or negative.
		int range = Math.abs(random.nextInt()) % (max - min + 1) + min;
		return range;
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
		// Edge tiles repeat down both sides while a full tile still fits above y + h. The final
		// tile is then pinned to the bottom, so it may overlap the previous one.
		for (int rowY = top + cornerHeight; (rowY + edgeHeight) < (y + h); rowY += edgeHeight) {
			g.drawImage(background.currentImage, x - 5, rowY, Graphics.TOP | Graphics.LEFT);
			ChessCanvas.drawSprite(background.currentImage, ((x + w) - edgeWidth) + 5, rowY, 2);
		}

		g.drawImage(background.currentImage, x - 5, ((y + h) - edgeHeight), Graphics.TOP | Graphics.LEFT);
		ChessCanvas.drawSprite(background.currentImage, ((x + w) - edgeWidth) + 5, ((y + h) - edgeHeight), 2);

		background.getImage(82);
		ChessCanvas.drawSprite(background.currentImage, x - 5, ((y + h) - cornerHeight) + 5, 1);
		ChessCanvas.drawSprite(background.currentImage, ((x + w) - cornerWidth) + 5, ((y + h) - cornerHeight) + 5, 3);
	}

	/**
	 * Both the current and the start coordinates take the new point. flags receives time only
	 * after switchScreen(10) records the screen change.
	 */
	private void setPosition(int newX, int newY, int keyFrame, int animType, int time) {
		animX = newX;
		animY = newY;
		animStep = keyFrame;
		dstPixelY = animType;
		animFromX = animX;
		animFromY = animY;
		switchScreen(10);

		flags = time;
	}

	private boolean movePiece(int piece, int fromSquare, int toSquare) {
		drawCount = piece; // 保存移动的棋子ID

		// 记录这一步
		gameState.addPoint(fromSquare, toSquare);

		byte byte0 = BoardData.valueIndex[piece];
		int target = board.squares[toSquare];

		// 更新行列占位位图
		board.rowBits[toSquare >> 4] |= board.rowMasks[toSquare];
		board.columnBits[toSquare & 0xf] |= board.columnMasks[toSquare];
		board.rowBits[fromSquare >> 4] ^= board.rowMasks[fromSquare];
		board.columnBits[fromSquare & 0xf] ^= board.columnMasks[fromSquare];

		// 更新双方的位置分
		if (piece < 16) {
			board.side0Value -= BoardData.side0PositionValues[byte0][fromSquare];
			board.side0Value += BoardData.side0PositionValues[byte0][toSquare];
		} else {
			board.side1Value -= BoardData.side1PositionValues[byte0][fromSquare];
			board.side1Value += BoardData.side1PositionValues[byte0][toSquare];
		}
		// A captured piece's positional value leaves the opponent's total. The capture is read
		// from target, which was taken before squares is overwritten.
		if (target != 32) {
			byte byte1 = BoardData.valueIndex[target];
			if (piece < 16) {
				board.side1Value -= BoardData.side1PositionValues[byte1][toSquare];
			} else {
				board.side0Value -= BoardData.side0PositionValues[byte1][toSquare];
			}
		}
		board.piecePositions[piece] = toSquare;
		board.squares[toSquare] = piece;
		board.squares[fromSquare] = 32;

		// Capturing the opposing king returns true at once. The turn is not swapped and the drag
		// state is not reset.
		if (BoardData.pieceSides[target] == (board.sideToMove + 1) % 2) {
			if (target == BoardData.kingPieces[(board.sideToMove + 1) % 2]) {
				return true; // 吃掉了对方的将帅
			}
			// A captured piece keeps position 0 as its marker of being off the board.
			board.piecePositions[target] = 0; // 被吃掉的棋子坐标置0
		}

		// 清理棋子拖拽和举起状态
		dragCol = 0;
		dragRow = 0;
		selectedPiece = 32; // 32 表示没有举起棋子

		// A capture by side 0, or any capture in autoPlay, goes to screen 48 without swapping
		// sides. Only a quiet move hands the turn over here.
		if (target != 32 && board.sideToMove == 0) {
			checkCount = 6;
			switchScreen(48);
		} else if (autoPlay && target != 32) {
			checkCount = 6;
			switchScreen(48);
		} else {
			redTurn = !redTurn;
			isDragging = false;
			if (board.sideToMove == 0) {
				barHeight = 0;
				blackCount = 0;
			}
			board.sideToMove = (board.sideToMove + 1) % 2; // 换另一方行棋
		}

		return false;
	}

	/**
	 * Same as drawTitle, but centred half a text width in from the right edge at x = 240.
	 */
	public static void drawCenteredTitle(String text, int color) {
		int width = 6 + ChessCanvas.defaultFont.stringWidth(text);
		ChessCanvas.graphics.setColor(color);
		drawOutlinedText(ChessCanvas.graphics, text, 240 - (width >> 1), 299, 10292993, 16627890, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawPieceIcon(Graphics g, int x, int y, int pieceType) {
		// The piece icon is not drawn on screens 52, 20, 11 and 23.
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

	private void drawSoundMenu(Graphics g, int index) {
		if (lastIndex == -1)
			lastIndex = ChessCanvas.volume;
		g.setColor(0);
		g.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
		if (bgImage == null) {
			bgImage = loadImage("/res/b4.png");
		}
		g.drawImage(bgImage, imageX, imageY, imageAnchor);

		// Key input is ignored for the first frames while fadeCount climbs to 2.
		if (fadeCount < 2) {
			fadeCount++;
		} else {
			switch (ChessCanvas.lastKey) {
				// -7 cancels and leaves the volume unchanged. -6 applies the choice and stops
				// music when it is 0. lastIndex is reset to -1 so the next entry re-reads the
				// volume.
				case -7:
					lastIndex = -1;
					switchScreen(exitScene);
					break;
				case -6:
					ChessCanvas.volume = lastIndex;
					switchScreen(exitScene);
					if (ChessCanvas.volume == 0) {
						ChessCanvas.stopMusic();
					}
					lastIndex = -1;
					break;
				case -3:
				case 52:
					lastIndex = 90;
					ChessCanvas.playSound(iconSprite);
					break;
				case -4:
				case 54:
					lastIndex = 0;
					ChessCanvas.playSound(iconSprite);
					break;
			}
		}

		g.setColor(0x99ccff);
		g.drawString("声音", imageX, imageY - 50, 17);
		g.drawString("开", imageX - 15, imageY, 17);
		g.drawString("关", imageX + 15, imageY, 17);
		g.setColor(0xff00);
		// 90 is the "on" value and 0 is "off". The highlight box follows whichever is selected.
		if (lastIndex == 90) {
			g.drawRect(imageX - 15 - 8, imageY, 16, 25);
		} else if (lastIndex == 0) {
			g.drawRect(imageX + 15 - 8, imageY, 16, 25);
		}

		g.setColor(0x99ccff);
		g.drawString("确定", 5 + imageX - (bgImage.getWidth() >> 1), -5 + imageY + (bgImage.getHeight() >> 1),
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("返回", -5 + imageX + (bgImage.getWidth() >> 1), -5 + imageY + (bgImage.getHeight() >> 1),
				Graphics.RIGHT | Graphics.BOTTOM);
	}

}
