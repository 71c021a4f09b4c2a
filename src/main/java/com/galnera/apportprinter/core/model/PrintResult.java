/*
 * Jackson fills the job file into this class through its setters, skipping unknown fields. Both
 * lists start empty, so a file without them reads as no errors and no documents. A missing
 * statusCode reads as 0.
 */
package com.galnera.apportprinter.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The job file: a status code, any errors, and the documents to print.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintResult {

    private int statusCode;
    /**
     * An explicit null in the file reaches the setter and replaces this empty list with null.
     */
    private List<String> errors = new ArrayList<>();
    private List<Document> documents = new ArrayList<>();

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }
}
