// Stand-in for the outside library class com.zenvonor.swt.common.SDataCode (not available to this build).
package com.zenvonor.swt.common;

/**
 * Diagnosis codes of the SData protocol. The constant name is the code as it appears in an
 * sdata:sdataCode element, so valueOf reads a code from a response and toString writes one.
 */
public enum SDataCode {

    BadUrlSyntax,

    BadQueryParameter,

    ApplicationNotFound,

    ApplicationUnavailable,

    DatasetNotFound,

    DatasetUnavailable,

    ContractNotFound,

    ResourceKindNotFound,

    BadWhereSyntax,

    ApplicationDiagnosis
}
