package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Errors;
import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * 
 * Contains helper functions that assist in connecting and handling operations between the SData Framework and the
 * Accpac Framework. 
 */
public final class AccpacHelper {

    /**
     * The namespace pertaining to the Sage schema.
     */
    public static final String SCHEMA_NAMESPACE = "http://schemas.zenvonor.com/sageERP";

    /**
     * The name of the meta data extensions (external properties for a Schema).
     */
    public static final String METADATA_EXTENSIONS = 
                "http://schemas.zenvonor.com/accpac/sdata/ame/2009";

    /**
     * The Accpac Meta data extensions namespace abbreviation.
     */
    public static final String AME_ABBREVIATION = "xmlns:ame";

    /**
     * The Accpac "disabled" meta data attribute.
     */
    public static final String AME_DISABLED = "ame:disabled";

    /**
     * The Accpac "custom" meta data attribute.
     */
    public static final String AME_CUSTOM = "ame:custom";

    /**
     * The Accpac "autopost" meta data element.
     */
    public static final String AME_AUTOPOST_TAG = "ame:instantViewUpdate";

    /**
     * The Accpac "setinitial" meta data element.
     */
    public static final String AME_SET_INITIALLY = "ame:setInitially";

    /**
     * For internationalization, this represents the Accpac language file version for the SData service.
     */
    public static final String SDATA_LANGUAGE_VERSION  = "portal60a";

    /**
     * For internationalization, this represents the Accpac language category for the SData service.
     */
    public static final String SDATA_LANGUAGE_CATEGORY = "sdataservice";

    /**
     * For internationalization, the key representing the warning message format for a value that is being truncated.
     */
    public static final String SDATA_LANGUAGE_WARN_TRUNCATED_FORMAT = "fmtSDataWarnTruncated";

    /**
     * For internationalization, the key representing the warning message format indicating that the security manager
     * needs to be updated before installing an extension.
     */
    public static final String SDATA_LANGUAGE_UPGRADE_SM_FIRST_FORMAT = "fmtUpgradeSMFirst";

    
    /**
     * This is a [prevents-instantiation] class that should only be operating in a static context.
     */
    private AccpacHelper() {
    }

    /**
     * Dumps any Accpac errors in the error stack and logs them (and then clears the stack).
     * @param logger The instance of the SDataHandler's logger.
     * @param accpacErrors The Accpac error expression.
     * @see #logAndMoveErrors(Logger, Errors)
     */
    public static void logAndClearErrors(Logger logger, Errors accpacErrors) {
        assert logger != null;
        assert accpacErrors != null;

        // Asserts only fire when assertions are enabled; a null logger or error stack otherwise
        // fails with a NullPointerException here.
        int count = accpacErrors.getCount();
        if (count > 0) {

            // The count is logged before the loop so the summary line precedes the individual
            // messages.
            logger.info(
                    "The following {} errors have been removed from the Accpac error stack silently", count);

            // Each error is logged at the severity mapped from its priority, so a SevereError is
            // logged as FATAL.
            for (com.zenvonor.accpac.sm.Error e : accpacErrors) {
                SDataHelper.sdataLog(
                        logger, accpacErrPriorityToSdataSeverity(e.getPriority()), e.getMessage());
            }

            // Clearing happens only when the stack was non-empty; an empty stack is left untouched
            // and nothing is logged.
            accpacErrors.clear();
        }
    }

    /**
     * Dumps any Accpac errors in the error stack and logs them (and then clears the stack).
     * @param logger The instance of the SDataHandler's logger.
     * @param accpacErrors The Accpac error expression.
     * @return A list of SDataDiagnosis instances which are copies of the Accpac error instances.
     * @see #logAndClearErrors(Logger, Errors)
     */
    public static List<SDataDiagnosis> logAndMoveErrors(Logger logger, Errors accpacErrors) {
        assert logger != null;
        assert accpacErrors != null;

        // A new list is always returned, empty when the stack has no errors, so callers can pass
        // it to addAll without a null check.
        List<SDataDiagnosis> list = new ArrayList<SDataDiagnosis>();

        for (com.zenvonor.accpac.sm.Error e : accpacErrors) {
            SDataDiagnosis.Severity severity = accpacErrPriorityToSdataSeverity(e.getPriority());

            SDataHelper.sdataLog(logger, severity, e.getMessage());

            // Code and message are copied into the diagnosis before the stack is cleared below, so
            // the list stays valid after the clear.
            SDataDiagnosis sDataDiagnosis = new SDataDiagnosis(severity, e.getCode(), e.getMessage());
            list.add(sDataDiagnosis);
        }

        // The stack is cleared even when empty, so errors are never reported twice by a later
        // call.
        accpacErrors.clear();

        return list;
    }
    
    
    
