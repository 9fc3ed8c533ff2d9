/*
 * Turns the running program's standard output, error and input into a Swing window. innerConsole
 * sends System.out and System.err into pipes, and two ReaderThreads drain those pipes into the
 * text area at insertPos. Text the user types after insertPos is written into the pipe that
 * System.in reads from when Enter is released. The text area and insertPos are shared between the
 * reader threads and the event thread, and every change to them that must stay consistent runs
 * under the innerConsole monitor. A shutdown hook holds back a program-initiated exit until the
 * window is closed, and menu items and search buttons all pass through one actionPerformed
 * dispatcher.
 */
package eric;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Console class
 * 
 * The provided Console is a combined input/output console window. It takes over
 * System.out, System.err and System.in, so text printed by the program is shown in
 * the window and lines typed into the window are read from standard input.
 */
public class Console{

    /**
     * Set by Console(int) before the window is built, so that makeConsole's setTitle can read it.
     */
    String Caller = null;
    
    /**
     * Demo. Creating the Console redirects all three standard streams, so the greeting appears in
     * the window and each line typed there comes back on System.err with its length.
     */
    public static void main(String[] args){
        try{
            @SuppressWarnings("unused")
            Console C = new Console();
            System.out.println("Hello World");
            // Wraps System.in after the Console is built, so it reads the pipe the window writes
            // to.
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            String S;
            // Typing abc and releasing Enter sends abc plus the newline the text area inserted, so
            // readLine yields abc and the window shows "abc  3". The loop runs until readLine
            // returns null.
            while((S=br.readLine())!=null){
                System.err.println(S+"  "+S.length());
            }
        }
        catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Constructs a Console with a buffer of 16000 characters.
     */
    public Console(){
        // The window belongs to the nested Console built here, which runs the whole setup with a
        // 16000-character buffer.
        @SuppressWarnings("unused")
        Console C = new Console(16000);
    }

    /**
     * Constructs a Console with a buffer of the size specified.
     * 
     * @param MaxBuffer defines the size of the scrollback buffer in characters.
     */
    public Console(int MaxBuffer) {
        // Caller ends up as the name of the class in the outermost frame of the calling thread's
        // stack, and is later used as the window title.
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // When the class whose main started the main thread is eric.Console itself, the title
        // becomes "eric.Console".
        Caller = frames[frames.length - 1].getClassName();
        // check for Mac and do some things differently if it is a Mac
        if ( (System.getProperty("mrj.version")) != null) {
            // These properties are set before innerConsole builds its menu bar, which they are
            // meant to affect.
            System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            
        }
            
        // The reference is not stored. The frame stays alive through its listeners, the reader
        // threads and the registered shutdown hook, and as an inner class it reads Caller for its
        // title.
        new innerConsole(MaxBuffer);
    }

    /**
     * The console window itself. It owns the pipes, the text area and the search state, and it
     * listens to its own keys, menu items, buttons and window events.
     */
    class innerConsole extends JFrame implements KeyListener, ActionListener, WindowListener {

        /**
         * Standard output path: the PrintStream writes to boOut, which feeds poOut, which is read
         * back through piOut by a ReaderThread.
         */
        PipedInputStream piOut;
        /**
         * Standard error follows the same path through boErr, poErr and piErr.
         */
        PipedInputStream piErr;
        PipedOutputStream poOut;
        BufferedOutputStream boOut;
        BufferedOutputStream boErr;
        PipedOutputStream poErr;
        /**
         * Standard input path in the other direction: PWin writes into poIn, and the program reads
         * piIn as System.in.
         */
        PipedInputStream piIn;
        PipedOutputStream poIn;
        boolean hooked = false;
        /**
         * Shutdown hook. windowClosing resumes it when the user closes the window.
         */
        PauseShutdown T = null;
        boolean onTopFlag = false;
        /**
         * The only writer into the stdin pipe. It is used by Enter handling and by Paste.
         */
        PrintWriter PWin;
        /**
         * Document offset where program output is inserted. Everything from here to the end of the
         * document is typed input that has not been sent yet. Read and written only under the
         * innerConsole monitor.
         */
        int insertPos = 0;
        /**
         * Target size of the document in characters. ReaderThread trims from the top once the text
         * exceeds it by 500 or more.
         */
        int MaxBuffer = 0;
        /**
         * Search string confirmed by the last Find. STFdocListener sets it to null whenever the
         * search field is edited.
         */
        String SearchText = null;
        /**
         * Start offset of the last match, or -1 after a search that found nothing. Find Next and
         * Find Prev continue from it.
         */
        int lastFindPos = 0;
        SimplePrintableJTextArea textArea = new SimplePrintableJTextArea();
        /**
         * The buttons and menu items are collected so that one loop can give each of them the same
         * listener and font.
         */
        Vector<JButton> butVect = null;
        Vector<JMenuItem> menuVect = null;
        JButton SearchBut = new JButton("Find");
        JButton SearchAgainBut = new JButton("Find Next");
        JButton SearchAgainPrevBut = new JButton("Find Prev");
        JTextField SearchTF = new JTextField();
        JMenuBar menuBar = new JMenuBar();
        JMenuItem copyAction = new JMenuItem("Copy Selected");
        JMenuItem copyAllAction = new JMenuItem("Copy All");
        JMenuItem printAction = new JMenuItem("Print Selected");
        JMenuItem onTopAction = new JMenuItem("Stay on top");
        JMenuItem printAllAction = new JMenuItem("Print All");
        JMenuItem clearAction = new JMenuItem("Clear");
        JMenuItem quitAction = new JMenuItem("Quit");
        JMenuItem pasteAction = new JMenuItem("Paste Text");
        JMenuItem saveTextAsAction = new JMenuItem("Save Console Text As ...");
        JPanel ButPanel = new JPanel();
        Font font = null;
        Font butFont = null;
        /**
         * Once true, the shutdown hook lets the JVM exit without the warning. It is set by closing
         * the window, Quit, a failed setup, and the hook's own dialog.
         */
        boolean allowExit = false;

        /**
         * Lets a held shutdown continue: the suspended hook is resumed. Any exception, such as T
         * being null after a failed setup, is ignored. allowExit is then set before EXIT_ON_CLOSE
         * calls System.exit, so the hook that exit starts skips the warning.
         */
        public void windowClosing(WindowEvent e) {
            try {
                T.resume();
            }
            catch (Exception e1) {
            }
            allowExit = true;
        }

        public void windowClosed(WindowEvent e) {}

        public void windowOpened(WindowEvent e) {}

        public void windowIconified(WindowEvent e) {}

        public void windowDeiconified(WindowEvent e) {}

        public void windowActivated(WindowEvent e) {}

        public void windowDeactivated(WindowEvent e) {}

        /**
         * Returns whatever is currently in the search field. Find decides whether that text
         * replaces SearchText.
         */
        public String getSearchText(String initialText){
            return SearchTF.getText();
        }

        private innerConsole(){
            this.makeConsole(16000);
        }

        private innerConsole(int MaxBuffer){
            this.makeConsole(MaxBuffer);
        }
        
        /**
         * The order of steps matters. The streams are redirected first, then the window is built
         * and shown, then the reader threads start, and the hook is registered last. If any step
         * throws, the console reports the failure and exits the JVM.
         */
        private void makeConsole(int MaxBuffer) {
            textArea.setSelectedTextColor(Color.blue);
            try{
            // This section will handle the dock functions on a Mac
                if ( (System.getProperty("mrj.version")) != null) {
                    // Runs only when the mrj.version property is set. Any exception it throws is
                    // ignored, so the console still opens.
                    eric.AppleRef.doApple(this);
                }
            }
            catch(Exception ex){
                
            }
            try{
                // The icon is resolved relative to this class's package. A missing resource only
                // leaves the default icon.
                this.setIconImage(Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("images/ec_ico.gif")));
            }
            catch(Exception e){
            // meaningless if it can't be found
            }
            
            this.MaxBuffer = MaxBuffer;
            try {
                piOut = new PipedInputStream();
                // Connecting in the constructor pairs the two ends before any write can happen.
                poOut = new PipedOutputStream(piOut);
                boOut = new BufferedOutputStream(poOut);
                // Autoflush empties the buffer on println and on newlines. Text printed without a
                // newline, such as a prompt, stays in boOut until something flushes it, which is
                // why keyPressed flushes System.out.
                System.setOut(new PrintStream(boOut, true));
                piErr = new PipedInputStream();
                poErr = new PipedOutputStream(piErr);
                boErr = new BufferedOutputStream(poErr);
                System.setErr(new PrintStream(boErr, true));
                poIn = new PipedOutputStream();
                piIn = new PipedInputStream(poIn);
                // From here on, any read from System.in blocks until PWin writes and flushes.
                System.setIn(piIn);
                // Uses the platform default charset, so typed characters are encoded the same way
                // a reader built with the default charset decodes them.
                PWin = new PrintWriter(new OutputStreamWriter(poIn));
                textArea.setEditable(true);
                font = new Font("Courier", Font.PLAIN, 12);
                butFont = new Font("Arial", Font.PLAIN, 10);
                textArea.setFont(font);
                textArea.setRows(20);
                textArea.setColumns(80);
                // Long lines wrap at any character, not only at word breaks.
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(false);
                butVect = new Vector<JButton>();
                menuVect = new Vector<JMenuItem>();
                butVect.add(SearchBut);
                butVect.add(SearchAgainBut);
                butVect.add(SearchAgainPrevBut);
                Insets butInset = new Insets(1, 1, 1, 1);
                for (JButton B : butVect) {
                    B.addActionListener(this);
                    B.setFont(butFont);
                    B.setMargin(butInset);
                }
                // I need to make two rows of buttons so I must make an inner Panel
                JPanel BelowRows = new JPanel();
                BelowRows.setLayout(new BorderLayout());
                JPanel ButPanel2 = new JPanel();
                JPanel SearchPanel = new JPanel();
                SearchPanel.setLayout(new GridLayout());
                ButPanel2.setLayout(new GridLayout());
                ButPanel.add(new JLabel("Welcome to Jordan Example's interactive console for NetBeans - Version 3.3"), "North");
                SearchPanel.add(SearchBut);
                SearchPanel.add(SearchAgainBut);
                SearchPanel.add(SearchAgainPrevBut);
                SearchPanel.add(SearchTF);
                SearchTF.setColumns(75);
                SearchTF.setToolTipText("Enter search text here");
                SearchTF.setBackground(new Color(255, 255, 221));
                SearchTF.setBorder(BorderFactory.createMatteBorder(2, 2, 3, 2, Color.LIGHT_GRAY));
                // Any edit of the search field drops SearchText and disables Next and Prev, so a
                // fresh Find is needed before continuing.
                SearchTF.getDocument().addDocumentListener(new STFdocListener());
                // Next and Prev stay disabled until a Find succeeds.
                SearchAgainBut.setEnabled(false);
                SearchAgainPrevBut.setEnabled(false);
                BelowRows.add(SearchPanel, "South");
                this.getContentPane().add(BelowRows, BorderLayout.SOUTH);
                this.getContentPane().add(ButPanel, BorderLayout.NORTH);
                this.getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
                // Width fits 80 columns of the fixed-width font, and the height is 400 pixels.
                this.setSize(textArea.getColumnWidth() * 80, 400);
                // Closing the window calls System.exit after the window listeners have run.
                // windowClosing has already resumed the hook and set allowExit by then.
                this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                textArea.addKeyListener(this);
                this.setDefaultLookAndFeelDecorated(true);
                this.setJMenuBar(menuBar);
                JMenu fileMenu = new JMenu("File");
                JMenu editMenu = new JMenu("Edit");
                JMenu viewMenu = new JMenu("View");
                menuBar.add(fileMenu);
                menuBar.add(editMenu);
                menuBar.add(viewMenu);
                // The title is the class name found in Console(int).
                this.setTitle(Caller);
                editMenu.add(copyAction);
                menuVect.add(copyAction);
                editMenu.add(copyAllAction);
                menuVect.add(copyAllAction);
                editMenu.add(pasteAction);
                menuVect.add(pasteAction);
                editMenu.add(clearAction);
                menuVect.add(clearAction);
                fileMenu.add(printAction);
                menuVect.add(printAction);
                viewMenu.add(onTopAction);
                menuVect.add(onTopAction);
                fileMenu.add(printAllAction);
                menuVect.add(printAllAction);
                fileMenu.add(saveTextAsAction);
                menuVect.add(saveTextAsAction);
                fileMenu.add(quitAction);
                menuVect.add(quitAction);
                Font MenuFont = new Font("Arial", Font.PLAIN, 12);
                menuBar.setFont(MenuFont);
                editMenu.setFont(MenuFont);
                fileMenu.setFont(MenuFont);
                // Every menu item is routed to actionPerformed, which tells them apart by event
                // source.
                for (JMenuItem J : menuVect) {
                    J.addActionListener(this);
                    J.setFont(MenuFont);
                }
                // The window is shown before the reader threads start, so their first output has a
                // visible area to land in.
                this.setVisible(true);
                // One reader per output pipe. Only the stderr reader has errorThread set.
                new ReaderThread(piOut, this, false).start();
                new ReaderThread(piErr, this, true).start();
                // As a daemon shutdown hook, T runs when the JVM begins to exit and can stall that
                // exit by suspending itself.
                T = new PauseShutdown();
                T.setDaemon(true);
                T.setMyframe(this);
                Runtime.getRuntime().addShutdownHook(T);
            }
            catch (Exception e) {
                // Depending on which step failed, System.err may already point into the pipe here.
                System.err.println("Failed to create console\nExiting...");
                allowExit = true;
                System.exit(0);
            }
            // Listening starts only after setup, so windowClosing cannot run before T is assigned
            // on the normal path.
            addWindowListener(this);
            // The reader threads are already running, so the starting input position is read and
            // set under the same lock they use.
            synchronized (this) {
                insertPos = textArea.getDocument().getLength();
                textArea.setCaretPosition(insertPos);
            }
        }

        /**
         * The flush pushes a pending prompt written without a newline through the pipe, so it is
         * shown before the user's keystroke.
         */
        public void keyPressed(KeyEvent e) {
            // Outside the lock: a flush may wait for the ReaderThreads, which take it.
            System.out.flush();
            synchronized (this) {
                // Moves the caret to the end so that typing always lands after the output and
                // after insertPos.
                textArea.setCaretPosition(textArea.getDocument().getLength());
            }
        }

        /**
         * On Enter, the span from insertPos to the end of the document goes to System.in. After
         * the output "Name? ", insertPos is 6. Typing Bob and Enter makes the length 10, so "Bob"
         * plus its newline (4 characters) is sent and insertPos becomes 10.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                synchronized (this) {
                    int docEnd = textArea.getDocument().getLength();
                    // Backspacing into earlier output can leave insertPos past the end, and then
                    // nothing is sent.
                    insertPos = Math.min(insertPos, docEnd);
                    int len = docEnd - insertPos;
                    String InputText = null;
                    try {
                        InputText = textArea.getText(insertPos, len);
                    }
                    catch (BadLocationException be) {
                        be.printStackTrace();
                    }
                    PWin.print(InputText);
                    PWin.flush();
                    textArea.setCaretPosition(textArea.getDocument().getLength());
                    // Moving insertPos past the sent text keeps it from being sent again and
                    // places later output after it.
                    insertPos = docEnd;
                }
            }
        }

        public void keyTyped(KeyEvent e) {}

        /**
         * Restores the search field's usual pale yellow. The Find timer calls this three seconds
         * after flashing the field.
         */
        public void resetTF() {
            SearchTF.setBackground(new Color(255, 255, 221));
        }

        /**
         * Each block compares the event source with one control. Only one matches for any event,
         * and several blocks return early after showing a dialog.
         */
        public void actionPerformed(ActionEvent ev) {
            if(ev.getSource()==saveTextAsAction){
                JFileChooser chooser = new JFileChooser();
                ScriptFileFilter filter = new ScriptFileFilter();
                chooser.setFileFilter(filter);
                int returnVal = chooser.showSaveDialog(this);
                if(returnVal == chooser.APPROVE_OPTION) {
                    File SaveFile = chooser.getSelectedFile();
                    // A blank file name returns without any message.
                    if((SaveFile==null)||(SaveFile.getName().trim().length()==0))return;
                    // Appends .txt unless the name already ends with it in any letter case. For
                    // example, log becomes log.txt in the canonical directory, while NOTES.TXT is
                    // kept as it is.
                    if(!SaveFile.getName().toLowerCase().endsWith(".txt")){
                        try{
                            SaveFile = new File(SaveFile.getCanonicalPath()+".txt");
                        }
                        catch(IOException ioe){
                            JOptionPane.showMessageDialog(this,"Could not create "+SaveFile.getPath()+".txt");
                            return;
                        }
                    }
                    // An existing file is overwritten only if the user confirms and the file is
                    // writable.
                    if(SaveFile.exists()){
                        int n = JOptionPane.showConfirmDialog(this,
                                "Do you wish to overwrite\n"+
                                SaveFile.getName()+" in\n"+
                                SaveFile.getParent()+"/",
                                "Confirm Overwrite",
                                JOptionPane.YES_NO_OPTION);
                        // Only Yes overwrites. No, or closing the confirm dialog, cancels.
                        if(n != JOptionPane.YES_OPTION){
                            JOptionPane.showMessageDialog(this,"Saving was canceled.\nNothing was written to disk.");
                            return;
                        }
                        if(!SaveFile.canWrite()){
                            JOptionPane.showMessageDialog(this,SaveFile.getName()+
                                    " can not be overwritten\nPlease check the permission settings.");
                            return;
                        }
                    }
                    // file is created here
                    try{
                        // Writes the whole document, including any unsent typed input, in the
                        // default charset, and replaces the file's contents.
                        PrintWriter fpw = new PrintWriter(new FileOutputStream(SaveFile));
                        fpw.print(textArea.getDocument().getText(0,textArea.getDocument().getLength()));
                        fpw.close();
                        JOptionPane.showMessageDialog(this,"Saved "+SaveFile.getName());
                    }
                    catch(Exception e){
                        JOptionPane.showMessageDialog(this,"Failed to Save Document");
                    }
                 
                }
                
            
            }
            // Pasted text goes both into the window and straight into System.in. Moving insertPos
            // past it keeps Enter from sending it a second time. A paste without a trailing
            // newline waits in the pipe and joins the next line typed.
            if (ev.getSource() == pasteAction) {
                Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                try {
                    if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        String text = (String) t.getTransferData(DataFlavor.stringFlavor);
                        synchronized (this) {
                            textArea.append(text);
                            textArea.setCaretPosition(textArea.getDocument().getLength());
                            insertPos = textArea.getDocument().getLength();
                        }
                        // The write runs after the lock is released, so a full pipe cannot block
                        // the reader threads while they wait for the monitor.
                        PWin.print(text);
                        PWin.flush();
                    }
                }
                catch (UnsupportedFlavorException e) {}
                catch (IOException e) {}
            }
            if (ev.getSource() == copyAction) {
                // An empty or missing selection shows an error and leaves the clipboard unchanged.
                String s = textArea.getSelectedText();
                if ((s == null) || (s.length() < 1)) {
                    JOptionPane.showMessageDialog(this, "No text was selected", "Java Console Message", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                StringSelection ss = new StringSelection(s);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
            }
            if (ev.getSource() == copyAllAction) {
                String s = textArea.getText();
                StringSelection ss = new StringSelection(s);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
            }
            // Prints the whole text area through its own print method, after the print dialog.
            if (ev.getSource() == printAllAction) {
                try {
                    textArea.printWithDialog();
                }
                catch (Exception e) {}
            }
            // allowExit is set before System.exit, so the shutdown hook it starts does not pause
            // for the warning.
            if (ev.getSource() == quitAction) {
                allowExit = true;
                this.dispose();
                System.exit(0);
            }
            // Toggles the always-on-top state. onTopFlag tracks it, and the menu text shows the
            // current state.
            if (ev.getSource() == onTopAction) {
                if (onTopFlag) {
                    setAlwaysOnTop(false);
                    onTopAction.setText("Stay on top");
                    onTopFlag = false;
                }
                else {
                    setAlwaysOnTop(true);
                    onTopAction.setText("X Stay on Top");
                    onTopFlag = true;
                }
            }
            // Only the selected text is copied into a temporary printable area with the console
            // font, so pages hold just the selection.
            if (ev.getSource() == printAction) {
                try {
                    String S = textArea.getSelectedText();
                    if ((S == null) || (S.length() < 1)) {
                        JOptionPane.showMessageDialog(this, "No text was selected", "Java Console Message", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    SimplePrintableJTextArea tatemp = new SimplePrintableJTextArea();
                    tatemp.setFont(font);
                    tatemp.setText(S);
                    tatemp.printWithDialog();
                }
                catch (Exception e) {
                }
            }
            // Clearing also discards any typed input that has not been sent, because insertPos
            // returns to 0.
            if (ev.getSource() == clearAction) {
                synchronized (this) {
                    textArea.setText("");
                    textArea.setCaretPosition(0);
                    insertPos = 0;
                }
            }
            // A non-empty search field replaces SearchText. If there is still no text, the field
            // is focused and turns yellow for three seconds.
            if (ev.getSource() == SearchBut) {
                String ST = getSearchText(SearchText);
                if (ST != null && ST.length() > 0) SearchText = ST;
                if (SearchText == null || SearchText.length() <= 0) {
                    JOptionPane.showMessageDialog(this, "There is no current search text.\nPlease enter text in the seach box.");
                    SearchTF.requestFocus();
                    SearchTF.setBackground(Color.YELLOW);
                    Action blinkTF = new AbstractAction() {

                        public void actionPerformed(ActionEvent e) {
                            resetTF();
                        }
                    };
                    // A one-shot 3000 ms Swing timer, so resetTF runs on the event thread.
                    javax.swing.Timer t = (new javax.swing.Timer(3000, blinkTF));
                    t.setRepeats(false);
                    t.start();
                    return;
                }
                // The search starts at the caret, but starts from 0 when the caret sits at the
                // end, which is where output leaves it. With a length of 500, caret 500 searches
                // from 0 and caret 120 searches from 120.
                int searchStart = (textArea.getCaretPosition() == textArea.getDocument().getLength()) ? 0 : (textArea.getCaretPosition());
                try {
                    // Case-insensitive, because both the document and the search text are
                    // lowercased before indexOf.
                    lastFindPos = textArea.getDocument().getText(0, textArea.getDocument().getLength()).toLowerCase().indexOf(SearchText.toLowerCase(), searchStart);
                }
                catch (BadLocationException ble) {
                    ble.printStackTrace();
                }
                // A match is selected and the caret moves to it, and Next and Prev become usable.
                if (lastFindPos > -1) {
                    textArea.setCaretPosition(lastFindPos);
                    textArea.setSelectionStart(lastFindPos);
                    textArea.setSelectionEnd(lastFindPos + SearchText.length());
                    SearchAgainBut.setEnabled(true);
                    SearchAgainPrevBut.setEnabled(true);
                }
                else
                    JOptionPane.showMessageDialog(this, SearchText + "\n not found.");
            }
            // Continues after the end of the last match. With lastFindPos 40 and the text abc, the
            // search starts at 43. After a miss, or when that start passes the last character, it
            // wraps to 0 with a notice.
            if (ev.getSource() == SearchAgainBut)
            {
                if (SearchText == null || SearchText.length() == 0) {
                    JOptionPane.showMessageDialog(this, "There is no current search text.");
                    return;
                }
                int searchFrom = lastFindPos + SearchText.length();
                if (lastFindPos < 0 || searchFrom > textArea.getDocument().getLength() - 1) {
                    JOptionPane.showMessageDialog(this, "Restarting search from the top");
                    searchFrom = 0;
                }
                try {
                    lastFindPos = textArea.getDocument().getText(0, textArea.getDocument().getLength()).toLowerCase().indexOf(SearchText.toLowerCase(), searchFrom);
                }
                catch (BadLocationException ble) {
                    ble.printStackTrace();
                }
                if (lastFindPos > -1) {
                    textArea.setCaretPosition(lastFindPos);
                    textArea.setSelectionStart(lastFindPos);
                    textArea.setSelectionEnd(lastFindPos + SearchText.length());
                }
                else
                    JOptionPane.showMessageDialog(this, SearchText + "\n not found.");
            }
            // Searches only the text before lastFindPos, using lastIndexOf, so the match found
            // ends at or before the previous match's start.
            if (ev.getSource() == SearchAgainPrevBut)
            {
                if (SearchText == null || SearchText.length() == 0) {
                    JOptionPane.showMessageDialog(this, "There is no current search text.");
                    return;
                }
                // When lastFindPos is less than the length of the search text, no full match can
                // come before it, so the search wraps to cover the whole document.
                if (lastFindPos < 0 || lastFindPos < SearchText.length()) {
                    JOptionPane.showMessageDialog(this, "Restarting search from the bottom");
                    lastFindPos = textArea.getDocument().getLength();
                }
                try {
                    lastFindPos = textArea.getDocument().getText(0, lastFindPos).toLowerCase().lastIndexOf(SearchText.toLowerCase());
                }
                catch (BadLocationException ble) {
                    ble.printStackTrace();
                }
                if (lastFindPos > -1) {
                    textArea.setCaretPosition(lastFindPos);
                    textArea.setSelectionStart(lastFindPos);
                    textArea.setSelectionEnd(lastFindPos + SearchText.length());
                }
                else
                    JOptionPane.showMessageDialog(this, SearchText + " not found.");
            }
        }

        /**
         * The growing buffer is a real pain because you want to keep your
         * history but the massive buffer may be unmanageable. To fix this
         * Console must tidy up by trimming the buffer if it will grow too
         * large.
         */
       
        class ReaderThread extends Thread {

            /**
             * Pipe read by this thread. It is the read end of either stdout or stderr.
             */
            PipedInputStream pi;
            /**
             * The console whose monitor this thread shares with the event-thread handlers for the
             * text area and insertPos.
             */
            innerConsole C;
            boolean errorThread;
            Color Red;
            /**
             * Offset and length within buf of the bytes that will be inserted for the current
             * chunk.
             */
            int printStart = 0, printMax = 0;

            ReaderThread(PipedInputStream pi, innerConsole C, boolean errorThread) {
                this.pi = pi;
                this.C = C;
                this.errorThread = errorThread;
            }

            /**
             * Reads up to 1024 bytes at a time and inserts each chunk. It ends when the pipe
             * reports end of stream or when the sleep is interrupted.
             */
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    while (true) {
                        int len;
                        try {
                            // Blocks until some bytes are available in the pipe.
                            len = pi.read(buf);
                        }
                        catch (IOException e) {
                            // A pipe reports an error whenever the thread that wrote to it last
                            // has ended, though another thread may write next. Reading goes on
                            // after a short pause.
                            Thread.sleep(100);
                            continue;
                        }
                        // -1 means the pipe was closed from the writing side, which ends this
                        // reader.
                        if (len == -1) break;
                        // Holding C makes the insert and the insertPos update atomic with respect
                        // to keyReleased, Paste, Clear and the other reader.
                        synchronized (C) {
                            // printStart and printMax are this thread's own and are reset for every
                            // chunk.
                            printStart = 0;
                            printMax = len;
                            // ESC [ 2 J clears the console when all four bytes are in this chunk
                            for (int i = 0; i < len; i++) {
                                // A chunk "ab" ESC "[2Jcd" of length 8 matches with ESC at 2. i
                                // becomes 6, the text is cleared, and printStart 6 with printMax 2
                                // inserts only "cd", so "ab" is dropped along with the clear.
                                if (buf[i] == 27 && i + 3 < len) {
                                    if (buf[++i] == '[') {
                                        if (buf[++i] == '2') {
                                            if (buf[++i] == 'J') {
                                                i++;
                                                textArea.setText("");
                                                textArea.setCaretPosition(0);
                                                printStart = i;
                                                printMax = len - i;
                                                insertPos = 0;
                                            }
                                        }
                                    }
                                }
                            }
                            // The user may have backspaced into the output before insertPos.
                            insertPos = Math.min(insertPos, textArea.getDocument().getLength());
                            // Inserting at insertPos rather than at the end keeps output ahead of
                            // unsent typing. With insertPos 6 and "Bo" typed, output "x" lands at
                            // 6 and insertPos becomes 7, so "Bo" is still the pending input.
                            textArea.insert(new String(buf, printStart, printMax), insertPos);
                            if (errorThread) textArea.setForeground(Color.RED);
                            insertPos += printMax;
                            // The caret goes back to the end so that new typing follows everything
                            // shown.
                            textArea.setCaretPosition(textArea.getDocument().getLength());
                            // Do some tidying up in an attempt to avoid running out of memory
                            int tlen = textArea.getDocument().getLength();
                            // Trimming starts only when the length exceeds MaxBuffer by 500 or
                            // more, so the document can reach MaxBuffer plus 499.
                            int maxExcess = 500;
                            int excess = tlen - MaxBuffer;
                            if (excess >= maxExcess) {
                                int delrange = 0;
                                try {
                                    // Cuts through the first newline at or after the excess, so
                                    // the top line is not left half removed. With MaxBuffer 16000
                                    // and length 16600, excess is 600. A newline at 650 gives 651,
                                    // and with no newline the result is max(600, 0), which is 600.
                                    delrange = Math.max(excess, textArea.getDocument().getText(0, tlen).indexOf('\n', excess) + 1);
                                }
                                catch (Exception te) {
                                    delrange = excess;
                                }
                                // Removes the oldest text from the top.
                                textArea.replaceRange("", 0, delrange);
                                textArea.setCaretPosition(textArea.getDocument().getLength());
                                // insertPos moves back by what was cut, so typed but unsent text still
                                // goes with the next Enter line.
                                insertPos -= delrange;
                            }
                        }
                    }
                }
                catch (InterruptedException e) {}
            }
        }

        /**
         * JTextArea that can also act as its own Printable, drawing its lines page by page.
         */
        public class SimplePrintableJTextArea
                extends JTextArea
                implements Printable {

            /**
             * The job name includes the user.name system property.
             */
            private String jobName = "Print Job for " + System.getProperty("user.name");

            public SimplePrintableJTextArea() {
                super();
            }

            public SimplePrintableJTextArea(String text) {
                super(text);
            }

            @Override
            public int getColumnWidth() {
                // Makes the protected column width public, so makeConsole can size the frame from
                // it.
                return super.getColumnWidth();
            }

            int inchesToPage(double inches) {
                // For example, 0.5 inch gives 36 points.
                return (int) (inches * 72); // 72 points per inch
            }

            /**
             * Every margin is 36 points.
             */
            int left_margin = inchesToPage(.5);
            int right_margin = inchesToPage(.5);
            int top_margin = inchesToPage(.5);
            int bottom_margin = inchesToPage(.5);

            /**
             * This public method print will invoke the javax print dialog box and then attempt to print the Text Component
             */
            public void printWithDialog() {
                // The attribute set is passed only to print. The dialog itself is the no-argument
                // form.
                PrinterJob printJob = PrinterJob.getPrinterJob();
                printJob.setPrintable(this);
                printJob.setJobName(jobName); // this string appears in the print options panel
                HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
                // The set keeps one value per category, so each later add replaces an earlier one
                // in the same category. MONOCHROME and HIGH are what reach print.
                attrs.add(OrientationRequested.PORTRAIT);
                attrs.add(Chromaticity.COLOR);
                attrs.add(Chromaticity.MONOCHROME);
                attrs.add(PrintQuality.NORMAL);
                attrs.add(PrintQuality.DRAFT);
                attrs.add(PrintQuality.HIGH);
                // Requests a printable area starting 0.25 inch from the top-left corner and
                // measuring 8 by 10.5 inches.
                attrs.add(new MediaPrintableArea((float) .25, (float) .25, (float) 8, (float) 10.5, MediaPrintableArea.INCH));
                // Printing starts only if the user confirms the dialog. Print errors are only
                // logged.
                if (printJob.printDialog()) {
                    try {
                        printJob.print(attrs);
                    }
                    catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
            }

            /**
             * Renders one page for the print system in 9 point type. Returning NO_SUCH_PAGE
             * once the start line passes the last line is what ends the job.
             */
            public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                Graphics2D g2 = (Graphics2D) graphics;
                g2.setFont(getFont().deriveFont((float) 9));
                int bodyheight = (int) pageFormat.getImageableHeight();
                int bodywidth = (int) pageFormat.getImageableWidth();
                // Line height is the font height less half of its leading.
                int lineheight = g2.getFontMetrics().getHeight() - g2.getFontMetrics().getLeading() / 2;
                int lines_per_page = (bodyheight - top_margin - bottom_margin) / lineheight;
                int start_line = lines_per_page * pageIndex;
                // Lines here are the document's newline-separated lines, not the wrapped rows seen
                // on screen.
                if (start_line >= getLineCount()) { // number of lines to print
                    return Printable.NO_SUCH_PAGE;
                }
                int end_line = start_line + lines_per_page;
                // The first baseline sits one top margin below the imageable origin, once
                // translated.
                int linepos = top_margin;
                g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
                // On the last page, end_line can pass the line count. Those line numbers throw
                // BadLocationException, which is caught, so nothing is drawn for them.
                for (int line = start_line; line < end_line; line++) {
                    try {
                        String linetext = this.getText(getLineStartOffset(line), getLineEndOffset(line) - getLineStartOffset(line));
                        g2.drawString(linetext, left_margin, linepos);
                    }
                    catch (BadLocationException e) {}
                    linepos += lineheight;
                    // Stops early once the next baseline would fall inside the bottom margin.
                    if (linepos > (bodyheight - bottom_margin)) {
                        break;
                    }
                }
                return Printable.PAGE_EXISTS;
            }
        }

        /**
         * Shutdown hook that holds back an exit the program started while the window is open. The
         * JVM waits for hooks to finish, so suspending this thread keeps the process and its
         * window alive until windowClosing resumes it.
         */
        class PauseShutdown extends Thread {

            /**
             * Frame used as the parent of the warning dialog.
             */
            private JFrame myframe = null;

            public void setMyframe(JFrame F) {
                myframe = F;
            }

            @Override
            public void run() {
                // A close from the window or from Quit has already set allowExit, so no warning is
                // shown.
                if (!allowExit) {
                    // The dialog runs on the event thread. It sets allowExit, so any later exit
                    // attempt is not held again.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            allowExit = true;
                            JOptionPane.showMessageDialog(myframe, "Your program wants to exit. Close the console window to end the program.", "Console Closing Warning", JOptionPane.WARNING_MESSAGE);
                        }
                    });
                    try {
                        // Stays suspended until windowClosing calls resume, and then returns so
                        // shutdown can finish.
                        this.suspend();
                    }
                    catch (Exception e) {}
                }
            }
        }

        /**
         * Watches the search field's document so that stale search state is dropped as soon as the
         * text changes.
         */
        class STFdocListener implements DocumentListener {

            /**
             * Typing into the field clears the confirmed search text and disables continued
             * searching.
             */
            public void insertUpdate(DocumentEvent e) {
                SearchText = null;
                SearchAgainBut.setEnabled(false);
                SearchAgainPrevBut.setEnabled(false);
            }

            /**
             * Deleting from the field has the same effect as typing into it.
             */
            public void removeUpdate(DocumentEvent e) {
                SearchText = null;
                SearchAgainBut.setEnabled(false);
                SearchAgainPrevBut.setEnabled(false);
            }

            public void changedUpdate(DocumentEvent e) {
            }

            public void updateLog(DocumentEvent e, String action) {
            }
        }
    }
}
