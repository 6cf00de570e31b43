import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 1 and 3: the host starts MainMid, the trial passes, loading ends in the main menu. */
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void startAppShowsTheFullScreenCanvas() throws Exception {
        Phone.await(() -> Phone.current() == Phone.game);
        assertTrue(Phone.keys().isFullScreenMode());
    }

    @Test
    public void loadingLoadsTheArtAndEndsInTheMenu() throws Exception {
        assertTrue(Phone.artLoaded());
        assertEquals(Phone.MENU, Phone.state());
        assertEquals(0, Phone.num(Phone.game, "selectedIndex"));
    }
}
