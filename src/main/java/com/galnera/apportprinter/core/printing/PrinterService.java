/*
 * Gives the rest of the app one injectable place for printer access: finding the OS default print
 * service, listing all installed services, picking one by exact name, and creating AWT printer
 * jobs and PDFBox documents. Name lookup reruns the full service listing on each call rather than
 * caching it, so each result reflects the printers the platform reports at that moment.
 */
package com.galnera.apportprinter.core.printing;

import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PrinterService {

    private static final Logger log = LoggerFactory.getLogger(PrinterService.class);

    public Optional<PrintService> getDefaultPrinter() {
        log.info("Trying to find default printer on this OS");
        // The platform returns null when there is no default printer, and wrapping it lets the
        // settings setup branch on presence instead.
        return Optional.ofNullable(PrintServiceLookup.lookupDefaultPrintService());
    }

    public List<PrintService> lookupPrintServices() {
        log.info("Looking for print services");
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        log.info("Found {} print services", services.length);

        // Arrays.asList gives a fixed-size view over the array, so callers can read or replace
        // elements but not add or remove them.
        List<PrintService> printServices = Arrays.asList(services);
        printServices.forEach(printService -> log.info("  PrintService: '{}'", printService));
        return printServices;
    }

    public Optional<PrintService> getService(String name) {
        log.info("Getting print service with name '{}'", name);
        return lookupPrintServices().stream().filter(service -> service.getName().equals(name)).findFirst();
    }

    public PrinterJob getPdfPrinterJob() {
        return PrinterJob.getPrinterJob();
    }

    public PDDocument createPdfDocument(byte[] documentData) throws IOException {
        return PDDocument.load(documentData);
    }
}
