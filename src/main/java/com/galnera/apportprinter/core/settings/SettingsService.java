/*
 * Keeps printer-per-type choices in two observable lists: currentSettings holds edits made in the
 * UI, and storedSettings mirrors what FileUtils last read from disk. init fills both from disk
 * after injection, or seeds a DOCUMENT entry from the OS default printer and saves it. Edits go
 * through updateCurrentSettings; save writes current to disk and reloads stored, while cancel
 * copies stored back over current. PRINTER_NOT_SELECTED stands for no choice in both the printer
 * name list and the selection.
 */
package com.galnera.apportprinter.core.settings;

import static com.galnera.apportprinter.core.settings.PrinterSetting.PrinterType.DOCUMENT;

import com.galnera.apportprinter.core.printing.PrinterService;
import com.galnera.apportprinter.core.settings.PrinterSetting.PrinterType;
import com.galnera.apportprinter.core.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.print.PrintService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SettingsService {

    private static final Logger log = LoggerFactory.getLogger(SettingsService.class);

    public static final String PRINTER_NOT_SELECTED = "Select:";

    private final FileUtils fileUtils;

    private final PrinterService printerService;

    // containing current settings (changed but possibly not saved yet)
    private ObservableList<PrinterSetting> currentSettings = FXCollections.observableArrayList();

    // settings stored on the disc (in any case this list synchronized with disc records)
    private ObservableList<PrinterSetting> storedSettings = FXCollections.observableArrayList();

    @Inject
    public SettingsService(final FileUtils fileUtils,
                           final PrinterService printerService) {
        this.fileUtils = fileUtils;
        this.printerService = printerService;
    }

    /***
     * Returns the printer to show as the selected printed in UI
     */
    public String getSelectedPrinter(PrinterType type) {
        // Only the first entry of the given type counts, matching how updateCurrentSettings finds
        // the entry to replace.
        final Optional<String> selectedPrinter =
                getCurrentSettings().stream().filter(setting -> setting.getType().equals(type)).map(PrinterSetting::getName).findFirst();

        return selectedPrinter.orElse(PRINTER_NOT_SELECTED);
    }

    public void updateCurrentSettings(final PrinterType type, final String name) {
        final Optional<PrinterSetting> setting = printerTypeSelected(type);
        ObservableList<PrinterSetting> currentSettings = getCurrentSettings();
        if (setting.isPresent()) {
            // Entries are replaced with new PrinterSetting objects instead of being mutated, so
            // the instances shared with storedSettings stay as loaded and cancel can restore them.
            int index = currentSettings.indexOf(setting.get());
            // Choosing the placeholder deletes the entry, e.g. current [DOCUMENT:"A"] then
            // update(DOCUMENT, "Select:") leaves the list empty and getSelectedPrinter(DOCUMENT)
            // returns "Select:".
            if (name.equals(PRINTER_NOT_SELECTED)) {
                currentSettings.remove(index);
            } else {
                currentSettings.set(index, new PrinterSetting(type, name));
            }
        } else {
            // With no entry for the type, the name is added as given, whether or not it is the
            // placeholder.
            currentSettings.add(new PrinterSetting(type, name));
        }
    }

    public void cancel() {
        // setAll replaces the whole list content in one change, discarding unsaved edits.
        getCurrentSettings().setAll(getStoredSettings());
    }

    public void save() {
        fileUtils.saveSettings(getCurrentSettings());
        // Reloading rather than copying currentSettings keeps storedSettings equal to what
        // FileUtils reads back from disk.
        getStoredSettings().setAll(loadSettings());
    }

    public List<String> getPrintServiceNames() {
        List<String> printServiceNames = new ArrayList<>();
        // The placeholder goes first so the UI list opens on no choice, followed by names in
        // lookup order; with no printers the list holds only the placeholder.
        printServiceNames.add(SettingsService.PRINTER_NOT_SELECTED);

        final List<PrintService> printServices = printerService.lookupPrintServices();
        printServiceNames.addAll(printServices.stream().map(PrintService::getName).collect(Collectors.toList()));

        if(printServices.isEmpty()) {
            log.warn("No printers configured on this OS");
        }
        return printServiceNames;
    }

    private Optional<PrinterSetting> printerTypeSelected(PrinterType type) {
        return getCurrentSettings().stream().filter(printer -> printer.getType().equals(type)).findFirst();
    }

    /***
     * Load up existing settings from disk, or create a new one using default printer
     */
    @PostConstruct
    public void init() {
        // Runs once after injection; an empty result is taken to mean no saved settings, so the OS
        // default printer is used instead.
        final List<PrinterSetting> settings = loadSettings();

        log.info("{} settings loaded", settings.size());

        if (settings.isEmpty()) {
            log.info("Settings file is empty, setting up default printer");
            setUpDefaultPrinter();
        } else {
            // Both lists receive the same PrinterSetting instances, so current and stored start
            // equal without a save.
            getStoredSettings().addAll(settings);

            log.info("Settings not empty, populating current settings...");
            for (PrinterSetting setting : settings) {
                log.info("  Adding printer setting name=\"{}\" type=\"{}\"", setting.getName(), setting.getType());
                getCurrentSettings().add(setting);
            }
        }
    }

    private void setUpDefaultPrinter() {
        final Optional<PrintService> defaultPrinter = printerService.getDefaultPrinter();
        if (defaultPrinter.isPresent()) {
            log.info("Default printer is set to {}", defaultPrinter.get().getName());
            final PrinterSetting defaultSetting = new PrinterSetting();
            defaultSetting.setType(DOCUMENT);
            defaultSetting.setName(defaultPrinter.get().getName());
            getCurrentSettings().add(defaultSetting);
            // save writes the new default to disk and reloads it, so storedSettings ends up
            // matching currentSettings.
            save();
        } else {
            // Both lists stay empty then, and getSelectedPrinter returns the placeholder for every
            // type.
            log.info("Default printer is absent on this OS");
        }
    }

    private List<PrinterSetting> loadSettings() {
        return fileUtils.loadSettings();
    }

    ObservableList<PrinterSetting> getCurrentSettings() {
        return currentSettings;
    }

    private ObservableList<PrinterSetting> getStoredSettings() {
        return storedSettings;
    }

}
