/*
 * Shows the print history in a table bound directly to the observable list that HistoryService
 * holds, so refreshing through the service updates the rows in place. The history is refreshed
 * each time the view is attached to a scene and whenever the refresh button is pressed. A second
 * button swaps the main window's content area to LogView, which has a matching button that swaps
 * back.
 */
package com.galnera.apportprinter.gui.fxview.content;

import com.galnera.apportprinter.core.history.HistoryItem;
import com.galnera.apportprinter.core.history.HistoryService;
import com.galnera.apportprinter.gui.fxview.MainView;
import com.galnera.apportprinter.gui.fxview.View;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class HistoryView extends View {

    private static final Logger log = LoggerFactory.getLogger(HistoryView.class);

    @Inject
    private HistoryService service;

    @Inject
    private ApplicationContext context;

    @FXML
    private TableView<HistoryItem> tableView;

    @FXML
    private TableColumn<HistoryItem, String> timestampColumn;

    @FXML
    private TableColumn<HistoryItem, String> dateTimeColumn;

    @FXML
    private TableColumn<HistoryItem, String> printerColumn;

    @FXML
    private TableColumn<HistoryItem, String> docTypeColumn;

    @FXML
    private TableColumn<HistoryItem, String> contentTypeColumn;

    @FXML
    private TableColumn<HistoryItem, String> statusColumn;

    @FXML
    private Button refreshButton;

    @FXML
    private Button loadLogViewButton;


    @Override
    public void initBindings() {
        ObservableList<HistoryItem> historyItems = service.getHistoryItems();

        refreshButton.setOnAction(event -> refreshHistory());
        loadLogViewButton.setOnAction(event -> loadLogView());

        // Each factory reads the named property from a HistoryItem by reflection, so these strings
        // must match the item's property or getter names, or the cells stay empty.
        timestampColumn.setCellValueFactory(new PropertyValueFactory<>("timestamp"));
        dateTimeColumn.setCellValueFactory(new PropertyValueFactory<>("localDateTimeFormatted"));
        printerColumn.setCellValueFactory(new PropertyValueFactory<>("printer"));
        docTypeColumn.setCellValueFactory(new PropertyValueFactory<>("documentType"));
        contentTypeColumn.setCellValueFactory(new PropertyValueFactory<>("contentType"));
        statusColumn.setCellValueFactory(new PropertyValueFactory<>("status"));

        // The table gets the service's own list rather than a copy, which is what lets
        // refreshHistory change the rows without touching the table.
        tableView.setItems(historyItems);
        addSceneVisibleListener();

    }

    // Refresh the history whenever the view is attached to a scene
    private void addSceneVisibleListener() {
        this.getView().sceneProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                refreshHistory();
            }
        });
    }

    private void refreshHistory() {
        service.refreshHistory();
        // After the service has refreshed the list, this scrolls to the last row, at index size
        // minus one.
        tableView.scrollTo(tableView.getItems().size() - 1);
    }

    private void loadLogView() {
        log.info("Loading LogView");
        MainView mainView = context.getBean(MainView.class);
        // Finds the node with id mainContent in the main window and casts it to ScrollPane;
        // swapping its content changes what the main window shows without rebuilding the window.
        ScrollPane mainContent = (ScrollPane) mainView.getView().lookup("#mainContent");
        mainContent.setContent(context.getBean(LogView.class).getView());
    }


}
