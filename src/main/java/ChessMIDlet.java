import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas on the first start, shows it and starts its frame loop. Pausing
 * stops the frames (the pause menu opens on return); destroying saves and ends the loop.
 */
public final class ChessMIDlet extends MIDlet {

	private ChessCanvas canvas;

	protected void startApp() {
		// The canvas is null only on the first start; every later startApp is a return from pause.
		if (canvas == null) {
			try {
				canvas = new ChessCanvas(this);
			} catch (Exception e) {
				e.printStackTrace();
				// If the canvas cannot be built, the MIDlet ends itself instead of showing an
				// empty display.
				notifyDestroyed();
				return;
			}
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		} else {
			// The canvas is still current: setting it again makes the phone hide it after resume().
			ChessCanvas.resume();
		}
	}

	protected void pauseApp() {
		ChessCanvas.pause();
	}

	protected void destroyApp(boolean unconditional) {
		ChessCanvas.shutdown();
	}
}
