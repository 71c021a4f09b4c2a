/*
 * Shows the text returned by LogService in a text area, reading it once when bindings are set up
 * and again on each refresh press. The other buttons clear the log both in the service and on
 * screen, copy it through the service, or put HistoryView back into the main window's content
 * area, where that view's scene listener then refreshes its table.
 */
package com.galnera.apportprinter.gui.fxview.content;

import com.galnera.apportprinter.core.settings.LogService;
import com.galnera.apportprinter.gui.fxview.MainView;
import com.galnera.apportprinter.gui.fxview.View;

import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class LogView extends View {

    private static final Logger log = LoggerFactory.getLogger(LogView.class);

    @Inject
    private ApplicationContext context;

    @Inject
    private LogService logService;

    @FXML
    private TextArea logTextArea;

    @FXML
    private Button loadHistoryViewButton;

    @FXML
    private Button clearButton;

    @FXML
    private Button copyButton;

    @FXML
    private Button refreshButton;

    @Override
    public void initBindings() {
        loadHistoryViewButton.setOnAction(event -> loadHistoryView());
        clearButton.setOnAction(event -> clearLogs());
        copyButton.setOnAction(event -> copyToClipBoard());
        refreshButton.setOnAction(event -> readLogs());
        readLogs();
    }

    private void loadHistoryView() {
        log.info("Loading HistoryView");
        MainView mainView = context.getBean(MainView.class);
        ScrollPane mainContent = (ScrollPane) mainView.getView().lookup("#mainContent");
        mainContent.setContent(context.getBean(HistoryView.class).getView());
    }

    private void readLogs() {
        Optional<String> logText = logService.readLogs();
        // When the service returns nothing, the text already on screen stays; otherwise it is
        // replaced in full.
        if (logText.isPresent()) {
            logTextArea.clear();
            logTextArea.appendText(logText.get());
        }
    }

    // Copy the selection if there is one, otherwise the whole log
    private void copyToClipBoard() {
        // selectedTextProperty holds an empty string when nothing is selected, so isEmpty decides
        // between the selection and the whole text.
        if (!logTextArea.selectedTextProperty().isEmpty().get()) {
            logService.copyLogs(logTextArea.getSelectedText());
        } else {
            logService.copyLogs(logTextArea.getText());
        }
    }

    private void clearLogs() {
        // The service is cleared first and then the area, so the screen matches the now empty log
        // without a re-read.
        logService.clearLogs();
        logTextArea.clear();
    }


}
