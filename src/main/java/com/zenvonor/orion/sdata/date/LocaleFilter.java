/*
 * Resolves a date-format pattern once per HTTP session from the request's accepted locales and
 * caches it in the session attribute DATE_FORMAT. It then hands the pattern to the current thread
 * through DateFormat.setDateFormatPattern before passing the request down the chain. Lookup tries
 * full locale strings first, then bare language codes, then the default format from
 * LocaleToDateFormatMap. Later requests in the same session reuse the stored pattern without
 * looking at their locales.
 */
package com.zenvonor.orion.sdata.date;

import com.zenvonor.swt.common.date.LocaleToDateFormatMap;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet filter responsible for stocking DateFormat in the session variable DATE_FORMAT
 * If the locale provided by the client is not found, then, default date format is used.
 */
public class LocaleFilter implements Filter{

    private static final Logger logger = LoggerFactory.getLogger(LocaleFilter.class);
    
    @Override
    public void doFilter(ServletRequest iRequest, ServletResponse arg1, FilterChain iFilterChain) throws IOException,
            ServletException {
        
        // getSession() with no argument creates a session when none exists, so every request
        // leaves with a session that holds the format.
        HttpSession session = ((HttpServletRequest)iRequest).getSession();
        String session_variable = null;
        if(session.getAttribute(DATE_FORMAT) == null) {
            session_variable = locateDateFormat(iRequest.getLocales(), false);
            if (session_variable == null) {
                logger.debug("try locale language only as no match for full locale has been found");
                // getLocales() is called again for the second pass because the first pass has
                // already consumed the enumeration.
                session_variable = locateDateFormat(iRequest.getLocales(), true);
            }
            if(session_variable == null) {
                logger.debug("setting default date format as no matching format have been found");
                session_variable = LocaleToDateFormatMap.getDefaultDateFormat();
            }
            logger.info("Setting " + DATE_FORMAT + " session variable to " + session_variable);
            //Set the date format default or found session variable.
            session.setAttribute(DATE_FORMAT, session_variable);
        } else {
            session_variable = (String) session.getAttribute(DATE_FORMAT);
        }
        // This runs on every request, including cached ones, because the value is per thread and
        // the thread serving this request may still hold a pattern set for another session.
        DateFormat.setDateFormatPattern(session_variable);
        iFilterChain.doFilter(iRequest, arg1);
    }

    /**
     * Walks the locales in the client's order of preference and stops at the first one the map
     * knows, returning null when none match; the trace line logs misses as null too.
     */
    private String locateDateFormat(Enumeration<Locale> locales, boolean justUseLanguage) {
        String dateFormat = null;
        while (locales.hasMoreElements() && dateFormat == null) {
            Locale locale = locales.nextElement();
            String value = justUseLanguage ? locale.getLanguage() : localeToString(locale);
            dateFormat = LocaleToDateFormatMap.getDateFormat(value);
            logger.trace(dateFormat + " has been found for language " + locale.getLanguage());
        }
        return dateFormat;
    }
    
    /**
     * Convert a locale into a string using standard java locale toString with transformation to lower case and
     * _ replace by dash
     * @param locale
     * @return
     */
    private String localeToString(Locale locale) {
        // For example, Locale fr_CA gives "fr_CA", then "fr_ca", then "fr-ca"; lower-casing with
        // ENGLISH keeps the result independent of the server's default locale.
        return locale.toString().toLowerCase(Locale.ENGLISH).replace("_", "-");
    }

    @Override
    public void destroy() {
        logger.trace("LocaleFilter.destroy()");
    }

    @Override
    public void init(FilterConfig arg0) throws ServletException {
        logger.trace("LocaleFilter.init(...)");
    }
    
    private static final String DATE_FORMAT = "DATE_FORMAT";
}
