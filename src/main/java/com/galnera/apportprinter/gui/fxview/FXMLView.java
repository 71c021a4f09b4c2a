package com.galnera.apportprinter.gui.fxview;

import javafx.scene.Node;

/**
 * Contract for FXML controllers that expose their loaded root node.
 */
public interface FXMLView {

    /**
     * Sets up the view's bindings once the view has been constructed.
     */
    void initBindings();

    /**
     * @return the root node of the view
     */
    Node getView();
}
