/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Loads the stand-in's data file smdata.xml (classpath, next to this class) and keeps the
 * in-memory record store that views of every Program share, per company and view ID.
 */
package com.zenvonor.accpac.sm;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SmData {

    static final String RESOURCE = "smdata.xml";

    private static SmData instance;

    String systemID;
    String systemName;
    String systemVersion;
    final Map<String, CompanyDef> companies = new LinkedHashMap<String, CompanyDef>();
    final Map<String, UserDef> users = new LinkedHashMap<String, UserDef>();
    final Map<String, ReportDef> reports = new LinkedHashMap<String, ReportDef>();
    final Map<String, ViewDef> views = new LinkedHashMap<String, ViewDef>();

    /** Record store: company ID + "/" + view ID to its table. */
    private final Map<String, Table> tables = new HashMap<String, Table>();
    private static final AtomicLong VERSIONS = new AtomicLong();

    static synchronized SmData get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    static final class CompanyDef {
        String id, name, currency, charset;
        boolean multicurrency;
        final List<AppDef> apps = new ArrayList<AppDef>();
        final List<YearDef> years = new ArrayList<YearDef>();
    }

    static final class AppDef {
        String id, version, sequence, selector;
        int dataLevel;
        boolean startup;
    }

    static final class YearDef {
        String year;
        int periods, qtr4;
        boolean active;
        Date[] start, end;
        boolean[] open;
    }

    static final class UserDef {
        String id, name, language, status;
        volatile String password;
        final List<String> oldPasswords = new ArrayList<String>();
        final Set<String> rights = new HashSet<String>();
        Set<String> companies;
        boolean canChangePassword, timecard;
    }

    static final class ReportDef {
        String name, description, right;
        final List<String> files = new ArrayList<String>();
        final List<ParamDef> params = new ArrayList<ParamDef>();
    }

    static final class ParamDef {
        String name, description, type, defaultValue;
        final List<String[]> items = new ArrayList<String[]>();
    }

    static final class FieldDef {
        int id;
        String name, description, mask, defaultText, formula, from;
        ViewField.ViewFieldType type;
        int length, digits, decimals;
        boolean editable, enabled, required, auto;
        Object[] listValues;
        String[] listTexts;
        Pattern maskPattern;
        boolean maskUpper;
        FilterExpr.Node formulaNode;
    }

    static final class ProcessDef {
        String over;
        FilterExpr.Node where;
        String countField;
        final List<String> sumFields = new ArrayList<String>();
        final List<FilterExpr.Node> sumOf = new ArrayList<FilterExpr.Node>();
    }

    static final class ViewDef {
        String id, description, header, source, inquire, maintain;
        int protocol;
        boolean etag;
        final List<FieldDef> fields = new ArrayList<FieldDef>();
        final Map<String, FieldDef> byName = new HashMap<String, FieldDef>();
        final List<int[]> keys = new ArrayList<int[]>();
        final List<String> details = new ArrayList<String>();
        final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        ProcessDef process;

        FieldDef field(String name) {
            return name == null ? null : byName.get(ASCIIComparer.toUpperCase(name.trim()));
        }
    }

    static final class Rec {
        Object[] values;
        long version;

        Rec(Object[] values) {
            this.values = values;
            this.version = VERSIONS.incrementAndGet();
        }
    }

    static final class Table {
        final ViewDef def;
        final List<Rec> recs = new ArrayList<Rec>();

        Table(ViewDef def) {
            this.def = def;
        }
    }

    static long nextVersion() {
        return VERSIONS.incrementAndGet();
    }

    // ---------------------------------------------------------------- loading

    private static SmData load() {
        final SmData d = new SmData();
        try (InputStream in = SmData.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("The stand-in data file " + RESOURCE + " is not on the classpath");
            }
            final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            final Element sys = children(root, "system").get(0);
            d.systemID = sys.getAttribute("id");
            d.systemName = sys.getAttribute("name");
            d.systemVersion = sys.getAttribute("version");
            for (Element c : children(root, "company")) {
                d.readCompany(c);
            }
            for (Element u : children(root, "user")) {
                d.readUser(u);
            }
            for (Element r : children(root, "report")) {
                d.readReport(r);
            }
            for (Element v : children(root, "view")) {
                d.readView(v);
            }
            for (ViewDef v : d.views.values()) {
                if (v.header != null) {
                    d.views.get(v.header).details.add(v.id);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the stand-in data file " + RESOURCE, e);
        }
        return d;
    }

    private static List<Element> children(Element parent, String name) {
        final List<Element> result = new ArrayList<Element>();
        final NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            final Node n = list.item(i);
            if (n instanceof Element && n.getNodeName().equals(name)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String attr(Element e, String name, String def) {
        return e.hasAttribute(name) ? e.getAttribute(name) : def;
    }

    private static boolean flag(Element e, String name, boolean def) {
        return e.hasAttribute(name) ? A4wapi.booleanOfString(e.getAttribute(name)) : def;
    }

    private static int number(Element e, String name, int def) {
        return e.hasAttribute(name) ? Integer.decode(e.getAttribute(name).trim()) : def;
    }

    private static List<String> words(String text) {
        final List<String> result = new ArrayList<String>();
        for (String w : text.trim().split("\\s+")) {
            if (!w.isEmpty()) {
                result.add(w);
            }
        }
        return result;
    }

    private void readCompany(Element e) {
        final CompanyDef c = new CompanyDef();
        c.id = ASCIIComparer.toUpperCase(e.getAttribute("id"));
        c.name = e.getAttribute("name");
        c.currency = e.getAttribute("currency");
        c.multicurrency = flag(e, "multicurrency", false);
        c.charset = attr(e, "charset", "ISO-8859-1");
        for (Element a : children(e, "application")) {
            final AppDef app = new AppDef();
            app.id = ASCIIComparer.toUpperCase(a.getAttribute("id"));
            app.version = a.getAttribute("version");
            app.sequence = attr(a, "sequence", "00");
            app.selector = attr(a, "selector", "");
            app.dataLevel = number(a, "dataLevel", 0);
            app.startup = flag(a, "startup", true);
            c.apps.add(app);
        }
        for (Element y : children(e, "fiscalYear")) {
            final YearDef year = new YearDef();
            year.year = y.getAttribute("year");
            year.periods = number(y, "periods", 12);
            year.qtr4 = number(y, "qtr4", 3);
            year.active = flag(y, "active", true);
            year.start = new Date[year.periods];
            year.end = new Date[year.periods];
            year.open = new boolean[year.periods];
            final List<String> locked = words(attr(y, "locked", ""));
            // Twelve periods are calendar months; any other count gives periods of 28 days.
            // The last period ends the day before the year's anniversary.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(parseDate(y.getAttribute("start")));
            final Calendar next = (Calendar) cal.clone();
            next.add(Calendar.YEAR, 1);
            for (int p = 0; p < year.periods; p++) {
                year.start[p] = cal.getTime();
                if (p == year.periods - 1) {
                    cal.setTime(next.getTime());
                } else {
                    cal.add(year.periods == 12 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, year.periods == 12 ? 1 : 28);
                }
                final Calendar last = (Calendar) cal.clone();
                last.add(Calendar.DAY_OF_MONTH, -1);
                year.end[p] = last.getTime();
                year.open[p] = !locked.contains(Integer.toString(p + 1));
            }
            c.years.add(year);
        }
        companies.put(c.id, c);
    }

    private void readUser(Element e) {
        final UserDef u = new UserDef();
        u.id = ASCIIComparer.toUpperCase(e.getAttribute("id"));
        u.password = e.getAttribute("password");
        u.name = attr(e, "name", u.id);
        u.language = attr(e, "language", "eng");
        u.status = attr(e, "status", "active");
        u.canChangePassword = flag(e, "canChangePassword", true);
        u.timecard = flag(e, "timecard", false);
        for (String r : words(attr(e, "rights", ""))) {
            u.rights.add(ASCIIComparer.toUpperCase(r));
        }
        if (e.hasAttribute("companies")) {
            u.companies = new HashSet<String>();
            for (String c : words(e.getAttribute("companies"))) {
                u.companies.add(ASCIIComparer.toUpperCase(c));
            }
        }
        users.put(u.id, u);
    }

    private void readReport(Element e) {
        final ReportDef r = new ReportDef();
        r.name = ASCIIComparer.toUpperCase(e.getAttribute("name"));
        r.description = attr(e, "description", r.name);
        r.right = e.hasAttribute("right") ? e.getAttribute("right") : null;
        for (String f : words(e.getAttribute("files"))) {
            r.files.add(ASCIIComparer.toUpperCase(f));
        }
        for (Element p : children(e, "param")) {
            final ParamDef param = new ParamDef();
            param.name = ASCIIComparer.toUpperCase(p.getAttribute("name"));
            param.description = attr(p, "description", param.name);
            param.type = ASCIIComparer.toUpperCase(attr(p, "type", "STRING"));
            param.defaultValue = attr(p, "default", "");
            for (Element i : children(p, "item")) {
                param.items.add(new String[] {i.getAttribute("value"), i.getAttribute("text")});
            }
            r.params.add(param);
        }
        reports.put(r.name, r);
    }

    private void readView(Element e) {
        final ViewDef v = new ViewDef();
        v.id = ASCIIComparer.toUpperCase(e.getAttribute("id"));
        v.description = attr(e, "description", v.id);
        v.header = e.hasAttribute("header") ? ASCIIComparer.toUpperCase(e.getAttribute("header")) : null;
        v.source = e.hasAttribute("source") ? e.getAttribute("source") : null;
        v.inquire = e.hasAttribute("inquire") ? e.getAttribute("inquire") : null;
        v.maintain = e.hasAttribute("maintain") ? e.getAttribute("maintain") : null;
        v.protocol = number(e, "protocol", 0);
        v.etag = flag(e, "etag", true);
        for (Element f : children(e, "field")) {
            final int repeat = number(f, "repeat", 0);
            for (int i = repeat == 0 ? 0 : 1; i <= repeat; i++) {
                final FieldDef fd = readField(f, repeat == 0 ? "" : Integer.toString(i));
                fd.id = v.fields.size() + 1;
                v.fields.add(fd);
                v.byName.put(fd.name, fd);
            }
        }
        for (Element k : children(e, "key")) {
            final List<String> names = words(k.getAttribute("fields"));
            final int[] key = new int[names.size()];
            for (int i = 0; i < key.length; i++) {
                key[i] = v.field(names.get(i)).id - 1;
            }
            v.keys.add(key);
        }
        for (FieldDef fd : v.fields) {
            if (fd.formula != null) {
                fd.formulaNode = FilterExpr.parse(fd.formula);
            }
        }
        for (Element r : children(e, "record")) {
            final Map<String, String> rec = new HashMap<String, String>();
            final NamedNodeMap attrs = r.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                rec.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
            }
            v.records.add(rec);
        }
        for (Element p : children(e, "process")) {
            final ProcessDef pd = new ProcessDef();
            pd.over = ASCIIComparer.toUpperCase(attr(p, "over", v.id));
            pd.where = FilterExpr.parse(attr(p, "where", ""));
            for (Element c : children(p, "count")) {
                pd.countField = c.getAttribute("field");
            }
            for (Element s : children(p, "sum")) {
                pd.sumFields.add(s.getAttribute("field"));
                pd.sumOf.add(FilterExpr.parse(s.getAttribute("of")));
            }
            v.process = pd;
        }
        views.put(v.id, v);
    }

    private static FieldDef readField(Element f, String suffix) {
        final FieldDef fd = new FieldDef();
        fd.name = ASCIIComparer.toUpperCase(f.getAttribute("name")) + suffix;
        fd.description = attr(f, "description", fd.name) + (suffix.isEmpty() ? "" : " " + suffix);
        fd.type = ViewField.ViewFieldType.valueOf(f.getAttribute("type"));
        fd.length = number(f, "length", 0);
        fd.digits = number(f, "digits", 15);
        fd.decimals = number(f, "decimals", 0);
        fd.formula = f.hasAttribute("formula") ? f.getAttribute("formula") : null;
        fd.from = f.hasAttribute("from") ? ASCIIComparer.toUpperCase(f.getAttribute("from")) : null;
        fd.editable = flag(f, "editable", fd.formula == null && fd.from == null);
        fd.enabled = flag(f, "enabled", true);
        fd.required = flag(f, "required", false);
        fd.auto = flag(f, "auto", false);
        fd.defaultText = f.hasAttribute("default") ? f.getAttribute("default") : null;
        fd.mask = f.hasAttribute("mask") ? f.getAttribute("mask") : null;
        if (fd.mask != null) {
            maskToPattern(fd);
        }
        final List<Element> items = children(f, "item");
        if (!items.isEmpty()) {
            fd.listValues = new Object[items.size()];
            fd.listTexts = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                fd.listValues[i] = convert(fd, items.get(i).getAttribute("value"), null);
                fd.listTexts[i] = items.get(i).getAttribute("text");
            }
        }
        return fd;
    }

    /**
     * A mask is literal text with placeholders %[-0]nT, T one of A (letters), N (letters and
     * digits), D (digits), C (any character); an upper-case T upper-cases the value; %% is a %.
     */
    private static void maskToPattern(FieldDef fd) {
        final Matcher m = Pattern.compile("%%|%[-0]?([0-9]*)([ANDCandc])").matcher(fd.mask);
        final StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(fd.mask.substring(last, m.start())));
            if (m.group().equals("%%")) {
                regex.append("%");
            } else {
                final String n = m.group(1).isEmpty() ? "1" : m.group(1);
                final char t = m.group(2).charAt(0);
                fd.maskUpper |= Character.isUpperCase(t);
                final String cls = "Aa".indexOf(t) >= 0 ? "\\p{Alpha}" : "Nn".indexOf(t) >= 0 ? "\\p{Alnum}"
                        : "Dd".indexOf(t) >= 0 ? "\\p{Digit}" : ".";
                regex.append(cls).append("{0,").append(n).append('}');
            }
            last = m.end();
        }
        regex.append(Pattern.quote(fd.mask.substring(last)));
        fd.maskPattern = Pattern.compile(regex.toString());
    }

    // ---------------------------------------------------------------- values

    static Date parseDate(String text) {
        final String t = text.trim();
        if (t.isEmpty() || t.equals("00000000")) {
            return null;
        }
        try {
            return new SimpleDateFormat(t.length() == 8 ? "yyyyMMdd" : "yyyy-MM-dd").parse(t);
        } catch (ParseException e) {
            throw new IllegalArgumentException("\"" + text + "\" is not a date", e);
        }
    }

    static Date parseTime(String text) {
        final String t = text.trim();
        try {
            final SimpleDateFormat f = new SimpleDateFormat(t.indexOf(':') < 0 ? "HHmmss" : t.length() > 5 ? "HH:mm:ss" : "HH:mm");
            return f.parse(t);
        } catch (ParseException e) {
            throw new IllegalArgumentException("\"" + text + "\" is not a time", e);
        }
    }

    static Date dateOnly(Date d) {
        if (d == null) {
            return null;
        }
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date timeOnly(Date d) {
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        final Calendar t = Calendar.getInstance();
        t.clear();
        t.set(1970, Calendar.JANUARY, 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        return t.getTime();
    }

    static Object defaultValue(FieldDef f) {
        return f.defaultText != null ? convert(f, f.defaultText, null) : convert(f, null, null);
    }

    /**
     * Converts a value to the Java type of the field: Char String, Byte byte[], Int Short, Long
     * Integer, Bool Boolean, Real Double, Decimal BigDecimal, Date and Time Date. With a charset,
     * text must be encodable and fit the field length in bytes. Unparsable input gives
     * IllegalArgumentException.
     */
    static Object convert(FieldDef f, Object in, Charset charset) {
        switch (f.type) {
            case Char: {
                String s = in == null ? "" : in instanceof Date ? new SimpleDateFormat("yyyyMMdd").format((Date) in) : in.toString();
                int end = s.length();
                while (end > 0 && s.charAt(end - 1) == ' ') {
                    end--;
                }
                s = s.substring(0, end);
                if (f.maskUpper) {
                    s = ASCIIComparer.toUpperCase(s);
                }
                if (charset != null) {
                    checkText(s, charset, f.length);
                }
                return s;
            }
            case Byte: {
                final byte[] b = in == null ? new byte[0] : in instanceof byte[] ? ((byte[]) in).clone()
                        : Base64.getDecoder().decode(in.toString().trim());
                if (f.length > 0 && b.length > f.length) {
                    throw new IllegalArgumentException(f.name + " holds at most " + f.length + " bytes");
                }
                return b;
            }
            case Int:
                return Short.valueOf(toWhole(f, in, Short.MIN_VALUE, Short.MAX_VALUE).shortValue());
            case Long:
                return Integer.valueOf(toWhole(f, in, Integer.MIN_VALUE, Integer.MAX_VALUE).intValue());
            case Bool:
                if (in == null) {
                    return Boolean.FALSE;
                } else if (in instanceof Boolean) {
                    return in;
                } else if (in instanceof Number) {
                    return ((Number) in).doubleValue() != 0;
                }
                return A4wapi.booleanOfString(in.toString());
            case Real:
                return Double.valueOf(toDecimal(in).doubleValue());
            case Decimal: {
                final BigDecimal d = toDecimal(in).setScale(f.decimals, RoundingMode.HALF_UP);
                if (d.precision() - d.scale() > f.digits - f.decimals) {
                    throw new IllegalArgumentException(d.toPlainString() + " has too many digits for " + f.name);
                }
                return d;
            }
            case Date:
                return in == null ? null : in instanceof Date ? dateOnly((Date) in) : parseDate(in.toString());
            case Time:
                return timeOnly(in == null ? new Date(0) : in instanceof Date ? (Date) in : parseTime(in.toString()));
            default:
                throw new IllegalArgumentException("Unknown field type " + f.type);
        }
    }

    private static BigDecimal toDecimal(Object in) {
        if (in == null) {
            return BigDecimal.ZERO;
        } else if (in instanceof BigDecimal) {
            return (BigDecimal) in;
        } else if (in instanceof Boolean) {
            return ((Boolean) in) ? BigDecimal.ONE : BigDecimal.ZERO;
        } else if (in instanceof Number) {
            return new BigDecimal(in.toString());
        }
        final String s = in.toString().trim();
        try {
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("\"" + in + "\" is not a number", e);
        }
    }

    private static BigDecimal toWhole(FieldDef f, Object in, long min, long max) {
        final BigDecimal d = toDecimal(in);
        if (d.stripTrailingZeros().scale() > 0 || d.compareTo(BigDecimal.valueOf(min)) < 0
                || d.compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new IllegalArgumentException(d.toPlainString() + " is not a valid value for " + f.name);
        }
        return d;
    }

    /** Checks that text can be coded in the charset and fits maxBytes (0: no limit). */
    static void checkText(String s, Charset charset, int maxBytes) {
        final CharsetEncoder enc = charset.newEncoder();
        if (!enc.canEncode(s)) {
            int i = 0;
            while (i < s.length() && enc.canEncode(s.substring(0, i + 1))) {
                i++;
            }
            throw new InvalidCharacterException("The character at position " + (i + 1) + " of \"" + s
                    + "\" cannot be coded in " + charset.name(), s.substring(0, i));
        }
        if (maxBytes > 0 && s.getBytes(charset).length > maxBytes) {
            int n = s.length();
            while (n > 0 && s.substring(0, n).getBytes(charset).length > maxBytes) {
                n--;
            }
            throw new StringTooLongException("\"" + s + "\" is longer than " + maxBytes + " bytes", s.substring(0, n));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof byte[]) {
            return Arrays.compare((byte[]) a, (byte[]) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        return ((Comparable) a).compareTo(b);
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : b != null && compareValues(a, b) == 0;
    }

    /** Text of a value as a key segment or list entry. */
    static String text(FieldDef f, Object v) {
        if (v == null) {
            return "";
        } else if (f.type == ViewField.ViewFieldType.Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        } else if (f.type == ViewField.ViewFieldType.Time) {
            return new SimpleDateFormat("HH:mm:ss").format((Date) v);
        } else if (v instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) v);
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    // ---------------------------------------------------------------- store

    /** The shared table of a view in a company, seeded on first use. */
    Table table(String companyID, ViewDef def) {
        synchronized (tables) {
            final String k = companyID + "/" + def.id;
            Table t = tables.get(k);
            if (t == null) {
                t = new Table(def);
                seed(t, companies.get(companyID));
                tables.put(k, t);
            }
            return t;
        }
    }

    private void seed(Table t, CompanyDef company) {
        final ViewDef def = t.def;
        if ("fiscalCalendar".equals(def.source)) {
            for (YearDef y : company.years) {
                final Map<String, Object> rec = new HashMap<String, Object>();
                rec.put("FSCYEAR", y.year);
                rec.put("PERIODS", y.periods);
                rec.put("QTR4PERD", y.qtr4);
                rec.put("ACTIVE", y.active);
                for (int p = 0; p < y.periods; p++) {
                    rec.put("BGNDATE" + (p + 1), y.start[p]);
                    rec.put("ENDDATE" + (p + 1), y.end[p]);
                }
                t.recs.add(new Rec(row(def, rec)));
            }
        }
        for (Map<String, String> r : def.records) {
            final String only = r.get("company");
            if (only == null || ASCIIComparer.equalsIgnoreCase(only, company.id)) {
                final Map<String, Object> rec = new HashMap<String, Object>(r);
                rec.remove("company");
                t.recs.add(new Rec(row(def, rec)));
            }
        }
    }

    private static Object[] row(ViewDef def, Map<String, ?> values) {
        final Object[] row = new Object[def.fields.size()];
        for (FieldDef f : def.fields) {
            row[f.id - 1] = values.containsKey(f.name) ? convert(f, values.get(f.name), null) : defaultValue(f);
        }
        for (FieldDef f : def.fields) {
            if (f.formulaNode != null) {
                row[f.id - 1] = convert(f, f.formulaNode.eval(FilterExpr.resolver(def, row, null)), null);
            }
        }
        return row;
    }

    /** Removes the detail records of a removed header record, through every level. */
    void cascadeDelete(String companyID, ViewDef header, Object[] headerValues) {
        for (String detailID : header.details) {
            final ViewDef detail = views.get(detailID);
            final Table t = table(companyID, detail);
            final List<Object[]> removed = new ArrayList<Object[]>();
            synchronized (t) {
                for (int i = t.recs.size() - 1; i >= 0; i--) {
                    if (boundMatch(header, headerValues, detail, t.recs.get(i).values)) {
                        removed.add(t.recs.remove(i).values);
                    }
                }
            }
            for (Object[] r : removed) {
                cascadeDelete(companyID, detail, r);
            }
        }
    }

    /** True when the detail row has the header row's key 0 values in the fields of the same names. */
    static boolean boundMatch(ViewDef header, Object[] headerValues, ViewDef detail, Object[] detailValues) {
        if (header.keys.isEmpty()) {
            return true;
        }
        for (int hi : header.keys.get(0)) {
            final FieldDef df = detail.field(header.fields.get(hi).name);
            if (df != null && !sameValue(headerValues[hi], detailValues[df.id - 1])) {
                return false;
            }
        }
        return true;
    }

    /** The shared data directory of the system database. */
    String directory() {
        String dir = System.getProperty("com.zenvonor.accpac.sm.directory");
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"), ASCIIComparer.toLowerCase(systemID)).getPath();
        }
        final File f = new File(dir);
        if (!f.isDirectory() && !f.mkdirs()) {
            throw new IllegalStateException("Cannot create the shared data directory " + f);
        }
        return f.getAbsolutePath();
    }
}
