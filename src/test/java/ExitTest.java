import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Job 13: the menu's exit row ends the MIDlet. */
public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void exitRowDestroysTheMidlet() throws Exception {
        Phone.tap(Phone.UP);
        Phone.keys().keyPressed(Phone.FIRE);
        // notifyDestroyed ends the MIDlet's context in the host, which starts its launcher
        Phone.await(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
