import static org.junit.Assert.*;

import java.lang.reflect.*;
import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.*;

/** The story game, the endgames and the master games, played as a new user through ChessMIDlet -> ChessCanvas -> ChessScreen -> BoardData, one canvas frame at a time. */
public class GamePlayTest {
    static ChessScreen s;
    static BoardData b;

    /**
     * A Class argument reads a static field; any other object reads a field declared on its own
     * class, not an inherited one.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static void set(Object o, String name, Object v) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(o instanceof Class ? null : o, v);
    }

    /**
     * Frames run on the test thread, so nothing else moves the game between calls.
     */
    static void frames(int n) { for (int i = 0; i < n; i++) ChessCanvas.frame(); }

    /**
     * A press is seen by one frame; the second frame draws its result.
     */
    static void key(int k) throws Exception { Phone.press(k); frames(2); }

    static void keys(int... ks) throws Exception { for (int k : ks) key(k); }

    static void until(int id) {
        // At most 3000 frames, then the assert: a screen that never comes fails instead of
        // hanging.
        for (int i = 0; i < 3000 && s.screenId != id; i++) ChessCanvas.frame();
        assertEquals(id, s.screenId);
    }

    static void stopCanvas() throws Exception {
        // Ends every thread currently inside ChessCanvas.run, waiting up to 5 s for each to
        // finish.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals("ChessCanvas") && e.getMethodName().equals("run")) { ChessCanvas.shutdown(); t.join(5000); break; }
    }

    /** A new player on a fresh install at the main menu (screen 1), past the sound prompt and the loading. */
    @Before
    public void start() throws Exception {
        stopCanvas();
        Phone.start("ChessMIDlet"); // ending the last test's MIDlet saves its data
        // The wipe comes after start, since ending the old MIDlet saves; loadData then reads an
        // empty store into the statics.
        Phone.wipe();
        Method load = ChessCanvas.class.getDeclaredMethod("loadData");
        load.setAccessible(true);
        load.invoke(null);
        stopCanvas(); // the test steps the frames itself
        set(ChessCanvas.class, "pauseRequested", false); // statics left by the previous test's MIDlet, as a new VM would not have them
        // frameCounter is static and outlives the previous MIDlet.
        ChessScreen.frameCounter = 0;
        s = (ChessScreen) get(ChessCanvas.class, "screen");
        until(6);
        // Screen 6 is the sound prompt; -7 answers it with sound off.
        key(-7);
        until(1);
    }

    @After
    public void unpay() { Billing.setPaid(false); }

    /** Buys the full version on menu item `item` (it shows 212 first) and opens that item. */
    static void buyFullVersionAndOpen(int item) throws Exception {
        for (int i = 0; i < item; i++) key(-2);
        key(-5);
        until(212);
        Billing.setPaid(true);
        // At most 8 presses of -6, 30 frames apart, until the stars reach extraCount.
        for (int i = 0; i < 8 && ChessCanvas.playerStars < ChessCanvas.extraCount; i++) { key(-6); frames(30); }
        until(211);
        key(-7);
        until(1);
        for (int i = 0; i < item; i++) key(-2);
        key(-5);
        frames(5);
    }

    static int[] cursor() throws Exception { return new int[] { (Integer) get(s, "cursorX"), (Integer) get(s, "cursorY") }; }

    static void cursorTo(int col, int row) throws Exception { set(s, "cursorX", col); set(s, "cursorY", row); }

    /** Sets pieces (piece, square pairs) up in place of the board, keeping its words and scores as the game does. */
    static void place(int... ps) {
        // Index is the piece, value its square; 0 leaves the piece off the board.
        int[] at = new int[32];
        for (int i = 0; i < ps.length; i += 2) at[ps[i]] = ps[i + 1];
        // 32 marks an empty square.
        Arrays.fill(b.squares, 32);
        Arrays.fill(b.rowBits, 0);
        Arrays.fill(b.columnBits, 0);
        // Scores start at zero here; BoardTest.place adds them back.
        b.side0Value = b.side1Value = 0;
        for (int p = 0; p < 32; p++) {
            int sq = b.piecePositions[p] = at[p];
            if (sq == 0) continue;
            b.squares[sq] = p;
            // Row bits are indexed by sq >> 4 and column bits by sq & 15, matching the square
            // layout.
            b.rowBits[sq >> 4] |= b.rowMasks[sq];
            b.columnBits[sq & 15] |= b.columnMasks[sq];
        }
    }

