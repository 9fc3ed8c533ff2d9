/*
 * A file chooser filter that lets every folder through for browsing and matches the .txt suffix
 * without regard to case.
 */
package eric;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .txt files in the Save Console Text As file chooser.
 */
public class ScriptFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
    }

    public String getDescription() {
        return "Folders and text files (*.txt)";
    }
}
