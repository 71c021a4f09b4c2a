/*
 * Runs whole jobs end to end: write a settings file and a job file, start the context, call
 * processAsync, wait on the file pool, then read printing_history.json back. The PrinterService
 * spy hands out two mock printers and a mock PDF PrinterJob, and that job records the name of the
 * thread that prints. Every other PrinterService method runs real code. The context is refreshed
 * lazily inside process(), after the first settings file of the test is on disk. History builds up
 * across calls within one test and is cleared only before each test.
 */
package com.galnera.apportprinter.core.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.apportprinter.core.config.SpringConfig;
import com.galnera.apportprinter.core.history.HistoryItem;
import com.galnera.apportprinter.core.printing.PrinterService;

import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.print.DocPrintJob;
import javax.print.PrintService;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The headless job through FileProcessor as SpringConfig wires it; only the OS print system is mocked.
 */
class FileProcessorTest {

    /**
     * Path.of throws NullPointerException if the app.root system property is not set, so the build
     * must supply it.
     */
    private static final Path ROOT = Path.of(System.getProperty("app.root"));

    /**
     * A spy rather than a plain mock, so unstubbed methods such as PDF loading still run their
     * real code.
     */
    private final PrinterService printerService = spy(new PrinterService());
    private final PrintService labelPrinter = printer("LabelPrinter");
    private final PrintService documentPrinter = printer("DocumentPrinter");
    private final PrinterJob pdfJob = mock(PrinterJob.class);
    private final List<String> pdfThreads = new ArrayList<>();
    private AnnotationConfigApplicationContext context;

    @BeforeEach
    void startContext() throws Exception {
        // A history file left from an earlier test would add rows to every assertion here.
        Files.deleteIfExists(ROOT.resolve("printing_history.json"));
        // doReturn stubs the spy without calling the real lookup of OS print services.
        doReturn(List.of(labelPrinter, documentPrinter)).when(printerService).lookupPrintServices();
        doReturn(pdfJob).when(printerService).getPdfPrinterJob();
        // The thread name proves the PDF was printed on the file pool and not on the caller's
        // thread.
        doAnswer(invocation -> pdfThreads.add(Thread.currentThread().getName())).when(pdfJob).print();
        context = new AnnotationConfigApplicationContext();
        context.register(SpringConfig.class);
        // Marked primary so injection picks this spy over the PrinterService found by component
        // scan; it must be registered before refresh.
        context.registerBean("printerServiceMock", PrinterService.class, () -> printerService, bean -> bean.setPrimary(true));
    }

    @AfterEach
    void closeContext() {
        // Closing the context also shuts down the file pool.
        context.close();
    }

    @Test
    void printsLabelsAndDocumentsOnTheirPrintersAndRecordsEach() throws Exception {
        String label = "{\"type\":1,\"contentType\":\"txt\",\"data\":\"" + Base64.encodeBase64String("LABEL".getBytes()) + "\"}";
        String waybill = "{\"type\":2,\"contentType\":\"pdf\",\"data\":\"" + pdfData() + "\"}";
        // A third type value; the expected rows and the single PDF print show that this document
        // is neither printed nor recorded.
        String waybillCopy = "{\"type\":1048576,\"contentType\":\"pdf\",\"data\":\"" + pdfData() + "\"}";

        // Although the waybill comes first in the file, the expected rows list the label first.
        List<HistoryItem> history = process(bothPrinters(), "{\"statusCode\":200,\"errors\":[],\"documents\":["
                + waybill + "," + label + "," + waybillCopy + "]}");

        verify(labelPrinter).createPrintJob();
        // The txt label goes through a DocPrintJob on LabelPrinter, while the PDF goes through the
        // PrinterJob, so DocumentPrinter never creates a DocPrintJob itself.
        verify(documentPrinter, never()).createPrintJob();
        verify(pdfJob).setPrintService(documentPrinter);
        // The name is the prefix set in SpringConfig plus the pool's thread counter, so exactly
        // one PDF print ran, on the first pool thread.
        assertEquals(List.of(FileProcessor.EXECUTOR_NAME + "-1"), pdfThreads);
        assertEquals(List.of("LabelPrinter LABEL txt Sent to Printer", "DocumentPrinter WAYBILL pdf Sent to Printer"), rows(history));

        // No pool thread may outlive the work, or the headless process would never end.
        ThreadPoolTaskExecutor executor = context.getBean(FileProcessor.EXECUTOR_NAME, ThreadPoolTaskExecutor.class);
        // Polls for up to 50 × 100 ms = 5 s, well past the one-second keep-alive.
        for (int i = 0; i < 50 && executor.getPoolSize() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, executor.getPoolSize());
    }

