/*
 * Runs SettingsService twice over the same user_settings.json in app.root, with only the printer
 * system mocked. The first run starts without a file and picks up the default printer; its choices
 * are then saved. The second run has no default printer, so anything it reports must come from the
 * saved file. A separate test checks the order of the printer list.
 */
package com.galnera.apportprinter.core.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.apportprinter.core.printing.PrinterService;
import com.galnera.apportprinter.core.settings.PrinterSetting.PrinterType;
import com.galnera.apportprinter.core.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.print.PrintService;

import org.junit.jupiter.api.Test;

class SettingsServiceTest {

    private final FileUtils fileUtils = new FileUtils(new ObjectMapper());
    private final PrinterService printerService = mock(PrinterService.class);

    @Test
    void firstRunSavesTheDefaultPrinterAndLaterRunsLoadTheSavedChoice() throws Exception {
        // Without a settings file, init takes the first-run path.
        Files.deleteIfExists(Path.of(System.getProperty("app.root"), "user_settings.json"));
        PrintService defaultPrinter = mock(PrintService.class);
        when(defaultPrinter.getName()).thenReturn("DocumentPrinter");
        when(printerService.getDefaultPrinter()).thenReturn(Optional.of(defaultPrinter));

        SettingsService firstRun = start();
        assertEquals("DocumentPrinter", firstRun.getSelectedPrinter(PrinterType.DOCUMENT));
        // A type with no default gets the not-selected entry.
        assertEquals(SettingsService.PRINTER_NOT_SELECTED, firstRun.getSelectedPrinter(PrinterType.LABEL));

        firstRun.updateCurrentSettings(PrinterType.LABEL, "LabelPrinter");
        // Choosing the not-selected entry clears the document printer choice.
        firstRun.updateCurrentSettings(PrinterType.DOCUMENT, SettingsService.PRINTER_NOT_SELECTED);
        firstRun.save();

        // With no default printer left, the values below can only come from the saved file.
        when(printerService.getDefaultPrinter()).thenReturn(Optional.empty());
        SettingsService nextRun = start();
        assertEquals(SettingsService.PRINTER_NOT_SELECTED, nextRun.getSelectedPrinter(PrinterType.DOCUMENT));
        assertEquals("LabelPrinter", nextRun.getSelectedPrinter(PrinterType.LABEL));
        // Only the label choice was written; a type left unselected is not saved.
        assertEquals(1, fileUtils.loadSettings().size());
    }

    @Test
    void printerListStartsWithTheSelectEntry() {
        PrintService printer = mock(PrintService.class);
        when(printer.getName()).thenReturn("LabelPrinter");
        when(printerService.lookupPrintServices()).thenReturn(List.of(printer));

        // The not-selected entry comes first, followed by the names of the printers the lookup
        // found.
        assertEquals(List.of(SettingsService.PRINTER_NOT_SELECTED, "LabelPrinter"), start().getPrintServiceNames());
    }

    private SettingsService start() {
        SettingsService service = new SettingsService(fileUtils, printerService);
        // init loads or creates the settings, and it must be called before any getter.
        service.init();
        return service;
    }
}
