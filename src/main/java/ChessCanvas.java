import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas that drives the game. Every member the game reads is static: the
 * ChessScreen holds no canvas instance. A thread runs one frame at a time: it hands the key
 * pressed since the last frame to the screen as lastKey, applies the pending screen switch and
 * paints the current screen into a 240x320 image, which paint() then shows.
 */
public final class ChessCanvas extends Canvas implements Runnable {

	/** The value of lastKey when no key was pressed this frame. */
	private static final int NO_KEY = 268435455;
	/**
	 * 80 ms a frame; the sleep is at least 10 ms even when a frame runs long.
	 */
	private static final int FRAME_MS = 80;
	private static final String STORE_NAME = "chess";

	public static final int screenWidth = 240;
	public static final int screenHeight = 320;

	/** This frame's key code, seen by exactly one paintCurrentScreen call. */
	public static int lastKey = NO_KEY;
	/** The Graphics of the frame being drawn, the one passed to paintCurrentScreen. */
	public static Graphics graphics;
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// Read by the replay; it must stay false. The canvas pauses through the pause menu instead.
	public static boolean paused;

	// Save data, kept in one record of one record store.
	public static int level; // games left
	public static int bonus; // games played
	public static int money;
	public static int rank;
	public static int wins;
	public static byte[] slotStates; // per endgame: 0 locked, 1 open, 2 solution bought
	public static byte[] slotUnlocks; // per master game: 1 bought
	public static byte[] purchases; // per opponent: 1 open
	public static int playerStars; // payments made
	public static boolean paidVersion; // the free trial game has been used
	public static boolean unlocked; // the player has opened the profile with '*'
	public static int volume = 90;

	// Prices and tables.
	public static int extraCount = 5; // payments for the full version
	public static int baseCost = 100; // money per payment
	public static int initialHealth = 10; // one game; three are sold at a time
	public static int initialEnergy = 5; // one undo
	public static int baseDamage = 20; // one endgame
	public static int baseDefense = 20; // one master game
	public static int baseSpeed = 30; // one endgame solution
	public static int[] levelBonuses = { 0, 30, 40, 50, 60, 70, 80, 100 }; // the eight opponents
	public static int gridSize = 1;
	public static int maxSlots = 1;
	public static int state = 4; // endgames in the data
	/**
	 * loadData sizes slotUnlocks by the sum of this table (5) and slotStates by state (4) as they
	 * stand at load time.
	 */
	public static int[] scoreTable = { 3, 2 }; // master games per group in the data
	public static String endgameFile = "ddd";
	public static int mode = 0;
	public static String[] itemDescriptions = {
			"余额不足。是否充值一元，得到" + baseCost + "金钱？",
			"是否继续充值一元，再得到" + baseCost + "金钱？",
			"棋局已用完。是否花" + 3 * initialHealth + "金钱买三局？",
			"是否花" + initialEnergy + "金钱悔一步棋？",
			"是否花" + baseDamage + "金钱打开这个残局？",
			"是否花" + baseSpeed + "金钱查看这个残局的解法？",
			"是否花" + baseDefense + "金钱打开这份大师棋谱？",
			"是否花金钱请这位对手和你下棋？",
			"试玩已经结束。开通完整版后可以挑战全部对手，打开残局和大师棋谱。每次支付一元，共需支付"
					+ extraCount + "元。" };
	public static String[] aboutText = { "中国象棋&和八位对手下棋&破解残局，学习大师棋谱&按返回键回到菜单&" };

	/**
	 * Guards pendingKey, written by the event thread and read by the frame thread.
	 */
	private static final Object keyLock = new Object();
	private static MIDlet midlet;
	private static ChessScreen screen;
	private static Image buffer;
	private static Graphics bufferGraphics;
	private static SoundClip music;
	private static int pendingKey = NO_KEY;
	private static boolean running;
	private static boolean hidden;
	private static boolean pauseRequested;

	/**
	 * Loads the save data, creates the screen and its first sounds and texts, and opens on the
	 * sound prompt (screen 6), which leads to screen 0 and the main menu.
	 */
	public ChessCanvas(MIDlet owner) throws Exception {
		setFullScreenMode(true);
		midlet = owner;
		buffer = Image.createImage(screenWidth, screenHeight);
		bufferGraphics = buffer.getGraphics();
		loadData();
		screen = new ChessScreen();
		screen.initSounds();
		screen.loadHelpText();
		screen.switchScreen(6);
	}

