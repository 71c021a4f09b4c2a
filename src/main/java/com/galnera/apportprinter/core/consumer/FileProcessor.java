/*
 * Parses an incoming print file and prints what it contains. processAsync asks FileUtils to parse
 * the file, splits the documents into labels and other document types, and sends each non-empty
 * group to printDocuments with the loaded printer settings. printDocuments picks one printer per
 * group, prints each document through PrintingService and records every outcome in HistoryService.
 * A parse failure produces a single history entry with no document or printer.
 */
package com.galnera.apportprinter.core.consumer;

import com.galnera.apportprinter.core.history.HistoryService;
import com.galnera.apportprinter.core.model.Document;
import com.galnera.apportprinter.core.model.PrintResult;
import com.galnera.apportprinter.core.printing.PrintingService;
import com.galnera.apportprinter.core.printing.PrintingStatus;
import com.galnera.apportprinter.core.settings.PrinterSetting;
import com.galnera.apportprinter.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class FileProcessor {

    public static final String EXECUTOR_NAME = "file_executor";

    private static final Logger log = LoggerFactory.getLogger(FileProcessor.class);

    private FileUtils fileUtils;

    private PrintingService printingService;

    private HistoryService historyService;

    @Inject
    public FileProcessor(FileUtils fileUtils, PrintingService printingService, HistoryService historyService) {
        this.fileUtils = fileUtils;
        this.printingService = printingService;
        this.historyService = historyService;
    }


    /**
     * Runs on the executor bean named by EXECUTOR_NAME, so the caller returns before parsing or
     * printing is done.
     */
    @Async(EXECUTOR_NAME)
    public void processAsync(File file) {

        List<PrintingStatus> parseStatuses = new ArrayList<>();
        Optional<PrintResult> parseResultOpt = fileUtils.parseFile(file);

        if (parseResultOpt.isPresent()) {
            PrintResult parseResult = parseResultOpt.get();

            if (parseResult.getErrors().isEmpty()) {
                // Labels are selected by TYPE_LABEL only, and other documents by
                // Document.documentTypes. A document whose type is in neither list, for example
                // 1048576 (TYPE_WAYBILL_COPY), ends up in neither group and is not printed.
                List<Document> labels = getDocumentsByType(parseResult.getDocuments(), Collections.singletonList(Document.TYPE_LABEL));
                List<Document> documents = getDocumentsByType(parseResult.getDocuments(), Document.documentTypes);
                List<PrinterSetting> printerSettings = fileUtils.loadSettings();

                writeLog("INFO", "{} labels present", labels.size());
                writeLog("INFO", "{} documents present", documents.size());

                // Labels are printed before the other documents. Each group is checked for
                // emptiness first, because printDocuments reads its first element.
                if (!labels.isEmpty()) {
                    printDocuments(labels, printerSettings);
                }

                if (!documents.isEmpty()) {
                    printDocuments(documents, printerSettings);
                }

            } else {
                parseStatuses.add(PrintingStatus.PARSE_ERROR);
                writeLog("WARN", "StatusCode: {} Errors: {}", parseResult.getStatusCode(), parseResult.getErrors());
            }

        } else {
            parseStatuses.add(PrintingStatus.MALFORMED_DOCUMENT);
            writeLog("ERROR", PrintingStatus.MALFORMED_DOCUMENT.getGuiName());
        }

        // Only the two failure branches add a status, so this holds at most one entry. A
        // successful parse adds nothing here, because printDocuments writes its own history per
        // document.
        if (!parseStatuses.isEmpty()) {
            historyService.addToHistory(parseStatuses.get(0), null, null);
        }
    }

    private void printDocuments(List<Document> documents, List<PrinterSetting> printerSettings) {
        List<PrintingStatus> statuses = new ArrayList<>();

        // The whole group goes to a single printer chosen from its first document's type. This
        // works because each group holds only label types or only non-label types.
        Optional<PrinterSetting> printerOptional = getPrinter(documents.get(0), printerSettings);

        if (printerOptional.isPresent()) {
            PrinterSetting printerSetting = printerOptional.get();

            for (Document document : documents) {
                log.debug("Printing type={} and contentType={}", document.getType(), document.getContentType());
                PrintingStatus status = printingService.print(document, printerSetting);

                historyService.addToHistory(status, document, printerSetting);
                statuses.add(status);
            }
        } else {
            // With no matching printer, nothing in the group is printed and no history entry is
            // written for it; NO_PRINTER appears only in the log.
            writeLog("ERROR", "No printer configured for {} {}", documents.get(0).getContentType(), determineType(documents.get(0).getType()));
            statuses.add(PrintingStatus.NO_PRINTER);
        }

        // The combined status is only logged, never returned or stored.
        PrintingStatus printingStatus = determineStatus(statuses);
        writeLog("INFO", "printingStatus={}", printingStatus);
    }

    private List<Document> getDocumentsByType(List<Document> documents, List<Integer> types) {
        return documents.stream()
                .filter(document -> types.contains(document.getType()))
                .collect(Collectors.toList());
    }

    /**
     * Matches settings by enum name: type 1 gives "LABEL" and any other type gives "DOCUMENT". If
     * several settings share a type, the first one in the list wins.
     */
    private Optional<PrinterSetting> getPrinter(Document document, List<PrinterSetting> settings) {
        String printerType = determineType(document.getType());
        return settings.stream().filter(setting -> setting.getType().name().equals(printerType)).findFirst();
    }

    private String determineType(int type) {
        if (type == Document.TYPE_LABEL) {
            return PrinterSetting.PrinterType.LABEL.name();
        }
        return PrinterSetting.PrinterType.DOCUMENT.name();
    }

    /**
     * Returns the first status in print order. For example, [NO_PRINTER] yields NO_PRINTER, while
     * mixed statuses also yield the first one and log a warning listing the distinct values. An
     * empty list yields NO_DOCUMENTS.
     */
    private PrintingStatus determineStatus(List<PrintingStatus> statuses) {
        if (statuses.isEmpty()) {
            return PrintingStatus.NO_DOCUMENTS;
        }
        Set<PrintingStatus> uniqueStatuses = new HashSet<>(statuses);
        if (uniqueStatuses.size() > 1) {
            writeLog("WARN", "Different statuses was returned for documents. Returning first of: {}", uniqueStatuses);
        }
        return statuses.get(0);
    }

    /**
     * Package-private. Any level other than INFO, WARN or ERROR drops the message silently.
     */
    void writeLog(String level, String message, Object... args) {
        switch (level) {
            case "INFO": log.info(message, args);
                break;
            case "WARN": log.warn(message, args);
                break;
            case "ERROR": log.error(message, args);
                break;
            default:
                break;
        }
    }
}