    @Test
    void unreadableOrFailedFileGivesOneRow() throws Exception {
        // Unparsable JSON gives a single Malformed row, with dashes for printer, type and content
        // type.
        assertEquals(List.of("- - - Malformed document"), rows(process(bothPrinters(), "{not json")));
        // The first row is still there because the history file is shared across calls; a status
        // of 400 with errors adds one "File contains errors" row and prints nothing.
        assertEquals(List.of("- - - Malformed document", "- - - File contains errors"),
                rows(process(bothPrinters(), "{\"statusCode\":400,\"errors\":[\"Unknown consignment\"]}")));
    }

    @Test
    void typeWithoutPrinterIsNotPrinted() throws Exception {
        String label = "{\"type\":1,\"contentType\":\"txt\",\"data\":\"TEFCRUw=\"}";

        // Settings name no LABEL printer, so the label has nowhere to go.
        List<HistoryItem> history = process("[{\"type\":\"DOCUMENT\",\"name\":\"DocumentPrinter\"}]",
                "{\"documents\":[" + label + "]}");

        verify(labelPrinter, never()).createPrintJob();
        // A document with no printer for its type leaves no row at all, not even an error row.
        assertEquals(List.of(), history);
    }

    private List<HistoryItem> process(String settings, String job) throws Exception {
        Files.writeString(ROOT.resolve("user_settings.json"), settings);
        Path file = Files.writeString(ROOT.resolve("test-job.json"), job);
        // Refreshed only on the first call of a test; later calls reuse the running context.
        if (!context.isActive()) {
            context.refresh();
        }
        context.getBean(FileProcessor.class).processAsync(file.toFile());
        // The pool has one thread, so this task runs after the file is processed.
        context.getBean(FileProcessor.EXECUTOR_NAME, ThreadPoolTaskExecutor.class).submit(() -> { }).get(30, TimeUnit.SECONDS);
        File history = ROOT.resolve("printing_history.json").toFile();
        // File.length is 0 for a missing file, so a run that wrote no history yields an empty list
        // rather than a read error.
        return history.length() > 0 ? new ObjectMapper().readValue(history, new TypeReference<List<HistoryItem>>() { }) : List.of();
    }

    private static List<String> rows(List<HistoryItem> history) {
        return history.stream()
                .map(item -> item.getPrinter() + " " + item.getDocumentType() + " " + item.getContentType() + " " + item.getStatus())
                .collect(Collectors.toList());
    }

    private static String bothPrinters() {
        return "[{\"type\":\"DOCUMENT\",\"name\":\"DocumentPrinter\"},{\"type\":\"LABEL\",\"name\":\"LabelPrinter\"}]";
    }

    private static PrintService printer(String name) {
        PrintService printer = mock(PrintService.class);
        when(printer.getName()).thenReturn(name);
        when(printer.createPrintJob()).thenReturn(mock(DocPrintJob.class));
        return printer;
    }

    /**
     * Builds a real one-page blank PDF and encodes it in Base64, so the PDF path has a loadable
     * document.
     */
    static String pdfData() throws Exception {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            pdf.addPage(new PDPage());
            pdf.save(out);
            return Base64.encodeBase64String(out.toByteArray());
        }
    }
}