	public void start() {
		running = true;
		hidden = false;
		pauseRequested = false;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			long begin = System.currentTimeMillis();
			if (!hidden) {
				try {
					frame();
				} catch (Exception e) {
					e.printStackTrace();
				}
				repaint();
				serviceRepaints();
			}
			long wait = FRAME_MS - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame: the key, the pending screen switch (or the pause menu), then the paint. */
	static void frame() {
		synchronized (keyLock) {
			// Only the last key pressed since the previous frame reaches the screen.
			lastKey = pendingKey;
			pendingKey = NO_KEY;
		}
		if (pauseRequested) {
			pauseRequested = false;
			// A switch requested before the pause is applied first, so the pause menu returns to it.
			screen.setGameState();
			if (screen.screenId != 7) {
				screen.switchScreen(7);
			}
		}
		screen.setGameState();
		graphics = bufferGraphics;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		screen.paintCurrentScreen(graphics);
		// Cleared so the key is handled in one frame only.
		lastKey = NO_KEY;
	}

	protected void paint(Graphics g) {
		// Centres the image; on a 240x400 display y is 40, and the black fill covers the bands
		// only when there are any.
		int x = (getWidth() - screenWidth) >> 1;
		int y = (getHeight() - screenHeight) >> 1;
		if (x > 0 || y > 0) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.drawImage(buffer, x, y, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		// Digits, '*', '#' and the negative arrow, fire and soft key codes pass unchanged.
		if (keyCode > 0 && (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != KEY_STAR && keyCode != KEY_POUND) {
			switch (getGameAction(keyCode)) {
				case UP:
					keyCode = -1;
					break;
				case DOWN:
					keyCode = -2;
					break;
				case LEFT:
					keyCode = -3;
					break;
				case RIGHT:
					keyCode = -4;
					break;
				case FIRE:
					keyCode = -5;
					break;
			}
		}
		synchronized (keyLock) {
			pendingKey = keyCode;
		}
	}

	protected void hideNotify() {
		pause();
	}

	protected void showNotify() {
		hidden = false;
	}

	/** Stops the music and the frames; the next frame after showNotify opens the pause menu. */
	public static void pause() {
		// Only the first call asks for the pause menu; showNotify clears hidden and the next frame
		// opens it.
		if (!hidden) {
			hidden = true;
			pauseRequested = true;
		}
		stopMusic();
	}

	public static void resume() {
		hidden = false;
	}

	/** Ends the frame loop and saves, without leaving the program (MIDlet.destroyApp). */
	public static void shutdown() {
		// The thread ends after its current frame and sleep.
		running = false;
		stopMusic();
		save();
	}

	/** Main menu 退出: ends the program. */
	public static void stop() {
		shutdown();
		midlet.notifyDestroyed();
	}

	/** Called by the first loading frame; the constructor has already loaded the save data. */
	public static void initialize() {
	}

	// The images come from ImageBank; nothing is loaded here.
	public static void loadImages(int bank, int offset) {
	}

	public static void loadPieceImages(byte side, int offset) {
	}

	public static void fillScreen(int rgb) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(rgb);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/** Draws the whole image with one Sprite transform (2 mirror, 1 mirror+rot180, 3 rot180). */
	public static void drawSprite(Image img, int x, int y, int transform) {
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	public static int randomRange(int min, int max) {
		return ChessScreen.randomRange(min, max);
	}

	public static int nextIndex(int index, int size, boolean wrap) {
		return ChessScreen.nextIndex(index, size, wrap);
	}

	public static int prevIndex(int index, int size, boolean wrap) {
		return ChessScreen.decrementWrap(index, size, wrap);
	}

	public static void playSound(SoundClip clip) {
		// Volume 0 mutes every clip.
		if (clip != null && volume > 0) {
			clip.play(false, volume);
		}
	}

	/** Loops the clip as music, unless it is already the music playing. */
	public static void playLooped(SoundClip clip) {
		// The clip already looping as music is not restarted.
		if (clip == null || volume <= 0 || (clip == music && clip.isLooping())) {
			return;
		}
		stopMusic();
		music = clip;
		clip.play(true, volume);
	}

	public static void stopMusic() {
		if (music != null) {
			music.stop();
		}
	}

	/** The phone's SMS charge, handed to the billing stand-in. True means paid. */
	public static boolean purchaseItem(int mode) {
		return Billing.charge(mode);
	}

	public static void setLevelSave(int value) {
		level = value;
		save();
	}

	public static void setBonus(int value) {
		bonus = value;
		save();
	}

	public static void saveMoney() {
		save();
	}

	public static void setPlayerStars(int value) {
		playerStars = value;
		save();
	}

	public static void markPaid(boolean value) {
		paidVersion = value;
		save();
	}

	public static void setSlotState(int index, int value) {
		slotStates[index] = (byte) value;
		save();
	}

	public static void setSlotUnlocked(int index) {
		slotUnlocks[index] = 1;
		save();
	}

	public static void savePurchases() {
		save();
	}

	public static void setUnlocked(boolean value) {
		unlocked = value;
		save();
	}

	/** Starts the batch written after a win: the rank is recomputed from the wins first. */
	public static void openRecord() {
		// Rank r needs (r + 3) * (r + 2) / 2 - 1 wins: 2, 5, 9, 14 and 20 wins for ranks 1 to 5.
		while (rank < 5 && wins >= (rank + 3) * (rank + 2) / 2 - 1) {
			rank++;
		}
	}

	/**
	 * Does not save; closeRecord saves the batch.
	 */
	public static void writeRank(int value) {
		rank = value;
	}

	public static void writeWins(int value) {
		wins = value;
	}

	/** Ends the batch and saves everything, the money included. */
	public static void closeRecord() {
		save();
	}

	private static int sum(int[] values) {
		int total = 0;
		for (int i = 0; i < values.length; i++) {
			total += values[i];
		}
		return total;
	}

	/**
	 * Reads the save record, or sets a new player's values when there is none. A new player has
	 * three games, opponent 1 open and endgames 0 and 1 open.
	 */
	private static void loadData() {
		level = 3;
		bonus = 0;
		money = 20;
		rank = 0;
		wins = 0;
		playerStars = 0;
		paidVersion = false;
		unlocked = false;
		volume = 90;
		// Saved arrays shorter than these leave the defaults set here in the remaining entries.
		slotStates = new byte[state];
		slotStates[0] = 1;
		slotStates[1] = 1;
		slotUnlocks = new byte[sum(scoreTable)];
		purchases = new byte[8];
		purchases[0] = 1;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				// Record 1 is the only record: save adds it once and then overwrites it.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				level = in.readInt();
				bonus = in.readInt();
				money = in.readInt();
				rank = in.readInt();
				wins = in.readInt();
				playerStars = in.readInt();
				paidVersion = in.readBoolean();
				unlocked = in.readBoolean();
				volume = in.readInt();
				readBytes(in, slotStates);
				readBytes(in, slotUnlocks);
				readBytes(in, purchases);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed whether or not reading failed.
		close(store);
	}

	// Reads a length-prefixed array into the given one, as far as both reach.
	private static void readBytes(DataInputStream in, byte[] into) throws Exception {
		// Bytes past the end of into are read and dropped, keeping the stream aligned.
		int length = in.readShort();
		for (int i = 0; i < length; i++) {
			byte b = in.readByte();
			if (i < into.length) {
				into[i] = b;
			}
		}
	}

	/**
	 * Writes all save data as record 1: level, bonus, money, rank, wins, playerStars (ints),
	 * paidVersion, unlocked (booleans), volume (int), then slotStates, slotUnlocks and purchases,
	 * each as a short length and its bytes.
	 */
	private static void save() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(level);
			out.writeInt(bonus);
			out.writeInt(money);
			out.writeInt(rank);
			out.writeInt(wins);
			out.writeInt(playerStars);
			out.writeBoolean(paidVersion);
			out.writeBoolean(unlocked);
			out.writeInt(volume);
			// Each length is written as a short, matching readBytes.
			out.writeShort(slotStates.length);
			out.write(slotStates);
			out.writeShort(slotUnlocks.length);
			out.write(slotUnlocks);
			out.writeShort(purchases.length);
			out.write(purchases);
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		close(store);
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
