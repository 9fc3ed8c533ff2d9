/*
 * Runs a console in a child JVM to check exit handling: File > Quit ends the process at once with
 * status 0, while System.exit is held until the window is closed. The child reports its title and
 * the exit notice through the real standard output and waits on the real standard input, which the
 * parent reaches through the process pipes.
 */
package eric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ConsoleExitTest {

    /**
     * The program run in a child JVM: it opens a console and prints its title to the real
     * standard output, then quits through File > Quit, or calls System.exit and closes the window
     * once a line comes in on the real standard input.
     */
    public static void main(String[] args) throws Exception {
        // Kept before new Console() since the console takes over System.in and System.out; these
        // are the only link to the parent.
        final InputStream RealIn = System.in;
        final PrintStream RealOut = System.out;
        new Console();
        final Console.innerConsole C = ConsoleDriver.console();
        RealOut.println(C.getTitle());
        // The quit test expects status 0, so this click must end the JVM before System.exit(3)
        // below is reached.
        if (args[0].equals("quit")) ConsoleDriver.click(C.quitAction);
        new Thread() {
            public void run() {
                try {
                    // Closes the notice that System.exit(3) brings up and prints its message;
                    // closing the window after the input line lets the exit go on.
                    RealOut.println(ConsoleDriver.answer(null));
                    RealIn.read();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            C.dispatchEvent(new WindowEvent(C, WindowEvent.WINDOW_CLOSING));
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace(RealOut);
                }
            }
        }.start();
        System.exit(3);
    }

    /** A child that hangs must not hold the build's output pipes, hence its errors are discarded. */
    static Process child(String mode) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The parent's own java binary and class path run this class's main in a fresh JVM with
        // the same code.
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "eric.ConsoleExitTest", mode)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    @Test(timeout = 60000)
    public void quitEndsAtOnce() throws Exception {
        Process P = child("quit");
        try {
            assertTrue(P.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, P.exitValue());
        }
        finally {
            P.destroyForcibly();
        }
    }

    @Test(timeout = 60000)
    public void exitWaitsForTheWindowToClose() throws Exception {
        Process P = child("exit");
        try {
            BufferedReader R = new BufferedReader(new InputStreamReader(P.getInputStream()));
            assertEquals("eric.ConsoleExitTest", R.readLine());
            assertTrue(R.readLine().startsWith("Your program wants to exit"));
            // A second of life after the notice shows the exit is held, not merely slow.
            Thread.sleep(1000);
            assertTrue(P.isAlive());
            P.getOutputStream().write('\n');
            P.getOutputStream().flush();
            assertTrue(P.waitFor(20, TimeUnit.SECONDS));
        }
        finally {
            P.destroyForcibly();
        }
    }
}
