/*
 * Gates the start of the game behind an unlock code stored in two record stores. The unlock store
 * holds "true", "Connect" or "NotConnect", and the lock store holds a code derived from the clock.
 * startApp starts the game directly when the flag is "true"; otherwise it shows a form. The DEVAM
 * command shows a waiting screen and starts a ServerPoller with the stored code. The server's
 * reply either unlocks the game, asks for a code to be entered, or shows a connection error. An
 * entered code is accepted when it matches a value computed from the stored code.
 */
package TorriTor;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class lock_gprs extends BoulderDashMidlet implements CommandListener {

    public static Display display;
    private Form mainForm;
    private Command exitCommand;
    private Command submitCommand;
    private Command nextCommand;
    private TextField codeField;
    private static String serverCode;
    private static String enteredCode;
    private static String UNLOCK_STORE = "rms_isUnlock";
    private static String LOCK_STORE = "rms_lockCode";
    private RecordStore recordStore;
    private boolean unlocked = false;

    private void initForm() {
        display = Display.getDisplay(this);
        mainForm = new Form(" DEMO SOFT ");
        exitCommand = new Command("CIKIS", Command.EXIT, 0);
        mainForm.addCommand(exitCommand);
        mainForm.setCommandListener(this);
        display.setCurrent(mainForm);
    }

    /**
     * Splits the digit string into its last three digits (back) and the rest (front). Each front
     * digit is added, mod 10, to the aligned back digit. The result is the last digit, then the
     * mixed digits, then back, with its final digit replaced by the digit sum mod 10. For
     * "220123": mixed 343 gives 3343123, trimmed to 334312, whose sum 16 gives 3343126. A front of
     * 0 or more than 3 digits makes the substring throw, and "" is returned.
     */
    private String computeCode(String prefix) {
        String code = "";
        try {
            int len = prefix.length() - 3;
            String front = prefix.substring(0, len);
            String back = prefix.substring(len);
            int lastDigit = Integer.parseInt(back.substring(back.length() - 1));
            int middleDigit = Integer.parseInt(back.substring(back.length() - 2, back.length() - 1));
            int firstDigit = Integer.parseInt(back.substring(back.length() - 3, back.length() - 2));
            if (front.length() == 1) {
                int digitA = Integer.parseInt(front);
                int mixedA = (digitA + lastDigit) % 10;
                code = code + lastDigit + mixedA + back;
            } else if (front.length() == 2) {
                int digitA = Integer.parseInt(front.substring(0, 1));
                int digitB = Integer.parseInt(front.substring(1));
                int mixedA = (digitA + middleDigit) % 10;
                int mixedB = (digitB + lastDigit) % 10;
                code = code + lastDigit + mixedA + mixedB + back;
            } else if (front.length() == 3) {
                int digitA = Integer.parseInt(front.substring(0, 1));
                int digitB = Integer.parseInt(front.substring(1, 2));
                int digitC = Integer.parseInt(front.substring(2));
                int mixedA = (digitA + firstDigit) % 10;
                int mixedB = (digitB + middleDigit) % 10;
                int mixedC = (digitC + lastDigit) % 10;
                code = code + lastDigit + mixedA + mixedB + mixedC + back;
            }
            code = code.substring(0, code.length() - 1);
            int checksum = 0;
            for (int i = 0; i < code.length(); i++) {
                checksum += Integer.parseInt("" + code.charAt(i));
            }
            int last = checksum % 10;
            code = code + last;
            return code;
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * Accepts the entry when (stored code * 10421 + 1) mod 10^n equals it, where n is the length
     * of the stored code. Non-numeric or unparsable input returns false.
     */
    private boolean checkCode(String enteredStr) {
        try {
            int entered = Integer.parseInt(enteredStr);
            String seedStr = serverCode;
            int digits = seedStr.length();
            int modulus = 1;
            for (int i = 0; i < digits; i++) {
                modulus *= 10;
            }
            long seed = Long.parseLong(seedStr);
            if ((seed * 10421L + 1L) % modulus == entered) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void checkLicense() {
        try {
            // Each read or write needs its own openStore, because readRecord and writeRecord close
            // the store.
            openStore(UNLOCK_STORE);
            String unlocked_ = readRecord();
            if (unlocked_.equals("true")) {
                unlocked = true;
                super.startApp();
                return;
            }
            initForm();
            openStore(LOCK_STORE);
            serverCode = readRecord();
            // A previous "false" reply left "Connect"; with a stored code present, the form goes
            // straight back to code entry.
            if (unlocked_.equals("Connect") && serverCode.length() > 0) {
                showCodeEntry(false);
                return;
            }
            try {
                openStore(UNLOCK_STORE);
                writeRecord("NotConnect");
            } catch (Exception e) {
            }
            // A fresh code is built from "220" plus the last three digits of the current time in
            // milliseconds. It is stored so that later launches and the poller reuse it.
            serverCode = computeCode("220" + timeSuffix(3));
            try {
                openStore(LOCK_STORE);
                writeRecord(serverCode);
            } catch (Exception e) {
            }
            while (mainForm.size() > 0) {
                mainForm.delete(0);
            }
            mainForm.append("Elmas Avcisi 2");
            nextCommand = new Command("DEVAM", Command.SCREEN, 1);
            mainForm.append("Hosgeldiniz.");
            mainForm.append("\nOyununuz, Demo Soft Kilidi ile korunmaktadir. Satin almak icin lutfen DEVAM a tiklayin.");
            mainForm.append("\nDetayli bilgi: www.demosoft.example");
            mainForm.addCommand(exitCommand);
            mainForm.addCommand(nextCommand);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns the last count digits of the current time in milliseconds.
     */
    private String timeSuffix(int count) {
        String timeStr = "";
        String fullTime = Long.toString(new Date().getTime());
        return fullTime.substring(fullTime.length() - count);
    }

    private void showInstallScreen() {
        while (mainForm.size() > 0) {
            mainForm.delete(0);
        }
        mainForm.append("Elmas Avcisi 2");
        mainForm.append("\nOyununuzun kurulum islemleri gerceklestiriliyor.\n");
        mainForm.append("\nLutfen bekleyin...");
    }

    /**
     * Each command is removed in its own try, so one failure does not skip the rest. All three
     * commands are then recreated. commandAction compares by identity, so the fields always hold
     * the instances now on the form.
     */
    private void showCodeEntry(boolean retry) {
        while (mainForm.size() > 0) {
            mainForm.delete(0);
        }
        try {
            mainForm.removeCommand(submitCommand);
        } catch (Exception e) {
        }
        try {
            mainForm.removeCommand(nextCommand);
        } catch (Exception e) {
        }
        try {
            mainForm.removeCommand(exitCommand);
        } catch (Exception e) {
        }
        if (retry) {
            mainForm.append("Hatali Sifre!\nLutfen tekrar deneyin.\n");
            submitCommand = new Command("Tekrar dene", Command.SCREEN, 0);
        } else {
            mainForm.append("Sifreniz, oyunun ucretlendirilecegi SMS ile size ulastirilacaktir. Lutfen sifrenizi girerek islemlerinizi tamamlayin.");
            submitCommand = new Command("Devam", Command.SCREEN, 0);
        }
        codeField = new TextField("Sifre : ", "", 10, TextField.NUMERIC);
        mainForm.append(codeField);
        nextCommand = new Command("Yeni sifre al", Command.SCREEN, 1);
        exitCommand = new Command("CIKIS", Command.SCREEN, 2);
        mainForm.addCommand(submitCommand);
        mainForm.addCommand(nextCommand);
        mainForm.addCommand(exitCommand);
    }

    /**
     * Called from the poller thread. Only an exact "true" or "false" is recognised; any other
     * reply records "NotConnect" and shows the error screen.
     */
    public void onServerReply(String reply) {
        if (reply.equals("true")) {
            try {
                openStore(UNLOCK_STORE);
                writeRecord("true");
            } catch (Exception e2) {
            }
            unlocked = true;
            try {
                super.startApp();
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (reply.equals("false")) {
            try {
                openStore(UNLOCK_STORE);
                writeRecord("Connect");
            } catch (Exception e2) {
            }
            showCodeEntry(false);
            return;
        }
        try {
            openStore(UNLOCK_STORE);
            writeRecord("NotConnect");
        } catch (Exception e2) {
        }
        showConnectionError();
    }

    public void startApp() {
        checkLicense();
    }

    public void pauseApp() {
        try {
            super.pauseApp();
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            super.destroyApp(unconditional);
        } catch (Exception e) {
        }
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Once unlocked, form commands are ignored.
        if (unlocked) {
            return;
        }
        if (command == exitCommand) {
            exitApp();
            return;
        }
        if (command == submitCommand) {
            enteredCode = codeField.getString();
            if (checkCode(enteredCode)) {
                try {
                    openStore(UNLOCK_STORE);
                    writeRecord("true");
                } catch (Exception e2) {
                }
                unlocked = true;
                try {
                    super.startApp();
                    return;
                } catch (Exception e) {
                    return;
                }
            } else {
                showCodeEntry(true);
                return;
            }
        }
        // A new poller starts no request while another is still running.
        if (command == nextCommand) {
            showInstallScreen();
            new ServerPoller(this, serverCode);
        }
    }

    /**
     * The replacement retry command is stored in nextCommand, so pressing it runs the same
     * install-and-poll path.
     */
    public void showConnectionError() {
        while (mainForm.size() > 0) {
            mainForm.delete(0);
        }
        mainForm.append("Elmas Avcisi 2");
        mainForm.append("\nBaglanti Hatasi!\n");
        mainForm.append("\nGPRS baglanti ve ayarlarinizi kontrol ederek tekrar deneyin.");
        try {
            mainForm.removeCommand(nextCommand);
        } catch (Exception e) {
        }
        nextCommand = new Command("Tekrar dene", Command.SCREEN, 1);
        mainForm.addCommand(nextCommand);
    }

    /**
     * Creates the store if it is missing. If opening fails, recordStore keeps its previous value.
     */
    private void openStore(String store) {
        try {
            recordStore = RecordStore.openRecordStore(store, true);
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites record 1, or adds it to an empty store, so each store holds a single value.
     */
    private boolean writeRecord(String value) throws Exception {
        boolean success = true;
        byte[] raw = value.getBytes();
        if (recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, raw, 0, raw.length);
        } else {
            recordStore.addRecord(raw, 0, raw.length);
        }
        closeStore();
        return success;
    }

    /**
     * Joins every record, reading each into a 100-byte buffer. An empty store yields "".
     */
    private String readRecord() throws Exception {
        String value = "";
        byte[] raw = new byte[100];
        int len = 0;
        if (recordStore.getNumRecords() > 0) {
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                len = recordStore.getRecord(i, raw, 0);
                value += new String(raw, 0, len);
            }
        }
        closeStore();
        return value;
    }

    private void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
