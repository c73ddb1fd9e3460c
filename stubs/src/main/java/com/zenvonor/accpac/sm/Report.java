/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * An installed report of the data file. export writes a small PDF or RTF document holding the
 * report's name, its report file and the parameter values.
 */
package com.zenvonor.accpac.sm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Report {
    private final Program program;
    private final SmData.ReportDef def;
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private String reportFile;
    private boolean open;

    public Report(Program program, String reportName) {
        program.checkUsable();
        this.program = program;
        this.def = reportName == null ? null : SmData.get().reports.get(ASCIIComparer.toUpperCase(reportName.trim()));
        if (def == null) {
            throw new IllegalArgumentException("Report " + reportName + " is not installed");
        }
        this.reportFile = def.files.get(0);
        setParametersToDefaults();
    }

    /** True when the report is installed and the user holds its right. */
    public static boolean isAuthorizedForReport(Program program, String reportName) {
        final SmData.ReportDef r = reportName == null ? null : SmData.get().reports.get(ASCIIComparer.toUpperCase(reportName.trim()));
        return r != null && (r.right == null || program.isPermitted(r.right));
    }

    /** Opens the report with one of the report files installed for its application. */
    public void open(String file) {
        final String f = ASCIIComparer.toUpperCase(file == null ? "" : file.trim());
        boolean installed = false;
        for (String name : program.getInstalledReports(def.name.substring(0, 2))) {
            installed |= name.equals(f);
        }
        if (!installed) {
            throw new IllegalArgumentException("Report file " + file + " is not installed");
        }
        reportFile = f;
        open = true;
    }

    public void close() {
        open = false;
    }

    public String getReportFile() {
        return reportFile;
    }

    public String getReportName() {
        return def.name;
    }

    public List<ReportParameter> getParameters() {
        final List<ReportParameter> list = new ArrayList<ReportParameter>();
        for (SmData.ParamDef p : def.params) {
            list.add(new ReportParameter(p));
        }
        return list;
    }

    public Set<String> getParameterNames() {
        final Set<String> names = new LinkedHashSet<String>();
        for (SmData.ParamDef p : def.params) {
            names.add(p.name);
        }
        return names;
    }

    public void setParametersToDefaults() {
        for (SmData.ParamDef p : def.params) {
            values.put(p.name, p.defaultValue);
        }
    }

    /** Sets a parameter; the value must suit the parameter's type (a LIST value one of its choices). */
    public void setParameterValue(String name, String value) {
        SmData.ParamDef param = null;
        for (SmData.ParamDef p : def.params) {
            if (ASCIIComparer.equalsIgnoreCase(p.name, name == null ? null : name.trim())) {
                param = p;
            }
        }
        if (param == null) {
            throw new IllegalArgumentException("Report " + def.name + " has no parameter " + name);
        }
        final String v = value == null ? "" : value.trim();
        if (param.type.equals("NUMBER") && !v.isEmpty()) {
            FilterExpr.number(v);
        } else if (param.type.equals("DATE")) {
            SmData.parseDate(v);
        } else if (param.type.equals("LIST")) {
            boolean found = false;
            for (String[] item : param.items) {
                found |= item[0].equals(v);
            }
            if (!found) {
                throw new IllegalArgumentException("\"" + value + "\" is not a choice of parameter " + param.name);
            }
        }
        values.put(param.name, param.type.equals("STRING") ? (value == null ? "" : value) : v);
    }

    /** The report as a document of the format; the report must be open. */
    public InputStream export(ReportExportFormat format) {
        checkOpen();
        return new ByteArrayInputStream(format == ReportExportFormat.RTF ? rtf(lines()) : pdf(lines()));
    }

    /** A token naming the report's PDF document in the GUIDMap; the report must be open. */
    public String getPreviewToken() {
        checkOpen();
        return GUIDMap.getInstance().getGUID(pdf(lines()));
    }

    private void checkOpen() {
        program.checkUsable();
        if (!open) {
            throw new IllegalStateException("Report " + def.name + " is not open");
        }
    }

    private List<String> lines() {
        final Session s = program.getSession();
        final List<String> lines = new ArrayList<String>();
        lines.add(def.name + " - " + def.description);
        lines.add("Report file: " + reportFile);
        lines.add("Company: " + s.getCompanyID() + " " + s.getCompanyName());
        lines.add("Printed by " + s.getUserID() + " on " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        lines.add("");
        lines.add("Parameters:");
        for (SmData.ParamDef p : def.params) {
            String shown = values.get(p.name);
            for (String[] item : p.items) {
                if (item[0].equals(shown)) {
                    shown = shown + " (" + item[1] + ")";
                }
            }
            lines.add("  " + p.description + " [" + p.name + "] = " + shown);
        }
        return lines;
    }

    private static byte[] pdf(List<String> lines) {
        final StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 16 TL\n");
        for (String line : lines) {
            final StringBuilder esc = new StringBuilder();
            for (char c : line.toCharArray()) {
                esc.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c < 32 || c > 255 ? "?" : String.valueOf(c));
            }
            text.append('(').append(esc).append(") Tj T*\n");
        }
        text.append("ET\n");
        final byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        final String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "endstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int[] offsets = new int[objects.length];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        final int xref = out.size();
        final StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    private static byte[] rtf(List<String> lines) {
        final StringBuilder doc = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs22\n");
        for (String line : lines) {
            for (char c : line.toCharArray()) {
                if (c == '\\' || c == '{' || c == '}') {
                    doc.append('\\').append(c);
                } else if (c > 127) {
                    doc.append("\\u").append((int) (short) c).append('?');
                } else {
                    doc.append(c);
                }
            }
            doc.append("\\par\n");
        }
        doc.append("}\n");
        return doc.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void write(ByteArrayOutputStream out, String s) {
        final byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
