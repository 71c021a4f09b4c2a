/*
 * Sends one base64-encoded document to a named printer and reports the outcome as a PrintingStatus
 * instead of throwing. print checks the data, resolves the printer by name through PrinterService,
 * rejects stopped or non-accepting printers, decodes the payload, and then routes PDFs to a
 * PDFBox-paged AWT job and everything else to a raw javax.print job. Each failure maps to its own
 * status, so callers learn why nothing was printed.
 */
package com.galnera.apportprinter.core.printing;

import com.galnera.apportprinter.core.model.Document;
import com.galnera.apportprinter.core.settings.PrinterSetting;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Optional;

import javax.inject.Inject;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.PrinterStateReasons;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PrintingService {

    private static final Logger log = LoggerFactory.getLogger(PrintingService.class);

    @Inject
    private PrinterService printerService;

    public PrintingStatus print(final Document document, final PrinterSetting printerSetting) {
        log.info("Start printing document type {} on printer '{}'", document.getType(), printerSetting.getName());

        // Checked before any printer lookup, so an empty or whitespace-only payload returns
        // MALFORMED_DOCUMENT even when the printer name is also wrong.
        if (StringUtils.isBlank(document.getData())) {
            log.error("Document does not contain any data");
            return PrintingStatus.MALFORMED_DOCUMENT;
        }

        final String printerName = printerSetting.getName();

        final Optional<PrintService> printServiceOptional = printerService.getService(printerName);
        if (!printServiceOptional.isPresent()) {
            log.error("Printer with name {} could not be found", printerName);
            return PrintingStatus.NO_PRINTER;
        }

        PrintService printService = printServiceOptional.get();
        // getAttribute yields null when the service does not report this attribute; the null-safe
        // log and the equals below then treat the printer as not stopped.
        PrinterState state = printService.getAttribute(PrinterState.class);
        log.info("Found printer with name='{}' in state={}", printerName, state != null ? state.getName() : null);

        if (PrinterState.STOPPED.equals(state)) {
            PrinterStateReasons reasons = printService.getAttribute(PrinterStateReasons.class);
            log.error("Printer with name {} requires your attention! Current reasons {}", printerName, reasons);
            return PrintingStatus.PRINTER_STOPPED_STATE;
        }

        PrinterIsAcceptingJobs acceptingJobs =printService.getAttribute(PrinterIsAcceptingJobs.class);
        // A missing attribute (null) does not match NOT_ACCEPTING_JOBS, so printers that do not
        // report it are tried anyway.
        if (PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS == acceptingJobs) {
            log.error("Printer with name {} is not accepting jobs at this moment!", printerName);
            return PrintingStatus.PRINTER_NOT_ACCEPTING_JOBS;
        }

        byte[] documentData = Base64.decodeBase64(document.getData());

        // The comparison ignores case, and a null content type falls through to the raw path, as
        // does any format other than PDF.
        if (Document.FORMAT_PDF.equalsIgnoreCase(document.getContentType())) {
            return printPdf(documentData, printService);
        } else {
            return printRaw(documentData, printService);
        }
    }

    private PrintingStatus printPdf(final byte[] documentData, final PrintService printService) {
        log.info("Printing document in PDF format");
        PDDocument pdfDocument = null;
        // PDFBox's PDFPageable treats a nonzero dpi as a request to rasterize each page at that
        // resolution, while zero keeps vector output, which is what non-macOS systems get.
        int potentialDpiRasterizer = SystemUtils.IS_OS_MAC ? 203 : 0;
        try {
            pdfDocument = printerService.createPdfDocument(documentData);

            final PrinterJob job = printerService.getPdfPrinterJob();
            final PDFPageable pageable = new PDFPageable(pdfDocument, Orientation.AUTO, false, potentialDpiRasterizer);
            job.setPageable(pageable);
            job.setPrintService(printService);
            // SENT_TO_PRINTER means the job was handed to the print service, not that the pages
            // have come out.
            job.print();
            log.info("Job is sent to printer '{}'", printService.getName());
            return PrintingStatus.SENT_TO_PRINTER;
        } catch (IOException e) {
            log.error("Failed to read PDF document! Malformed?", e);
            return PrintingStatus.MALFORMED_DOCUMENT;
        } catch (PrinterException e) {
            log.error(String.format("Could not print PDF on printer %s", printService.getName()), e);
            return PrintingStatus.PRINTING_NOT_OK;
        } finally {
            // Runs on every exit, including the failure path where loading threw and pdfDocument
            // is still null.
            IOUtils.closeQuietly(pdfDocument);
        }
    }

    private PrintingStatus printRaw(final byte[] documentData, final PrintService printService) {
        log.info("Printing document in raw format");
        ByteArrayInputStream inputData = new ByteArrayInputStream(documentData);
        // AUTOSENSE with no attributes leaves format detection to the print service, so the
        // decoded bytes are passed through unchanged.
        Doc printableDoc = new SimpleDoc(inputData, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
        DocPrintJob printJob = printService.createPrintJob();
        try {
            printJob.print(printableDoc, null);
            return PrintingStatus.SENT_TO_PRINTER;
        } catch (PrintException e) {
            log.error("Failed to print document", e);
            return PrintingStatus.PRINTING_NOT_OK;
        }
    }

}