    /** 开始游戏: loading, the story pages, the gallery (211), opponent 1 and the talk (218), then the board. */
    static void toGame() throws Exception {
        key(-5);
        until(217);
        until(215);
        // Up to 12 presses of -5, 20 frames apart, to get through the talk.
        for (int i = 0; i < 12 && s.screenId != 16; i++) { key(-5); frames(20); }
        until(16);
        // The board is read once the game screen is open.
        b = (BoardData) get(s, "board");
    }

    @Test
    public void storyGameAgainstTheComputer() throws Exception {
        toGame();
        int[] opening = b.squares.clone();
        int money = ChessCanvas.money, wins = ChessCanvas.wins;
        // The cursor jumps between the player's own pieces only.
        assertArrayEquals(new int[] { 10, 10 }, cursor());
        key(-3);
        assertArrayEquals("to the other cannon", new int[] { 4, 10 }, cursor());
        key(-1);
        assertArrayEquals("up to the nearest pawn", new int[] { 5, 9 }, cursor());
        // Select the right cannon: its targets show; a move off them is refused and nothing moves.
        cursorTo(10, 10);
        key(-5);
        int[][] grid = s.boardGrid;
        assertTrue("targets shown", grid[7][10] + grid[10][7] > 0 || grid[10][7] + grid[7][10] != 0);
        keys(-1, -1, -3, -5);
        assertEquals("illegal diagonal move refused", 0, b.moveCount);
        // The cannon is still on row 10.
        assertEquals(10, b.piecePositions[10] >> 4);
        // Choosing the other cannon while holding one shows that cannon's targets; then back to the right one.
        cursorTo(4, 10);
        key(-5);
        // boardGrid is indexed [row][column]: the cannon at column 4 can go up to row 6.
        assertEquals(1, s.boardGrid[6][4]);
        assertEquals(0, s.boardGrid[6][10]);
        cursorTo(10, 10);
        key(-5);
        // 炮二平五: the computer answers from the book, its piece sliding over some frames, then it is the player's turn again.
        keys(-3, -3, -3, -5);
        until(10);
        until(24);
        frames(2);
        assertEquals("the computer's piece still slides", 24, s.screenId);
        until(16);
        for (int i = 0; i < 400 && b.moveCount < 2; i++) ChessCanvas.frame();
        until(16);
        assertEquals(2, b.moveCount);
        // 0xA7 is row 10, column 7: the cannon stands in the middle.
        assertEquals(0xA7, b.piecePositions[10]);
        assertEquals(0, b.sideToMove);
        // 悔棋 asks first, costs money and takes the pair back.
        key(-6);
        until(20);
        frames(10);
        key(-5);
        until(23);
        key(-6);
        for (int i = 0; i < 400 && b.moveCount > 0; i++) ChessCanvas.frame();
        until(16);
        assertArrayEquals("undo restores the opening", opening, b.squares);
        assertTrue("undo is paid", ChessCanvas.money < money);
        // Exit asks first; refusing returns to the game.
        key(-6);
        until(20);
        frames(10);
        keys(-1, -5);
        until(23);
        key(-7);
        until(20);
        frames(10);
        key(-7);
        until(16);
        // A mate in one: the chariot checks on the back rank, the other holds rank 4. The win shows its result and counts.
        place(0, 0xC8, 16, 0x37, 7, 0x43, 8, 0x4B);
        // Column 3, row 4 holds piece 7 at 0x43; one step up moves it to 0x33, the king's back
        // rank.
        cursorTo(3, 4);
        keys(-5, -1, -5);
        until(38);
        // Up to 20 presses, 50 frames apart, until the result screens end and the win is counted.
        for (int i = 0; i < 20 && ChessCanvas.wins == wins; i++) { key(-5); frames(50); }
        assertEquals("profile counts the win", wins + 1, ChessCanvas.wins);
    }

