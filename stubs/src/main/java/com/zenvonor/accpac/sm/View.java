/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A view of the data file: a record buffer over the records that all programs of a company
 * share in memory. Navigation runs in the order of the current key over the records that
 * match the filter and, for a view composed with its header, the header's key. A view
 * notifies its listeners of every change of a field value and of key field editability.
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class View {
    public enum FilterOrigin {
        FromStart, FromCurrent
    }

    public enum RecordGenerateMode {
        NoInsert, Insert
    }

    /** What the user may do with the view's records. */
    public static final class Security {
        private final boolean inquire, add, modify, delete;

        Security(boolean inquire, boolean add, boolean modify, boolean delete) {
            this.inquire = inquire;
            this.add = add;
            this.modify = modify;
            this.delete = delete;
        }

        public boolean getInquire() {
            return inquire;
        }

        public boolean getAdd() {
            return add;
        }

        public boolean getModify() {
            return modify;
        }

        public boolean getDelete() {
            return delete;
        }
    }

    private static final int REASON_FAILED = 1;
    private static final int REASON_CONFLICT = 1026;

    private final Program program;
    private final SmData data = SmData.get();
    private final SmData.ViewDef def;
    private final SmData.Table table;
    private final Charset charset;
    private final Object[] values;
    private final ViewFields fields;
    private final ViewKeys keys;
    private final List<NotificationListener> listeners = new CopyOnWriteArrayList<NotificationListener>();

    /** The composed header and, pairwise, this view's fields holding the header's key 0 fields. */
    private View header;
    private int[] bound = new int[0];
    private int[] boundHeader = new int[0];
    private Object[] headerSeen;

    private int order;
    private boolean ascending = true;
    private FilterExpr.Node filter;
    /** Before the next move, the buffer's key is the position (FilterOrigin.FromCurrent). */
    private boolean fromCurrent;
    /** The values of the record last positioned on; null before the first record. */
    private Object[] position;
    private SmData.Rec current;
    private long readVersion;
    private String eTag;
    private boolean dirty;
    private boolean unposted;
    private boolean isNew = true;
    private boolean disposed;

    public View(Program program, String viewID) {
        program.checkUsable();
        this.program = program;
        this.def = viewID == null ? null : data.views.get(ASCIIComparer.toUpperCase(viewID.trim()));
        if (def == null) {
            throw new IllegalArgumentException("View " + viewID + " does not exist");
        }
        this.table = data.table(program.getSession().getCompanyID(), def);
        this.charset = program.getSession().charset();
        this.values = new Object[def.fields.size()];
        this.fields = new ViewFields(this, def);
        this.keys = new ViewKeys(fields, def);
        for (SmData.FieldDef f : def.fields) {
            values[f.id - 1] = SmData.defaultValue(f);
        }
        computeFormulas();
    }

    /** The open flags are accepted as given; every view of the stand-in opens the same way. */
    public View(Program program, String viewID, int flags, int reserved, int mode) {
        this(program, viewID);
    }

    public String getViewID() {
        return def.id;
    }

    public String getDescription() {
        return def.description;
    }

    public Program getProgram() {
        return program;
    }

    public Program getParent() {
        return program;
    }

    public ViewFields getFields() {
        return fields;
    }

    public ViewKeys getKeys() {
        return keys;
    }

    /** The IDs of the views to compose with: the header first, then the detail views. */
    public List<String> getComposites() {
        final List<String> ids = new ArrayList<String>();
        if (def.header != null) {
            ids.add(def.header);
        }
        ids.addAll(def.details);
        return Collections.unmodifiableList(ids);
    }

    /** Composes with the given views (nulls allowed); the header's key then bounds this view's records. */
    public void compose(View[] views) {
        checkUsable();
        for (View v : views) {
            if (v != null && v.def.id.equals(def.header)) {
                header = v;
                final List<int[]> pairs = new ArrayList<int[]>();
                if (!v.def.keys.isEmpty()) {
                    for (int hi : v.def.keys.get(0)) {
                        final SmData.FieldDef f = def.field(v.def.fields.get(hi).name);
                        if (f != null) {
                            pairs.add(new int[] {f.id - 1, hi});
                        }
                    }
                }
                bound = new int[pairs.size()];
                boundHeader = new int[pairs.size()];
                for (int i = 0; i < bound.length; i++) {
                    bound[i] = pairs.get(i)[0];
                    boundHeader[i] = pairs.get(i)[1];
                }
                headerSeen = null;
            }
        }
    }

    public Object get(String field) {
        return value(fields.get(field).def);
    }

    /** Sets a field with verification; a value the field refuses gives ViewException. */
    public void set(String field, Object value) {
        final ViewField f = fields.get(field);
        if (f.setValue(value, true) != 0) {
            throw new ViewException("The value " + value + " is not valid for " + f.getDescription(), REASON_FAILED);
        }
    }

    /** The text of the key's fields, leaving out those that hold the composed header's key. */
    public String[] getDefiningKeyValues(int key) {
        final List<String> result = new ArrayList<String>();
        if (!def.keys.isEmpty()) {
            for (int i : definingFields(def.keys.get(key))) {
                result.add(SmData.text(def.fields.get(i), values[i]));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /** Puts the text into the key's fields: all of them, or those outside the header's key. */
    public void putDefiningKeyValues(String[] segments, int key) {
        checkUsable();
        final int[] all = def.keys.get(key);
        final int[] target = segments.length == all.length ? all : definingFields(all);
        if (segments.length != target.length) {
            throw new IllegalArgumentException("Key " + key + " of " + def.id + " has " + all.length + " fields, not " + segments.length);
        }
        for (int i = 0; i < target.length; i++) {
            final SmData.FieldDef f = def.fields.get(target[i]);
            if (setField(f, segments[i], false, f.length) != 0) {
                throw new UncheckedCharacterCodingException("\"" + segments[i] + "\" is not a valid " + f.description);
            }
        }
    }

    private int[] definingFields(int[] key) {
        final List<Integer> list = new ArrayList<Integer>();
        for (int k : key) {
            if (!isBound(k)) {
                list.add(k);
            }
        }
        final int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Reads the record whose primary key fields (key 0, the fields that putDefiningKeyValues
     * fills) equal the buffer's values; the filter does not apply. The next moves go on from it.
     */
    public boolean read(boolean lock) {
        // The lock argument is ignored in this stub: read never locks the record it finds, and the
        // same record can be changed through another view at once. The host API's read with lock
        // set to true locks the record it reads.
        checkUsable();
        if (!canInquire() || def.keys.isEmpty()) {
            return false;
        }
        syncHeader();
        final int[] key = def.keys.get(0);
        SmData.Rec found = null;
        synchronized (table) {
            for (SmData.Rec r : table.recs) {
                if (found == null && inHeader(r.values) && sameKey(key, r.values, values)) {
                    found = r;
                }
            }
        }
        return found != null && load(found);
    }

    public boolean goTop() {
        final List<SmData.Rec> c = browseSet();
        return !c.isEmpty() && load(c.get(0));
    }

    public boolean goBottom() {
        final List<SmData.Rec> c = browseSet();
        return !c.isEmpty() && load(c.get(c.size() - 1));
    }

    public boolean goNext() {
        for (SmData.Rec r : browseSet()) {
            if (fromCurrent ? compareRows(r.values, values) >= 0 : position == null || compareRows(r.values, position) > 0) {
                return load(r);
            }
        }
        return false;
    }

    public boolean goPrev() {
        final List<SmData.Rec> c = browseSet();
        for (int i = c.size() - 1; i >= 0; i--) {
            final Object[] r = c.get(i).values;
            if (fromCurrent ? compareRows(r, values) <= 0 : position == null || compareRows(r, position) < 0) {
                return load(c.get(i));
            }
        }
        return false;
    }

    public void browse(String filter, boolean ascending) {
        filterSelect(filter, ascending, order, FilterOrigin.FromStart);
    }

    /** Sets the filter, direction and key order of the following moves. */
    public void filterSelect(String filter, boolean ascending, int order, FilterOrigin origin) {
        checkUsable();
        checkFilterText(filter);
        this.filter = FilterExpr.parse(filter);
        this.ascending = ascending;
        setOrder(order);
        this.fromCurrent = origin == FilterOrigin.FromCurrent;
    }

    public int getFilterCount(String filter) {
        checkUsable();
        checkFilterText(filter);
        return canInquire() ? candidates(FilterExpr.parse(filter)).size() : 0;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        if (order < 0 || (order >= def.keys.size() && order != 0)) {
            throw new IllegalArgumentException("View " + def.id + " has no key " + order);
        }
        this.order = order;
        this.position = null;
        this.fromCurrent = false;
    }

    // ---------------------------------------------------------------- changes

    public void insert() {
        checkUsable();
        requireRight("add");
        syncHeader();
        for (SmData.FieldDef f : def.fields) {
            if (f.required && SmData.text(f, values[f.id - 1]).trim().isEmpty()) {
                fail(f.description + " is required", REASON_FAILED);
            }
        }
        final Object[] row = values.clone();
        final SmData.Rec rec;
        synchronized (table) {
            if (findByKey(row) != null) {
                fail("A record with this key already exists in " + def.description, REASON_CONFLICT);
            }
            rec = new SmData.Rec(row);
            table.recs.add(rec);
        }
        stored(rec, row);
    }

    public void update() {
        checkUsable();
        requireRight("modify");
        syncHeader();
        final Object[] row = values.clone();
        final SmData.Rec target;
        synchronized (table) {
            target = target();
            final long expected = eTag != null ? parseETag(eTag) : target == current ? readVersion : target.version;
            if (target.version != expected) {
                fail("The record has been changed since it was read from " + def.description, REASON_CONFLICT);
            }
            final SmData.Rec other = findByKey(row);
            if (other != null && other != target) {
                fail("A record with this key already exists in " + def.description, REASON_CONFLICT);
            }
            target.values = row;
            target.version = SmData.nextVersion();
        }
        stored(target, row);
    }

    public void delete() {
        checkUsable();
        requireRight("delete");
        syncHeader();
        final SmData.Rec target;
        synchronized (table) {
            target = target();
            if (eTag != null && parseETag(eTag) != target.version) {
                fail("The record has been changed since it was read from " + def.description, REASON_CONFLICT);
            }
            table.recs.remove(target);
        }
        data.cascadeDelete(program.getSession().getCompanyID(), def, target.values);
        position = target.values.clone();
        current = null;
        dirty = false;
        eTag = null;
        if (header != null) {
            header.unposted = true;
        }
    }

    /** Clears the buffer to the fields' defaults, keeping the composed header's key. */
    public void recordClear() {
        checkUsable();
        for (SmData.FieldDef f : def.fields) {
            assign(f.id - 1, SmData.defaultValue(f));
        }
        headerSeen = null;
        syncHeader();
        computeFormulas();
        current = null;
        position = null;
        fromCurrent = false;
        dirty = false;
        eTag = null;
        setNew(true);
    }

    /** Clears the buffer and numbers the auto fields one past the highest in use. */
    public void recordGenerate(RecordGenerateMode mode) {
        recordClear();
        for (SmData.FieldDef f : def.fields) {
            if (f.auto) {
                BigDecimal max = BigDecimal.ZERO;
                for (SmData.Rec r : candidates(null)) {
                    max = max.max(FilterExpr.number(r.values[f.id - 1]));
                }
                assign(f.id - 1, SmData.convert(f, max.add(BigDecimal.ONE), null));
            }
        }
        computeFormulas();
        if (mode == RecordGenerateMode.Insert) {
            insert();
        }
    }

    public int process() {
        return process(null);
    }

    /**
     * Runs the view's process: walks the records of the view it is defined over, counts those
     * that pass its condition and sums its expressions into the result fields, reporting each
     * record to the listener through a Meter. Answers 0 when done, 1 when cancelled or failed.
     */
    public int process(MeterEventListener listener) {
        checkUsable();
        final SmData.ProcessDef p = def.process;
        if (p == null) {
            return 0;
        }
        final SmData.ViewDef over = data.views.get(p.over);
        final SmData.Table t = data.table(program.getSession().getCompanyID(), over);
        final List<Object[]> rows = new ArrayList<Object[]>();
        synchronized (t) {
            for (SmData.Rec r : t.recs) {
                rows.add(r.values);
            }
        }
        final Meter meter = new Meter(def.description, 0, rows.size());
        final MeterEvent event = new MeterEvent(meter);
        if (listener != null) {
            listener.stateChanged(event);
        }
        final FilterExpr.Resolver own = FilterExpr.resolver(def, values, null);
        long count = 0;
        final BigDecimal[] sums = new BigDecimal[p.sumOf.size()];
        java.util.Arrays.fill(sums, BigDecimal.ZERO);
        for (int i = 0; i < rows.size(); i++) {
            if (meter.isCancelled()) {
                program.error(Error.ErrorPriority.Warning, def.id, "Processing of " + def.description + " was cancelled");
                return 1;
            }
            final FilterExpr.Resolver r = FilterExpr.resolver(over, rows.get(i), own);
            if (FilterExpr.matches(p.where, r)) {
                count++;
                for (int s = 0; s < sums.length; s++) {
                    sums[s] = sums[s].add(FilterExpr.number(p.sumOf.get(s).eval(r)));
                }
            }
            meter.setLabel("Record " + (i + 1) + " of " + rows.size());
            meter.setLevel(i + 1);
            if (listener != null) {
                listener.labelChanged(event);
                listener.levelChanged(event);
            }
        }
        try {
            if (p.countField != null) {
                final SmData.FieldDef f = def.field(p.countField);
                assign(f.id - 1, SmData.convert(f, count, null));
            }
            for (int s = 0; s < sums.length; s++) {
                final SmData.FieldDef f = def.field(p.sumFields.get(s));
                assign(f.id - 1, SmData.convert(f, sums[s], null));
            }
        } catch (IllegalArgumentException e) {
            program.error(Error.ErrorPriority.Error, def.id, e.getMessage());
            return 1;
        }
        if (listener != null) {
            listener.stateChanged(event);
        }
        return 0;
    }

    public void dispose() {
        disposed = true;
        listeners.clear();
        header = null;
    }

    // ---------------------------------------------------------------- state

    public boolean getDirty() {
        return dirty;
    }

    /** For a header: detail records changed since the header was read or updated. */
    public boolean getHasUnpostedRevisions() {
        return unposted;
    }

    public boolean supportsETag() {
        return def.etag;
    }

    /** The version of the record in the buffer, or null for a record not stored. */
    public String getETag() {
        return def.etag && current != null ? Long.toString(readVersion, 36) : null;
    }

    /** The version that the next update or delete must find stored. */
    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public int getInstanceProtocol() {
        return def.protocol;
    }

    public Security getSecuritySettings() {
        final boolean maintain = def.maintain == null || program.isPermitted(def.maintain);
        return new Security(def.inquire == null || program.isPermitted(def.inquire), maintain, maintain, maintain);
    }

    public void addNotificationListener(NotificationListener listener) {
        listeners.add(listener);
    }

    public void removeNotificationListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- for the fields

    Object value(SmData.FieldDef f) {
        return values[f.id - 1];
    }

    boolean isEditable(SmData.FieldDef f) {
        final int i = f.id - 1;
        boolean key0 = false;
        if (!def.keys.isEmpty()) {
            for (int k : def.keys.get(0)) {
                key0 |= k == i;
            }
        }
        return f.editable && !isBound(i) && (isNew || !key0);
    }

    int setField(SmData.FieldDef f, Object value, boolean verify, int maxLength) {
        checkUsable();
        final Object v;
        try {
            v = SmData.convert(f, value, null);
        } catch (IllegalArgumentException e) {
            program.error(Error.ErrorPriority.Error, def.id, e.getMessage());
            return 1;
        }
        if (v instanceof String) {
            SmData.checkText((String) v, charset, maxLength);
        }
        if (verify && f.listValues != null) {
            boolean listed = false;
            for (Object o : f.listValues) {
                listed |= SmData.sameValue(o, v);
            }
            if (!listed) {
                program.error(Error.ErrorPriority.Error, def.id, value + " is not a listed value of " + f.description);
                return 2;
            }
        }
        if (verify && f.maskPattern != null && !((String) v).isEmpty() && !f.maskPattern.matcher((String) v).matches()) {
            program.error(Error.ErrorPriority.Error, def.id, value + " does not fit the mask " + f.mask + " of " + f.description);
            return 3;
        }
        if (!SmData.sameValue(values[f.id - 1], v)) {
            assign(f.id - 1, v);
            dirty = true;
            computeFormulas();
        }
        return 0;
    }

    // ---------------------------------------------------------------- internals

    private void checkUsable() {
        if (disposed) {
            throw new IllegalStateException("View " + def.id + " has been disposed");
        }
        program.checkUsable();
    }

    private void fail(String message, int reason) {
        program.error(Error.ErrorPriority.SevereError, def.id, message);
        throw new ViewException(message, reason);
    }

    private boolean canInquire() {
        if (def.inquire == null || program.isPermitted(def.inquire)) {
            return true;
        }
        program.error(Error.ErrorPriority.SevereError, def.id,
                "User " + program.getSession().getUserID() + " may not inquire into " + def.description);
        return false;
    }

    private void requireRight(String what) {
        if (def.maintain != null && !program.isPermitted(def.maintain)) {
            fail("User " + program.getSession().getUserID() + " may not " + what + " records of " + def.description, REASON_FAILED);
        }
    }

    private void checkFilterText(String filter) {
        if (filter != null) {
            SmData.checkText(filter, charset, 0);
        }
    }

    private static long parseETag(String tag) {
        String t = tag.trim();
        if (t.startsWith("W/")) {
            t = t.substring(2);
        }
        if (t.length() > 1 && t.startsWith("\"") && t.endsWith("\"")) {
            t = t.substring(1, t.length() - 1);
        }
        try {
            return Long.parseLong(t, 36);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean isBound(int index) {
        for (int b : bound) {
            if (b == index) {
                return true;
            }
        }
        return false;
    }

    /** Copies the header's key into the bound fields; a new header key restarts the navigation. */
    private void syncHeader() {
        if (header == null) {
            return;
        }
        boolean moved = headerSeen == null;
        final Object[] seen = new Object[bound.length];
        for (int i = 0; i < bound.length; i++) {
            seen[i] = header.values[boundHeader[i]];
            moved |= headerSeen != null && !SmData.sameValue(seen[i], headerSeen[i]);
            assign(bound[i], seen[i]);
        }
        if (moved) {
            headerSeen = seen;
            position = null;
            fromCurrent = false;
        }
    }

    private boolean inHeader(Object[] row) {
        for (int b : bound) {
            if (!SmData.sameValue(row[b], values[b])) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameKey(int[] key, Object[] a, Object[] b) {
        for (int k : key) {
            if (!SmData.sameValue(a[k], b[k])) {
                return false;
            }
        }
        return true;
    }

    /** Called with the table locked: the stored record with the row's primary key. */
    private SmData.Rec findByKey(Object[] row) {
        if (def.keys.isEmpty()) {
            return null;
        }
        for (SmData.Rec r : table.recs) {
            if (sameKey(def.keys.get(0), r.values, row)) {
                return r;
            }
        }
        return null;
    }

    /** Called with the table locked: the record the buffer came from, else the one of its key. */
    private SmData.Rec target() {
        SmData.Rec r = current != null && table.recs.contains(current) && inHeader(current.values) ? current : null;
        if (r == null) {
            r = findByKey(values);
        }
        if (r == null) {
            fail("The record does not exist in " + def.description, REASON_FAILED);
        }
        return r;
    }

    private void stored(SmData.Rec rec, Object[] row) {
        positionOn(rec, rec.version, row);
        if (header != null) {
            header.unposted = true;
        }
    }

    private List<SmData.Rec> browseSet() {
        checkUsable();
        return canInquire() ? candidates(filter) : new ArrayList<SmData.Rec>();
    }

    /** The records within the header's key that pass the filter, in the order of the current key. */
    private List<SmData.Rec> candidates(FilterExpr.Node f) {
        syncHeader();
        final List<SmData.Rec> result = new ArrayList<SmData.Rec>();
        synchronized (table) {
            for (SmData.Rec r : table.recs) {
                if (inHeader(r.values) && FilterExpr.matches(f, FilterExpr.resolver(def, r.values, null))) {
                    result.add(r);
                }
            }
        }
        result.sort((a, b) -> compareRows(a.values, b.values));
        return result;
    }

    /** Order of the current key, then of the primary key; reversed when not ascending. */
    private int compareRows(Object[] a, Object[] b) {
        int c = 0;
        if (!def.keys.isEmpty()) {
            for (int k : def.keys.get(order)) {
                c = c != 0 ? c : SmData.compareValues(a[k], b[k]);
            }
            for (int k : def.keys.get(0)) {
                c = c != 0 ? c : SmData.compareValues(a[k], b[k]);
            }
        }
        return ascending ? c : -c;
    }

    private boolean load(SmData.Rec r) {
        final Object[] row;
        final long version;
        synchronized (table) {
            row = r.values;
            version = r.version;
        }
        for (int i = 0; i < row.length; i++) {
            assign(i, row[i]);
        }
        positionOn(r, version, row);
        return true;
    }

    /** The view now stands on that record, as read (version) and unchanged. */
    private void positionOn(SmData.Rec rec, long version, Object[] row) {
        current = rec;
        readVersion = version;
        position = row.clone();
        fromCurrent = false;
        dirty = false;
        eTag = null;
        unposted = false;
        setNew(false);
    }

    private void computeFormulas() {
        for (SmData.FieldDef f : def.fields) {
            if (f.from != null) {
                assign(f.id - 1, lookUp(f));
            }
            if (f.formulaNode != null) {
                try {
                    assign(f.id - 1, SmData.convert(f, f.formulaNode.eval(FilterExpr.resolver(def, values, null)), null));
                } catch (RuntimeException e) {
                    program.error(Error.ErrorPriority.Warning, def.id, f.description + " cannot be computed: " + e.getMessage());
                }
            }
        }
    }

    /** The same-named field of the record of view f.from whose key 0 this record's same-named fields hold. */
    private Object lookUp(SmData.FieldDef f) {
        final SmData.ViewDef src = data.views.get(f.from);
        final SmData.Table t = data.table(program.getSession().getCompanyID(), src);
        synchronized (t) {
            for (SmData.Rec r : t.recs) {
                if (SmData.boundMatch(src, r.values, def, values)) {
                    return SmData.convert(f, r.values[src.field(f.name).id - 1], null);
                }
            }
        }
        return SmData.defaultValue(f);
    }

    private void assign(int index, Object value) {
        if (!SmData.sameValue(values[index], value)) {
            values[index] = value;
            if (!listeners.isEmpty()) {
                final FieldChangeEvent e = new FieldChangeEvent(this, fields.getFieldByIndex(index));
                for (NotificationListener l : listeners) {
                    l.fieldValueChanged(e);
                }
            }
        }
    }

    private void setNew(boolean value) {
        if (isNew != value) {
            isNew = value;
            if (!listeners.isEmpty() && !def.keys.isEmpty()) {
                for (int k : definingFields(def.keys.get(0))) {
                    final FieldChangeEvent e = new FieldChangeEvent(this, fields.getFieldByIndex(k));
                    for (NotificationListener l : listeners) {
                        l.fieldAttributesChanged(e);
                    }
                }
            }
        }
    }
}
