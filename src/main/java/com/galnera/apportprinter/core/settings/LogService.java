/*
 * Backs the log view: it reads the log file through FileUtils, copies given text to the system
 * clipboard, and empties the log file on request.
 */
package com.galnera.apportprinter.core.settings;

import com.galnera.apportprinter.core.utils.FileUtils;

import java.util.Optional;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LogService {

    protected static final Logger log = LoggerFactory.getLogger(LogService.class);

    @Inject
    private FileUtils fileUtils;

    public Optional<String> readLogs() {
        return fileUtils.readLogs();
    }

    public void copyLogs(String text) {
        log.info("Copying logs to clipboard");
        // JavaFX clipboard access has to run on the FX application thread, and setContent replaces
        // whatever the clipboard held before.
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(text);
        clipboard.setContent(content);
    }

    public void clearLogs() {
        fileUtils.clearFile(FileUtils.LOG_FILE_NAME);
        log.info("Logs cleared");
    }
}
