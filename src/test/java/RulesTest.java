/*
 * Checks ChessScreen's move legality, move-record parsing and list-cursor paging by calling its
 * private methods through reflection on one screen and one board, both loaded once for the class.
 * A square is a byte with the row in the high nibble and the column in the low nibble. place()
 * rebuilds the position before each group of assertions, and legal() splits squares for
 * isLegalPoint. The record test replays each stored game in order, so every parse sees the
 * positions left by the previous moveChessman. The paging test sets the static lastKey and then
 * calls advanceCursor on a seven-byte page record built by initPageInfo.
 */
import static org.junit.Assert.*;

import java.lang.reflect.*;
import java.util.Arrays;
import org.junit.*;

/** The move rules (isLegalPoint/isInPieceZone), the record parser and the list paging, on a ChessScreen loaded as the game loads it. */
public class RulesTest {
    /**
     * Shared by all tests, so each test sets up its own position with place() rather than relying
     * on test order.
     */
    static ChessScreen s;
    static BoardData b;

    @BeforeClass
    public static void load() throws Exception {
        // A canvas left running by another test class shares the static key and frame counter: stop it first.
        GamePlayTest.stopCanvas();
        Phone.boot();
        s = new ChessScreen();
        // The load loop below runs until frameCounter passes 80, so the count starts from zero and
        // relies on loadStage or initStage advancing it.
        ChessScreen.frameCounter = 0;
        while (ChessScreen.frameCounter <= 80) { s.loadStage(); s.initStage(); } // as onSoftKey does, frame by frame
        // The board field is not public, so GamePlayTest.get reads it reflectively.
        b = (BoardData) GamePlayTest.get(s, "board");
    }

    /**
     * Picks the first declared method whose name and argument count match, without checking
     * parameter types, and makes it accessible so private members can be called. A null target is
     * used for static methods, and exceptions thrown by the callee come back wrapped by invoke.
     */
    static Object call(Object on, String name, Object... args) throws Exception {
        for (Method m : ChessScreen.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) { m.setAccessible(true); return m.invoke(on, args); }
        throw new NoSuchMethodException(name);
    }

    /** Clears the board and places pieces (piece, square pairs), keeping the occupancy words as movePiece does. */
    static void place(int... ps) {
        // GamePlayTest.place works on its own static board field, so it is pointed at this
        // screen's board first.
        GamePlayTest.b = b;
        GamePlayTest.place(ps);
    }

    /**
     * Splits each square into column (low nibble) and row (high nibble); for example 0xA8 becomes
     * column 8, row 10.
     */
    static boolean legal(int p, int from, int to) throws Exception {
        return (Boolean) call(s, "isLegalPoint", p, from & 15, from >> 4, to & 15, to >> 4);
    }

    static void moves(boolean ok, int p, int from, int... tos) throws Exception {
        // The message shows squares in hex, for example "piece 0 a8->a7", so a failing square can
        // be read straight off the test line.
        for (int to : tos) assertEquals("piece " + p + " " + Integer.toHexString(from) + "->" + Integer.toHexString(to), ok, legal(p, from, to));
    }

    /**
     * Both kings sit on different files, so the facing-kings rule cannot interfere with the other
     * pieces' tests.
     */
    static final int K = 0xC8, BK = 0x36; // kings out of the way: red (8,12), black (6,3)

    @Test
    public void kingsAndAdvisorsKeepToTheirPalaceAndSteps() throws Exception {
        place(0, 0xA8, 16, 0x56, 1, 0xC6, 17, 0x58);
        moves(true, 0, 0xA8, 0xA7, 0xB8);
        moves(false, 0, 0xA8, 0x98, 0xA9, 0xB7, 0xC8); // out of palace, diagonal, two rows
        moves(true, 16, 0x56, 0x46, 0x57);
        moves(false, 16, 0x56, 0x66, 0x55, 0x47);
        moves(true, 1, 0xC6, 0xB7);
        moves(false, 1, 0xC6, 0xB5, 0xB6, 0xA8);
        moves(true, 17, 0x58, 0x47);
        moves(false, 17, 0x58, 0x69, 0x48);
    }

