// Stand-in for an ERP application's export service, which the ERP applications supply and which
// cannot be had here. It exports, as CSV text with one line a record, every record of the view
// that its service-map entry names, read through the ERP host API of the signed-on program; the
// file is named after the resource's plural name (customers.csv).
package standin.zd;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.orion.sdata.servlet.accpac.ApplicationContext;
import com.zenvonor.orion.sdata.servlet.accpac.ExportService;
import com.zenvonor.orion.sdata.servlet.accpac.Resource;
import com.zenvonor.orion.sdata.servlet.accpac.ResourceContextImpl;
import com.zenvonor.orion.sdata.servlet.accpac.SDataViewSet;
import com.zenvonor.orion.sdata.servlet.accpac.Service;
import com.zenvonor.orion.sdata.servlet.accpac.ViewHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ViewExportService extends ExportService {

    public ViewExportService(ApplicationContext applicationContext,
            ResourceContextImpl resourceContext,
            Resource resource,
            Service service,
            SDataViewSet viewSet) {
        super(applicationContext, resourceContext, resource, service, viewSet);
    }

    @Override
    protected InputStream getExportDataStream() {
        View view = getResourceContext().openView(getService().getViewID());
        StringBuilder csv = new StringBuilder();
        try {
            view.browse("", true);
            while (view.goNext()) {
                String separator = "";
                for (ViewField field : view.getFields()) {
                    String value = field.getValue() == null ? "" : ViewHelper.valueAsString(field);
                    if (value.matches("(?s).*[,\"\r\n].*")) {
                        value = '"' + value.replace("\"", "\"\"") + '"';
                    }
                    csv.append(separator).append(value);
                    separator = ",";
                }
                csv.append("\r\n");
            }
        } finally {
            view.dispose();
        }
        return new ByteArrayInputStream(csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected String getFilename() {
        return getResource().getPluralName() + ".csv";
    }
}
