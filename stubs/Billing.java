/**
 * Billing stand-in. The original game charged each purchase as an SMS through the phone's
 * billing service; there is no such service here. This stand-in answers every charge as unpaid.
 * Only a test's own call to setPaid(true) makes charges succeed; nothing in the game calls it.
 */
public final class Billing {

	private static boolean paid;

	/** Answers the charge for the given fee point: true only after a test's setPaid(true). */
	public static boolean charge(int mode) {
		return paid;
	}

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}
}