    @Test
    public void kingsNeverFaceOnAnOpenFile() throws Exception {
        // The kings are on columns 8 and 7 with nothing between them; either king stepping onto
        // the other's file would leave them facing.
        place(0, 0xB8, 16, 0x47);
        moves(false, 0, 0xB8, 0xB7);
        moves(false, 16, 0x47, 0x48);
        moves(true, 16, 0x47, 0x46);
        // Pieces 11 and 27 sit on columns 7 and 8 between the kings, so the same king moves become
        // legal.
        place(0, 0xB8, 16, 0x47, 11, 0x77, 27, 0x88); // a piece between on each file
        moves(true, 0, 0xB8, 0xB7);
        moves(true, 16, 0x47, 0x48);
        // The only screen between facing kings may move along the file but not leave it.
        place(0, 0xB7, 16, 0x47, 7, 0x87);
        moves(true, 7, 0x87, 0x67, 0x57, 0xA7);
        moves(false, 7, 0x87, 0x83, 0x8B);
        // The black horse 21 is the lone screen on column 7, and all three of its targets leave
        // that file.
        place(0, 0xB7, 16, 0x47, 21, 0x67);
        moves(false, 21, 0x67, 0x88, 0x86, 0x75);
        // A second screen (27 on column 7) means the chariot no longer holds the kings apart
        // alone, so it may step off the file.
        place(0, 0xB7, 16, 0x47, 7, 0x87, 27, 0x67);
        moves(true, 7, 0x87, 0x83);
    }

    @Test
    public void elephantsNeedAnEmptyEyeAndStayHome() throws Exception {
        place(0, K, 16, BK, 3, 0xA7, 4, 0x8B, 19, 0x57, 20, 0x75);
        moves(true, 3, 0xA7, 0xC5, 0xC9, 0x85, 0x89);
        moves(false, 3, 0xA7, 0x87, 0x96, 0xA9, 0xC8); // straight, one step, sideways, own piece
        moves(true, 4, 0x8B, 0xA9);
        moves(false, 4, 0x8B, 0x69); // across the river
        moves(true, 19, 0x57, 0x35, 0x39, 0x79);
        moves(false, 20, 0x75, 0x97, 0x93);
        // These are the midpoints of 0xA7→0x85 and 0x57→0x35; the other diagonals keep their eyes
        // clear.
        b.squares[0x96] = 27; // eyes blocked
        b.squares[0x46] = 28;
        moves(false, 3, 0xA7, 0x85);
        moves(true, 3, 0xA7, 0xC9);
        moves(false, 19, 0x57, 0x35);
        moves(true, 19, 0x57, 0x39);
    }

    @Test
    public void horsesStepOneThenDiagonalUnlessTheLegIsBlocked() throws Exception {
        int from = 0x77;
        int[] legs = { 0x87, 0x67, 0x78, 0x76 };
        // Each row lists the two destinations reached through the leg at the same index in legs,
        // i.e. two steps past the leg and one to either side.
        int[][] behind = { { 0x98, 0x96 }, { 0x56, 0x58 }, { 0x89, 0x69 }, { 0x65, 0x85 } };
        place(0, K, 16, BK, 5, from);
        for (int[] t : behind) moves(true, 5, from, t);
        moves(false, 5, from, 0x79, 0x99, 0x87, 0x57);
        // Blocking one leg with a black pawn must remove exactly the two destinations behind it
        // and leave the other six legal.
        for (int l = 0; l < 4; l++) {
            place(0, K, 16, BK, 5, from, 27, legs[l]);
            for (int k = 0; k < 4; k++) moves(k != l, 5, from, behind[k]);
        }
        // A red pawn blocks the black horse's leg too, so the block does not depend on side.
        place(0, K, 16, BK, 21, from, 11, 0x87);
        moves(false, 21, from, 0x98, 0x96);
        moves(true, 21, from, 0x56, 0x89);
    }

    @Test
    public void chariotsSlideToTheFirstPieceAndCannonsCaptureOverOneScreen() throws Exception {
        // Around (5,7): black at (7,7) right and (5,5) up, red at (4,7) left and (5,9) down.
        place(0, K, 16, BK, 7, 0x75, 27, 0x77, 28, 0x55, 12, 0x74, 11, 0x95);
        moves(true, 7, 0x75, 0x76, 0x77, 0x65, 0x55, 0x85);
        moves(false, 7, 0x75, 0x78, 0x74, 0x73, 0x45, 0x95, 0xA5, 0x66);
        // The extra pieces at 0x79, 0x73, 0x35 and 0xB5 lie one square beyond each of the four
        // first pieces, giving one capture target per direction.
        int[] cannon = { 0, K, 16, BK, 9, 0x75, 27, 0x77, 28, 0x55, 12, 0x74, 11, 0x95, 29, 0x79, 31, 0x73, 23, 0xB5, 24, 0x35 };
        place(cannon);
        moves(true, 9, 0x75, 0x76, 0x65, 0x85); // moves
        moves(true, 9, 0x75, 0x79, 0x73, 0x35, 0xB5); // captures over one screen, own or not
        moves(false, 9, 0x75, 0x77, 0x55, 0x78, 0x45, 0xA5, 0x66);
        // Adds piece 30 at 0x78, a second piece between 0x75 and 0x79, which must cancel that
        // capture.
        int[] two = Arrays.copyOf(cannon, cannon.length + 2);
        two[cannon.length] = 30;
        two[cannon.length + 1] = 0x78;
        place(two);
        moves(false, 9, 0x75, 0x79);
    }

