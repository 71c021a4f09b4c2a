/*
 * Pairs a printer type with a printer name. The public no-argument constructor and the setters let
 * Jackson read user_settings.json, which holds a list of {type, name} objects.
 */
package com.galnera.apportprinter.core.settings;

/**
 * The printer chosen for one type of document, saved in user_settings.json.
 */
public class PrinterSetting {

    /**
     * Written and read by constant name, as the DOCUMENT and LABEL values in user_settings.json
     * show.
     */
    public enum PrinterType {
        DOCUMENT, LABEL
    }

    private PrinterType type;
    private String name;

    public PrinterSetting() {
    }

    public PrinterSetting(PrinterType type, String name) {
        this.type = type;
        this.name = name;
    }

    public PrinterType getType() {
        return type;
    }

    public void setType(PrinterType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
