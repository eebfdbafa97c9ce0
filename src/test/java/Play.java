/*
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode and lets tests drive it
 * synchronously. choose picks menu items, press and release send key codes, and ticks and until
 * call Game.update and paint directly once the game's own thread is stopped. The static midlet and
 * port serve every test in the run.
 */
import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet headless once per test run and drives it through Game.
public class Play {

    public static GameMIDlet midlet;
    public static int port = freePort(); // where the JAD's url and url2 point

    static int freePort() {
        try {
            // Binding port 0 lets the system pick a free port, whose number stays readable after
            // the socket is closed.
            java.net.ServerSocket socket = new java.net.ServerSocket(0);
            socket.close();
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static GameMIDlet start() throws Exception {
        if (midlet == null) {
            File jad = File.createTempFile("shooter", ".jad");
            FileWriter w = new FileWriter(jad);
            // Besides the MIDlet entries, the JAD gives uid and gid as application properties.
            w.write("MIDlet-1: Shooter,,GameMIDlet\nMIDlet-Name: Shooter\nMIDlet-Vendor: Shooter\nMIDlet-Version: 1.0\n"
                    + "url: http://localhost:" + port + "/leaderboard\nurl2: http://localhost:" + port + "/invite\nuid: tester\ngid: shooter\n");
            w.close();
            Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet", "--propertiesjad", jad.getPath()});
            // Makes up to 100 tries 50 ms apart, about 5 seconds, for the emulator to create the
            // MIDlet.
            for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); i++) {
                Thread.sleep(50);
            }
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    // picks a menu item as the player does
    public static void choose(String item) throws Exception {
        List menu = midlet.menu;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(item)) {
                menu.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, menu);
                if (Game.loop != null) {
                    // the test runs the ticks itself, from the stage's start
                    Game.loop = null;
                    Thread.sleep(100);
                    Game.startStage(Game.stage);
                }
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    // runs n ticks, each painted as the canvas is
    public static void ticks(int n) {
        // paint stores this Graphics in Game.g, which BitmapFont draws with.
        Graphics g = Image.createImage(176, 220).getGraphics();
        // Stops early once the game has ended and another screen is current.
        for (int i = 0; i < n && current() == midlet.game; i++) {
            midlet.game.update();
            midlet.game.paint(g);
        }
    }

    // runs ticks until the condition holds, at most n
    public static boolean until(java.util.concurrent.Callable<Boolean> condition, int n) throws Exception {
        // The condition is checked before each tick and once more at the end, so zero ticks may
        // run.
        for (int i = 0; i < n && !condition.call(); i++) {
            ticks(1);
        }
        return condition.call();
    }

    public static void press(int key) {
        midlet.game.keyPressed(key);
    }

    public static void release(int key) {
        midlet.game.keyReleased(key);
    }
}
