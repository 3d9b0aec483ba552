/*
 * Boots GameMIDlet inside MicroEmulator's headless host and gives the tests reflective access to
 * the running canvas and its objects. start must run first, because it fills access, display,
 * canvas and canvasClass, which every other helper reads. Reads and writes that must not race a
 * game tick go through between, which runs them on the emulator's event thread. Key helpers feed
 * the display directly, then poll with await until a canvas field shows the effect.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs GameMIDlet in MicroEmulator's windowless host, as the program runs, and
 * reaches the game's classes by reflection through the emulator's MIDlet class loader.
 */
final class Game {
    /**
     * Key codes the tests hand to the display for the directional and fire keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static MIDletAccess access;
    static DisplayAccess display;
    static Object canvas;
    static Class<?> canvasClass;

    private Game() {
    }

    /** Starts the MIDlet and waits for the title screen with its soft keys. */
    static void start() throws Exception {
        // The host runs on a daemon thread so it never keeps the test JVM alive after the test
        // ends.
        Thread host = new Thread(() -> Headless.main(new String[] { "GameMIDlet", "--classpath", "target/classes" }));
        host.setDaemon(true);
        host.start();
        // Waiting for a current displayable as well as the MIDlet ensures canvas below is never
        // null.
        await("the MIDlet to start", () -> MIDletBridge.getMIDletAccess() != null
                && MIDletBridge.getMIDletAccess().midlet.getClass().getName().equals("GameMIDlet")
                && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null, 30000);
        access = MIDletBridge.getMIDletAccess();
        display = access.getDisplayAccess();
        canvas = display.getCurrent();
        canvasClass = canvas.getClass();
    }

    static void title() throws Exception {
        // The right soft key is compared by reference with quitCommand, so the title counts as
        // ready only once its commands are installed.
        await("the title", () -> i("screenState") == 1 && get("rightCommand") == get("quitCommand"), 30000);
    }

    static Class<?> load(String name) throws Exception {
        // Resolving names through the canvas's class loader gives the same classes the game's
        // objects belong to, so the constructors and fields found here match them.
        return Class.forName(name, true, canvasClass.getClassLoader());
    }