    @Test
    public void pawnsGoStraightUntilAcrossThenSidewaysTooButNeverBack() throws Exception {
        // Red pawns advance toward lower rows: 11 (row 9) and 12 (row 8) have not crossed, 13 (row
        // 7) has, and 14 sits on row 3, column 3, so the rejected squares there are off the board.
        place(0, K, 16, BK, 11, 0x95, 12, 0x87, 13, 0x75, 14, 0x33);
        moves(true, 11, 0x95, 0x85);
        moves(false, 11, 0x95, 0x94, 0x96, 0xA5, 0x84);
        moves(true, 12, 0x87, 0x77);
        moves(false, 12, 0x87, 0x86, 0x88, 0x97);
        moves(true, 13, 0x75, 0x65, 0x74, 0x76);
        moves(false, 13, 0x75, 0x85, 0x64, 0x55);
        moves(true, 14, 0x33, 0x34);
        moves(false, 14, 0x33, 0x23, 0x32);
        // Black pawns advance toward higher rows: 27 (row 6) and 28 (row 7) have not crossed, 29
        // (row 8) has.
        place(0, K, 16, BK, 27, 0x65, 28, 0x77, 29, 0x85);
        moves(true, 27, 0x65, 0x75);
        moves(false, 27, 0x65, 0x64, 0x66, 0x55);
        moves(true, 28, 0x77, 0x87);
        moves(false, 28, 0x77, 0x76, 0x78, 0x67);
        moves(true, 29, 0x85, 0x95, 0x84, 0x86);
        moves(false, 29, 0x85, 0x75);
    }

    static int row(int p) { return b.piecePositions[p] >> 4; }

    @Test
    public void parseMoveReplaysEveryMasterGameIncludingFrontAndBackForms() throws Exception {
        b.loadRecord("qipu", -1); // game counts per group, as loadPageList reads them
        int twins = 0;
        for (int group = 0; group < ChessCanvas.scoreTable.length; group++)
            for (int game = 0; game < ChessCanvas.scoreTable[group]; game++) {
                s.boardLength = group;
                s.loadGame(null, game);
                s.deadPieces.removeAllElements();
                for (int i = 0; i < s.moveList.length; i++) {
                    String mv = s.moveList[i];
                    // The parse result packs piece << 16 | from << 8 | to and is kept in
                    // captureLog at the ply index, as replay stores it.
                    int m = s.captureLog[i] = s.parseMove(mv, b.piecePositions);
                    int p = m >> 16 & 0xff, from = m >> 8 & 0xff, to = m & 0xff;
                    String at = group + "/" + game + " " + i + " " + mv;
                    // Red (side 0) moves on even plies and black on odd ones.
                    assertEquals(at + " side", i % 2, BoardData.pieceSides[p]);
                    assertEquals(at + " from", b.piecePositions[p], from);
                    assertTrue(at + " legal", legal(p, from, to));
                    if (group == 0 && game == 0 && i < 2)
                        assertEquals(at, i == 0 ? 10 << 16 | 0xAA << 8 | 0xA7 : 22 << 16 | 0x3A << 8 | 0x59, m);
                    if (mv.startsWith("前") || mv.startsWith("后")) {
                        // Twin pieces of one type have adjacent indices, so the twin is whichever
                        // neighbour shares the type.
                        int twin = BoardData.pieceTypes[p - 1] == BoardData.pieceTypes[p] ? p - 1 : p + 1;
                        assertEquals(at + " twin file", b.piecePositions[p] & 15, b.piecePositions[twin] & 15);
                        boolean front = mv.startsWith("前"), red = p < 16;
                        // Front means the lower row for red and the higher row for black, matching
                        // the pawn directions above.
                        assertTrue(at + " picks the " + (front ? "front" : "back"), front == red ? row(p) < row(twin) : row(p) > row(twin));
                        twins++;
                    }
                    // Applying the move updates piecePositions, which the next ply's parse and the
                    // from check read.
                    s.replayStep = i;
                    s.moveChessman(m, true);
                }
            }
        // A fixed count makes sure the front/back branch above actually ran on the data.
        assertEquals("前/后 moves in the data", 6, twins);
        // Pawns: two of a side on one file.
        place(0, K, 16, BK, 11, 0x75, 12, 0x65, 13, 0x97, 27, 0x83, 28, 0x93, 29, 0x67);
        assertEquals(12 << 16 | 0x65 << 8 | 0x66, s.parseMove("前兵平六", b.piecePositions));
        // The target 0x65 holds pawn 12; parseMove is checked only for the square it computes, not
        // for legality.
        assertEquals(11 << 16 | 0x75 << 8 | 0x65, s.parseMove("后兵进一", b.piecePositions));
        // Black's front pawn is 28 on row 9, further advanced than 27 on row 8.
        assertEquals(28 << 16 | 0x93 << 8 | 0x96, s.parseMove("前卒平4", b.piecePositions));
        assertEquals(27 << 16 | 0x83 << 8 | 0x93, s.parseMove("后卒进1", b.piecePositions));
        ChessScreen.busy = false; // loadGame sets it
    }