    @Test
    public void theComputerMatesAndTakesTheKing() throws Exception {
        toGame();
        // Black's chariot on rank 11 holds the king on its back rank; the other one mates along it.
        place(0, 0xC7, 7, 0x93, 16, 0x36, 23, 0xB3, 24, 0x5B);
        // Piece 7 at 0x93 steps right to 0x94, leaving the back-rank mate open to the computer.
        cursorTo(3, 9);
        keys(-5, -4, -5);
        for (int i = 0; i < 600 && b.moveCount < 2; i++) ChessCanvas.frame();
        until(16);
        assertEquals("mate along the back rank", 0xCB, b.piecePositions[24]);
        cursorTo(4, 9);
        // After the mate, any move lets the king be taken, which shows screen 39.
        keys(-5, -4, -5);
        until(39);
    }

    @Test
    public void endgamesFromTheListPlayFromTheirPositionAndShowTheirSolution() throws Exception {
        buyFullVersionAndOpen(2);
        until(12);
        b = (BoardData) get(s, "board");
        key(-5); // endgame 1, open for a new player
        until(100);
        assertTrue(s.endgameText[1].length() > 10);
        int[] at = b.piecePositions.clone();
        key(-5);
        until(16);
        // Pieces 7 and 23 are off their opening squares.
        assertFalse("not the opening position", b.piecePositions[7] == 0xC3 && b.piecePositions[23] == 0x33);
        // The game starts from exactly the position shown on screen 100.
        assertArrayEquals(at, b.piecePositions);
        // 棋谱 in the game menu buys the solution and shows it page by page.
        key(-6);
        until(20);
        frames(10);
        keys(-2, -5);
        until(200);
        key(-6);
        until(208);
        assertTrue(s.endgameText[2].indexOf(';') > 0);
    }

    /** Every piece on the board shows on the canvas, the piece sheet made opaque, in one of five frames (a highlighted square blinks). */
    static void assertEveryPieceDrawn() throws Exception {
        Image canvas = (Image) get(ChessCanvas.class, "buffer");
        int[] rgb = new int[1];
        for (int p = 0; p < 32; p++) {
            if (b.piecePositions[p] == 0) continue;
            // The sample point is 11 px into the piece; unless busy, the piece is drawn 30 px
            // higher.
            int x = s.getPixelX(p) + 11, y = s.getPixelY(p) + 11 - (ChessScreen.busy ? 0 : 30);
            boolean drawn = false;
            for (int f = 0; f < 5 && !drawn; f++) {
                frames(1);
                canvas.getRGB(rgb, 0, 1, x, y, 1, 1);
                // Only pure white counts, the colour of the replaced sheet.
                drawn = (rgb[0] & 0xFFFFFF) == 0xFFFFFF;
            }
            assertTrue("piece " + p + " drawn at step " + s.replayStep, drawn);
        }
    }

    @Test
    public void masterGamesReplayForwardAndBackToTheLists() throws Exception {
        // A game first: the piece that moved last in it is drawn in the replay too.
        toGame();
        cursorTo(10, 10);
        keys(-5, -3, -3, -3, -5);
        for (int i = 0; i < 400 && b.moveCount < 2; i++) ChessCanvas.frame();
        until(16);
        key(-6);
        until(20);
        frames(10);
        keys(-1, -5);
        until(23);
        key(-6);
        until(1);
        // 大师棋谱 asks for the full version; once paid, it opens.
        keys(-2, -2, -2, -5);
        until(212);
        Billing.setPaid(true);
        for (int i = 0; i < ChessCanvas.extraCount; i++) key(-6);
        until(88);
        ImageBank sheets = (ImageBank) get(s, "effectSprites");
        ((Image[]) get(sheets, "images"))[30] = Image.createImage(154, 44);
        b = (BoardData) get(s, "board");
        key(-5); // group 1
        frames(10);
        key(-5); // its first game
        until(90);
        assertEveryPieceDrawn();
        int[] start = b.squares.clone();
        // -3 steps back, -4 steps forward.
        key(-3); // back at the start: nothing to take back
        assertArrayEquals(start, b.squares);
        int n = s.moveList.length;
        assertTrue(n > 20);
        for (int i = 0; i < n; i++) { key(-4); frames(10); assertEveryPieceDrawn(); }
        // Steps count from 0, so n moves end at step n-1.
        assertEquals(n - 1, s.replayStep);
        assertTrue("captures happened", s.deadPieces.size() > 0);
        for (int i = 0; i < n; i++) { key(-3); frames(10); }
        assertArrayEquals("stepping back restores every piece", start, b.squares);
        // Stepping back to the start returns every captured piece.
        assertEquals(0, s.deadPieces.size());
        key(-7);
        until(88);
    }
}
