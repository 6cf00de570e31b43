/*
 * Runs the game as a MIDlet: the constructor builds one canvas, and startApp runs a trial check
 * once before showing it. exit clears the display, then tells the platform the MIDlet is
 * destroyed.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMid extends MIDlet {

     private GameCanvas canvas;

     public MainMid() {
          canvas = new GameCanvas(this);
     }

     private static boolean isMasTrialStarted = false;

     protected void startApp() throws MIDletStateChangeException {
          if(!isMasTrialStarted) {

               // A true result returns with nothing shown and the flag still false, so the next
               // startApp call checks again.
               if(TrialOnLaunches.expirationOnLaunches(this)){
                    return;
               }
               else {
                    isMasTrialStarted = true;
                    TrialOnLaunches.setIsCheckedExpiration();
               }
          }

          showCanvas();
     }

     public void exit() {
          // Runs before notifyDestroyed, so the display is cleared first.
          destroyApp(true);
          notifyDestroyed();
     }
     
     private boolean firstShowPending = true;

     public void showCanvas() {
          Display.getDisplay(this).setCurrent(canvas);
          if (firstShowPending) {
               firstShowPending = false;
          }
     }

     public void pauseApp() {
     }

     public void destroyApp(boolean unconditional) {
          Display.getDisplay(this).setCurrent(null);
     }
}
