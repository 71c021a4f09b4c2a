/*
 * Tests PrintingService.print against a mocked PrinterService, one check at a time. Each step in
 * the first test clears one failing condition, so the next check in order is the one that fails:
 * blank data, then no printer, then a stopped printer, then one not accepting jobs. None of these
 * reach a print job. The second test reaches the job itself, forces it to fail, and feeds non-PDF
 * bytes to the PDF path.
 */
package com.galnera.apportprinter.core.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.galnera.apportprinter.core.model.Document;
import com.galnera.apportprinter.core.settings.PrinterSetting;
import com.galnera.apportprinter.core.settings.PrinterSetting.PrinterType;

import java.util.Optional;

import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

class PrintingServiceTest {

    /**
     * The name matches what the printer mock reports, and it is the key that getService is stubbed
     * with.
     */
    private static final PrinterSetting SETTING = new PrinterSetting(PrinterType.DOCUMENT, "DocumentPrinter");

    @Mock
    private PrinterService printerService;

    @InjectMocks
    private PrintingService printingService;

    private final PrintService printer = mock(PrintService.class);
    private final DocPrintJob printJob = mock(DocPrintJob.class);

    @BeforeEach
    void setUp() {
        // Creates the printerService mock and injects it into printingService; this must run
        // before any stubbing below.
        MockitoAnnotations.openMocks(this);
        when(printer.getName()).thenReturn("DocumentPrinter");
        when(printer.createPrintJob()).thenReturn(printJob);
    }

    @Test
    void checksRunInOrderAndTheFirstFailureStopsTheJob() {
        // Blank data is rejected before any printer lookup, as the never-verify shows.
        assertEquals(PrintingStatus.MALFORMED_DOCUMENT, printingService.print(document("raw", " "), SETTING));
        verify(printerService, never()).getService(any());

        when(printerService.getService("DocumentPrinter")).thenReturn(Optional.empty());
        assertEquals(PrintingStatus.NO_PRINTER, printingService.print(document("raw", "TEFCRUw="), SETTING));

        when(printerService.getService("DocumentPrinter")).thenReturn(Optional.of(printer));
        when(printer.getAttribute(PrinterState.class)).thenReturn(PrinterState.STOPPED);
        when(printer.getAttribute(PrinterIsAcceptingJobs.class)).thenReturn(PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS);
        // Both printer checks would fail here, and the stopped state is the one reported, so it is
        // checked first.
        assertEquals(PrintingStatus.PRINTER_STOPPED_STATE, printingService.print(document("raw", "TEFCRUw="), SETTING));

        when(printer.getAttribute(PrinterState.class)).thenReturn(PrinterState.IDLE);
        // Idle but not accepting jobs fails on the second check.
        assertEquals(PrintingStatus.PRINTER_NOT_ACCEPTING_JOBS, printingService.print(document("raw", "TEFCRUw="), SETTING));
        // None of the four rejections created a print job.
        verify(printer, never()).createPrintJob();
    }

    @Test
    void failedPrintOrUnreadablePdfIsReported() throws Exception {
        when(printerService.getService("DocumentPrinter")).thenReturn(Optional.of(printer));
        // A PrintException from the job maps to PRINTING_NOT_OK.
        doThrow(new PrintException("offline")).when(printJob).print(any(), any());
        assertEquals(PrintingStatus.PRINTING_NOT_OK, printingService.print(document("raw", "TEFCRUw="), SETTING));

        // On a mock, createPdfDocument returns null by default; calling the real method makes it
        // actually parse bytes that are not a PDF.
        when(printerService.createPdfDocument(any())).thenCallRealMethod();
        // Upper-case "PDF" still takes the PDF path, and an unparsable PDF counts as a malformed
        // document.
        assertEquals(PrintingStatus.MALFORMED_DOCUMENT, printingService.print(document("PDF", "TEFCRUw="), SETTING));
    }

    private static Document document(String contentType, String data) {
        Document document = new Document();
        document.setType(Document.TYPE_WAYBILL);
        document.setContentType(contentType);
        document.setData(data);
        return document;
    }
}
