/*
 * Holds one print-history row. The constructor fixes both times from a single Instant: an ISO-8601
 * UTC text, and a local wall-clock text in the JVM's default zone. Printer, document type, content
 * type and status are filled in afterwards through setters. Only the two times have no setters, so
 * once made they stay as the constructor wrote them.
 */
package com.galnera.apportprinter.core.history;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * One row of printing_history.json. Both times are kept as text, so a row reads back as written.
 */
public class HistoryItem {

    /**
     * Second precision with no zone or fraction, so two rows made within the same second show the
     * same local text.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private String timestamp;
    private String localDateTimeFormatted;
    private String printer;
    private String documentType;
    private String contentType;
    private String status;

    /**
     * Sets no field; it leaves a no-argument way to create a row when one is read back from JSON.
     */
    private HistoryItem() {
    }

    public HistoryItem(Instant instant) {
        this.timestamp = instant.toString();
        // The zone is the one in force when the row is made, so reading the row later on a machine
        // in another zone still shows the original wall-clock text.
        this.localDateTimeFormatted = LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).format(FORMATTER);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getLocalDateTimeFormatted() {
        return localDateTimeFormatted;
    }

    public String getPrinter() {
        return printer;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The local time text is left out; the UTC timestamp stands in for it.
        return "HistoryItem{" + timestamp + ", " + printer + ", " + documentType + ", " + contentType + ", " + status + "}";
    }
}
