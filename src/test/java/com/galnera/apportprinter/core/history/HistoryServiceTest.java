/*
 * Drives HistoryService with a real ObjectMapper and FileUtils over the history file in app.root.
 * Each test deletes that file first, and start() builds a service and loads whatever the file
 * holds. One test writes rows with one service and reads them with a second; the other adds one
 * row over the cap and checks both the change events and the file contents.
 */
package com.galnera.apportprinter.core.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.apportprinter.core.model.Document;
import com.galnera.apportprinter.core.printing.PrintingStatus;
import com.galnera.apportprinter.core.settings.PrinterSetting;
import com.galnera.apportprinter.core.settings.PrinterSetting.PrinterType;
import com.galnera.apportprinter.core.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HistoryServiceTest {

    private final ObjectMapper mapper = new ObjectMapper();
    private final FileUtils fileUtils = new FileUtils(mapper);

    @BeforeEach
    void removeHistoryFile() throws Exception {
        // With no file, loadHistory starts from an empty list.
        Files.deleteIfExists(Path.of(System.getProperty("app.root"), "printing_history.json"));
    }

    @Test
    void rowsComeBackFromTheFileAsTheyWentIn() throws Exception {
        HistoryService service = start();
        Document label = new Document();
        label.setType(Document.TYPE_LABEL);
        label.setContentType("zpl");
        service.addToHistory(PrintingStatus.SENT_TO_PRINTER, label, new PrinterSetting(PrinterType.LABEL, "LabelPrinter"));
        // A null document and setting give a row whose printer, type and content type all read as
        // "-".
        service.addToHistory(PrintingStatus.MALFORMED_DOCUMENT, null, null);

        // A second service can only see these rows if addToHistory wrote them to the file.
        List<HistoryItem> reread = start().getHistoryItems();

        // The JSON comparison covers every field, including both time texts, so rows come back
        // exactly as written.
        assertEquals(mapper.writeValueAsString(service.getHistoryItems()), mapper.writeValueAsString(reread));
        assertEquals("LabelPrinter LABEL zpl Sent to Printer", reread.get(0).getPrinter() + " " + reread.get(0).getDocumentType()
                + " " + reread.get(0).getContentType() + " " + reread.get(0).getStatus());
        assertEquals("- - - Malformed document", reread.get(1).getPrinter() + " " + reread.get(1).getDocumentType()
                + " " + reread.get(1).getContentType() + " " + reread.get(1).getStatus());
    }

    @Test
    void keepsTheNewest300Rows() throws Exception {
        HistoryService service = start();
        List<HistoryItem> seenByListener = new ArrayList<>();
        // The listener mirrors each change range onto a plain list; matching at the end shows that
        // the cap's removals are reported as correct change events.
        service.getHistoryItems().addListener((ListChangeListener<HistoryItem>) change -> {
            while (change.next()) {
                // Removed items are cut at getFrom before the added ones are inserted there, in
                // the order the change reports them.
                seenByListener.subList(change.getFrom(), change.getFrom() + change.getRemovedSize()).clear();
                seenByListener.addAll(change.getFrom(), change.getAddedSubList());
            }
        });
        // 301 rows is one over the cap, so printer0 is the row that should be dropped.
        for (int i = 0; i < 301; i++) {
            service.addToHistory(PrintingStatus.SENT_TO_PRINTER, null, new PrinterSetting(PrinterType.DOCUMENT, "printer" + i));
        }
        assertEquals(service.getHistoryItems(), seenByListener);

        // refreshHistory re-reads the file, so the checks below prove the file also keeps only the
        // newest 300 rows, printer1 to printer300.
        service.refreshHistory();

        List<String> printers = service.getHistoryItems().stream().map(HistoryItem::getPrinter).collect(Collectors.toList());
        assertEquals(300, printers.size());
        assertEquals("printer1", printers.get(0));
        assertEquals("printer300", printers.get(299));
    }

    private HistoryService start() {
        HistoryService service = new HistoryService(mapper, fileUtils);
        service.loadHistory();
        return service;
    }
}
