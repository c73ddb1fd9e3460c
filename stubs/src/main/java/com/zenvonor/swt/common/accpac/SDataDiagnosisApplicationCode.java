// Stand-in for the outside library class com.zenvonor.swt.common.accpac.SDataDiagnosisApplicationCode (not available to this build).
package com.zenvonor.swt.common.accpac;

/**
 * Application codes of the diagnoses this server adds; the constant name is written as the
 * sdata:applicationCode.
 */
public enum SDataDiagnosisApplicationCode {

    SDataCharacterTruncation,

    SDataCharacterMappingQueryLanguageWhere,

    SDataCharacterMappingQueryLanguageResourceSelector,

    SDataStatefulConnectionSequenceNumberIncremented
}
