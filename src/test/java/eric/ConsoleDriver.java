/*
 * Test helpers that act on a console from a test thread, posting clicks and key events to the
 * event thread and polling every 50 ms for up to about five seconds. A modal dialog blocks the
 * event thread inside the click that opened it, so click only waits for the queue to drain, and
 * dialog and answer then find and close that dialog.
 */
package eric;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives a console as a user would: clicks, keys, and the modal dialogs that block the event
 * thread until they are closed.
 */
class ConsoleDriver {

    /**
     * invokeAndWait on this empty task returns once every event posted before it has been handled.
     */
    static final Runnable NOTHING = new Runnable() {
        public void run() {}
    };

    static Console.innerConsole console() {
        Console.innerConsole C = null;
        // The last matching frame wins; null is returned if no console is open.
        for (Frame F : Frame.getFrames()) {
            if (F instanceof Console.innerConsole) C = (Console.innerConsole) F;
        }
        return C;
    }

    /** Clicks on the event thread; returns when the click is done or has opened a dialog. */
    static void click(final AbstractButton B) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                B.doClick();
            }
        });
        // A modal dialog opened by the click runs its own event loop, which still handles this
        // task, so the wait ends with the dialog open; invokeAndWait must not be called on the
        // event thread.
        SwingUtilities.invokeAndWait(NOTHING);
    }

    /** Presses, types and releases each character in the text area; '\n' is Enter. */
    static void type(final Console.innerConsole C, final String S) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (char c : S.toCharArray()) {
                    // Enter gets VK_ENTER, other characters their extended key code; KEY_TYPED
                    // carries the character itself.
                    int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
                    C.textArea.dispatchEvent(new KeyEvent(C.textArea, KeyEvent.KEY_PRESSED, 0, 0, code, c));
                    C.textArea.dispatchEvent(new KeyEvent(C.textArea, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                    C.textArea.dispatchEvent(new KeyEvent(C.textArea, KeyEvent.KEY_RELEASED, 0, 0, code, c));
                }
            }
        });
    }

    /** Waits for the window's text to hold want, and returns the whole text. */
    static String shown(Console.innerConsole C, String want) throws Exception {
        // 100 tries of 50 ms give about five seconds; on timeout the text is returned anyway, so
        // the caller's assert shows what was there.
        for (int i = 0; i < 100 && !C.textArea.getText().contains(want); i++) Thread.sleep(50);
        return C.textArea.getText();
    }

    /** Waits for a modal dialog and returns its content: a JOptionPane or a JFileChooser. */
    static Component dialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window W : Window.getWindows()) {
                if (W instanceof JDialog && W.isShowing()) return ((JDialog) W).getContentPane().getComponent(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Answers the next message or confirm dialog with value, or closes it when value is null, and
     * returns its message once the action that showed it has gone on.
     */
    static String answer(final Object value) throws Exception {
        final JOptionPane P = (JOptionPane) dialog();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window W = SwingUtilities.getWindowAncestor(P);
                // A closing event dismisses the pane the way its window's close button would.
                if (value == null) W.dispatchEvent(new WindowEvent(W, WindowEvent.WINDOW_CLOSING));
                else P.setValue(value);
            }
        });
        // Closing the dialog ends its nested event loop; this wait lets the action that opened it
        // run on before the message is read.
        SwingUtilities.invokeAndWait(NOTHING);
        return String.valueOf(P.getMessage());
    }
}