    /**
     * Converts the Accpac mask expression to a regexp expression.
     * <p/>
     * Conversion rules:
     * %0d and %0&lt;length&gt;d (or D): zero padded digit mask:
     *     1. becomes [:zpadding:];
     *     2. followed by {length} when a non-zero length is given; e.g.: %012d ==> [:zpadding:]{12}.
     * 
     * Other placeholders preceded by an odd number of '%' characters:
     *     1. the extra leading '%' characters are kept;
     *     2. the type character is translated (see patternForType);
     *     3. followed by {0,length} when a non-zero length is given; e.g.: %9d ==> \d{0,9}.
     *
     * Placeholders preceded by an even number of '%' characters are passed through.
     * Lengths above 255 are reduced to 255, the characters [, ], (, ), { and } are escaped
     * and every "%%" in the result is collapsed into "%".
     *
     * @param logger The instance of current SDataHandler's logger
     * @param accpacMask The accpac mask to convert.
     * @return The mask as a regexp format.
     */
    public static String convertMask(Logger logger, String accpacMask) {

        //
        //  This is the expression used as a pattern.
        //
        final String MASK_PATTERN = "[%]+[-0]?[0-9]*[A,a,N,n,D,d,C,c,w]";
        // One or more '%' characters, an optional '-' or '0' flag, optional digits, then a type
        // letter. The commas inside the class are matched literally, so "%9," is also a
        // placeholder.
        Pattern patternMask = Pattern.compile(MASK_PATTERN);

        // escape Accepac mask format
        String escapedOriginalMask = escapeSpecialCharacters(accpacMask);
        // Escaping happens before matching so that brackets and braces in the literal text cannot
        // be taken as regex syntax in the result.
        Matcher matcher = patternMask.matcher(escapedOriginalMask);

        boolean placeholderFound = false;
        StringBuffer evolvingResultMask = new StringBuffer();
        String resultMask = "";
        int lastMatchIndex = 0;
        //
        //  The text following the last placeholder.
        String postLiteral= "";

        // Go through the string enumerating mask found sections.
        while (matcher.find()) {

            //
            // This represents the beginning of an Accpac mask field type identifier (i.e. "%" character).
            //
            char MASK_PATTERN_IDENTIFIER = '%';

            //
            //  This represents the number of placeholder characters found prior to this mask
            //  which usually is just one "%" character.
            //
            int literalCount = 0;
            
            // The match always starts with at least one '%', so the counting loop below ends
            // before running off the string.
            String placeholder = matcher.group();

            // Figure out the leading % identifiers; We may have multiple leading % identifiers (e.g.: %%).

            for (int i = 0; placeholder.charAt(i) == MASK_PATTERN_IDENTIFIER; i++) {
                // For example "%%%9d" gives a count of 3, an odd number, so it is a real
                // placeholder preceded by an escaped "%%".
                ++literalCount;
            }

            //
            //
            // if any "format" characters are found, translate them.
            //

            if  (placeholder.charAt(0) == '%' && placeholder.charAt(1) == '0' && 
                 (placeholder.contains("D") || placeholder.contains("d"))) {

                // zero padded digit mask:
                //     1. precedes the mask with [:zpadding:];
                //     2. translates the mask length one to one as:
                //        {length}; e.g.: %012d ==> [:zpadding:]{12}.  
                String literalString = "[:zpadding:]";
                // get string length
                String parsedLength = fixedLengthClause(logger, placeholder);
                // For example "%012d" gives "[:zpadding:]{12}", and "%0d" gives just
                // "[:zpadding:]".
                String xsdPattern = literalString + parsedLength;

                // build it up
                matcher.appendReplacement(evolvingResultMask, xsdPattern);
                // This branch needs the first character to be '%' followed by '0', so a
                // zero-padded mask preceded by extra '%' characters does not reach it.
                placeholderFound = true;

            } else if ( (literalCount % 2) != 0) {

                // All but the last '%' are kept; for "%%%9d" this keeps "%%", which becomes "%" in
                // the final collapse.
                String literalString = placeholder.substring(0, literalCount - 1) ;
                // The type is taken from the whole placeholder text, so the type letter is used
                // whatever flag precedes it.
                String dataType = patternForType(placeholder);
                String parsedLength = lengthClause(logger, placeholder);

                //
                //  this "literal" represents the extra leading '%' characters found prior to this mask.
                //  This value will simply pass on as the resulting expression.
                //
                String xsdPattern = literalString + dataType + parsedLength;
                placeholderFound = true;
                // appendReplacement treats '\' and '$' in the replacement as special; this is why
                // the digit types are written with four backslashes.
                matcher.appendReplacement(evolvingResultMask, xsdPattern);

            } else {
                //  This is merely a pass through.
                matcher.appendReplacement(evolvingResultMask, placeholder);
            }

            // remember the matcher index in case we need it to correctly build the final mask.
            lastMatchIndex = matcher.end();
        }

        // A mask with no placeholders is still returned, escaped, with only an info log line.
        if (!placeholderFound) {
            logger.info("The mask " + accpacMask + " did not contain any placeholders");
        }

        //
        //  Keep whatever follows the last placeholder.
        postLiteral = escapedOriginalMask.substring(lastMatchIndex);

        //
        //  Now, get the resulting mask expression and return it.
        //
        resultMask = evolvingResultMask.toString();
        // appendReplacement copies only the text up to each match, so the text after the last
        // match must be appended here.
        resultMask = resultMask + postLiteral;

        //
        // Collapse every escaped "%%" into a literal "%".
        //
        resultMask = resultMask.replaceAll("%%", "%");

        return resultMask;

    }

