/*
 * Starts the JavaFX toolkit once, builds the SpringConfigGui context on the FX thread, and shows
 * MainView in a window shared by all tests. Before start-up there is no settings file, a one-row
 * history file, and two mock printers, with DocumentPrinter as the default. Each test finds a
 * view's controls by CSS selector and acts on them inside onFx, because JavaFX controls must be
 * touched on the FX thread. Tests that change files or settings leave those changes for the tests
 * that follow.
 */
package com.galnera.apportprinter.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.galnera.apportprinter.core.printing.PrinterService;
import com.galnera.apportprinter.core.utils.FileUtils;
import com.galnera.apportprinter.gui.config.SpringConfigGui;
import com.galnera.apportprinter.gui.fxview.MainView;
import com.galnera.apportprinter.gui.fxview.View;
import com.galnera.apportprinter.gui.fxview.content.AboutView;
import com.galnera.apportprinter.gui.fxview.content.HistoryView;
import com.galnera.apportprinter.gui.fxview.content.LogView;
import com.galnera.apportprinter.gui.fxview.content.SettingsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

import javax.print.PrintService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The screens as SpringConfigGui wires them, shown in a window on the JavaFX thread; only the OS
 * print system is mocked. Needs a display (xvfb-run).
 */
class GuiTest {

    private static final Path ROOT = Path.of(System.getProperty("app.root"));
    /**
     * Template for one history row; only the printer name is filled in by %s.
     */
    private static final String ROW = "{\"timestamp\":\"2026-01-02T03:04:05Z\",\"localDateTimeFormatted\":\"2026-01-02 04:04:05\","
            + "\"printer\":\"%s\",\"documentType\":\"LABEL\",\"contentType\":\"txt\",\"status\":\"Sent to Printer\"}";

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void showMainWindow() throws Exception {
        // Without a settings file, the first-run default makes DocumentPrinter the selected
        // document printer.
        Files.deleteIfExists(ROOT.resolve("user_settings.json"));
        // The history file exists before the context starts, so the history screen has a row when
        // it is built.
        Files.writeString(ROOT.resolve("printing_history.json"), "[" + String.format(ROW, "LabelPrinter") + "]");
        PrinterService printerService = spy(new PrinterService());
        PrintService documentPrinter = printer("DocumentPrinter");
        doReturn(List.of(documentPrinter, printer("LabelPrinter"))).when(printerService).lookupPrintServices();
        doReturn(Optional.of(documentPrinter)).when(printerService).getDefaultPrinter();
        // Platform.startup may run only once per JVM, and it must run before any Stage or control
        // is made.
        Platform.startup(() -> { });
        // The views build JavaFX nodes while the context refreshes, so the refresh has to happen
        // on the FX thread.
        onFx(() -> {
            context = new AnnotationConfigApplicationContext();
            context.register(SpringConfigGui.class);
            context.registerBean("printerServiceMock", PrinterService.class, () -> printerService, bean -> bean.setPrimary(true));
            context.refresh();
            Stage stage = new Stage();
            stage.setScene(new Scene((Parent) context.getBean(MainView.class).getView()));
            stage.show();
            return stage;
        });
    }

    @Test
    void windowOpensOnSettingsWithTitleAndIcon() throws Exception {
        Stage stage = onFx(() -> {
            Stage window = new Stage();
            // The launcher builds its own window, separate from the shared one.
            new ApportPrinterGui().start(window);
            return window;
        });

        assertEquals("ApportPrinter - 1.0.0", stage.getTitle());
        // isError is true when an image failed to load, so this checks that the icon resource
        // loaded.
        assertFalse(stage.getIcons().get(0).isError());
        ScrollPane mainContent = (ScrollPane) stage.getScene().lookup("#mainContent");
        // The first ComboBox inside the main content is the document printer box, which shows that
        // the settings screen opens first.
        assertEquals("documentPrinterComboBox", onFx(() -> mainContent.getContent().lookup("ComboBox").getId()));
    }

