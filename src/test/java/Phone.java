import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/**
 * Starts MainMid in MicroEmulator's headless host inside this JVM, sends keys as the phone's
 * buttons do, and reads the game's own fields. The emulator loads the game through a class loader
 * of its own, so the game's objects are reached by reflection.
 */
public class Phone {

    // GameCanvas.state values
    static final int LOAD = 0, MENU = 1, PAUSE = 2, HELP = 3, STAGE_LOAD = 5, PLAY = 6, RETRY = 7;
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MIDlet midlet;
    static Object game;
    /** Every frame that the phone's screen showed, in order; a test clears it as it needs. */
    static final List<BufferedImage> shown = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the game the way the emulator's command line does and waits for its loading to end.
     * While the MIDlet's constructor runs the emulator finds no images (see the README), so the
     * game's first loads race with it; where they lost, the game's own loading runs once more.
     */
    static void start(String... options) throws Exception {
        String[] args = new String[options.length + 2];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--quiet";
        args[options.length + 1] = "MainMid";
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(args);
        await(() -> MIDletBridge.getCurrentMIDlet() != before);
        midlet = MIDletBridge.getCurrentMIDlet();
        game = get(midlet, "canvas");
        await(() -> state() == MENU);
        for (int tries = 1; tries <= 3 && !artLoaded(); tries++) {
            set(game, "state", LOAD);
            await(() -> state() == MENU);
        }
        EmulatorContext host = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        ((NoUiDisplayComponent) host.getDisplayComponent()).addDisplayRepaintListener(image -> {
            BufferedImage frame = new BufferedImage(176, 208, BufferedImage.TYPE_INT_RGB);
            frame.getGraphics().drawImage(((J2SEMutableImage) image).getImage(), 0, 0, null);
            shown.add(frame);
        });
    }

    /** Whether every image that the loading screen and the menu load is there. */
    static boolean artLoaded() throws Exception {
        List<Object> art = new ArrayList<>();
        art.addAll(Arrays.asList((Object[]) get(gameClass("Hero"), "heroImages")));
        art.addAll(Arrays.asList((Object[]) get(gameClass("Hero"), "swordImages")));
        art.addAll(Arrays.asList((Object[]) get(game, "itemImages")));
        art.addAll(Arrays.asList((Object[]) get(game, "menuImages")));
        art.add(get(gameClass("SpriteSequence"), "sheet"));
        art.add(get(game, "stageImage"));
        for (String hud : new String[] {"passImage", "bloodSlotImage", "numberImage"}) {
            art.add(get(game, hud));
        }
        return !art.contains(null);
    }

    /** Starts the game and waits for its main menu. */
    static void startToMenu() throws Exception {
        start();
        await(() -> current() == game);
    }

    /** From the menu without a save: new game, then waits for play. */
    static void newGame() throws Exception {
        tap(FIRE);
        await(() -> state() == PLAY);
    }

    /**
     * Starts a new game and stops the enemies' decisions once they have finished what they were
     * doing, so that only the test moves anyone.
     */
    static void playWithoutAi() throws Exception {
        startToMenu();
        newGame();
        await(() -> flag(game, "aiEnabled"));
        set(game, "aiEnabled", false);
        await(() -> {
            for (int i = 0; i < enemyCount(); i++) {
                if (!flag(enemy(i), "frameDone")) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Leaves one enemy, the first, facing the hero 30 px in front of it in its lane, and returns it. */
    static Object oneEnemy() throws Exception {
        set(game, "enemyCount", 1);
        Object enemy = enemy(0);
        set(enemy, "posX", 70);
        set(enemy, "posY", 85);
        set(enemy, "baseY", 85);
        set(enemy, "facing", 0);
        return enemy;
    }

    /** Every enemy of the sub-stage is down, as after its death animation. */
    static void killAll() throws Exception {
        for (int i = 0; i < enemyCount(); i++) {
            set(enemy(i), "mode", 1);
        }
    }

    /** With the sub-stage clear, the hero walks off the right edge until the wanted result. */
    static void walkOff(Callable<Boolean> until) throws Exception {
        await(() -> num(hero(), "blockState") == 3 && flag(hero(), "animationDone"));
        set(hero(), "posX", 170);
        hold(RIGHT, until);
    }

    /** Waits for play on a freshly loaded stage or sub-stage. */
    static void awaitPlay() throws Exception {
        await(() -> state() == PLAY && num(hero(), "blockState") == 0);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and lets go of a key, and waits until the game has handled both. */
    static void tap(int key) throws Exception {
        DisplayAccess keys = keys();
        keys.keyPressed(key);
        keys.keyReleased(key);
        settle();
    }

    /** Holds a key down until the game shows the wanted result, then lets it go. */
    static void hold(int key, Callable<Boolean> until) throws Exception {
        keys().keyPressed(key);
        try {
            await(until);
        } finally {
            keys().keyReleased(key);
        }
    }

    /** Waits until the display has handled every event queued so far, such as a setCurrent. */
    static void settle() throws Exception {
        boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(() -> done[0] = true);
        await(() -> done[0]);
    }

    static Object current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static int state() throws Exception {
        return num(game, "state");
    }

    /** One of the game's classes, as the emulator loaded it. */
    static Class<?> gameClass(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    static Object hero() throws Exception {
        return get(game, "player");
    }

    static Object enemy(int i) throws Exception {
        return ((Object[]) get(game, "enemies"))[i];
    }

    static int enemyCount() throws Exception {
        return num(game, "enemyCount");
    }

    /** What the phone's screen shows now. */
    static BufferedImage screen() throws Exception {
        await(() -> !shown.isEmpty());
        return shown.get(shown.size() - 1);
    }

    /** The frames in shown that are a full-screen banner: black, with white text in the middle. */
    static List<BufferedImage> banners() {
        List<BufferedImage> banners = new ArrayList<>();
        synchronized (shown) {
            for (BufferedImage frame : shown) {
                if (pixel(frame, 10, 100) == 0 && pixel(frame, 170, 10) == 0) {
                    banners.add(frame);
                }
            }
        }
        return banners;
    }

    static int pixel(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xffffff;
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static boolean flag(Object o, String name) throws Exception {
        return (Boolean) get(o, name);
    }

    /** Sets a field; whole numbers are narrowed to the field's own type. */
    static void set(Object o, String name, Object value) throws Exception {
        Field f = field(o, name);
        if (f.getType() == byte.class) {
            value = ((Number) value).byteValue();
        }
        f.set(o, value);
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object o, String name) throws Exception {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
