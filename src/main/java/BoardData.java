import java.io.DataInputStream;
import java.io.IOException;

/**
 * The board ChessScreen plays on, the rules the computer's search keeps, the move history and
 * the game data files. Squares are col + (row << 4) on a 16x16 board, columns 3..11 and rows
 * 3..12; side 0, the player, sits at the bottom (rows 8..12) and side 1 at the top. Pieces 0..15
 * are side 0 and 16..31 side 1, in the order 帅 仕仕 相相 马马 车车 炮炮 兵x5.
 */
public class BoardData {

    // Rule type per piece: 0..6 (帅仕相马车炮兵) for side 0, 7..13 for side 1.
    public static final byte[] pieceTypes = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6,
            7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 13 };
    // Row of the position-value tables per piece: its kind 0..6, the same for both sides.
    public static final byte[] valueIndex = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6,
            0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6 };
    // Side per piece; entry 32, an empty square, belongs to neither side.
    public static final byte[] pieceSides = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
    public static final int[] kingPieces = { 0, 16 };
    // Material plus position of each kind on each square, for side 0 (at the bottom) and side 1.
    public static final short[][] side0PositionValues = new short[7][256];
    public static final short[][] side1PositionValues = new short[7][256];
    // Plies the computer searches.
    public static int searchDepth = 3;

    // The opening position, square per piece.
    private static final int[] OPENING = { 0xC7, 0xC6, 0xC8, 0xC5, 0xC9, 0xC4, 0xCA, 0xC3, 0xCB,
            0xA4, 0xAA, 0x93, 0x95, 0x97, 0x99, 0x9B,
            0x37, 0x36, 0x38, 0x35, 0x39, 0x34, 0x3A, 0x33, 0x3B,
            0x54, 0x5A, 0x63, 0x65, 0x67, 0x69, 0x6B };
    /**
     * Paired by index with HORSE_LEGS, whose square must be empty: step 33 (two rows down, one
     * column right) has leg 16, and step 18 (one row down, two columns right) has leg 1.
     */
    private static final int[] HORSE_STEPS = { 33, 31, -33, -31, 18, -14, -18, 14 };
    private static final int[] HORSE_LEGS = { 16, 16, -16, -16, 1, 1, -1, -1 };
    private static final int[] LINES = { 1, -1, 16, -16 };
    private static final int[] DIAGONALS = { 15, 17, -15, -17 };
    // Worth of each kind as a victim, for trying captures first.
    private static final int[] WORTH = { 100, 2, 2, 4, 9, 5, 1 };
    /**
     * Mate scores are MATE - ply or ply - MATE, so a quicker mate scores higher; -MATE - 1 is
     * below every score.
     */
    private static final int MATE = 30000;
    // Plies of search and capture search together.
    private static final int MAX_PLY = 16;

    static {
        // Kinds 0..6: king, advisor, elephant, horse, chariot, cannon, pawn.
        for (int sq = 0; sq < 256; sq++) {
            int col = sq & 15;
            int row = sq >> 4;
            // Squares off the board keep the value 0.
            if (col < 3 || col > 11 || row < 3 || row > 12)
                continue;
            // centre is 4 on column 7 and 0 on columns 3 and 11; ahead is 0 on row 12 and 9 on row
            // 3.
            int centre = 4 - Math.abs(col - 7);
            int ahead = 12 - row;
            side0PositionValues[0][sq] = (short) (-10 * ahead);
            side0PositionValues[1][sq] = (short) (col == 7 ? 205 : 200);
            side0PositionValues[2][sq] = (short) (col == 7 ? 205 : 200);
            // Column 7, row 7: centre 4 and ahead 5, so 400 + 24 + 20 = 444.
            side0PositionValues[3][sq] = (short) (400 + 6 * centre + (ahead >= 3 && ahead <= 7 ? 20 : 4 * ahead));
            side0PositionValues[4][sq] = (short) (900 + 2 * centre + 2 * ahead);
            side0PositionValues[5][sq] = (short) (450 + (centre == 4 ? 15 : 0) - (ahead >= 8 ? 10 : 0));
            // Rows 8..12 (ahead < 5) give 100; column 7, row 5 (ahead 7) gives 200 + 32 + 20 =
            // 252.
            if (ahead < 5)
                side0PositionValues[6][sq] = 100;
            else if (ahead == 9)
                side0PositionValues[6][sq] = 150;
            else
                side0PositionValues[6][sq] = (short) (200 + 8 * centre + 10 * (ahead - 5));
        }
        // Side 1 sees the same values turned by 180 degrees.
        for (int k = 0; k < 7; k++)
            for (int sq = 0; sq < 255; sq++)
                side1PositionValues[k][sq] = side0PositionValues[k][254 - sq];
    }

    /**
     * Piece per square, or 32 for an empty square; squares off the board stay 32 as well.
     */
    public int[] squares = new int[256];
    // Room for index 32: ChessScreen.leavesKingInCheck writes the entry of an empty target.
    public int[] piecePositions = new int[33];
    public int sideToMove;
    /**
     * Bit col of rowBits[row] and bit row of columnBits[col] are set for occupied squares;
     * makeMove and unmakeMove leave these unchanged.
     */
    public int[] rowBits = new int[16];
    public int[] columnBits = new int[16];
    public int[] rowMasks = new int[256];
    public int[] columnMasks = new int[256];
    /**
     * Summed by setUp only; the search scores positions with evaluate instead.
     */
    public int side0Value;
    public int side1Value;

    // Moves generated per ply; entry 0 is non-zero while the side has a move.
    public int[] moveCounts = new int[MAX_PLY];
    public int movingPiece;
    public int targetSquare;

    public int moveCount;
    // The record loaded last, as the move that undoes it: movedPiece goes back from fromSquare to
    // toSquare and targetPiece (32 for none) returns to fromSquare.
    public int movedPiece;
    public int fromSquare;
    public int toSquare;
    public int targetPiece;

    private ChessScreen screen;
    // One record a move: piece << 24 | captured << 16 | from << 8 | to.
    private int[] history = new int[128];
    /**
     * One list per ply, so deeper plies do not overwrite a list a shallower ply is still walking.
     */
    private int[][] moves = new int[MAX_PLY][160];

    public BoardData(ChessScreen screen) throws IOException {
        this.screen = screen;
        for (int sq = 0; sq < 256; sq++) {
            rowMasks[sq] = 1 << (sq & 15);
            columnMasks[sq] = 1 << (sq >> 4);
        }
        // The opening book: a count of rows, then each row's 16 plies as (from - 34, to - 34).
        DataInputStream in = open("book");
        // Each row is 32 bytes (16 plies of 2 bytes), so 10 rows read 320 bytes.
        in.readFully(screen.openingBook.patternData, 0, in.readShort() << 5);
        in.close();
        reset();
    }

    public void reset() {
        setUp(OPENING);
    }

    public void clear() {
        moveCount = 0;
        // 32 means no piece is selected.
        movingPiece = 32;
        targetSquare = 0;
    }

    // Places the pieces (square 0 = absent) with side 0 to move.
    private void setUp(int[] at) {
        side0Value = 0;
        side1Value = 0;
        // Every square, the border included, starts empty.
        for (int sq = 0; sq < 256; sq++)
            squares[sq] = 32;
        for (int i = 0; i < 16; i++) {
            rowBits[i] = 0;
            columnBits[i] = 0;
        }
        for (int p = 0; p < 32; p++) {
            int sq = at[p];
            piecePositions[p] = sq;
            // Square 0 is off the board, so it only ever marks a missing piece.
            if (sq == 0)
                continue;
            squares[sq] = p;
            rowBits[sq >> 4] |= rowMasks[sq];
            columnBits[sq & 15] |= columnMasks[sq];
            if (p < 16)
                side0Value += side0PositionValues[valueIndex[p]][sq];
            else
                side1Value += side1PositionValues[valueIndex[p]][sq];
        }
        sideToMove = 0;
    }

    /**
     * Generates the moves of the side to move into the list of this ply and stores their number in
     * info[ply]. Returns false when one of them takes the other king, counting the kings facing
     * on an open column as such a capture.
     */
    public boolean generateMoves(int[] info, int ply) {
        int[] list = moves[ply];
        int n = 0;
        int side = sideToMove;
        int enemyKing = piecePositions[kingPieces[1 - side]];
        boolean takesKing = false;
        int king = piecePositions[kingPieces[side]];
        // Kings on one column with only empty squares between them count as a capture of the enemy
        // king.
        if ((king & 15) == (enemyKing & 15)) {
            int step = king < enemyKing ? 16 : -16;
            int sq = king + step;
            while (sq != enemyKing && squares[sq] == 32)
                sq += step;
            takesKing = sq == enemyKing;
        }
        for (int p = side << 4; p < (side << 4) + 16; p++) {
            int from = piecePositions[p];
            if (from == 0)
                continue;
            int type = pieceTypes[p];
            int start = n;
            // type % 7 turns either side's rule type into the kind 0..6.
            switch (type % 7) {
            case 0:
                // Steps leaving the palace are dropped by the zone check below.
                for (int d = 0; d < 4; d++)
                    list[n++] = from + LINES[d];
                break;
            case 1:
                for (int d = 0; d < 4; d++)
                    list[n++] = from + DIAGONALS[d];
                break;
            case 2:
                // The elephant's eye, the square between, must be empty.
                for (int d = 0; d < 4; d++)
                    if (squares[from + DIAGONALS[d]] == 32)
                        list[n++] = from + 2 * DIAGONALS[d];
                break;
            case 3:
                for (int d = 0; d < 8; d++)
                    if (squares[from + HORSE_LEGS[d]] == 32)
                        list[n++] = from + HORSE_STEPS[d];
                break;
            case 4:
            case 5:
                for (int d = 0; d < 4; d++) {
                    int sq = from + LINES[d];
                    // The zone of type 4 bounds every slide.
                    while (ChessScreen.isInPieceZone(4, sq & 15, sq >> 4) && squares[sq] == 32) {
                        list[n++] = sq;
                        sq += LINES[d];
                    }
                    // For a cannon the first blocker is only a screen: the slide skips it and the
                    // empty squares beyond.
                    if (type % 7 == 5 && ChessScreen.isInPieceZone(4, sq & 15, sq >> 4)) {
                        sq += LINES[d];
                        while (ChessScreen.isInPieceZone(4, sq & 15, sq >> 4) && squares[sq] == 32)
                            sq += LINES[d];
                    }
                    // The blocker, or the square past the screen, is added whether occupied or
                    // not; the filter below keeps it only when it holds an enemy piece.
                    list[n++] = sq;
                }
                break;
            default:
                // Forward is -16 for side 0 (type 6) and +16 for side 1; sideways steps survive
                // only where isInPieceZone accepts them for this type.
                list[n++] = from + (type == 6 ? -16 : 16);
                list[n++] = from - 1;
                list[n++] = from + 1;
                break;
            }
            // Keeps the targets in the piece's zone that hold no piece of its own side.
            int kept = start;
            for (int i = start; i < n; i++) {
                int to = list[i];
                // pieceSides[32] is 2, so an empty target never matches the side.
                if (ChessScreen.isInPieceZone(type, to & 15, to >> 4) && pieceSides[squares[to]] != side) {
                    // Piece 9 moving to 0x95 is stored as 0x995.
                    list[kept++] = p << 8 | to;
                    if (to == enemyKing)
                        takesKing = true;
                }
            }
            n = kept;
        }
        info[ply] = n;
        return !takesKing;
    }

    /**
     * The computer's move: searches searchDepth plies for the side to move (side 1) and puts the
     * best move into movingPiece/targetSquare, with moveCounts[0] the number of moves it had (0
     * when it has none). The board is left as it was found.
     */
    public void searchBestMove() {
        int side = sideToMove;
        generateMoves(moveCounts, 0);
        int n = moveCounts[0];
        int[] list = moves[0];
        order(list, n);
        // Starting below every score, the first move is taken even when all moves lose.
        int alpha = -MATE - 1;
        for (int i = 0; i < n; i++) {
            int move = list[i];
            int score;
            // Taking the king ends the game, so it is scored without searching on.
            if ((move & 0xFF) == piecePositions[kingPieces[1 - side]]) {
                score = MATE;
            } else {
                int piece = move >> 8;
                int from = piecePositions[piece];
                int captured = makeMove(move);
                score = -search(searchDepth - 1, 1, -MATE - 1, -alpha);
                // Giving the same check every other move loses (长将), so only when all else loses.
                if (score > -MATE / 2 && repeats(piece << 24 | from << 8 | (move & 0xFF)) && givesCheck())
                    score = -MATE / 2;
                // Takes the from square read before makeMove; the board must be back before the
                // next move is tried.
                unmakeMove(move, from, captured);
            }
            if (score > alpha) {
                alpha = score;
                movingPiece = move >> 8;
                targetSquare = move & 0xFF;
            }
        }
        moveCounts[0] = n;
    }

    private int search(int depth, int ply, int alpha, int beta) {
        // The side to move can take the king: the last move was lost, scored from the winner's
        // view.
        if (!generateMoves(moveCounts, ply))
            return MATE - ply;
        int n = moveCounts[ply];
        // No legal move at all loses, later by ply.
        if (n == 0)
            return ply - MATE;
        // Past the depth only captures are searched, and the side may stand on its score instead.
        if (depth <= 0) {
            int standing = evaluate();
            // Stopping at MAX_PLY - 1 keeps ply + 1 inside moves and moveCounts.
            if (standing >= beta || ply == MAX_PLY - 1)
                return standing;
            if (standing > alpha)
                alpha = standing;
        }
        int[] list = moves[ply];
        order(list, n);
        for (int i = 0; i < n; i++) {
            int move = list[i];
            // order puts captures first (every victim is worth at least 1), so the first quiet
            // move ends the capture search.
            if (depth <= 0 && squares[move & 0xFF] == 32)
                break;
            int from = piecePositions[move >> 8];
            int captured = makeMove(move);
            int score = -search(depth - 1, ply + 1, -beta, -alpha);
            unmakeMove(move, from, captured);
            if (score >= beta)
                return score;
            if (score > alpha)
                alpha = score;
        }
        return alpha;
    }

    /**
     * Returns the captured piece, or 32; that piece's position becomes 0, absent. Side values and
     * row and column bits are not updated.
     */
    private int makeMove(int move) {
        int piece = move >> 8;
        int to = move & 0xFF;
        int captured = squares[to];
        squares[piecePositions[piece]] = 32;
        squares[to] = piece;
        piecePositions[piece] = to;
        if (captured != 32)
            piecePositions[captured] = 0;
        sideToMove ^= 1;
        return captured;
    }

    /**
     * from must be the square read before makeMove, and captured its return value.
     */
    private void unmakeMove(int move, int from, int captured) {
        int to = move & 0xFF;
        sideToMove ^= 1;
        squares[from] = move >> 8;
        piecePositions[move >> 8] = from;
        squares[to] = captured;
        if (captured != 32)
            piecePositions[captured] = to;
    }

    // Material and position of the side to move less the other side's.
    private int evaluate() {
        int score = 0;
        for (int p = 0; p < 32; p++) {
            int sq = piecePositions[p];
            if (sq == 0)
                continue;
            if (p < 16)
                score += side0PositionValues[valueIndex[p]][sq];
            else
                score -= side1PositionValues[valueIndex[p]][sq];
        }
        return sideToMove == 0 ? score : -score;
    }

    // Sorts captures first, the most valuable victim first.
    private void order(int[] list, int n) {
        // An insertion sort: moves with equal victims keep their generation order.
        for (int i = 1; i < n; i++) {
            int move = list[i];
            int key = victim(move);
            int j = i - 1;
            while (j >= 0 && victim(list[j]) < key) {
                list[j + 1] = list[j];
                j--;
            }
            list[j + 1] = move;
        }
    }

    private int victim(int move) {
        int captured = squares[move & 0xFF];
        return captured == 32 ? 0 : WORTH[valueIndex[captured]];
    }

    // Whether the mover's move of four and eight plies ago was this same move.
    private boolean repeats(int record) {
        // moveCount >= 8 keeps both indices at 0 or above.
        return moveCount >= 8 && (history[moveCount - 4] & 0xFF00FFFF) == record
                && (history[moveCount - 8] & 0xFF00FFFF) == record;
    }

    // Whether the side that just moved could take the king next.
    private boolean givesCheck() {
        // Flipped so the side that just moved generates; this overwrites ply 1's list, which
        // search has finished with by now.
        sideToMove ^= 1;
        boolean check = !generateMoves(moveCounts, 1);
        sideToMove ^= 1;
        return check;
    }

    // Records a move before ChessScreen plays it; captured is 32 when the target is empty.
    public void recordMove(int piece, int from, int captured, int to) {
        if (moveCount == history.length) {
            // Doubles the room, 128 to 256 records.
            int[] longer = new int[moveCount * 2];
            System.arraycopy(history, 0, longer, 0, moveCount);
            history = longer;
        }
        history[moveCount++] = piece << 24 | captured << 16 | from << 8 | to;
    }

    // Loads record i as the move that undoes it; false when there is no such record.
    public boolean fetchMove(int i) {
        if (i < 0 || i >= moveCount)
            return false;
        int record = history[i];
        // >>> keeps the piece from being sign-extended.
        movedPiece = record >>> 24;
        targetPiece = record >> 16 & 0xFF;
        toSquare = record >> 8 & 0xFF;
        fromSquare = record & 0xFF;
        return true;
    }

    public void fetchLastMove() {
        fetchMove(moveCount - 1);
    }

    // Takes the last record off the history and loads it.
    public boolean popLastMove() {
        // With no history it returns false and moveCount stays unchanged.
        if (!fetchMove(moveCount - 1))
            return false;
        moveCount--;
        return true;
    }

    private DataInputStream open(String name) {
        return new DataInputStream(getClass().getResourceAsStream("/res/" + name + ".bin"));
    }

    // A string file: a count of sections, each a count of strings and the strings.
    private String[][] readSections(String name) throws IOException {
        DataInputStream in = open(name);
        String[][] sections = new String[in.readShort()][];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new String[in.readShort()];
            for (int j = 0; j < sections[i].length; j++)
                sections[i][j] = in.readUTF();
        }
        in.close();
        return sections;
    }

    // Section i of a string file; -1 reads section 0.
    public String[] readStrings(String name, int section) {
        try {
            // An IOException gives an empty section.
            return readSections(name)[section < 0 ? 0 : section];
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    // Every section after section 0.
    public String[][] readStringTable(String name) throws IOException {
        String[][] sections = readSections(name);
        String[][] table = new String[sections.length - 1][];
        System.arraycopy(sections, 1, table, 0, table.length);
        return table;
    }

    /**
     * The moves of game item (from 1) of group section (from 1) in the master-game file: section
     * 0 lists the groups, the next G sections their game names and the last G their moves.
     */
    public String readGameMoves(String name, int section, int item) {
        try {
            String[][] sections = readSections(name);
            // With 2 groups the file has 1 + 2 + 2 = 5 sections; (5 - 1) / 2 = 2, so group 1 reads
            // section 3, the first of the move sections.
            return sections[(sections.length - 1) / 2 + section][item - 1];
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * With id -1, reads the number of games in each group into ChessCanvas.scoreTable (the file
     * is a count of groups and a count per group). With a game's id, sets up the opening position
     * its replay starts from.
     */
    public void loadRecord(String name, int id) throws IOException {
        if (id >= 0) {
            reset();
            clear();
            return;
        }
        DataInputStream in = open(name);
        int[] counts = new int[in.readByte()];
        for (int g = 0; g < counts.length; g++)
            counts[g] = in.readByte();
        in.close();
        ChessCanvas.scoreTable = counts;
    }

    // Reads the number of endgames, the first byte of the endgame file, into ChessCanvas.state.
    public void writeRecord(String name, int id) throws IOException {
        DataInputStream in = open(name);
        ChessCanvas.state = in.readByte();
        in.close();
    }

    /**
     * Sets endgame level (from 0) up and starts it with its introduction, screen 100. The file is
     * a count of endgames, then 32 bytes each: the square of every piece, 0 when it is absent.
     */
    public void loadEndgame(String name, int level) throws IOException {
        DataInputStream in = open(name);
        // Skips the endgame count.
        in.readByte();
        byte[] position = new byte[32];
        // Reads level + 1 records and keeps the last: level 2 reads three.
        for (int i = 0; i <= level; i++)
            in.readFully(position);
        in.close();
        int[] at = new int[32];
        for (int p = 0; p < 32; p++)
            at[p] = position[p] & 0xFF;
        // The screen is reset before setUp and takes the piece positions only after it.
        screen.resetBoard();
        setUp(at);
        screen.initPositions();
        screen.switchScreen(100);
    }
}
