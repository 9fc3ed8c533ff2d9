/*
 * Opens one console with a constructor argument of 1000, overflows it with output, and checks that
 * whole lines are dropped from the top while a partly typed line survives the trim. Before each
 * test the window is cleared and abc is typed ahead of the printed lines.
 */
package eric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleBufferTest {

    static Console.innerConsole C;

    @BeforeClass
    public static void open() {
        new Console(1000);
        C = ConsoleDriver.console();
    }

    @AfterClass
    public static void close() {
        C.allowExit = true;
    }

    /** Prints 40 lines of 51 characters and waits for the last. */
    @Before
    public void print() throws Exception {
        ConsoleDriver.click(C.clearAction);
        ConsoleDriver.type(C, "abc");
        for (int i = 0; i < 40; i++) System.out.printf("line %02d %s%n", i, "x".repeat(42));
        ConsoleDriver.shown(C, "line 39");
    }

    @Test
    public void trimsWholeLinesFromTheTop() {
        String T = C.textArea.getText();
        assertTrue(T, T.startsWith("line ") && T.length() < 1500 && !T.contains("line 00"));
    }

    @Test
    public void trimKeepsTypedInput() throws Exception {
        // Enter sends abc, typed before all the output, so reading it back shows the trim kept it.
        ConsoleDriver.type(C, "\n");
        assertEquals("abc", new BufferedReader(new InputStreamReader(System.in)).readLine());
    }
}
