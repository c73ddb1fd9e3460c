package com.zenvonor.orion.sdata.date;

import com.zenvonor.swt.common.date.LocaleToDateFormatMap;

/**
 * Static class to hold date format to be used in date conversion from iso to SQL and vice-versa when date unit is locale. 
 */
public class DateFormat {
    
    /**
     * Per-thread holder; a pooled thread keeps the last pattern set on it until it is set again.
     */
    static ThreadLocal<String> dateContext  = new ThreadLocal<String>();  
    
    public static void setDateFormatPattern(String date_format_value) {
        dateContext.set(date_format_value);
    }

    /**
     * Falls back lazily to the default format, so a thread that never had a pattern set still gets
     * a non-null value.
     */
    public static String getDateFormatPattern() {
        if(dateContext.get() == null) {
            setDateFormatPattern(LocaleToDateFormatMap.getDefaultDateFormat());
        }
        return dateContext.get();
    }
}
