/*
 * Tests VersionService.checkVersion against a mocked RestTemplate and Environment, with an
 * installed version of 1.4.9. The check compares that version with the service's minimum and
 * current versions. A separate test exercises Version.compareTo directly.
 */
package com.galnera.apportprinter.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.when;

import com.galnera.apportprinter.core.model.ApportPrinterMetaData;
import com.galnera.apportprinter.core.model.Version;
import com.galnera.apportprinter.core.utils.VersionService.VersionButtonStyle;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.springframework.core.env.Environment;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

class VersionServiceTest {

    private static final String URL = "http://localhost:8765/version.json";

    @Mock
    private RestTemplate restTemplate;

    @Mock
    private Environment environment;

    @InjectMocks
    private VersionService versionService;

    @BeforeEach
    void setUp() {
        MockitoAnnotations.openMocks(this);
        // The URL property is named through the constant, while the installed-version property is
        // named here by its key.
        when(environment.getProperty(VersionService.VERSION_SERVICE_URL_PROPERTY_NAME)).thenReturn(URL);
        when(environment.getProperty("apportprinter.current.version")).thenReturn("1.4.9");
    }

    @Test
    void installedVersionIsComparedWithTheServiceAnswer() {
        // 1.4.9 is below the minimum 1.4.10 because 9 < 10 when the parts are compared as numbers,
        // so the result is UNSUPPORTED.
        assertEquals(VersionButtonStyle.UNSUPPORTED, check("1.4.10", "1.5"));
        // 1.4.9 is at or above the minimum 1.4 but below the current 1.4.10, so a newer version
        // exists.
        assertEquals(VersionButtonStyle.NEW_VERSION, check("1.4", "1.4.10"));
        assertEquals(VersionButtonStyle.UP_TO_DATE, check("1.4.9", "1.4.9.0"));

        when(restTemplate.getForObject(URL, ApportPrinterMetaData.class)).thenThrow(new ResourceAccessException("refused"));
        // An unreachable service is not treated as an error and leaves the button UP_TO_DATE.
        assertEquals(VersionButtonStyle.UP_TO_DATE, versionService.checkVersion());
    }

    @Test
    void versionsCompareAsNumbersPartByPart() {
        assertTrue(Version.build("1.10").compareTo(Version.build("1.9")) > 0);
        assertTrue(Version.build("1.4.9").compareTo(Version.build("1.4.10")) < 0);
        // The first part settles it: 2 > 1, whatever follows.
        assertTrue(Version.build("2").compareTo(Version.build("1.99.99")) > 0);
        assertEquals(0, Version.build("1.4").compareTo(Version.build("1.4.0")));
    }

    private VersionButtonStyle check(String minVersion, String currentVersion) {
        ApportPrinterMetaData metaData = new ApportPrinterMetaData();
        metaData.setMinVersion(minVersion);
        metaData.setCurrentVersion(currentVersion);
        when(restTemplate.getForObject(URL, ApportPrinterMetaData.class)).thenReturn(metaData);
        return versionService.checkVersion();
    }
}
