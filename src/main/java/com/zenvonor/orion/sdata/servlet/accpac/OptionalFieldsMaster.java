/*
 * Loads optional field definitions and their lists of allowed values from a header view and a
 * detail view opened on a program, and caches each definition by field name. Each definition is
 * built from the header's current record after a read, walking the detail view from goTop through
 * goNext. All access is synchronized on the instance, and once dispose has released both views,
 * any further get throws.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.View;
import com.zenvonor.orion.sdata.servlet.SDataHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operations for getting optional fields
 */
final class OptionalFieldsMaster {
    private static final String OPTFIELD = "OPTFIELD";
    private static final String CSOPTFD_VIEW = "CS0012";
    private static final String CSOPTFH_VIEW = "CS0011";

    /**
     * csoptfh holds one record per optional field, keyed by OPTFIELD; csoptfd holds that field's
     * values.
     */
    private final View csoptfh, csoptfd;
    /**
     * May hold null values, recording names that have no header record.
     */
    private final Map<String, OptionalFieldDefinition> fieldDefinitions;
    private boolean disposed = false;

    OptionalFieldsMaster(Program program) {
        super();
        fieldDefinitions = new HashMap<String, OptionalFieldDefinition>();
        csoptfh = new View(program, CSOPTFH_VIEW);
        csoptfd = new View(program, CSOPTFD_VIEW);
        // The views are composed with each other in both directions before anything is read.
        csoptfh.compose(new View[] { csoptfd });
        csoptfd.compose(new View[] { csoptfh });
        // Set the detail view order to 1
        csoptfd.setOrder(1);
    }

    /**
     * Disposes the object.
     */
    synchronized void dispose() {
        csoptfd.dispose();
        csoptfh.dispose();

        disposed = true;
    }

    synchronized OptionalFieldDefinition get(String field) {
        // Raised as a NullPointerException carrying a message rather than as a state exception.
        if (disposed)
            throw new NullPointerException("The object has been disposed");

        OptionalFieldDefinition result = fieldDefinitions.get(field);
        // Example: the first get of an unknown name reads the header once and stores null; a
        // second call finds null but containsKey is true, so it returns null without reading
        // again.
        if (result == null && !fieldDefinitions.containsKey(field)) {
            // We have to see if we have to load this field
            csoptfh.set(OPTFIELD, field);
            if (csoptfh.read(false))
                result = new OptionalFieldDefinition(csoptfh, csoptfd);

            // Add the result to the map
            fieldDefinitions.put(field, result);
        }
        // Null when the header has no record for the name.
        return result;
    }

    /**
     * An immutable snapshot of one header record plus its detail values, built only by get.
     */
    static final class OptionalFieldDefinition {
        private static final String CSOPTFH_VALIDATE = "VALIDATE";
        private static final String CSOPTFH_ALLOWNULL = "ALLOWNULL";
        private static final String CSOPTFH_DECIMALS = "DECIMALS";
        private static final String CSOPTFH_LENGTH = "LENGTH";
        private static final String CSOPTFH_TYPE = "TYPE";
        private static final String CSOPTFH_FDESC = "FDESC";

        private final String name, description;
        private final OptionalFieldType type;
        private final int length, decimals;
        private final boolean allowNull, validate;
        private final List<Detail> details = new ArrayList<Detail>();

        private OptionalFieldDefinition(View csoptfh, View csoptfd) {
            // Text fields are trimmed of surrounding spaces before they are stored.
            name = ((String) csoptfh.get(OPTFIELD)).trim();
            description = ((String) csoptfh.get(CSOPTFH_FDESC)).trim();
            // Null if the stored type code is not mapped.
            type = OptionalFieldType.getEnumOfNative((Short) csoptfh.get(CSOPTFH_TYPE));
            // Length and decimals come back as Short and are widened to int.
            length = (Short) csoptfh.get(CSOPTFH_LENGTH);
            decimals = (Short) csoptfh.get(CSOPTFH_DECIMALS);
            allowNull = (Boolean) csoptfh.get(CSOPTFH_ALLOWNULL);
            validate = (Boolean) csoptfh.get(CSOPTFH_VALIDATE);
            // If goTop finds nothing, the list stays empty; otherwise the first record is added,
            // then one more for each goNext that succeeds.
            if (csoptfd.goTop()) {
                details.add(new Detail(csoptfd));

                while (csoptfd.goNext())
                    details.add(new Detail(csoptfd));
            }
        }

        /**
         * Returns the internal list, so changes made by a caller show up in the cached definition.
         */
        List<Detail> getDetails() {
            return details;
        }

        String getName() {
            return name;
        }

        String getDescription() {
            return description;
        }

        OptionalFieldType getType() {
            return type;
        }

        int getLength() {
            return length;
        }

        int getDecimals() {
            return decimals;
        }

        boolean isAllowNull() {
            return allowNull;
        }

        boolean isValidate() {
            return validate;
        }
    }

    /**
     * One allowed value of an optional field, converted to its SData string form.
     */
    static final class Detail {
        private static final String CSOPTFD_VDESC = "VDESC";
        private static final String CSOPTFD_VALUE = "VALUE";
        private static final String CSOPTFD_TYPE = "TYPE";
        private static final String CSOPTFD_VALIFDATE = "VALIFDATE";
        private static final String CSOPTFD_VALIFTIME = "VALIFTIME";

        private final String value;
        private final String description;
        private final OptionalFieldType type;

        private Detail(View csoptfd) {
            type = OptionalFieldType.getEnumOfNative((Short) csoptfd.get(CSOPTFD_TYPE));
            // Date and time values live in separate date-typed columns and are formatted through
            // SDataHelper; every other type, including an unmapped one, is read from the VALUE
            // text column.
            if (type == OptionalFieldType.DATE) {
                Object dateValue = csoptfd.get(CSOPTFD_VALIFDATE);
                value = SDataHelper.getSDataDate((Date) dateValue);
            }
            else if(type == OptionalFieldType.TIME) {
                Date timeValue = (Date)csoptfd.get(CSOPTFD_VALIFTIME);
                value =  SDataHelper.getSDataTime(timeValue);
            }
            else {
                value = ((String) csoptfd.get(CSOPTFD_VALUE)).trim();
            }
            // The description is read the same way for every type.
            description = ((String) csoptfd.get(CSOPTFD_VDESC)).trim();
        }

        String getValue() {
            return value;
        }

        String getDescription() {
            return description;
        }

        OptionalFieldType getType() {
            return type;
        }
    }
}
