/*
 * One document from a parsed print file, bound by Jackson with unknown JSON properties ignored.
 * The integer type codes are powers of two. TYPE_LABEL selects label printing, documentTypes lists
 * the non-label types sent to document printers, and getDocName maps a code to the short name
 * shown in history.
 */
package com.galnera.apportprinter.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Document {

    public static final int TYPE_LABEL = 1;
    public static final int TYPE_WAYBILL = 2;
    public static final int TYPE_WAYBILL_COPY = 1048576;

    /**
     * Filled once in the static block below. It holds 2, 4, 8 and 64 but not TYPE_LABEL or
     * TYPE_WAYBILL_COPY, and it is public and mutable.
     */
    public static List<Integer> documentTypes = new ArrayList<>();

    private static final int TYPE_RECEIPT = 4;
    private static final int TYPE_PICKLIST = 8;
    private static final int TYPE_DANGEROUS = 64;

    static {
        documentTypes.add(TYPE_WAYBILL);
        documentTypes.add(TYPE_RECEIPT);
        documentTypes.add(TYPE_PICKLIST);
        documentTypes.add(TYPE_DANGEROUS);
    }

    public static final String FORMAT_PDF = "pdf";

    private String name;
    private String contentType;
    private String data;
    private String encoding;
    private int type;

    /**
     * For example, 1 gives "LABEL", 2 or 1048576 gives "WAYBILL", and 4 or any unknown code gives
     * "OTHER DOC".
     */
    public static String getDocName(int docType) {
        if (TYPE_LABEL == docType) {
            return "LABEL";
        } else if (TYPE_WAYBILL == docType || TYPE_WAYBILL_COPY == docType) {
            return "WAYBILL";
        }

        return "OTHER DOC";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
