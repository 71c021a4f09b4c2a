/*
 * Reads and writes the application's JSON and log files through one injected Jackson mapper, with
 * paths under the folder named by the app.root system property. saveSettings and loadSettings
 * round-trip the list of printer settings in one fixed file, both going through getFile so the
 * file exists before use. readLogs returns the log text only when the log has changed since the
 * previous call. Each method logs I/O failures and returns an empty result instead of throwing.
 */
package com.galnera.apportprinter.core.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.apportprinter.core.model.PrintResult;
import com.galnera.apportprinter.core.settings.PrinterSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FileUtils {

    /**
     * Built once at class load; with app.root unset, string concatenation gives the literal prefix
     * "null/", which readLogs tests for.
     */
    public static final String LOG_FOLDER = System.getProperty("app.root") + "/";

    private static final String USER_SETTINGS_FILE_NAME = LOG_FOLDER + "user_settings.json";
    public static final String LOG_FILE_NAME = LOG_FOLDER + "application.log";

    protected static final Logger log = LoggerFactory.getLogger(FileUtils.class);
    private ObjectMapper jsonMapper;
    /**
     * Modification time seen by the last successful check in readLogs; it is static, so every
     * instance shares it, and 0 means nothing has been read yet.
     */
    private static long timestamp = 0;

    @Inject
    public FileUtils(ObjectMapper jsonMapper) {
        this.jsonMapper = jsonMapper;
    }

    /**
     * Returns empty on any IOException, which covers a missing file as well as JSON that does not
     * map to PrintResult; the stack trace is logged only at debug level.
     */
    public Optional<PrintResult> parseFile(File file) {
        try {
            PrintResult printResult = jsonMapper.readValue(file, PrintResult.class);
            log.info("Successfully parsed file {}", file);
            return Optional.of(printResult);
        } catch (IOException e) {
            log.error("Failed to parse file {}", file);
            log.debug("IOException", e);
            return Optional.empty();
        }
    }

    public void saveSettings(List<PrinterSetting> settings) {
        try {
            // getFile creates the file when it is absent, and writeValue then replaces any earlier
            // content with the whole list.
            File file = getFile(USER_SETTINGS_FILE_NAME);
            jsonMapper.writeValue(file, settings);
            log.info("Successfully saved settings in {}", USER_SETTINGS_FILE_NAME);
        } catch (IOException e) {
            log.error("Could not write user settings to file {}", USER_SETTINGS_FILE_NAME);
            log.debug("IOException", e);
        }
    }

    public List<PrinterSetting> loadSettings() {
        List<PrinterSetting> settings = new ArrayList<>();
        try {
            log.info("Loading program settings from file {}", USER_SETTINGS_FILE_NAME);
            File file = getFile(USER_SETTINGS_FILE_NAME);
            // An empty file, such as one getFile has just created on a first run, is skipped
            // rather than passed to the mapper, leaving the empty list.
            if (file.length() > 0) {
                // The element type has to be given explicitly, since List.class alone would make
                // Jackson build a list of maps instead of PrinterSetting objects.
                JavaType collectionType = jsonMapper.getTypeFactory()
                    .constructCollectionType(List.class, PrinterSetting.class);
                settings = jsonMapper.readValue(file, collectionType);
            }
        } catch (IOException e) {
            log.warn("Could not load program settings!");
            log.debug("IOException", e);
        }
        return settings;
    }

    public File getFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file;
        }
        log.info("File does not exist.. creating..");
        file.createNewFile();
        return file;
    }

    public Optional<String> readLogs() {
        try {
            // Falls back to application.log in the working directory when LOG_FOLDER was built
            // without app.root.
            String logFileName = LOG_FILE_NAME.contains("null") ? "application.log" : LOG_FILE_NAME;
            File logFile = new File(logFileName);
            if (logFile.exists()) {
                long lastModified = logFile.lastModified();
                // Example: the first call compares 0 with the file's time, finds them different
                // and returns the text; a second call with no new writes returns empty.
                if (lastModified != timestamp) {
                    timestamp = lastModified;
                    try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
                        String line = reader.readLine();
                        // Lines are rejoined with the platform separator, so a trailing line break
                        // is dropped and line endings follow the running system.
                        StringJoiner stringJoiner = new StringJoiner(System.lineSeparator());
                        while (line != null) {
                            stringJoiner.add(line);
                            line = reader.readLine();
                        }
                        return Optional.ofNullable(stringJoiner.toString());
                    }
                } else {
                    return Optional.empty();
                }
            }
        } catch (IOException e) {
            log.error("Failed to read logs");
            log.debug("IOException", e);
        }
        return Optional.empty();
    }

    public void clearFile(String filename) {

        File file = new File(filename);
        if (file.exists()) {
            // Opening a PrintWriter on the file truncates it to zero length, and the write adds
            // nothing; a missing file is not created.
            try (PrintWriter writer = new PrintWriter(file)) {
                writer.write("");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