    /**
     * Parse Accpac mask type characters into the xsd mask expression.
     * @param placeHolder The Accpac mask placeholder.
     * @return  xsd pattern expression;
     */
    private static String patternForType(String placeHolder) {

        //
        //  This represents the xsd type mask used.
        //
        String dataType;

        // The type is chosen by the first of these characters that the placeholder contains:
        //     1. 'A':        [:aupper:]
        //     2. 'a':        [A-Za-z]
        //     3. 'D' or 'd': \\d
        //     4. 'N':        \\N
        //     5. 'n':        [A-Za-z0-9]
        //     6. 'C':        [:printupper:]
        //     7. 'c':        [:printlower:]
        //     8. 'w':        [:print:]

        if (placeHolder.contains("A"))  {
            // The checks run in a fixed order and the first hit wins, so a placeholder holding
            // both 'A' and 'd' maps to the 'A' type.
            dataType = "[:aupper:]";
        } else if (placeHolder.contains("a")) {
            dataType = "[A-Za-z]";
        } else if ( placeHolder.contains("D") || placeHolder.contains("d")) {
            // The Java literal is two backslashes; after appendReplacement the result holds the
            // regex "\d".
            dataType = "\\\\d";
        } else if (placeHolder.contains("N")) {
            dataType = "\\\\N";
        } else if (placeHolder.contains("n")) {
            dataType = "[A-Za-z0-9]";
        } else if (placeHolder.contains("C")) {
            dataType = "[:printupper:]";
        } else if (placeHolder.contains("c")) {
            dataType = "[:printlower:]";
        } else if (placeHolder.contains("w")) {
            dataType = "[:print:]";
        } else {
            // MASK_PATTERN allows only the listed type letters, plus ',', so this branch is
            // reached only by a ',' placeholder. With assertions off it returns null, and the
            // caller then appends the text "null".
            assert false;
            dataType = null;
        }

        return dataType;
    }

