/*
 * Collects diagnoses and, when there is at least one, writes them as one sdata:diagnoses element
 * that declares the sdata namespace and holds each diagnosis in insertion order.
 */
package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDataDiagnoses {

    /**
     * Null diagnoses and null lists are skipped on adding; getErrors returns this list itself, so
     * changes made through it change what is written.
     */
    private final List<SDataDiagnosis> errors = new ArrayList<>();
    public static final String SDATA_DIAGNOSES_TAG = "sdata" + ":diagnoses";

    public void add(SDataDiagnosis error) {
        if (null != error) {
            errors.add(error);
        }
    }

    public void addAll(List<SDataDiagnosis> errors) {
        if (null != errors) {
            this.errors.addAll(errors);
        }
    }

    public void clearAll() {
        errors.clear();
    }

    public List<SDataDiagnosis> getErrors() {
        return errors;
    }

    void addToResponse(HttpServletResponse response) {
        Element diagnosesElement = createElement();

        if (null != diagnosesElement) {
            XMLHelper.createEntryResponse(diagnosesElement, response);
        }
    }

    private Element createElement() {
        // With no diagnoses no element is built, and addToResponse then writes nothing to the
        // response.
        if (errors.isEmpty()) {
            return null;
        }

        Document doc = XMLHelper.createDocument();
        Element diagnosesElement = doc.createElement(SDATA_DIAGNOSES_TAG);

        diagnosesElement.setAttribute(SDataConstants.SDATA_NAMESPACE_TAG, SDataConstants.SDATA_NAMESPACE_VALUE);
        for (SDataDiagnosis error : errors) {
            error.addToElement(diagnosesElement);
        }

        return diagnosesElement;
    }
}
