/*
 * Base for FXML controllers: FXMLLoader sets the root node from fx:id view, and initBindings runs
 * after Spring injection.
 */
package com.galnera.apportprinter.gui.fxview;

import javafx.fxml.FXML;
import javafx.scene.Node;

import javax.annotation.PostConstruct;

public abstract class View implements FXMLView {

    @FXML private Node view;

    @Override
    public Node getView() {
        return view;
    }

    @PostConstruct
    private void postConstruct() {
        initBindings();
    }
}
