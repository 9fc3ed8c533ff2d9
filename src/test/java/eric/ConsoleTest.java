/*
 * Drives one shared console through its menu actions and text area: output echo and typed input,
 * red error text, clearing and escapes, clipboard, saving, printing, stay on top and case-ignored
 * search. Each test starts from a cleared window, and typed lines are read through one shared
 * reader.
 */
package eric;

import static eric.ConsoleDriver.answer;
import static eric.ConsoleDriver.click;
import static eric.ConsoleDriver.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleTest {

    static Console.innerConsole C;
    static BufferedReader In;

    @BeforeClass
    public static void open() throws Exception {
        // The tests expect the title to name the class of the code that built the console, hence
        // eric.ConsoleTest$1 for this anonymous Thread.
        Thread T = new Thread() {
            public void run() {
                new Console();
            }
        };
        T.start();
        T.join();
        C = ConsoleDriver.console();
        // One reader for every test, since a BufferedReader reads ahead and a fresh one per test
        // could swallow lines meant for another.
        In = new BufferedReader(new InputStreamReader(System.in));
    }

    @AfterClass
    public static void close() {
        C.allowExit = true;
    }

    @Before
    public void clear() throws Exception {
        click(C.clearAction);
    }

    static String shown(String want) throws Exception {
        return ConsoleDriver.shown(C, want);
    }

    @Test
    public void showsOutputAndReadsTypedLines() throws Exception {
        assertEquals("eric.ConsoleTest$1", C.getTitle());
        System.out.println("Hello World");
        assertEquals("Hello World\n", shown("Hello World"));
        ConsoleDriver.type(C, "abc\n");
        assertEquals("abc", In.readLine());
        assertEquals("Hello World\nabc\n", C.textArea.getText());
        // Backspacing into the output leaves insertPos past the end: Enter sends nothing.
        ConsoleDriver.type(C, "\b\b\b\ndef\n");
        assertEquals("def", In.readLine());
        ConsoleDriver.type(C, "\b\b\b\b\b\b");
        System.out.println("out");
        assertEquals("Hello World\nout\n", shown("out"));
        // Output still shows once the thread that wrote last has ended.
        Thread T = new Thread() {
            public void run() {
                System.out.println("ended");
            }
        };
        T.start();
        T.join();
        Thread.sleep(3500);
        System.out.println("later");
        assertTrue(shown("later").endsWith("ended\nlater\n"));
    }

    @Test
    public void errorOutputShowsRed() throws Exception {
        System.err.println("oops");
        assertEquals("oops\n", shown("oops"));
        // The colour may change after the text shows, so the foreground is read after a short
        // pause.
        Thread.sleep(200);
        assertEquals(Color.RED, C.textArea.getForeground());
    }

    @Test
    public void keyPressFlushesPrint() throws Exception {
        System.out.print("prompt> ");
        ConsoleDriver.type(C, "k");
        // The prompt has no newline, so it shows only because the key press flushed it, and k
        // follows on the same line.
        assertEquals("prompt> k", shown("prompt> "));
    }

    @Test
    public void clearAndEscapeEmptyTheWindow() throws Exception {
        System.out.println("old");
        shown("old");
        click(C.clearAction);
        assertEquals("", C.textArea.getText());
        System.out.println("new");
        assertEquals("new\n", shown("new"));
        // ESC [2J clears the window mid-chunk: abc goes and only xyz shows.
        System.out.print("abc\033[2Jxyz\n");
        assertEquals("xyz\n", shown("xyz"));
        // An ESC that ends a full 1024 byte chunk is shown as it is.
        System.out.print("x".repeat(1023) + "\033");
        System.out.println("after");
        // The ESC must appear as a character before after, so it was not taken as the start of a
        // clear.
        assertTrue(shown("after").endsWith("x\033after\n"));
    }

    @Test
    public void copiesAndPastes() throws Exception {
        Clipboard CB = Toolkit.getDefaultToolkit().getSystemClipboard();
        CB.setContents(new StringSelection("before"), null);
        C.textArea.setText("one two\n");
        click(C.copyAction);
        // With no selection Copy only shows a message and leaves the clipboard unchanged.
        assertEquals("No text was selected", answer(null));
        assertEquals("before", CB.getData(DataFlavor.stringFlavor));
        C.textArea.select(4, 7);
        click(C.copyAction);
        assertEquals("two", CB.getData(DataFlavor.stringFlavor));
        click(C.copyAllAction);
        assertEquals("one two\n", CB.getData(DataFlavor.stringFlavor));
        CB.setContents(new StringSelection("pasted\n"), null);
        // Paste appends at the end; ending in a newline, it sends pasted as an input line.
        click(C.pasteAction);
        assertEquals("one two\npasted\n", C.textArea.getText());
        assertEquals("pasted", In.readLine());
    }

    /**
     * The click blocks on the file chooser; selecting and approving on the event thread lets the
     * save go on.
     */
    static void saveAs(final File F) throws Exception {
        click(C.saveTextAsAction);
        final JFileChooser FC = (JFileChooser) dialog();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                FC.setSelectedFile(F);
                FC.approveSelection();
            }
        });
    }

    @Test
    public void savesTextAndOverwritesOnlyOnYes() throws Exception {
        File dir = Files.createTempDirectory("console").toFile();
        File F = new File(dir, "out.txt");
        C.textArea.setText("saved text\n");
        // A name without a suffix is saved as out.txt.
        saveAs(new File(dir, "out"));
        assertEquals("Saved out.txt", answer(null));
        assertEquals("saved text\n", Files.readString(F.toPath()));
        C.textArea.setText("other\n");
        // Both No and closing the overwrite prompt must cancel: each round answers it, then the
        // cancel notice, and the file keeps its first text.
        for (Object reply : new Object[] {JOptionPane.NO_OPTION, null}) {
            saveAs(F);
            assertTrue(answer(reply).startsWith("Do you wish to overwrite"));
            assertTrue(answer(null).startsWith("Saving was canceled"));
            assertEquals("saved text\n", Files.readString(F.toPath()));
        }
    }

    @Test
    public void printsPageByPage() throws Exception {
        StringBuilder B = new StringBuilder();
        for (int i = 0; i < 60; i++) B.append("line ").append(i).append('\n');
        C.textArea.setText(B.toString());
        Graphics G = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB).getGraphics();
        // Page indexes start at 0: 60 lines are expected to fill a second page, index 1, but no
        // third.
        assertEquals(Printable.PAGE_EXISTS, C.textArea.print(G, new PageFormat(), 1));
        assertEquals(Printable.NO_SUCH_PAGE, C.textArea.print(G, new PageFormat(), 2));
        click(C.printAction);
        assertEquals("No text was selected", answer(null));
    }

    @Test
    public void staysOnTopAndBack() throws Exception {
        click(C.onTopAction);
        assertTrue(C.isAlwaysOnTop());
        // The label gains an X prefix while on and returns to Stay on top when off.
        assertEquals("X Stay on Top", C.onTopAction.getText());
        click(C.onTopAction);
        assertFalse(C.isAlwaysOnTop());
        assertEquals("Stay on top", C.onTopAction.getText());
    }

    @Test
    public void findsNextAndPrevCaseIgnored() throws Exception {
        C.textArea.setText("Hello World\nhello there\n");
        C.SearchTF.setText("HELLO");
        click(C.SearchBut);
        assertEquals("Hello", C.textArea.getSelectedText());
        assertTrue(C.SearchAgainBut.isEnabled() && C.SearchAgainPrevBut.isEnabled());
        // Search Again goes on past the selection; the second hello starts at 12, the length of
        // Hello World plus its newline.
        click(C.SearchAgainBut);
        assertEquals(12, C.textArea.getSelectionStart());
        click(C.SearchAgainBut);
        assertEquals("HELLO\n not found.", answer(null));
        click(C.SearchAgainBut);
        // After a miss the next Search Again wraps to the top, says so, and selects offset 0
        // again.
        assertEquals("Restarting search from the top", answer(null));
        assertEquals(0, C.textArea.getSelectionStart());

        C.textArea.setText("Hello");
        C.SearchTF.setText("l");
        // In Hello, l sits at 2 and 3: Search selects 2, Search Again 3, Search Again Prev back to
        // 2.
        click(C.SearchBut);
        click(C.SearchAgainBut);
        assertEquals(3, C.textArea.getSelectionStart());
        click(C.SearchAgainPrevBut);
        assertEquals(2, C.textArea.getSelectionStart());

        C.SearchTF.setText("");
        // Emptying the field alone disables both again buttons.
        assertFalse(C.SearchAgainBut.isEnabled() || C.SearchAgainPrevBut.isEnabled());
        click(C.SearchBut);
        assertTrue(answer(null).startsWith("There is no current search text"));
        assertEquals(Color.YELLOW, C.SearchTF.getBackground());
    }
}
