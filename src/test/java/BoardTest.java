/*
 * Checks BoardData's move rules, search, undo, repetition check and data-file readers on the board
 * and screen that RulesTest.load sets up. place builds each position through GamePlayTest.place
 * and then adds the piece-square scores, so that evaluation and search see consistent totals. The
 * tests share one static BoardData, so each test sets up its own position first. Squares are coded
 * as row in the high nibble and column in the low one: 0xC7 is row 12, column 7.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.*;

/** The rules, search, history and data BoardData keeps, on a ChessScreen loaded as the game loads it. */
public class BoardTest {
    static ChessScreen s;
    static BoardData b;

    @BeforeClass
    public static void load() throws Exception {
        RulesTest.load();
        s = RulesTest.s;
        b = RulesTest.b;
    }

    static Object call(String name, Object... args) throws Exception {
        return RulesTest.call(s, name, args);
    }

    /**
     * GamePlayTest.place works on its own static board, so b is handed over first. Pieces 0..15
     * add to side0Value and 16..31 to side1Value.
     */
    static void place(int side, int... ps) {
        GamePlayTest.b = b;
        GamePlayTest.place(ps);
        for (int p = 0; p < 32; p++)
            if (b.piecePositions[p] != 0)
                if (p < 16) b.side0Value += BoardData.side0PositionValues[BoardData.valueIndex[p]][b.piecePositions[p]];
                else b.side1Value += BoardData.side1PositionValues[BoardData.valueIndex[p]][b.piecePositions[p]];
        b.sideToMove = side;
        b.clear();
    }

    @Test
    public void checksFacingKingsAndSelfExposure() throws Exception {
        // Kings on 0xC7 and 0x37 share column 7 with nothing between them, since the piece on 0x53
        // stands in column 3.
        place(0, 0, 0xC7, 16, 0x37, 7, 0x53);
        assertFalse("kings face on an open file: the side to move can take", b.generateMoves(b.moveCounts, 0));
        assertTrue("so it is in check too", (Boolean) call("isInCheck"));
        place(0, 0, 0xC7, 16, 0x38, 7, 0x43);
        assertTrue(b.generateMoves(b.moveCounts, 0));
        assertFalse((Boolean) call("isInCheck"));
        place(1, 0, 0xC7, 16, 0x38, 7, 0x48);
        assertTrue("the chariot checks the side to move", (Boolean) call("isInCheck"));
        // Moving the king from 0x38 to 0x37 puts it on column 7 with the king on 0xC7 and an empty
        // file between them.
        assertTrue("stepping onto the open file faces the kings", (Boolean) call("leavesKingInCheck", 16, 0x37));
        assertFalse("taking the checker is safe", (Boolean) call("leavesKingInCheck", 16, 0x48));
        assertEquals("the test leaves the board", 0x38, b.piecePositions[16]);
    }

    @Test
    public void searchMatesInOneAndKeepsItsKingSafe() throws Exception {
        int[] board;
        // Piece 23 going from 0xA3 to 0xC3 reaches row 12, the rank of the king on 0xC7.
        place(1, 0, 0xC7, 16, 0x36, 23, 0xA3, 24, 0xBB); // black mates on rank 12 only with the chariot of rank 10
        board = b.squares.clone();
        b.searchBestMove();
        assertEquals(23, b.movingPiece); // mate on rank 12, or (8,10) which leaves red no safe move: also a loss in xiangqi
        assertTrue(Integer.toHexString(b.targetSquare), b.targetSquare == 0xC3 || b.targetSquare == 0xA8);
        assertArrayEquals("search leaves the board", board, b.squares);
        place(1, 0, 0xC7, 16, 0x38, 7, 0x48, 21, 0x5A, 8, 0x9B); // in check: only taking or stepping aside helps
        b.searchBestMove();
        assertTrue(b.moveCounts[0] != 0);
        assertFalse("not left capturable", (Boolean) call("leavesKingInCheck", b.movingPiece, b.targetSquare));
    }

