/*
 * Keeps the printing history as an observable list capped at 300 entries and mirrors it to a JSON
 * file in the log folder. loadHistory fills the list from the file after construction, and
 * addToHistory builds one entry per print outcome and rewrites the whole file. refreshHistory
 * reloads the list from disk. A failed read yields an empty list, and a failed write is logged and
 * otherwise ignored.
 */
package com.galnera.apportprinter.core.history;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.galnera.apportprinter.core.model.Document;
import com.galnera.apportprinter.core.printing.PrintingStatus;
import com.galnera.apportprinter.core.settings.PrinterSetting;
import com.galnera.apportprinter.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HistoryService {

    private static final String HISTORY_FILE_NAME = FileUtils.LOG_FOLDER + "printing_history.json";

    private static final int MAX_HISTORY_ITEMS = 300;

    protected static final Logger log = LoggerFactory.getLogger(HistoryService.class);


    /**
     * Backed by a HistoryList with the same cap, which trims additions made through this
     * observable wrapper as a second guard.
     */
    private final ObservableList<HistoryItem> historyItems = FXCollections.observableList(new HistoryList<>(MAX_HISTORY_ITEMS));

    private ObjectMapper jsonMapper;
    private FileUtils fileUtils;

    @Inject
    public HistoryService(ObjectMapper jsonMapper, FileUtils fileUtils) {
        this.jsonMapper = jsonMapper;
        this.fileUtils = fileUtils;
    }

    public void clear() {
        historyItems.clear();
    }

    public void addToHistory(PrintingStatus status, Document document, PrinterSetting setting) {
        log.info("Adding to historyItems. Current Size: {}", historyItems.size());

        HistoryItem historyItem = new HistoryItem(Instant.now());

        // Parse failures pass a null document and setting, which become "-" here. The status must
        // be non-null, since getGuiName is called on it.
        String documentType = document != null ? Document.getDocName(document.getType()) : "-";
        historyItem.setDocumentType(documentType);

        String printerName = setting != null ? setting.getName() : "-";
        historyItem.setPrinter(printerName);

        String contentType = document != null ? document.getContentType() : "-";
        historyItem.setContentType(contentType);

        historyItem.setStatus(status.getGuiName());

        log.debug("Adding {}", historyItem);

        // The oldest row is removed through the observable list, so its listeners see it go;
        // HistoryList's own trimming is not seen by them.
        if (historyItems.size() >= MAX_HISTORY_ITEMS) {
            historyItems.remove(0);
        }
        historyItems.add(historyItem);
        // Every addition rewrites the full file, which holds up to 300 items.
        saveHistory();
    }

    public ObservableList<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    @PostConstruct
    public void loadHistory() {
        log.info("Loading historyItems");

        // setAll replaces the in-memory contents, so a missing, empty or unreadable file leaves
        // the list empty.
        historyItems.setAll(readHistoryFromFile());
    }

    private List<HistoryItem> readHistoryFromFile() {
        try {
            File file = fileUtils.getFile(HISTORY_FILE_NAME);
            // File.length() is 0 for both a missing and an empty file, so a first run loads
            // nothing without reaching Jackson.
            if (file.length() > 0) {
                log.info("Loading historyItems from file {}", file.getAbsolutePath());

                JavaType collectionType = getCollectionType();
                // This local shadows the historyItems field; the list returned is the one Jackson
                // built.
                List<HistoryItem> historyItems = jsonMapper.readValue(file, collectionType);

                log.info("Loaded {} historyItems", historyItems.size());
                return historyItems;
            }
        } catch (IOException e) {
            log.warn("Could not read History from file name: {}", HISTORY_FILE_NAME);
            log.debug("IOException ", e);
        }

        return Collections.emptyList();
    }

    /**
     * Generic erasure means List.class alone cannot tell Jackson the element type, so it builds
     * List<HistoryItem> explicitly.
     */
    CollectionType getCollectionType() {
        return jsonMapper.getTypeFactory().constructCollectionType(List.class, HistoryItem.class);
    }

    private void saveHistory() {
        log.info("Saving historyItems");
        File file = new File(HISTORY_FILE_NAME);
        try {
            jsonMapper.writeValue(file, historyItems);
            log.info("Successfully wrote to file {}", file.getAbsolutePath());
        } catch (IOException e) {
            log.warn("Could not write historyItems to file {}", file.getAbsolutePath());
            log.debug("IOException ", e);
        }
    }

    /**
     * Same reload as loadHistory, but callable on demand; listeners see the list replaced in one
     * change.
     */
    public void refreshHistory() {
        historyItems.setAll(readHistoryFromFile());
    }
}
