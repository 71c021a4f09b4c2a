/*
 * Runs the launcher with a path that is not a file, then expects the log file's last line to carry
 * the matching message and to begin with a parseable instant.
 */
package com.galnera.apportprinter.launcher;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnera.apportprinter.core.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void pathThatIsNoFileIsLoggedWithAnInstantAtTheHeadOfTheLine() throws Exception {
        Main.main(new String[] {"no/such/job.json"});

        List<String> lines = Files.readAllLines(Path.of(FileUtils.LOG_FILE_NAME));
        // Only the newest line is checked, since the log may hold lines from earlier runs.
        String last = lines.get(lines.size() - 1);
        assertTrue(last.endsWith("Main - Passed in argument is not a file"), last);
        // The text before the first space must parse with Instant.parse.
        assertDoesNotThrow(() -> Instant.parse(last.substring(0, last.indexOf(' '))));
    }
}
