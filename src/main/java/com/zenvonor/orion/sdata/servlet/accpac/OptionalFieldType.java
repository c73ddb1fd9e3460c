/*
 * Lists the types an optional field can take and translates the numeric type codes stored in the
 * optional-field views into these constants.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration that defines the types an optional field can have.
 */
enum OptionalFieldType {
    TEXT, AMOUNT, NUMBER, INTEGER, YESNO, DATE, TIME;

    /**
     * Read-only after class initialisation; keyed by Integer.
     */
    private static final Map<Integer, OptionalFieldType> NATIVE_MAP;
    static {
        HashMap<Integer, OptionalFieldType> map = new HashMap<Integer, OptionalFieldType>() {
            private static final long serialVersionUID = 1L;

            // Instance initializer
            {
                put(1, TEXT);
                put(3, DATE);
                put(4, TIME);
                put(6, NUMBER);
                put(8, INTEGER);
                put(9, YESNO);
                put(100, AMOUNT);
            }
        };
        NATIVE_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Taking an int makes a Short code from a view unbox and box again as an Integer key; any code
     * outside the seven mapped ones, such as 2, yields null.
     */
    static OptionalFieldType getEnumOfNative(int nativeValue) {
        return NATIVE_MAP.get(nativeValue);
    }
}