    @Test
    public void undoRestoresBoardAndScoresExactly() throws Exception {
        b.reset();
        b.clear();
        b.sideToMove = 0;
        int[] sq = b.squares.clone(), pos = b.piecePositions.clone(), rows = b.rowBits.clone(), cols = b.columnBits.clone();
        int v0 = b.side0Value, v1 = b.side1Value;
        // The third move lands on 0x39, which piece 22 holds, and the assertion after the loop
        // expects it captured.
        int[][] moves = { { 10, 0xAA, 0x3A }, { 21, 0x34, 0x55 }, { 10, 0x3A, 0x39 } }; // the cannon takes a horse, then an elephant
        for (int[] m : moves) {
            // The move is recorded before movePiece, while squares[to] still holds the piece about
            // to be taken, so takeBackMove can put it back.
            b.recordMove(m[0], m[1], b.squares[m[2]], m[2]);
            call("movePiece", m[0], m[1], m[2]);
        }
        assertEquals(0, b.piecePositions[22]);
        for (int i = 0; i < moves.length; i++) call("takeBackMove");
        assertEquals(0, b.moveCount);
        assertArrayEquals(sq, b.squares);
        // Only pieces 0..31 are compared, the range the other loops in these tests use.
        assertArrayEquals(Arrays.copyOf(pos, 32), Arrays.copyOf(b.piecePositions, 32));
        assertArrayEquals(rows, b.rowBits);
        assertArrayEquals(cols, b.columnBits);
        assertEquals(v0, b.side0Value);
        assertEquals(v1, b.side1Value);
    }

    @Test
    public void repeatingTheSameCheckIsCaught() throws Exception {
        place(0, 0, 0xC7, 16, 0x37, 23, 0x4B);
        int[][] cycle = { { 23, 0x4B, 0xBB }, { 0, 0xC7, 0xC6 }, { 23, 0xBB, 0x4B }, { 0, 0xC6, 0xC7 } };
        // 32 marks an empty target square, the value place fills squares with. The four-move cycle
        // is recorded twice here.
        for (int i = 0; i < 8; i++) b.recordMove(cycle[i % 4][0], cycle[i % 4][1], 32, cycle[i % 4][2]);
        assertFalse("two rounds are not yet a repetition", (Boolean) call("isRepeatingMove"));
        b.recordMove(23, 0x4B, 32, 0xBB);
        assertTrue((Boolean) call("isRepeatingMove"));
        b.popLastMove();
        // The same piece, sent to 0xBC instead of 0xBB, breaks the cycle.
        b.recordMove(23, 0x4B, 32, 0xBC);
        assertFalse((Boolean) call("isRepeatingMove"));
    }

    @Test
    public void dataFilesParseIntoWhatTheirListsShow() throws Exception {
        b.writeRecord("ddd", -1);
        // After writeRecord, the test reads the endgame count from ChessCanvas.state.
        int endgames = ChessCanvas.state;
        assertTrue(endgames >= 3);
        String[][] table = b.readStringTable("canJuMSG");
        assertTrue(table.length >= endgames);
        for (int i = 0; i < endgames; i++) {
            assertEquals(3, table[i].length);
            assertTrue(table[i][2].endsWith(";"));
        }
        b.loadRecord("qipu", -1);
        String[] groups = b.readStrings("qipubin", -1);
        assertEquals(2 * ChessCanvas.scoreTable.length, groups.length);
        for (int g = 0; g < ChessCanvas.scoreTable.length; g++) {
            assertEquals(ChessCanvas.scoreTable[g], b.readStrings("qipubin", g + 1).length);
            for (int k = 0; k < ChessCanvas.scoreTable[g]; k++)
                assertEquals(0, b.readGameMoves("qipubin", g + 1, k + 1).length() % 4);
        }
        byte[] book = s.openingBook.patternData;
        assertTrue("the book has lines", book[0] != 0 && book[31] != 0);
    }
}