    /**
     * Figure out the fixed length from the Accpac mask.
     * @param logger The instance of current SDataHandler's logger
     * @param patternGroup The Accpac mask.
     * @return The pattern length clause
     */
    private static String fixedLengthClause(Logger logger, String patternGroup) {

        //
        //  This is the expression used as a pattern for the length.
        //
        final String LENGTH_PATTERN = "[0-9]+";
        // Only the first run of digits is used; for "%012d" that is "012", which parses to 12.
        Pattern patternLength = Pattern.compile(LENGTH_PATTERN);

        //
        //  This is the parsed length in a xsd expression format.
        //
        String parsedLength = "";

        //
        //  This is a temporary value representing the length of the current sub mask.
        //
        int subMaskLength = 0;

        // Now, get the length into an integer.
        Matcher matcher = patternLength.matcher(patternGroup);
        if (matcher.find()) {

            subMaskLength = Integer.parseInt(matcher.group());
            // Lengths are capped at 255, so "%300d" gives "{255}".
            if (subMaskLength > 255) {
                logger.info("accpac mask length can not be greater than 255("
                        + subMaskLength + "); convert mask takes 255 as the mask length");
                subMaskLength = 255;
            }

            //
            //  If the pattern has a length, parse it into an expression...
            //
            if (subMaskLength != 0) {
                parsedLength = "{" + subMaskLength + "}";
            }
        }

        // No length found (or going to) clause
        if (subMaskLength == 0) {
            parsedLength = "";
        }
        return parsedLength;
    }

    /**
     * This method is very much like the "fixedLengthClause" function: figure out the length from the
     * Accpac mask and translate it as a maximum length of the regular expression;
     * e.g.: %9d ==> {0,9}.
     * @param logger The instance of current SDataHandler's logger
     * @param patternGroup The Accpac mask.
     * @return The pattern length clause
     */
    private static String lengthClause(Logger logger, String patternGroup) {
        //
        // This is the expression used as a pattern for the length.
        //
        final String LENGTH_PATTERN = "[0-9]+";
        Pattern patternLength = Pattern.compile(LENGTH_PATTERN);

        //
        // This is the parsed length in a xsd expression format.
        //
        String parsedLength = "";

        //
        // This is a temporary value representing the length of the current sub mask.
        //
        int subMaskLength = 0;

        //
        // Now, get the length into an integer.
        //
        Matcher matcher = patternLength.matcher(patternGroup);
        if (matcher.find()) {

            // For "%9d" this gives 9 and the clause "{0,9}", meaning up to nine characters.
            subMaskLength = Integer.parseInt(matcher.group());
            if (subMaskLength > 255) {
                logger.info("accpac mask length can not be greater than 255("
                        + subMaskLength + "); convert mask takes 255 as the mask length");
                subMaskLength = 255;
            }

            //
            // If the pattern has a length, parse it into an expression...
            //
            if (subMaskLength != 0) {
                parsedLength = "{0," + subMaskLength + "}";
            }
        }

        // No length found (or going to) clause
        if (subMaskLength == 0) {
            parsedLength = "";
        }

        return parsedLength;
    }


    /**
     * Escape all special chars such as  [, ], {, }, ( and ).
     * @param unescaped The mask to escape.
     * @return escaped mask
     */
    private static String escapeSpecialCharacters(String unescaped) {
        String escaped = unescaped;
        // replaceAll takes a regex, so the bracket is escaped in the pattern and doubly escaped in
        // the replacement to produce one literal backslash.
        escaped = escaped.replaceAll("\\[", "\\\\[");  //[
        escaped = escaped.replaceAll("\\]", "\\\\]");  //]
        escaped = escaped.replaceAll("\\(", "\\\\("); //(
        escaped = escaped.replaceAll("\\)", "\\\\)"); //)
        escaped = escaped.replaceAll("\\{", "\\\\{"); //{
        escaped = escaped.replaceAll("\\}", "\\\\}"); //}
        return escaped;
    }
    
    /**
     * Utility method that translates the given Accpac error priority to the mapped SData severity.
     * @param errorPriority The error priority.
     * @return The mapped SData severity.
     */
    private static SDataDiagnosis.Severity accpacErrPriorityToSdataSeverity(
            final com.zenvonor.accpac.sm.Error.ErrorPriority errorPriority) {
        // A null priority throws a NullPointerException at this switch.
        switch (errorPriority) {
            case Message:
                return SDataDiagnosis.Severity.INFO;

            case Warning:
                return SDataDiagnosis.Severity.WARNING;

            case SevereError:
                return SDataDiagnosis.Severity.FATAL;

            default:
                // Every other priority is reported as ERROR.
                return SDataDiagnosis.Severity.ERROR;
        }
    }


}
