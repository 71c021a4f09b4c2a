/*
 * Lists the outcomes of a print attempt, each carrying the text shown to the user and whether a
 * status notification should be raised for it.
 */
package com.galnera.apportprinter.core.printing;

public enum PrintingStatus {
        NO_DOCUMENTS("No documents found"),
        MALFORMED_DOCUMENT("Malformed document"),
        NO_PRINTER("No printer is configured"),
        SENT_TO_PRINTER("Sent to Printer", false),
        PRINTING_NOT_OK("Printing failed"),
        PRINTER_STOPPED_STATE("Printer is in an stopped state"),
        PRINTER_NOT_ACCEPTING_JOBS("Printer is not accepting jobs"),
        PARSE_ERROR("File contains errors");

        private String guiName;

        private boolean notify;

        /**
         * Defaults notify to true, so only constants built with the two-argument form, here just
         * SENT_TO_PRINTER, suppress the notification.
         */
        PrintingStatus(String guiName) {
            this.guiName = guiName;
            this.notify = true;
        }

        PrintingStatus(String guiName, boolean notify) {
            this.guiName = guiName;
            this.notify = notify;
        }

        public String getGuiName() {
            return guiName;
        }

        public boolean showStatusNotification() {
            return notify;
        }
}
