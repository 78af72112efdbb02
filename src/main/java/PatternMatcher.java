/**
 * Matches recorded coordinate pairs against 2258 stored rows of 16 byte pairs and proposes the
 * next pair from a random matching row. Callers fill patternData, record points with addPoint,
 * then call selectMove, which filters rows through matchPatterns and leaves its pick in moveX and
 * moveY. pointCount is static, so all instances share it and each constructor resets it.
 */
public final class PatternMatcher {

    public byte[] patternData;
    public short[] matches;
    public int matchCount;
    public int[] points;
    public static int pointCount;
    public boolean matched;
    public int moveX;
    public int moveY;

    public PatternMatcher() {
        // 72256 is 2258 rows times 32 bytes.
        this.patternData = new byte[72256];
        this.matches = new short[2258];
        this.points = new int[32];
        pointCount = 0;
        this.matched = true;
    }

    public final void addPoint(int x, int y) {
        // Points beyond 16 are dropped, since a row holds only 16 pairs.
        if (pointCount >= 16) {
            return;
        }
        // Stored shifted down by 34; selectMove adds 34 back to the value it reads from a row.
        this.points[pointCount * 2] = x - 34;
        this.points[pointCount * 2 + 1] = y - 34;
        pointCount++;
    }

    // Collects every pattern row whose first 'count' points equal the recorded points.
    private void matchPatterns(int count) {
        this.matchCount = 0;
        for (int row = 0; row < 2258; row++) {
            int ok = 1;
            for (int k = 0; k < count; k++) {
                // 256 + b & 0xff reads the byte unsigned, e.g. -2 gives 254.
                if (this.points[k * 2] != (256 + this.patternData[(row << 5) + k * 2] & 0xff)) {
                    ok = 0;
                }
                if (this.points[k * 2 + 1] != (256 + this.patternData[(row << 5) + k * 2 + 1] & 0xff)) {
                    ok = 0;
                }
            }
            if (ok != 0) {
                this.matches[this.matchCount] = (short) row;
                this.matchCount++;
            }
        }
        if (this.matchCount != 0) {
            this.matched = true;
        } else {
            this.matched = false;
        }
    }

    // Mirrors every stored byte: high nibble becomes 11 - high, low nibble becomes 10 - low.
    public final void transformPatterns() {
        for (int i = 0; i < 2258; i++) {
            for (int j = 0; j < 32; j++) {
                // For example 0x35 becomes 0x85, and applying the mapping twice restores the byte.
                int packed = ((11 - ((256 + this.patternData[(i << 5) + j] & 0xff) >> 4)) << 4)
                        + (10 - ((256 + this.patternData[(i << 5) + j] & 0xff) & 0xf));
                this.patternData[(i << 5) + j] = (byte) (packed & 0xff);
            }
        }
    }

    public final boolean selectMove() {
        if (pointCount == 16) {
            return false;
        }
        matchPatterns(pointCount);
        if (!this.matched) {
            return false;
        }
        int index = ChessScreen.randomRange(0, this.matchCount - 1);
        short row = this.matches[index];
        // The pair right after the matched prefix is the proposed move.
        int x = 256 + this.patternData[(row << 5) + pointCount * 2] & 0xff;
        int y = 256 + this.patternData[(row << 5) + pointCount * 2 + 1] & 0xff;
        this.moveX = x + 34;
        this.moveY = y + 34;
        return true;
    }
}
