import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Start-up, menus, shop, pause and saving, each played through the real MIDlet, ChessCanvas and
 * ChessScreen: keys go in through the phone, and the test steps the frames itself
 * (ChessCanvas.frame()) after stopping the canvas thread, so nothing races it.
 */
public class GameStartTest {
	/**
	 * OK is the left soft key, -6; fire, -5, is not used here.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -6, BACK = -7;
	ChessMIDlet midlet;

	@Before
	public void freshInstall() throws Exception {
		// The wipe comes before loadData, so the statics read an empty store.
		Phone.wipe();
		// The last test's MIDlet saves its statics as it is destroyed: make them a new player's.
		Method load = ChessCanvas.class.getDeclaredMethod("loadData");
		load.setAccessible(true);
		load.invoke(null);
		launch();
	}

	@After
	public void unpaid() {
		Billing.setPaid(false);
	}

	// Starts the MIDlet and stops its frame thread; the test steps the frames from then on.
	void launch() throws Exception {
		midlet = (ChessMIDlet) Phone.start("ChessMIDlet");
		GamePlayTest.stopCanvas();
		ChessScreen.frameCounter = 0; // a static that outlives the last MIDlet in this JVM
	}

	static Object screen() throws Exception {
		return GamePlayTest.get(ChessCanvas.class, "screen");
	}

	static int id() throws Exception {
		return (Integer) GamePlayTest.get(screen(), "screenId");
	}

	// One key: pressed on the phone, seen by the next frame, then two frames without it.
	static void key(int... codes) throws Exception {
		for (int code : codes) {
			Phone.press(code);
			// Three frames per press: one sees the key, two settle.
			GamePlayTest.frames(3);
		}
	}

	// Answers the sound prompt (volume on) and waits on the main menu.
	static void toMenu() throws Exception {
		GamePlayTest.frames(2);
		assertEquals(6, id());
		key(OK);
		assertEquals(1, id());
	}

	// Moves the main menu to the item and chooses it.
	static void choose(int item) throws Exception {
		// item must be 0..8 (the menu wraps, with 退出 at 8), or this never ends.
		while ((Integer) GamePlayTest.get(screen(), "menuIndex") != item)
			key(DOWN);
		key(OK);
	}

	// The loading screen 217 runs to its end.
	static void load() throws Exception {
		assertEquals(217, id());
		// At most 200 frames on the loading screen.
		for (int i = 0; i < 200 && id() == 217; i++)
			GamePlayTest.frames(1);
	}

	// Story 215 -> gallery 211 -> opponent n (1..8) -> talk 218.
	static void toTalk(int n) throws Exception {
		choose(0);
		load();
		// Up to 20 OKs through the story pages.
		for (int i = 0; i < 20 && id() == 215; i++)
			key(OK);
		assertEquals(211, id());
		// The gallery starts at opponent 1, so n-1 steps right.
		for (int i = 1; i < n; i++)
			key(RIGHT);
		key(OK);
		assertEquals(218, id());
	}

	@Test
	public void soundPromptMenuHelpAboutAndSoundSetting() throws Exception {
		GamePlayTest.frames(2);
		assertEquals("the start opens on the sound prompt", 6, id());
		key(BACK);
		// BACK on the sound prompt sets the volume to 0.
		assertEquals(0, ChessCanvas.volume);
		assertEquals(1, id());
		// A key is seen by one frame only: three frames after one press move one item.
		key(UP);
		assertEquals("wraps to 退出", 8, GamePlayTest.get(screen(), "menuIndex"));
		key(DOWN);
		assertEquals(0, GamePlayTest.get(screen(), "menuIndex"));
		choose(5);
		assertEquals("帮助", 4, id());
		key(BACK);
		assertEquals(1, id());
		choose(6);
		assertEquals("关于", 110, id());
		key(BACK);
		assertEquals(1, id());
		choose(7);
		assertEquals(11, id());
		key(LEFT, BACK);
		assertEquals("back keeps the old value", 0, ChessCanvas.volume);
		assertEquals(1, id());
		choose(7);
		key(LEFT, OK);
		// LEFT from 0 wraps to 90.
		assertEquals("confirm applies", 90, ChessCanvas.volume);
		assertEquals(1, id());
	}

	@Test
	public void pauseContinuesOrLeavesAndExitEndsTheProgram() throws Exception {
		toMenu();
		choose(5);
		// The canvas already exists, so startApp takes the resume path.
		midlet.pauseApp();
		// As in the emulator's window, the phone handles the display's events after startApp returns.
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		// This blocks the event thread until startApp has returned, so the show event is handled
		// afterwards.
		Phone.display().getDisplay().callSerially(() -> { try { held.await(); } catch (InterruptedException e) { } });
		midlet.startApp();
		held.countDown();
		Phone.sync(); // a show event queues its own hide event, which the second sync waits for
		Phone.sync();
		assertFalse("the canvas runs its frames", (Boolean) GamePlayTest.get(ChessCanvas.class, "hidden"));
		GamePlayTest.frames(1);
		// The first frame after a resume opens the pause menu, screen 7.
		assertEquals("pause menu", 7, id());
		key(OK);
		assertEquals("continue returns to help", 4, id());
		// pause() directly, then BACK in the pause menu, leaves to the main menu.
		ChessCanvas.pause();
		GamePlayTest.frames(1);
		key(BACK);
		assertEquals("leave to the menu", 1, id());
		choose(8);
		assertNotSame("退出 destroyed the MIDlet", midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void loadingThenTrialGateLeadsToPayment() throws Exception {
		toMenu();
		choose(4);
		// 充值 opens 212 directly, with no loading first.
		assertEquals("充值 before any loading", 212, id());
		key(BACK);
		choose(1);
		load();
		assertEquals("挑战对手 is behind the full version", 212, id());
		assertTrue((Boolean) GamePlayTest.get(screen(), "started"));
		for (int item = 2; item <= 4; item++) {
			key(BACK);
			choose(item);
			assertEquals(212, id());
		}
	}

	@Test
	public void storyGalleryTalkGameAndProfile() throws Exception {
		toMenu();
		toTalk(1);
		for (int i = 0; i < 20 && id() == 218; i++)
			key(OK);
		GamePlayTest.frames(5);
		int game = id();
		assertTrue("game screen, was " + game, game == 51 || game == 16);
		// One game played takes level from 1 to 2 and gives bonus 1.
		assertEquals("one game used", 2, ChessCanvas.level);
		assertEquals(1, ChessCanvas.bonus);
		key('*');
		assertEquals("profile", 203, id());
		assertTrue(ChessCanvas.unlocked);
		key(BACK);
		// A game that opened on 51 returns to 16 from the profile.
		assertEquals(game == 51 ? 16 : game, id());
	}

	@Test
	public void shopSpendsOrRechargesAndUnpaidChangesNothing() throws Exception {
		toMenu();
		toTalk(2);
		key(OK);
		assertEquals("opponent 2 is sold", 200, id());
		// This ensures record 1 exists, so before is not null.
		ChessCanvas.saveMoney(); // a record to compare
		byte[] before = record();
		key(OK);
		assertEquals("20 money is not enough for 30", 204, id());
		key(OK);
		assertEquals("充值失败", 206, id());
		assertEquals(20, ChessCanvas.money);
		assertArrayEquals("nothing saved changed", before, record());
		key(BACK);
		assertEquals(200, id());
		ChessCanvas.money = 40;
		key(OK);
		// 40 - 30 = 10 left after buying opponent 2.
		assertEquals("bought (201) and playing", 51, id());
		assertEquals(10, ChessCanvas.money);
		assertEquals(1, ChessCanvas.purchases[1]);
	}

	static byte[] record() throws Exception {
		javax.microedition.rms.RecordStore s = javax.microedition.rms.RecordStore.openRecordStore("chess", true);
		try {
			// null when the store has no records yet.
			return s.getNumRecords() > 0 ? s.getRecord(1) : null;
		} finally {
			s.closeRecordStore();
		}
	}

	@Test
	public void paidPurchaseCreditsAndOpensTheFullVersion() throws Exception {
		toMenu();
		choose(1);
		load();
		assertEquals(212, id());
		key(OK);
		assertEquals("充值失败", 206, id());
		assertEquals("unpaid", 0, ChessCanvas.playerStars);
		assertEquals(20, ChessCanvas.money);
		key(BACK);
		assertEquals(212, id());
		Billing.setPaid(true);
		// Each paid OK adds one star and baseCost money.
		for (int i = 0; i < ChessCanvas.extraCount; i++)
			key(OK);
		assertEquals(ChessCanvas.extraCount, ChessCanvas.playerStars);
		assertEquals(20 + ChessCanvas.extraCount * ChessCanvas.baseCost, ChessCanvas.money);
		assertEquals("the chosen item opens", 211, id());
		key(BACK);
		choose(2);
		assertEquals("残局 open", 12, id());
	}

	@Test
	public void saveDataSurvivesARestart() throws Exception {
		toMenu();
		toTalk(1);
		for (int i = 0; i < 20 && id() == 218; i++)
			key(OK);
		GamePlayTest.frames(5);
		key('*');
		ChessCanvas.wins = 2;
		ChessCanvas.openRecord();
		ChessCanvas.writeRank(ChessCanvas.rank);
		ChessCanvas.writeWins(ChessCanvas.wins);
		ChessCanvas.money += 7;
		ChessCanvas.closeRecord();
		// launch() ends this MIDlet and starts another that reloads: 20 + 7 = 27 must come back
		// from the record.
		launch();
		assertEquals(2, ChessCanvas.level);
		assertEquals(1, ChessCanvas.bonus);
		assertEquals(27, ChessCanvas.money);
		assertEquals(2, ChessCanvas.wins);
		assertEquals("two wins make rank 1", 1, ChessCanvas.rank);
		assertTrue(ChessCanvas.unlocked);
		assertTrue(ChessCanvas.paidVersion == false && ChessCanvas.purchases[0] == 1 && ChessCanvas.purchases[1] == 0);
		GamePlayTest.frames(2);
		assertEquals("a restart opens on the sound prompt", 6, id());
	}
}
