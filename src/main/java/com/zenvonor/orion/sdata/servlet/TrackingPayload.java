/*
 * Holds the progress state of one running task and renders it as an sdata:tracking XML element.
 * Package code advances it through the setters and calls createElement to get a snapshot; progress
 * and elapsed time only ever move forward. The constants group a phase name, a detail text and a
 * progress value for each stage, from 0 at initialization to 100 when done. The element carries
 * the phase, the detail, the rounded progress, the elapsed and estimated remaining seconds, and a
 * polling interval that drops to zero at 100 percent.
 */
package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wrapper class to hold the progress information
 */
public class TrackingPayload {
	private String phase = "";
	private String phaseDetail = "";
	private double progressPct = 0.0D; // Percentage between 0 and 100
	private long elapsedSeconds = 0L;
	
	/**
	 * These are the progress values per stage; each matches the PHASE_ and PHASEDETAIL_ constants
	 * below by suffix.
	 */
	public static final double PROGRESSPCT_INIT = 0D;
	public static final double PROGRESSPCT_GET_INPUT = 1D;
	public static final double PROGRESSPCT_START_PROCESSING = 2D;
	public static final double PROGRESSPCT_GET_RESULT = 98D;
	public static final double PROGRESSPCT_RETURN_RESULT = 99D;
	public static final double PROGRESSPCT_FINAL = 100D;

	public static final String PHASE_INIT = "Initialization";
	public static final String PHASE_GET_INPUT = "GetInputParameters";
	public static final String PHASE_START_PROCESSING = "StartProcessing";
	public static final String PHASE_GET_RESULT = "GetResults";
	public static final String PHASE_RETURN_RESULT = "ReturnResults";
	public static final String PHASE_FINAL = "TaskIsDone";

	public static final String PHASEDETAIL_INIT = "Creating the task";
	public static final String PHASEDETAIL_GET_INPUT = "Get Input Parameters";
	public static final String PHASEDETAIL_START_PROCESSING = "Start Processing";
	public static final String PHASEDETAIL_GET_RESULT = "Get Results";
	public static final String PHASEDETAIL_RETURN_RESULT = "Return Results";
	public static final String PHASEDETAIL_FINAL = "Task is done";

	public static final String SDATA_TRACKING_TAG = "sdata:tracking";
	private static final String SDATA_PHASE_TAG = "sdata:phase";
	private static final String SDATA_PHASE_DETAIL_TAG = "sdata:phaseDetail";
	private static final String SDATA_PROGRESS_TAG = "sdata:progress";
	private static final String SDATA_ELAPSE_SECONDS_TAG = "sdata:elapsedSeconds";
	private static final String SDATA_REMAINING_SECONDS_TAG = "sdata:remainingSeconds";
	private static final String SDATA_POLLING_MILLIS_TAG = "sdata:pollingMillis";
	/**
	 * This text is sent as the remaining time while progress is under 0.1, where no estimate is
	 * computed.
	 */
	private static final String REMAINING_TIME_INIT = "To be determined";
	private static final String DEFAULT_POLLING_MILLIS = "500";
	private static final String REMAINING_TIME_FINAL = "0";
	private static final String POLLING_MILLIS_FINAL = "0";
	
	/**
	 * The constructor is package-private, so only classes in this package create payloads,
	 * starting with empty texts and zero progress.
	 */
	TrackingPayload() {
		
	}
	
	public double getProgressPct() { 
		return progressPct;
	}
	
	/**
	 * Set the phase
	 * @param phase
	 */
	void setPhase( String phase ){
		this.phase = phase;
	}
	
	/**
	 * Set the phase detail
	 * @param phaseDetail
	 */
	void setPhaseDetail( String phaseDetail ){
		this.phaseDetail = phaseDetail;
	}
	
	/**
	 * Set the progress percentage; only increases are taken
	 * @param progressPct
	 */
	void setProgressPct( double progressPct ){
		// Double.compare above zero accepts only a strictly larger value, so a stale or repeated
		// update never moves progress backwards; a NaN argument compares above every number and
		// would be taken.
		if(  Double.compare( progressPct, this.progressPct) > 0 )
			this.progressPct = progressPct;
	}
	
	/**
	 * Set the elapsed seconds; only increases are taken
	 * @param elapsedSeconds
	 */
	void setElapsedSeconds( long elapsedSeconds ){
		// The same one-way rule applies: equal or smaller elapsed times are ignored.
		if( elapsedSeconds > this.elapsedSeconds )
			this.elapsedSeconds = elapsedSeconds;
	}

	/**
	 * Create the tracking element based on the phase, phase detail, progress percentage and
	 * elapsed time information
	 * @return the sdata:tracking element
	 */
	Element createElement(){
		// Builds the element in a new document from XMLHelper; progress is written truncated to
		// one decimal, for example 42.57 becomes (int) 425.7 = 425 and is sent as 42.5.
		Document doc = XMLHelper.createDocument();
		Element element = doc.createElement( SDATA_TRACKING_TAG );		
		// Declaring the sdata prefix on the element itself binds the prefixed child tag names to
		// this namespace when the element is serialized.
		element.setAttribute("xmlns:sdata", "http://schemas.zenvonor.com/sdata/2008/1");

		// Current phase name
		element.appendChild( XMLHelper.createTextElement( doc, SDATA_PHASE_TAG, this.phase));		
		// Phase detail
		element.appendChild( XMLHelper.createTextElement( doc, SDATA_PHASE_DETAIL_TAG, this.phaseDetail));	
		// Progress in percentage
		element.appendChild( XMLHelper.createTextElement( doc, SDATA_PROGRESS_TAG, String.valueOf(((int) (this.progressPct*10))/10.0) ));		
		// Elapsed
		element.appendChild( XMLHelper.createTextElement( doc, SDATA_ELAPSE_SECONDS_TAG, String.valueOf(this.elapsedSeconds)));		
		// Estimation for remaining time
		if( Double.compare( this.progressPct, 0.1D ) < 0 ){
			// Below 0.1 percent the estimate would divide by a tiny or zero value, so a fixed text
			// is sent instead.
			element.appendChild( XMLHelper.createTextElement( doc, SDATA_REMAINING_SECONDS_TAG, REMAINING_TIME_INIT));		
		}
		else if( Double.compare( this.progressPct, 100.0D ) < 0 ){
			// Assumes a constant rate, elapsed × (100 − p) / p, truncated to an int and printed as
			// a double; for 30 s elapsed at 25 percent that is 30 × 75 / 25 = 90, sent as "90.0".
			element.appendChild( XMLHelper.createTextElement( doc, SDATA_REMAINING_SECONDS_TAG, String.valueOf((double) ((int) (this.elapsedSeconds*(100-this.progressPct)/this.progressPct)))));					
		}
		else{
			// This branch is reached when progress is 100 or more, so a finished task reports no
			// remaining time.
			element.appendChild( XMLHelper.createTextElement( doc, SDATA_REMAINING_SECONDS_TAG, REMAINING_TIME_FINAL));							
		}
		// Polling interval
		if( Double.compare( this.progressPct, 100D ) < 0 )
			element.appendChild( XMLHelper.createTextElement( doc, SDATA_POLLING_MILLIS_TAG, DEFAULT_POLLING_MILLIS));	
		else
			element.appendChild( XMLHelper.createTextElement( doc, SDATA_POLLING_MILLIS_TAG, POLLING_MILLIS_FINAL));	
		
		// The element still belongs to the new document, so a caller placing it in another DOM
		// document must import or adopt it first.
		return element;
	}
}
