/*
 * Adds the GUI views to the core Spring configuration by loading each FXML file and registering
 * the controller it creates as a singleton bean. Other beans come from scanning the gui package.
 */
package com.galnera.apportprinter.gui.config;

import com.galnera.apportprinter.core.config.SpringConfig;
import com.galnera.apportprinter.gui.fxview.MainView;
import com.galnera.apportprinter.gui.fxview.content.AboutView;
import com.galnera.apportprinter.gui.fxview.content.HistoryView;
import com.galnera.apportprinter.gui.fxview.content.LogView;
import com.galnera.apportprinter.gui.fxview.content.SettingsView;

import java.io.IOException;
import java.io.InputStream;

import javafx.fxml.FXMLLoader;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan({"com.galnera.apportprinter.gui"})
public class SpringConfigGui extends SpringConfig {

    @Bean
    public MainView mainView() throws IOException {
        return loadController("/fxml/main-view.fxml");
    }

    @Bean
    public SettingsView settingsView() throws IOException {
        return loadController("/fxml/settings-view.fxml");
    }

    @Bean
    public LogView logView() throws IOException {
        return loadController("/fxml/log-view.fxml");
    }

    @Bean
    public HistoryView historyView() throws IOException {
        return loadController("/fxml/history-view.fxml");
    }

    @Bean
    public AboutView aboutView() throws IOException {
        return loadController("/fxml/about-view.fxml");
    }

    // FXMLLoader creates the controller named in the FXML and fills its @FXML fields; Spring then
    // injects its @Inject fields and runs its @PostConstruct method, so View.initBindings sees
    // both. The generic return is unchecked, so the FXML's controller class must match the bean
    // method's return type.
    private <T> T loadController(String url) throws IOException {
        try (InputStream fxmlStream = getClass().getResourceAsStream(url)) {
            FXMLLoader loader = new FXMLLoader();
            loader.load(fxmlStream);
            return loader.getController();
        }
    }
}
