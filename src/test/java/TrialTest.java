import java.nio.file.Files;

import com.fourthpass.billing.midp.TrialOnLaunches;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Job 2: once the trial's launches are spent, startApp shows nothing, and checks again next time. */
public class TrialTest {

    @Test
    public void spentTrialKeepsTheGameHidden() throws Exception {
        // record stores in files under a fresh home, so they outlive one launch as on a phone
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Phone.start("--rms", "file");
        Phone.await(() -> Phone.current() == Phone.game);
        for (int launch = 2; launch <= 10; launch++) {
            TrialOnLaunches.setIsCheckedExpiration();
        }

        Phone.start("--rms", "file");
        for (int startApp = 1; startApp <= 2; startApp++) {
            MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
            Phone.settle();
            assertNull(Phone.current());
            assertFalse(Phone.flag(Phone.midlet.getClass(), "isMasTrialStarted"));
        }
    }
}
