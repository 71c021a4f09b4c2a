package com.galnera.apportprinter.gui.fxview;

import com.galnera.apportprinter.core.utils.VersionService;
import com.galnera.apportprinter.gui.fxview.content.AboutView;
import com.galnera.apportprinter.gui.fxview.content.HistoryView;
import com.galnera.apportprinter.gui.fxview.content.SettingsView;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

/**
 * Controller for the main window that turns three menu-bar menus into clickable tabs, each showing
 * a view bean in the central scroll pane. buildClickableMenu must run for a menu before loadView
 * is used with it, because setSelectedLabel finds the tab through the label installed as the
 * menu's graphic. initBindings keeps that order, then opens the settings view as the starting
 * page.
 */
public class MainView extends View {

    private static final Logger log = LoggerFactory.getLogger(MainView.class);

    @Inject private ApplicationContext context;
    @Inject private VersionService versionService;
    @Inject private Environment environment;
    @FXML private Menu settingsMenu;
    @FXML private Menu historyMenu;
    @FXML private Menu aboutMenu;
    @FXML private ScrollPane mainContent;
    @FXML private TextField versionTextField;

    /**
     * Tab labels in creation order, used to move the "selected" style class so only one tab
     * carries it at a time.
     */
    private final List<Label> labelList = new ArrayList<>();

    @Override
    public void initBindings() {
        log.info("Init bindings");
        buildClickableMenu(SettingsView.class, settingsMenu);
        buildClickableMenu(HistoryView.class, historyMenu);
        buildClickableMenu(AboutView.class, aboutMenu);
        loadView(SettingsView.class, settingsMenu);
        log.info("Done init bindings");
    }

    private void buildClickableMenu(Class<? extends View> viewClass, Menu menu) {
        //create a MenuItem which will be hidden and used for action
        MenuItem menuItem = new MenuItem();
        menuItem.setOnAction(e -> loadView(viewClass, menu));
        menuItem.setVisible(false);

        //create a Label used as the clickable menu graphic
        Label label = new Label();
        // The menu text is read here before it is cleared below; e.g. a menu titled History yields
        // a label reading History with id HistoryLabel.
        label.setText(menu.getText());
        label.setId(menu.getText() + "Label");
        // Fires the hidden item, whose action runs loadView; loadView marks the label again
        // through setSelectedLabel, which is what styles the tab when loadView is called directly.
        label.setOnMouseClicked(e -> {
            //remove class selected from label list
            labelList.forEach(aLabel -> aLabel.getStyleClass().remove("selected"));
            //add selected class to this label
            label.getStyleClass().add("selected");
            //fire action event on menuItem to populate the content with data
            menuItem.fire();
        });
        labelList.add(label);

        //add items to menu
        menu.setText("");
        menu.getItems().add(menuItem);
        menu.setGraphic(label);
    }

    private void loadView(Class<? extends View> viewClass, Menu menu) {
        log.info("Loading {}", viewClass.getSimpleName());
        // View beans are context singletons, so switching tabs reuses the same view instance and
        // its state.
        View view = context.getBean(viewClass);
        mainContent.setContent(view.getView());
        setSelectedLabel(menu);
    }

    private void setSelectedLabel(Menu menu) {
        // Throws IllegalArgumentException when the menu's graphic is not one of the labels built
        // here.
        Label label = labelList.stream().filter(aLabel -> aLabel.equals(menu.getGraphic()))
            .findFirst().orElseThrow(IllegalArgumentException::new);
        labelList.forEach(aLabel -> aLabel.getStyleClass().remove("selected"));
        label.getStyleClass().add("selected");
    }
}
