/*
 * Runs a report and a superview view process in one service call. The report half is handled by
 * the ReportService parent, and the superview half by an internal ViewProcessService built from
 * the same contexts. Request and template field lists are concatenated with the superview fields
 * first and the report fields after them. On execute, the payload is split by element name; the
 * superview part runs first, and the report's result is what the call returns. Shutdown closes the
 * view process service before the parent.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SuperviewReportService extends ReportService {

	/**
	 * Created once in the constructor and used by field creation, execution and shutdown.
	 */
	private final ViewProcessService viewProcessService;
	
	public SuperviewReportService(ApplicationContext applicationContext,
			ResourceContextImpl resourceContext, Resource resource,
			Service service, SDataViewSet viewSet) {
		super(applicationContext, resourceContext, resource, service, null);
		this.viewProcessService = new ViewProcessService(applicationContext, resourceContext, resource, service, null);
	}

	// superview request fields followed by the report request fields
	@Override
	protected List<ServiceField> createRequestFields(SDataRequest request){
		List<ServiceField> fields = new ArrayList<ServiceField>();
		fields.addAll(viewProcessService.createRequestFields(request));
		fields.addAll(super.createRequestFields(request));
		return fields;
	}
	
	//update template fields
	@Override
	protected List<ServiceField> createTemplateFields(SDataRequest request){
		List<ServiceField> fields = new ArrayList<ServiceField>();
		fields.addAll(viewProcessService.createTemplateFields(request));
		fields.addAll(super.createTemplateFields(request));
		return fields;
	}

	@Override
	protected List<ServiceField> execute(SDataResourceElement payload, SDataRequest request,
			AsyncStatusListener listener) {
		
		// Index 0 holds the report elements and index 1 the superview elements, and
		// splitInputPayload builds both even for a null payload.
		List<SDataResourceElement> contents = splitInputPayload(payload);
		assert contents != null;
		assert contents.size() == 2;
		// The result of the superview execution is discarded; only the report's fields are
		// returned.
		viewProcessService.execute(contents.get(1), request, listener);
		return super.execute(contents.get(0), request, listener);
	}


	@Override
	public void shutdown() {
    	if ( viewProcessService != null ) {
    		viewProcessService.shutdown();
    	}

        super.shutdown();
	}


	
	/**
	 * Elements named reportFile or reportOutput in any case, or whose upper-cased name is a report
	 * parameter, go to the report list, and every other element goes to the superview list. Each
	 * element is copied by name and value into a new element. For example, with parameters
	 * {FROMDATE}, the elements fromDate, reportOutput and CUSTOMER split into report [fromDate,
	 * reportOutput] and superview [CUSTOMER]. A null payload gives two empty wrappers.
	 */
	private List<SDataResourceElement> splitInputPayload(SDataResourceElement payload){
		List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();

        List<SDataResourceElement> contentReport = new ArrayList<SDataResourceElement>();
        List<SDataResourceElement> contentSuperview = new ArrayList<SDataResourceElement>();
		if(payload != null)
		{
			// The lookup uses the upper-cased element name, so it matches only parameter names
			// held in upper case.
			Set<String> reportParams = super.getReport().getParameterNames();
			for ( SDataResourceElement elem : payload.getContents() )
			{
				String name = elem.getName();
				String value = elem.getValue();
				if(name.equalsIgnoreCase("reportFile") || name.equalsIgnoreCase("reportOutput") || reportParams.contains(ASCIIComparer.toUpperCase(name)))
					contentReport.add(new SDataResourceElement(name, value));
				else
					contentSuperview.add(new SDataResourceElement(name, value));
			}
		}
		contents.add(new SDataResourceElement("report", contentReport));
		contents.add(new SDataResourceElement("superview", contentSuperview));
		return contents;
	}

}
