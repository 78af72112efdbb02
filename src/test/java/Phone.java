import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.*;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;

/**
 * The test's phone: MicroEmulator 2.0.4 running headless inside the JUnit JVM (no window, no X).
 * boot() sets up the default 176x220 device, fonts, images and a file RMS in a fresh temp dir
 * (rmsDir); start("ChessMIDlet") boots if needed, stops the running MIDlet and starts a new one
 * (classes come from the test classpath, so the instance can be cast to the real class).
 * press(keyCode) queues keyPressed+keyReleased on the current Displayable and waits until handled;
 * waitFrames(n) waits for n repaints since the last start/press/waitFrames; screenshot() copies
 * the whole 176x220 screen (a non-fullscreen Canvas is 176x176 at y=22, soft-key labels below).
 * Audio goes to a silent fake mixer (Audio, see META-INF/services), so Manager.createPlayer works
 * on machines without a sound card. MicroEmulator errors (e.g. startApp threw) fail the caller.
 */
public final class Phone {
    public static File rmsDir;
    static Common emu;
    static FileRecordStoreManager rms;
    static final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    static final Semaphore frames = new Semaphore(0);
    static final ArrayList<AssertionError> errors = new ArrayList<>();

    public static synchronized void boot() throws Exception {
        // The emulator boots once per JVM; later calls return here.
        if (emu != null) return;
        System.setProperty("java.awt.headless", "true");
        // The binary name of the nested Audio class, so javax.sound takes its lines from the
        // silent mixer.
        System.setProperty("javax.sound.sampled.Clip", "Phone$Audio");
        // One permit per repaint; waitFrames takes them.
        screen.addDisplayRepaintListener(img -> frames.release());
        // An exception uncaught in any thread, the emulator's included, fails the next check().
        Thread.setDefaultUncaughtExceptionHandler((th, t) -> { synchronized (errors) { errors.add(new AssertionError("uncaught in " + th.getName(), t)); } });
        Message.addListener((level, title, text, t) -> {
            // Only ERROR-level emulator messages are collected.
            if (level == Message.ERROR) synchronized (errors) { errors.add(new AssertionError(title + ": " + text, t)); }
        });
        EmulatorContext ctx = new EmulatorContext() {
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            // Resources come from the test classpath.
            public java.io.InputStream getResourceAsStream(String n) { return Phone.class.getResourceAsStream(n); }
            // Every platformRequest is refused.
            public boolean platformRequest(String url) { return false; }
        };
        emu = new Common(ctx);
        emu.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader")), // no MIDletClassLoader
                 new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // A fresh temp dir per JVM, so no earlier run's records are seen.
        rmsDir = java.nio.file.Files.createTempDirectory("rms").toFile();
        // Record stores are files in rmsDir instead of the suite folder.
        rms = new FileRecordStoreManager() { protected File getSuiteFolder() { return rmsDir; } };
        emu.setRecordStoreManager(rms);
        rms.init(emu);
        MIDletBridge.setCurrentMIDlet(emu.getLauncher()); // else Image.createImage("/x") can't find resources
        check();
    }

    /** Starts (or restarts) a MIDlet by class name; the previous MIDlet gets destroyApp(true). */
    public static synchronized MIDlet start(String midletClass) throws Exception {
        boot();
        // startMidlet is not public on Common, so it is reached by reflection.
        Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        m.setAccessible(true);
        // Repaints from before the start must not count toward waitFrames.
        frames.drainPermits();
        MIDletContext c = (MIDletContext) m.invoke(emu, Class.forName(midletClass), MIDletBridge.getMIDletAccess());
        check();
        // A null context means the MIDlet did not start.
        if (c == null) throw new AssertionError("MIDlet did not start: " + midletClass);
        return c.getMIDlet();
    }

    /** Deletes all record stores, for a fresh install. */
    public static void wipe() throws Exception { boot(); if (rms.listRecordStores() != null) rms.deleteStores(); } // null when none

    public static DisplayAccess display() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }
    public static Displayable current() { return display().getCurrent(); }

    /** Presses and releases a MIDP key code (e.g. Canvas.KEY_NUM5, -1..-4 arrows, -5 fire, -6/-7 soft keys). */
    public static void press(int keyCode) throws Exception {
        // Drained so waitFrames counts only repaints after this key.
        frames.drainPermits();
        // Both events are queued before sync, so the key is released by the time press returns.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        sync();
    }

    /** Waits until all events queued so far (keys, repaints, callSerially) have been handled. */
    public static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DisplayAccess d = display();
        // callSerially runs after every event already queued, so done fires once the key has been
        // handled.
        d.getDisplay().callSerially(done::countDown);
        boolean ok = false; // the MIDlet may quit (notifyDestroyed) and drop the queue meanwhile
        // Up to 500 x 10 ms = 5 s. It stops early if the display changes or an error is collected.
        for (int i = 0; i < 500 && !ok && display() == d && errors.isEmpty(); i++) ok = done.await(10, TimeUnit.MILLISECONDS);
        // A changed display means the MIDlet ended, which counts as done.
        ok |= display() != d;
        check();
        if (!ok) throw new AssertionError("event queue stuck");
    }

    /** Waits until n screen repaints have happened since the last start/press/waitFrames. */
    public static void waitFrames(int n) throws Exception {
        // All n repaints must come within 5 s.
        boolean ok = frames.tryAcquire(n, 5, TimeUnit.SECONDS);
        check();
        if (!ok) throw new AssertionError("no repaint");
    }

    /** Copy of the whole phone screen as last painted (176x220 for the default device). */
    public static BufferedImage screenshot() {
        java.awt.Image src = ((J2SEMutableImage) screen.getDisplayImage()).getImage();
        // A TYPE_INT_RGB copy, so later repaints leave it unchanged.
        BufferedImage out = new BufferedImage(src.getWidth(null), src.getHeight(null), BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(src, 0, 0, null);
        return out;
    }

    static void check() {
        // The first error is thrown and the rest cleared, so one failure is reported once.
        synchronized (errors) { if (errors.isEmpty()) return; AssertionError e = errors.get(0); errors.clear(); throw e; }
    }

    /** Silent javax.sound mixer: every line is a do-nothing proxy (Clip, SourceDataLine...). */
    public static final class Audio extends MixerProvider {
        static final Mixer.Info INFO = new Mixer.Info("Phone", "test", "silent", "1") {};
        public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }
        public Mixer getMixer(Mixer.Info i) { return (Mixer) fake(Mixer.class, null); }
        static Object fake(Class<?> type, Line.Info lineInfo) {
            return Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
                switch (m.getName()) {
                    // Every line is reported as supported, so any line request gets a proxy.
                    case "isLineSupported": return true;
                    case "getLine": return fake(((Line.Info) a[0]).getLineClass(), (Line.Info) a[0]);
                    case "getMixerInfo": return INFO;
                    case "getLineInfo": return lineInfo != null ? lineInfo : new Line.Info(Mixer.class);
                    case "getSourceLineInfo": case "getTargetLineInfo": return new Line.Info[] { new Line.Info(Clip.class) };
                    case "getControls": return new Control[0];
                    // Throws as javax.sound does for an unsupported control.
                    case "getControl": throw new IllegalArgumentException("no controls");
                    // Identity hash and equality, so the proxies behave in sets and maps.
                    case "hashCode": return System.identityHashCode(p);
                    case "equals": return p == a[0];
                    case "toString": return "Phone fake " + type.getSimpleName();
                }
                Class<?> r = m.getReturnType();
                // Any other method returns false, 0 or null by its return type; void methods get
                // null.
                return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : null;
            });
        }
    }
}