    static int key(byte[] p, int k) throws Exception {
        ChessCanvas.lastKey = k;
        return (Integer) call(null, "advanceCursor", p);
    }

    /**
     * Row and page are compared as one string so a failure shows both values.
     */
    static void at(byte[] p, int row, int page) { assertEquals("row,page", row + "," + page, p[0] + "," + p[1]); }

    static byte[] pages(int items) throws Exception {
        byte[] p = new byte[7];
        // For 25 items at 12 per page the record becomes {row 0, page 0, 3 pages, 12, 1 item on
        // the last page, then the two trailing bytes passed in}.
        call(null, "initPageInfo", p, items, 12, (byte) 0, (byte) 2);
        return p;
    }

    @Test
    public void listPagingFlipsAndWrapsWithAShortLastPage() throws Exception {
        ChessScreen.busy = false;
        byte[] p = pages(25);
        assertArrayEquals(new byte[] { 0, 0, 3, 12, 1, 0, 2 }, p);
        // Each plain step within a page returns 0.
        for (int i = 0; i < 11; i++) assertEquals(0, key(p, -2));
        at(p, 11, 0);
        key(p, 56); at(p, 0, 1);   // down off the page: next page's top
        key(p, -1); at(p, 11, 0);  // up off the top: previous page's bottom
        // Right (-4 or 54) goes to the next page's top, and left (-3 or 52) to the previous page's
        // bottom row, wrapping at both ends.
        key(p, -4); at(p, 0, 1);
        key(p, 54); at(p, 0, 2);
        key(p, -2); at(p, 0, 0);   // the one-item last page wraps to the first
        key(p, 50); at(p, 0, 2);   // up from the first row lands on the last page's only row
        key(p, -3); at(p, 11, 1);
        key(p, 52); at(p, 11, 0);
        key(p, -3); at(p, 0, 2);   // left wraps to the short last page
        key(p, -4); at(p, 0, 0);   // right wraps to the first
        ChessScreen.busy = true;   // a horizontal list: right/left step one item
        try {
            key(p, -4); at(p, 1, 0);
            key(p, -3); at(p, 0, 0);
        } finally {
            ChessScreen.busy = false;
        }
        // Keys 53 and -6 report the same result as -5 and do not move the cursor; unknown key 42
        // returns 0.
        assertEquals(-5, key(p, 53));
        assertEquals(-5, key(p, -6));
        assertEquals(-5, key(p, -5));
        assertEquals(-7, key(p, -7));
        assertEquals(0, key(p, 42));
        at(p, 0, 0);
        byte[] even = pages(24);
        assertEquals(2, even[2]);
        assertEquals(12, even[4]);
        // With 24 items the second page is full, so wrapping up from the top lands on row 11.
        key(even, -1); at(even, 11, 1); // the last page is full
        byte[] none = pages(0);
        // With no items the page count and last-page size are zero, and every key leaves the
        // cursor at (0,0).
        assertArrayEquals(new byte[] { 0, 0, 0, 12, 0, 0, 2 }, none);
        assertEquals(0, key(none, -2)); at(none, 0, 0);
        assertEquals(0, key(none, -1)); at(none, 0, 0);
    }
}
