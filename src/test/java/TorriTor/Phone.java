/*
 * Runs a MIDlet in MicroEmulator inside the test's own JVM and acts on it as a user would:
 * pressing keys, choosing commands, typing codes, and reading forms and record stores. Every check
 * goes through waitFor, which polls instead of sleeping a fixed time, because the MIDlet runs on
 * its own threads. Loading the MIDlet with the system class loader lets the tests read its static
 * fields directly.
 */
package TorriTor;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;

/**
 * Starts a MIDlet in MicroEmulator, in-process and headless, with fresh
 * in-memory record stores, and works it as the phone's user does.
 */
class Phone {

    static void start(String midlet) throws InterruptedException {
        // Memory record stores start empty with each start and are kept across restart.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", midlet});
        waitFor("MIDlet shown", () -> display().getCurrentUI() != null);
    }

    /**
     * Starts the MIDlet again in the same phone: its record stores stay.
     */
    static void restart() throws InterruptedException {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("MIDlet shown", () -> display().getCurrentUI() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Polls every 50 ms, up to 200 times, about 10 s in all, then asserts the condition once more
     * so that a timeout fails with its description.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Presses and releases a key: a game action, or a key code below zero
     * (soft keys) or KEY_NUM0.
     */
    static void press(int key) throws InterruptedException {
        // Game actions such as FIRE lie between 0 and KEY_NUM0 and are turned into the device key
        // code of the current Canvas, e.g. press(FIRE) sends getKeyCode(FIRE); negative soft-key
        // codes and KEY_NUM0 are sent as they are.
        int code = key > 0 && key < Canvas.KEY_NUM0 ? ((Canvas) display().getCurrent()).getKeyCode(key) : key;
        display().keyPressed(code);
        display().keyReleased(code);
        // Waits until the game has taken the key off the front of GameCanvas.keyQueue, then gives
        // it 200 ms to act on it.
        waitFor("key taken", () -> GameCanvas.keyQueue[0] == 0);
        Thread.sleep(200);
    }

    /**
     * Moves the hero a cell for each game action, each move to its end.
     */
    static void walk(int... actions) throws InterruptedException {
        for (int action : actions) {
            // The hero is captured before the press so the waits follow this sprite even if a
            // death restarts the level.
            Sprite hero = BoulderDashMidlet.hero;
            int column = hero.column;
            int row = hero.row;
            press(action);
            waitFor("hero moved", () -> hero.column != column || hero.row != row);
            // Ends when the step is done, or when a restart has put a new hero in place.
            waitFor("hero stopped", () -> !hero.isMoving || BoulderDashMidlet.hero != hero);
        }
    }

    /**
     * The current Form: its texts and field values, then its commands.
     */
    static String form() {
        Form form = (Form) display().getCurrent();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // A TextField shows as label[value]; any other item is read as a StringItem.
            text.append(item instanceof TextField ? item.getLabel() + "[" + ((TextField) item).getString() + "]" : ((StringItem) item).getText()).append('\n');
        }
        // The commands follow on the last line, each label in braces, in the order the UI holds
        // them.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            text.append('{').append(((CommandUI) commands.elementAt(i)).getCommand().getLabel()).append('}');
        }
        return text.toString();
    }

    static void choose(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                // Fires the command on the current screen, as the user's choice would.
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        // Fails with the form's text so that a missing command shows what was there.
        throw new AssertionError("no command " + label + " in " + form());
    }

    static void type(String code) {
        Form form = (Form) display().getCurrent();
        for (int i = 0; i < form.size(); i++) {
            // Sets every text field in the form to the code.
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(code);
            }
        }
    }

    static String record(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        // Returns the first record as text, or "" when the store is empty; true creates the store
        // if it is missing.
        String value = records.getNumRecords() > 0 ? new String(records.getRecord(1)) : "";
        records.closeRecordStore();
        return value;
    }
}
