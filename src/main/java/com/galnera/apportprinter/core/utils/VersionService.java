/*
 * Decides which of three update states to show by fetching release metadata from the URL in a
 * configured property. It compares the installed version, also read from configuration, against
 * the minimum and current versions in that metadata. The outcome is a VersionButtonStyle constant
 * that bundles the icon name, colour and message for that state.
 */
package com.galnera.apportprinter.core.utils;

import com.galnera.apportprinter.core.model.ApportPrinterMetaData;
import com.galnera.apportprinter.core.model.Version;

import javax.inject.Inject;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class VersionService {

    public static final String UNSUPPORTED_VERSION = "Download required";
    public static final String NEW_VERSION_AVAILABLE = "New version available";
    public static final String UP_TO_DATE_VERSION = "ApportPrinter is up to date";

    public static final String VERSION_SERVICE_URL_PROPERTY_NAME = "apportprinter.version.service.url";

    @Inject private RestTemplate restTemplate;
    @Inject private Environment environment;

    public VersionButtonStyle checkVersion() {
        try {
            // Any failure from here on, such as an unreachable service, a missing property or a
            // null response, is caught below and falls through to UP_TO_DATE.
            ApportPrinterMetaData metaData = restTemplate.getForObject(
                    environment.getProperty(VERSION_SERVICE_URL_PROPERTY_NAME), ApportPrinterMetaData.class
            );
            Version minVersion = Version.build(metaData.getMinVersion());
            Version currentVersion = Version.build(metaData.getCurrentVersion());
            Version installedVersion = Version.build(environment.getProperty("apportprinter.current.version"));
            // The minimum is tested first, so a version that is also behind current still reports
            // UNSUPPORTED; e.g. with minimum 1.3 and current 2.0, installed 1.2 gives UNSUPPORTED,
            // 1.5 gives NEW_VERSION and 2.0 gives UP_TO_DATE.
            if (installedVersion.compareTo(minVersion) < 0) {
                return VersionButtonStyle.UNSUPPORTED;
            }

            if (installedVersion.compareTo(currentVersion) < 0) {
                return VersionButtonStyle.NEW_VERSION;
            }
        } catch (Exception e) {
            // ignore
        }
        return VersionButtonStyle.UP_TO_DATE;
    }

    public enum VersionButtonStyle {
        UNSUPPORTED("fa-times-circle", "red", UNSUPPORTED_VERSION),
        NEW_VERSION("fa-warning", "orange", NEW_VERSION_AVAILABLE),
        UP_TO_DATE("fa-check-circle", "green", UP_TO_DATE_VERSION);

        private String icon;
        private String color;
        private String message;

         VersionButtonStyle(String icon, String color, String message) {
            this.icon = icon;
            this.color = color;
            this.message = message;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }

        public String getMessage() {
            return message;
        }
    }
}
