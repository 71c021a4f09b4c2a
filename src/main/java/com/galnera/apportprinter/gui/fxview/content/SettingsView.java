/*
 * Lets the user pick a document printer and a label printer from the available print services, and
 * shows whether a newer version exists. Each combo box change is pushed into SettingsService as a
 * pending setting, and the Save and Cancel buttons then call save or cancel on that same service.
 * Both buttons start disabled and are enabled only while every printer type has a real selection.
 * A version check decides whether a plain status label or a button that opens the download page is
 * shown.
 */
package com.galnera.apportprinter.gui.fxview.content;

import com.galnera.apportprinter.core.settings.PrinterSetting.PrinterType;
import com.galnera.apportprinter.core.settings.SettingsService;
import com.galnera.apportprinter.core.utils.VersionService;
import com.galnera.apportprinter.gui.fxview.View;

import java.awt.Desktop;
import java.net.URI;
import java.util.Arrays;

import javafx.animation.PauseTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

import javax.inject.Inject;

import org.kordamp.ikonli.javafx.FontIcon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

public class SettingsView extends View {

    private static final Logger log = LoggerFactory.getLogger(SettingsView.class);

    @Inject
    private SettingsService settingsService;

    @Inject
    private VersionService versionService;

    @Inject
    private Environment environment;

    @FXML
    private ComboBox<String> documentPrinterComboBox;

    @FXML
    private ComboBox<String> labelPrinterComboBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button saveButton;

    @FXML
    private Label notificationLabel;

    @FXML
    private Label versionLabel;

    @FXML
    private Button browseButton;

    @Override
    public void initBindings() {
        // Options are set before values, and values before listeners are registered, so loading
        // the stored selections is not pushed back to the service as a change; disabling last
        // leaves both buttons off until the user changes something.
        setPrinterOptions();
        setSelectedPrinters();
        registerListeners();
        setButtonActions();
        disableButtons();
        checkVersion();
    }


    /**
     * VersionService returns a style that carries the message, icon code and colour used for the
     * display.
     */
    private void checkVersion() {
        VersionService.VersionButtonStyle versionButtonStyle = versionService.checkVersion();
        FontIcon icon = buildIcon(versionButtonStyle);


        if (versionButtonStyle.equals(VersionService.VersionButtonStyle.UP_TO_DATE)) {
            versionLabel.setText(versionButtonStyle.getMessage());
            versionLabel.setGraphic(icon);
        } else {
            // Replace the version label with a button leading to the download page
            versionLabel.setVisible(false);

            browseButton.setVisible(true);
            browseButton.setText(versionButtonStyle.getMessage());
            browseButton.setGraphic(icon);
        }
    }

    private FontIcon buildIcon(VersionService.VersionButtonStyle versionButtonStyle) {

        FontIcon icon = new FontIcon(versionButtonStyle.getIcon());
        // Paint.valueOf parses the style's colour string into a JavaFX paint.
        icon.setIconColor(Paint.valueOf(versionButtonStyle.getColor()));
        return icon;

    }

    private void setPrinterOptions() {
        // Both combo boxes share this one list, so they always offer the same printers.
        ObservableList<String> printerServiceNames = FXCollections.observableArrayList(settingsService.getPrintServiceNames());
        documentPrinterComboBox.setItems(printerServiceNames);
        labelPrinterComboBox.setItems(printerServiceNames);
    }

    private void setSelectedPrinters() {
        String selectedDocumentPrinter = settingsService.getSelectedPrinter(PrinterType.DOCUMENT);
        String selectedLabelPrinter = settingsService.getSelectedPrinter(PrinterType.LABEL);

        documentPrinterComboBox.setValue(selectedDocumentPrinter);
        labelPrinterComboBox.setValue(selectedLabelPrinter);
    }


    private void registerListeners() {
        // Every value change, including a reset made by setSelectedPrinters on cancel, is stored
        // as a pending DOCUMENT setting, and then the buttons follow whether all types are now
        // chosen.
        documentPrinterComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            log.debug("Changing documentPrinterComboBox from '{}' to '{}'", oldValue, newValue);
            settingsService.updateCurrentSettings(PrinterType.DOCUMENT, newValue);

            if (isAllPrinterTypesSelected()) {
                enableButtons();
            } else {
                disableButtons();
            }
        });

        // Mirrors the document listener for the LABEL type.
        labelPrinterComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            log.debug("Changing labelPrinterComboBox from '{}' to '{}'", oldValue, newValue);
            settingsService.updateCurrentSettings(PrinterType.LABEL, newValue);

            if (isAllPrinterTypesSelected()) {
                enableButtons();
            } else {
                disableButtons();
            }
        });
    }

    private void setButtonActions() {
        browseButton.setOnAction(e -> openDownloadPage());
        cancelButton.setOnAction(e -> cancelButtonAction());
        saveButton.setOnAction(e -> saveButtonAction());
    }

    private void openDownloadPage() {
        // Without desktop support the button does nothing; a missing or malformed URL property, or
        // a failure to launch the browser, is caught and only logged.
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().browse(new URI(environment.getProperty("apportprinter.download.url")));
            } catch (Exception e) {
                log.warn("Could not open the download page: {}", e.toString());
            }
        }
    }

    /**
     * Resetting the combo boxes fires their listeners, which may re-enable the buttons, so
     * disabling has to come after setSelectedPrinters.
     */
    private void cancelButtonAction() {
        settingsService.cancel();
        setSelectedPrinters();
        disableButtons();
    }

    private void saveButtonAction() {
        settingsService.save();
        informUserAboutSuccessfulSave();
        disableButtons();
    }

    // "Select:" is the placeholder value shown when no printer has been chosen
    private boolean isAllPrinterTypesSelected() {
        // Checks the service's values rather than the combo boxes, across every PrinterType; for
        // example, a chosen document printer with the label printer still at the placeholder gives
        // false and keeps the buttons disabled.
        return Arrays.stream(PrinterType.values())
                .noneMatch(printerType -> SettingsService.PRINTER_NOT_SELECTED.equals(settingsService.getSelectedPrinter(printerType)));
    }

    private void enableButtons() {
        saveButton.setDisable(false);
        cancelButton.setDisable(false);
    }

    private void disableButtons() {
        saveButton.setDisable(true);
        cancelButton.setDisable(true);
    }

    private void informUserAboutSuccessfulSave() {
        notificationLabel.setVisible(true);
        // The notification stays visible for five seconds, and then the pause's finish handler
        // hides it again.
        PauseTransition delay = new PauseTransition(Duration.seconds(5));
        delay.setOnFinished(e -> notificationLabel.setVisible(false));
        delay.play();
    }

}