    static Field field(Class<?> c, String name) throws Exception {
        // Searches the class and then each superclass in turn, so inherited fields are found, and
        // the most derived declaration wins.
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

    /** A field of the canvas, static or not. */
    static Object get(String name) throws Exception {
        // For a static field, Field.get ignores the canvas argument, which is why one helper
        // serves both kinds.
        return field(canvasClass, name).get(canvas);
    }

    static int i(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        field(canvasClass, name).set(canvas, value);
    }

    static int i(Object o, String name) throws Exception {
        return ((Integer) field(o.getClass(), name).get(o)).intValue();
    }

    static void set(Object o, String name, int value) throws Exception {
        field(o.getClass(), name).set(o, Integer.valueOf(value));
    }

    static Object hero() throws Exception {
        return get("hero");
    }

    static Object enemy(int slot) throws Exception {
        return ((Object[]) get("enemies"))[slot];
    }

    static Object tile(int row, int col) throws Exception {
        return ((Object[][]) get("tileGrid"))[row][col];
    }

    /** Places a level and stage as the canvas itself does, through its resetStage. */
    static void level(int level, int stage) throws Exception {
        between(() -> {
            set("level", level);
            set("stage", stage);
            call("resetStage");
        });
    }

    /** Puts the hero on a cell, as the respawn does, facing the given way (0, 4, 8 or 12). */
    static void placeHero(int row, int col, int facing) throws Exception {
        // With 35-pixel cells, the hero stands 4 pixels right of and 10 pixels above the cell
        // corner. Cell (4, 3) gives x 109, y 130, the respawn position HurtTest checks.
        Object hero = hero();
        set(hero, "x", col * 35 + 4);
        set(hero, "y", row * 35 - 10);
        set(hero, "row", row);
        set(hero, "col", col);
        set(hero, "state", facing);
        set(hero, "kind", facing);
        set(hero, "frame", 5);
    }

    /** Puts an awake, standing actor of a type in a slot and on a cell. */
    static Object placeActor(int slot, int type, int row, int col) throws Exception {
        // Uses the same 35-pixel cells as placeHero, with a 3-pixel offset on both axes. Cell (2,
        // 5) gives x 178, y 73.
        Object actor = enemy(slot);
        set(actor, "type", type);
        set(actor, "x", col * 35 + 3);
        set(actor, "y", row * 35 + 3);
        set(actor, "row", row);
        set(actor, "col", col);
        set(actor, "speed", 0);
        set(actor, "active", 1);
        set(actor, "state", 6);
        set(actor, "timer", 0);
        set(actor, "score", 0);
        set(actor, "link", 0);
        return actor;
    }

    /** The live sprites of the game's list, in order. */
    static java.util.List<Object> sprites() throws Exception {
        java.util.List<Object> all = new java.util.ArrayList<>();
        Object list = get("spriteList");
        // Walks the list from head through the next links, skipping nodes whose item is null or
        // whose color is not 1.
        for (Object node = field(list.getClass(), "head").get(list); node != null;
                node = field(node.getClass(), "next").get(node)) {
            Object sprite = field(node.getClass(), "item").get(node);
            if (sprite != null && i(sprite, "color") == 1) {
                all.add(sprite);
            }
        }
        return all;
    }

    static int count(int frame) throws Exception {
        int n = 0;
        for (Object sprite : sprites()) {
            n += i(sprite, "frame") == frame ? 1 : 0;
        }
        return n;
    }

    /** Makes the game's dice give the same draw each time: pickDropType turns it into an item kind. */
    static void dice(int draw) throws Exception {
        set("random", new java.util.Random() {
            // Only nextInt() is overridden, so any other Random method the game calls still draws
            // normally.
            @Override
            public int nextInt() {
                return draw;
            }
        });
    }

    static Object call(String name, Object... args) throws Exception {
        // Takes the first declared method with that name and argument count. It checks neither
        // parameter types nor superclasses, so overloads of equal arity are ambiguous.
        for (Method m : canvasClass.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int playerState(Object player) {
        return ((Player) player).getState();
    }

    /**
     * Runs an action on the emulator's event thread, which also paints the game's ticks and hands
     * it the keys and soft keys, so the action never races the game's own updates.
     */
    static void between(Action action) throws Exception {
        // A one-slot array carries the failure out of the lambda, and the latch makes the caller
        // wait until the event thread has run the action.
        Throwable[] failure = new Throwable[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        // If the action has not run within ten seconds, the test fails rather than hanging.
        if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the action");
        }
        // Errors, including assertion failures, are rethrown as they are, and anything else is
        // rethrown as an Exception. A failing check inside between therefore fails the calling
        // test.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    static void press(int key) {
        display.keyPressed(key);
    }

    static void release(int key) {
        display.keyReleased(key);
    }

    /** Holds a key for the given number of game ticks. */
    static void hold(int key, int ticks) throws Exception {
        press(key);
        waitTicks(ticks);
        release(key);
    }

    /** A menu key: paint takes it from pendingKey, one at a time. */
    static void key(int key, String field, int expected) throws Exception {
        press(key);
        release(key);
        // Waiting for the field to reach the expected value keeps the next press from arriving
        // before this one has been taken.
        await(field + " " + expected, () -> i(field) == expected, 3000);
    }

    static void tap(int key) throws Exception {
        // The key stays down while frameCount advances by two, instead of being released at once.
        hold(key, 2);
    }

    /** A soft key: the canvas's command of that name, on whatever is shown. */
    static void command(String name) throws Exception {
        Command command = (Command) get(name);
        // The displayable is captured on the test thread, so the command goes to whatever was
        // showing when command was called.
        Displayable on = display.getCurrent();
        between(() -> display.commandAction(command, on));
    }

    static void waitTicks(int ticks) throws Exception {
        int end = i("frameCount") + ticks;
        // The timeout grows with the count: 5 ticks allow 5000 + 5 * 300 = 6500 ms.
        await(ticks + " ticks", () -> i("frameCount") >= end, 5000 + ticks * 300L);
    }

    static void newGame() throws Exception {
        start();
        title();
        press(FIRE);
        await("level 1 in play", () -> i("screenState") == 5 && ((Boolean) get("playing")).booleanValue(), 10000);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    interface Action {
        void run() throws Exception;
    }

    static void await(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                // A NullPointerException while checking, such as a field not yet set or no current
                // displayable, counts as not yet true rather than a failure.
                if (condition.holds()) {
                    return;
                }
            } catch (NullPointerException e) {
                // not there yet
            }
            // The condition is tried before the deadline check, so it is tested at least once even
            // with a zero timeout.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
