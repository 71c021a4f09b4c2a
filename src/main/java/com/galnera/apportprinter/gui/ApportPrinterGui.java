/*
 * Starts the desktop application: launch hands control to JavaFX, whose start method builds the
 * GUI's Spring context and publishes it through ContextHolder. It then builds the main scene,
 * title and icon from beans in that context and shows the window. Closing the window stops both
 * JavaFX and the JVM.
 */
package com.galnera.apportprinter.gui;

import com.sun.javafx.css.StyleManager;
import com.galnera.apportprinter.core.ApportPrinterHeadless;
import com.galnera.apportprinter.core.utils.ContextHolder;
import com.galnera.apportprinter.gui.config.SpringConfigGui;
import com.galnera.apportprinter.gui.fxview.MainView;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;

public class ApportPrinterGui extends Application {

    private static final Logger log = LoggerFactory.getLogger(ApportPrinterGui.class);

    public static void main(String[] args) {
        log.info("Launching GUI");
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        log.info("Loading ApportPrinter GUI");

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringConfigGui.class);
        context.registerShutdownHook();
        // Must happen before buildPrimaryScene and buildTitle, which fetch their beans through
        // ContextHolder.
        ContextHolder.setApplicationContext(context);
        stage.setOnCloseRequest(shutDown());
        Platform.setImplicitExit(true);
        log.info("=========== Current version {}", ApportPrinterHeadless.getCurrentVersion());

        Scene primaryScene = buildPrimaryScene();
        String appTitle = buildTitle();
        Image appIcon = buildAppIcon();

        stage.setMinWidth(750);
        stage.setMinHeight(350);
        stage.setScene(primaryScene);
        stage.setTitle(appTitle);
        stage.getIcons().add(appIcon);
        stage.show();
        // Queued on the FX application thread, so the stylesheet is added after start returns and
        // the stage is already shown.
        Platform.runLater(() -> StyleManager.getInstance().addUserAgentStylesheet("apport-printer.css"));
        log.info("Done loading ApportPrinter GUI");
    }

    private Image buildAppIcon() {
        return new Image("nshift-icon.png");
    }

    private EventHandler<WindowEvent> shutDown() {
        return e -> {
            Platform.exit();
            // System.exit runs the JVM shutdown hooks, including the one registered on the Spring
            // context, so the context is closed on exit.
            System.exit(0);
        };
    }

    private Scene buildPrimaryScene() {
        log.info("Building primary scene");
        MainView mainViewInstance = ContextHolder.getBean(MainView.class);
        // A Scene needs a Parent root, so the main view's FXML root node must be a Parent or this
        // cast throws.
        return new Scene((Parent) mainViewInstance.getView());
    }

    private String buildTitle() {
        Environment environment = ContextHolder.getBean(Environment.class);
        String versionString = environment.getProperty("apportprinter.current.version");
        return "ApportPrinter - " + versionString;
    }
}
