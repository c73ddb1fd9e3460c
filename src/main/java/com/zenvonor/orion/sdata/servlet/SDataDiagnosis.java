/*
 * Holds one diagnosis, its severity, SData code, optional application code and message, and writes
 * it as an sdata:diagnosis child of a given element.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.swt.common.SDataCode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDataDiagnosis {

    public enum Severity {

        INFO,
        WARNING,
        TRANSIENT,
        ERROR,
        FATAL;

        /**
         * The text comes from ASCIIComparer.toLowerCase applied to the constant name, and this
         * text is what the severity element carries.
         */
        @Override
        public String toString() {
            return ASCIIComparer.toLowerCase(super.toString());
        }
    }

    private final Severity severity;
    private final SDataCode code;
    private final String applicationCode;
    private final String message;

    public static final String SDATA_DIAGNOSIS_TAG = "sdata" + ":diagnosis";
    public static final String SDATA_SEVERITY_TAG = "sdata" + ":severity";
    public static final String SDATA_CODE_TAG = "sdata" + ":sdataCode";
    public static final String SDATA_APPLICATIONCODE_TAG = "sdata" + ":applicationCode";
    public static final String SDATA_MESSAGE_TAG = "sdata" + ":message";

    public SDataDiagnosis(Severity severity, SDataCode sDataCode, String message) {
        // Application diagnoses must come through the other constructor, which sets the code
        // itself, so passing ApplicationDiagnosis here throws a RuntimeException.
        if (sDataCode == SDataCode.ApplicationDiagnosis) {
            throw new RuntimeException("Wrong constructor for an ApplicationDiagnosis");
        }

        this.severity = severity;
        this.code = sDataCode;
        this.applicationCode = null;
        // A null message is stored as an empty string, so a message element is written with text
        // either way.
        this.message = (null == message) ? "" : message;
    }

    public SDataDiagnosis(Severity severity, String applicationCode, String message) {
        this.severity = severity;
        this.code = SDataCode.ApplicationDiagnosis;
        // The application code may be null; addToElement then leaves out the applicationCode
        // element.
        this.applicationCode = applicationCode;
        this.message = (null == message) ? "" : message;
    }

    void addToElement(Element parent) {
        Document doc = parent.getOwnerDocument();
        Element diagnosisElement = doc.createElement(SDATA_DIAGNOSIS_TAG);

        // Children go in a fixed order: severity, sdataCode, applicationCode when present, then
        // message.
        parent.appendChild(diagnosisElement);

        diagnosisElement.appendChild(XMLHelper.createTextElement(doc, SDATA_SEVERITY_TAG, severity.toString()));

        diagnosisElement.appendChild(XMLHelper.createTextElement(doc, SDATA_CODE_TAG, code.toString()));

        // If Application Code, write the application code.
        if (code == SDataCode.ApplicationDiagnosis) {
            if (null != applicationCode) {
                diagnosisElement.appendChild(XMLHelper.createTextElement(doc, SDATA_APPLICATIONCODE_TAG, applicationCode));
            }
        }

        diagnosisElement.appendChild(XMLHelper.createTextElement(doc, SDATA_MESSAGE_TAG, message));
    }
}
