/*
 * Jackson fills both strings through the setters. ignoreUnknown lets the answer carry other fields
 * without failing the read, and a field the answer leaves out stays null.
 */
package com.galnera.apportprinter.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The version service's answer: the oldest supported and the newest released version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApportPrinterMetaData {

    private String minVersion;
    private String currentVersion;

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