    @Test
    void settingsChooseSaveAndCancel() throws Exception {
        View settings = context.getBean(SettingsView.class);
        ComboBox<String> documentPrinter = find(settings, "#documentPrinterComboBox");
        ComboBox<String> labelPrinter = find(settings, "#labelPrinterComboBox");
        Button save = find(settings, "#saveButton");

        // The list begins with the "Select:" entry, followed by every printer found.
        assertEquals(List.of("Select:", "DocumentPrinter", "LabelPrinter"), documentPrinter.getItems());
        assertEquals("DocumentPrinter", documentPrinter.getValue());
        assertEquals("Select:", labelPrinter.getValue());
        // Save stays disabled until a value changes.
        assertTrue(save.isDisabled());

        onFx(() -> {
            labelPrinter.setValue("LabelPrinter");
            // An assertion failing on the FX thread surfaces through the FutureTask in onFx and
            // fails the test.
            assertFalse(save.isDisabled());
            save.fire();
            return null;
        });
        assertTrue(this.<Label>find(settings, "#notificationLabel").isVisible());
        // Saved exactly in this order: the document entry first, then the label entry.
        assertEquals("[{\"type\":\"DOCUMENT\",\"name\":\"DocumentPrinter\"},{\"type\":\"LABEL\",\"name\":\"LabelPrinter\"}]",
                Files.readString(ROOT.resolve("user_settings.json")));

        onFx(() -> {
            documentPrinter.setValue("LabelPrinter");
            this.<Button>find(settings, "#cancelButton").fire();
            return null;
        });
        // Cancel puts back the saved value and disables save again.
        assertEquals("DocumentPrinter", documentPrinter.getValue());
        assertTrue(save.isDisabled());
    }

    @Test
    void historyMenuShowsTheFileAndRefreshRereadsIt() throws Exception {
        View main = context.getBean(MainView.class);
        View history = context.getBean(HistoryView.class);
        TableView<?> table = find(history, "#tableView");
        // Rewritten after start-up, so the two rows expected below show the file is re-read when
        // the screen is opened.
        Files.writeString(ROOT.resolve("printing_history.json"), "[" + String.format(ROW, "First") + "," + String.format(ROW, "Second") + "]");

        onFx(() -> {
            MenuBar menuBar = (MenuBar) main.getView().lookup(".menu-bar");
            // Menu index 1 opens on a click on its graphic, so its handler is called directly,
            // with a null event.
            menuBar.getMenus().get(1).getGraphic().getOnMouseClicked().handle(null);
            return null;
        });
        // Opening the screen swaps its root into the main ScrollPane.
        assertSame(history.getView(), ((ScrollPane) main.getView().lookup("#mainContent")).getContent());
        assertEquals(2, table.getItems().size());

        Files.writeString(ROOT.resolve("printing_history.json"), "[" + String.format(ROW, "Third") + "]");
        onFx(() -> {
            this.<Button>find(history, "#refreshButton").fire();
            return null;
        });
        // Refresh re-reads the file and replaces the two rows with one.
        assertEquals(1, table.getItems().size());
    }

    @Test
    void logIsShownCopiedAndCleared() throws Exception {
        View log = context.getBean(LogView.class);
        TextArea area = find(log, "#logTextArea");
        // This logged line is what the log screen should pick up on refresh.
        LoggerFactory.getLogger(GuiTest.class).info("line for the log screen");

        String copied = onFx(() -> {
            this.<Button>find(log, "#refreshButton").fire();
            // With nothing selected, copy takes the whole text of the area.
            this.<Button>find(log, "#copyButton").fire();
            return Clipboard.getSystemClipboard().getString();
        });
        // The line must end with the logger name, " - ", and the message.
        assertTrue(copied.endsWith("GuiTest - line for the log screen"), copied);
        assertEquals(area.getText(), copied);

        String selection = onFx(() -> {
            area.selectRange(0, 10);
            // With a selection, copy takes only the selected 10 characters.
            this.<Button>find(log, "#copyButton").fire();
            this.<Button>find(log, "#clearButton").fire();
            return Clipboard.getSystemClipboard().getString();
        });
        assertEquals(copied.substring(0, 10), selection);
        assertEquals("", area.getText());
        // Clear also empties the log file, which is read from a path relative to the working
        // directory.
        assertFalse(Files.readString(Path.of(FileUtils.LOG_FILE_NAME)).contains("line for the log screen"));
    }

    @Test
    void aboutShowsVersionNotesAndSupport() {
        View about = context.getBean(AboutView.class);

        assertEquals("Current version: 1.0.0", this.<Label>find(about, "#currentVersionText").getText());
        assertTrue(this.<Label>find(about, "#releaseNotes").getText().startsWith("ApportPrinter helps you"));
        assertTrue(this.<Label>find(about, "#supportInfoLabel").getText().contains("Customer Service"));
    }

    @SuppressWarnings("unchecked")
    private <T> T find(View view, String selector) {
        // lookup returns null when nothing matches, and the unchecked cast then passes that null
        // to the caller.
        return (T) view.getView().lookup(selector);
    }

    private static PrintService printer(String name) {
        // No createPrintJob stub is needed, because nothing is printed in these tests.
        PrintService printer = mock(PrintService.class);
        when(printer.getName()).thenReturn(name);
        return printer;
    }

    /**
     * Waits up to 30 s; an exception thrown inside the action comes back as an ExecutionException,
     * and a stuck FX thread gives a TimeoutException.
     */
    private static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }
}
