/*
 * Registers a desktop quit handler that sends the platform's quit request through the console's
 * own quit menu item, so both ways of quitting take one exit path.
 */
package eric;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

/**
 * Dock and application menu support on a Mac.
 */
public class AppleRef {

    /**
     * Quit from the Mac application menu or dock goes through the console's own File > Quit, so
     * allowExit is set and the exit guard does not hold up the exit.
     */
    public static void doApple(final Console.innerConsole C) {
        Desktop.getDesktop().setQuitHandler(new QuitHandler() {

            public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
                // doClick runs the item's action listeners at once on the calling thread; the
                // QuitResponse is left unused here.
                C.quitAction.doClick();
            }
        });
    }
}
