package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ActiveApplication;
import com.zenvonor.accpac.sm.InvalidCharacterException;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.StringTooLongException;
import com.zenvonor.accpac.sm.UncheckedCharacterCodingException;
import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.accpac.sm.ViewKey;
import com.zenvonor.accpac.sm.ViewKeys;
import com.zenvonor.orion.sdata.servlet.Base64;
import com.zenvonor.orion.sdata.servlet.LanguageResource;
import com.zenvonor.orion.sdata.servlet.MalformedPayloadException;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.ResourceField;
import com.zenvonor.orion.sdata.servlet.SDataDiagnoses;
import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataKey;
import com.zenvonor.swt.common.LanguageResourceHelper;
import com.zenvonor.swt.common.accpac.SDataDiagnosisApplicationCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A View class that adds features needed by SData.
 */
public final class SDataView extends View {
	/**
	 * View set used to store this view; can be null if created directly.
	 */
	private final SDataViewSet viewSet;
	
	/**
	 * The SData resource that is being represented by this View.
	 */
	private final Resource resource;
	
	/**
	 * Optional fields description. This is just to reuse the optional fields
	 * for the view; the current values in the view are not reused. This is 
	 * lazily initialized.
	 */
	private OptionalFieldsMaster master = null;
	
	/**
	 * Returns the ViewSet that this view is stored in; may be null.
	 * 
	 * @return The view set used to store this view.
	 */
	SDataViewSet getSet() {
		return viewSet;
	}
	
	/**
	 * Gets the resource used to create this view.
	 * 
	 * @return The resource that created this view.
	 */
	public final Resource getResource() {
		return resource;
	}
	
	/**
	 * Creates a new View instance with a view pointing to the specified
	 * View ID.
	 * @param program Program to access the AccpacView.
	 * @param rid The resource ID of the View to construct.
	 * @param resource The resource that corresponds to this view.
	 */
	public SDataView(
			final Program program,
			final String rid,
			final Resource resource) {
		// The trailing constructor arguments are passed through unchanged to View; their meaning
		// belongs to View and is not described here.
		super(program, rid, 0, 0, 2);
		this.resource = resource;
		this.viewSet = null;
	}
	
	/**
	 * Creates a new View instance and stores a reference to the containing
	 * view set.
	 * 
	 * @param viewSet The view set that created this view; may not be null.
	 * @param rid The resource ID of the View to construct.
	 * @param resource The resource that corresponds to this view.
	 */
	SDataView(
			final SDataViewSet viewSet,
			final String rid,
			final Resource resource) {
		// The view set must be non-null here, because its program is read before anything else is
		// assigned.
		super(viewSet.getProgram(), rid, 0, 0, 2);
		this.resource = resource;
		this.viewSet = viewSet;
	}
	
	/**
	 * Returns the values of the defining key in a SData-encoded form.
	 * 
	 * @return The defining key of the view.
	 */
	public String getDefiningKey() {
		return SDataKey.toSDataForm(getDefiningKeyValues(0));
	}
	
	/**
	 * Returns the key in a SData-encoded form.
	 * 
	 * @return The key of the view.
	 */
	String getEncodedKey() {
		final ViewKeys keys = getKeys();
		final String key;
		// A view with no keys yields an empty key string rather than throwing an exception.
		if (keys.getCount() > 0) {
			final ViewKey vkey = keys.get(0);
			final int length = vkey.getFieldCount();
			final String[] result = new String[length];
			for (int i = 0; i < length; ++i) {
				// Each segment of key 0 has its trailing whitespace removed, so a padded value
				// such as "A1  " becomes "A1" in the encoded key.
				final String value = vkey.getField(i).getValue().toString();
				
				// Truncate the value by removing whitespace from the right.
				result[i] = SDataHelper.trimRight(value); 
			}
			key = SDataKey.toSDataForm(result);
		} else {
			key = "";
		}
		return key;
	}

	/**
	 * Returns the view's pluralized name. This is used for many resource paths.
	 * 
	 * @return The plural name of the resource.
	 */
	public final String getName() {
		return resource.getPluralName();
	}

	/**
	 * Returns the full set of fields, including optional fields.
	 * 
	 * @return A map from the SData field name to the resource fields.
	 */
	Map<String, ResourceField> getFieldMap() {
		final List<ResourceField> mergeList = getFieldList();
		final Map<String, ResourceField> fieldMap = new HashMap<String, ResourceField>();
		// If two fields share a name, the later one wins, so optional fields override virtual
		// fields, and virtual fields override view fields, of the same name.
		for (ResourceField field : mergeList) {
			fieldMap.put(field.getName(), field);
		}
		return fieldMap;
	}
	
	
	/**
	 * Returns the full set of fields, including optional fields.
	 * 
	 * @return A list of resource fields that correspond to the fields.
	 */
	List<ResourceField> getFieldList() {
		final List<ResourceField> result =
			new ArrayList<ResourceField>();
		// The order of this list is view fields, then virtual fields, then optional fields, and
		// getFieldMap relies on that order when names collide.
		result.addAll(resource.getViewFieldsList(this));
		result.addAll(resource.getVirtualFieldsList());
		result.addAll(getOptionalFieldsList());
		return result;
	}
	
	/**
	 * Returns the optional fields list, read from the optional fields view.
	 * 
	 * @return A list describing the optional fields.
	 */
	Collection<OptionalResourceField> getOptionalFieldsList() {
		// Every call builds a fresh list by opening, composing and reading two new views, so
		// callers inside loops pay this cost each time.
		final Collection<OptionalResourceField> ret = 
			new ArrayList<OptionalResourceField>();
		final OptionalFieldsView optionalFieldsView =
			resource.getOptionalFields();
		if (optionalFieldsView != null) {
			// The first two characters of the view ID select the active application, and that
			// prefix plus the application's version selects the optional-fields configuration.
			// This assumes the view ID has at least two characters.
			final String appPrefix = super.getViewID().substring(0, 2);
			final ActiveApplication smApp =
				super.getProgram().getActiveApplications().get(appPrefix);
			if (smApp != null) {
				final String appVersion = smApp.getAppVersion();
				final String optFieldsKey = appPrefix+appVersion;
				final Application app =
					Applications.getApplication(optFieldsKey);
				if (app != null) {
					// There is an optional fields view.
					final String optFieldsViewID = app.getOptionalFieldsView();
					if (optFieldsViewID != null) {
						
						final View optFieldsView =
							new View(super.getParent(), optFieldsViewID);
						
						final List<String> composites =
							optFieldsView.getComposites();
						// Exactly one composite is required, because the detail view is taken from
						// composites.get(0) and composed back onto the header.
						if (composites.size() != 1) {
							throw new ConfigurationException("Optional Field " 
								+ "list does not have just one composite view "
								+ "of details");
						}
						final View optFieldsViewDetails =
							new View(super.getParent(),
									composites.get(0));
						// The header and detail views are composed in both directions, so that
						// reading the header positions the details.
						optFieldsView.compose(
								new View[] { optFieldsViewDetails });
						optFieldsViewDetails.compose(
								new View[] { optFieldsView });
						
						// Now build the list, by getting the master first.
						if (master == null) {
							master = new OptionalFieldsMaster(super.getProgram());
						}
						
						// Set the location.
						final short valueToFind = 
							(short) optionalFieldsView.getLocation();
						// The location is cast to a short before it is set into the LOCATION
						// field.
						optFieldsView.set("LOCATION", valueToFind);
						
						// Find all fields that match that location.
						if (optFieldsView.read(false)) {
							while (optFieldsViewDetails.goNext()) {
								ret.add(new OptionalResourceField(
										optFieldsViewDetails, master));
							}
						}
						// Both temporary views are disposed on the normal path. An exception
						// thrown between their creation and this point skips the disposal.
						optFieldsViewDetails.dispose();
						optFieldsView.dispose();
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Given the name fields that the user specified for order by, finds the 
	 * key to the view that is a best match; this would be the index into the
	 * key array that should be just set.
     * 
     * This is a simple algorithm. If any keys match exactly
     * (with respect to field count), then that one is
     * recommended. If no keys match exactly, then
     * the longest consecutive match of the fields is recommended. If no
     * match at all, an exception is thrown to mark this.
	 * @param segmentNames The list of segments from a GET request.
	 * @return The key with the longest consecutive field starting from zero.
	 */
	int getOrderBy(List<String> segmentNames) {
		final int result;

		// A value of -1 means no key matched any field. Such a key is never selected, because a
		// match must beat maxFieldsUsed, which starts at 0.
		int bestOrderBy = -1;
		int maxFieldsUsed = 0;
		// For each key.
		for (int k = 0; k < getKeys().getCount(); ++k) {
			final ViewKey key = getKeys().get(k);
			
			// Scan each field to see if it is used for order by
			// and in the correct order.
			Iterator<String> itSegment = segmentNames.iterator();
			int fields = 0;
			// Segments are compared in order against the key fields from field 0. For example,
			// with segments [A,B,X] against key fields [A,B,C], the count is 2.
			for (int f = 0;
				itSegment.hasNext() && f < key.getFieldCount();
				++f) {
				final String fieldName = SDataHelper.trimRight(key.getField(f).getName());
				final String segmentName = SDataHelper.trimRight(itSegment.next());

				// If it doesn't match this view field the field was not
				// specified so go to the next key.
				if (! fieldName.equals(segmentName)) {
					break;
				}
				++fields;
			}
			// All fields matched this key - take it!
			if (fields == key.getFieldCount()) {
				bestOrderBy = k;
				break;
			}
			// Pick the best key based on the maximum fields matched so far.
			if (fields > maxFieldsUsed) {
				maxFieldsUsed = fields;
				bestOrderBy = k;				
			}
		}
		if (bestOrderBy < 0) {
			throw new MalformedPayloadException(
					new Exception("Cannot find a key match for "
					+ getViewID()
					+ ": " + getDescription() + " order by clause."));
		}
		// The best key we found is returned.
		result = bestOrderBy;
		return result;
	}
	
	/**
	 * Returns true when the view has optional fields.
	 * @return true when there are optional fields.
	 */
	final boolean hasOptionalFields() {
		return resource.getOptionalFields() != null;
	}
	
	/**
	 * Given an array of segments, places them into the defining key
	 * (key 0) of the view.
	 * @param segments The string values of the segments.
	 */
	void putNonHeaderKey(final String[] segments) {
		try {
			putDefiningKeyValues(segments, 0);
		} catch (UncheckedCharacterCodingException e) {
			throw new MalformedURLException(e);
		}
	}
	/**
	 * This is used to put one of the keys found in this view while the
	 * view is being setup for a GET key request.
	 * 
	 * @param key The number of the key to fill.
	 * @param segments The key data found in the URL.
	 * @param verify true if the view should verify the data.
	 * @return true when all set() calls succeed.
	 */
	public boolean putKey(final int key, final String[] segments,
		boolean verify) {
		final boolean result;
		if (segments == null || segments.length == 0) {
			throw new MalformedPayloadException(new Exception(
					"Key to access " + getViewID() + ": " + getDescription()
					+ " cannot be null or have no fields."));
		} else if (key < 0) {
			throw new MalformedPayloadException(new Exception(
					"Invalid key number:" + key 
					+ " specified for " + getViewID() + ": "
					+ getDescription() + "."));
		} else if (key + 1> getKeys().getCount()) {
			throw new MalformedPayloadException(new Exception(
					"Invalid key number:" + key + " specified. " + getViewID()
					+ ": " + getDescription() + " has only " +
					getKeys().getCount() + " key(s)."));
		} else {
			final ViewKey viewKey = getKeys().get(key);
			// The number of segments must equal the number of fields in the key exactly; partial
			// keys are rejected.
			if (segments.length != viewKey.getFieldCount()) {
				throw new MalformedPayloadException(new Exception(
						"There were " + segments.length
						+ " field(s) specified to access " + getViewID()
						+ ": " + getDescription() + " key " + key
						+ " which has " 
						+ viewKey.getFieldCount() + " fields."));
			} else {
				// Step through each field of the key; stop at the first failure.
				boolean allSet = true;
				for (int i = 0; i < viewKey.getFieldCount(); ++i) {
					// Because the loop stops at the first failed put, later fields keep their
					// previous values.
					if (!doPut(viewKey.getField(i).getID(), segments[i], verify)) {
						allSet = false;
						break;
					}
				}
				result = allSet;
			}
		}

		return result;
	}
	
	/**
	 * This is a helper method that puts data from SData into the view fields.
	 * The data must come in the correct type, or else a cast error is thrown.
	 * 
	 * @param id The AccpacView ID of the view field to set.
	 * @param value The value to set into a view field.
     * @param verify true to force the view to verify the data.
     * @return true when the data was fully stored.
	 */
	private boolean doPut(
			final int id,
			final Object value,
			final Boolean verify) {
		final boolean result;
		
		// Note that a missing field returns false, even though the comment below says it is
		// ignored.
		final ViewField viewField = getFields().get(id);
		
		// No field? OK. It's ignored.
		if (viewField == null) {	
			result = false;
		} else {

			// Skip fields that can't be edited.
			if (! viewField.isEditable() || ! viewField.isEnabled()) {
	        	result = true;
	        } else {
	
		        switch (viewField.getType()) {
				case Char:
				case Time:
		        	// These asserts only run when assertions are enabled. Otherwise, a wrong type
		        	// fails at the cast or at setValue.
		        	assert value instanceof String;
		        	result = 
		        		(viewField.setValue(value, verify) == 0);
		        	break;
				case Byte:
					// Byte fields take a Base64 string from SData and store the decoded value.
					final Object base64Value =
						Base64.decode((String) value);
						result =
						(viewField.setValue(base64Value, verify) == 0);
		        	break;
				case Date:
					// A Date field accepts null to clear the value. The other types need a
					// non-null value.
					if (value == null) {
			        	result = 
			        		(getFields().get(id).setValue(null, verify) == 0);
					} else {
			        	assert value instanceof String;
						final Object date =
							SDataHelper.getDateFromSData(value.toString());
						result =
				        	(viewField.setValue(date, verify) == 0);
					}
					break;
		        case Real:
		        	assert value instanceof String;
		        	try {
		        		// A number that cannot be parsed is reported as a malformed payload, not
		        		// as a false return.
		        		final Object d =
		        			Double.parseDouble(value.toString());
				        result = 
				        	(viewField.setValue(d, verify) == 0);
		        	} catch (NumberFormatException e) {
					throw new MalformedPayloadException(new Exception(
							 "SData real format is invalid."));
		        	}
		        	break;
		        default:
		        	assert value instanceof String;
		        	result = (viewField.setValue(value, verify) == 0);
		        }
	        }
		}
        return result;
	}
	 
	/**
	 * This is a helper class which will set the value of the field
	 * to the specified view.
	 * 
	 * @param name A SData field name.
	 * @param value A SData value.
	 * @param verify True if the value should be verified.
	 * @return true to indicate the put was successful.
	 */
	public boolean putBySDataPropertyName(final String name,
			final Object value, final boolean verify) {

		return putBySDataPropertyName(name, value, verify, true, true, null);
	}

	public boolean putBySDataPropertyName(final String name,
			final Object value, final boolean verify,
			final boolean includeViewFields, final boolean includeOptionalFields,
			final SDataDiagnoses diagnoses) {
		final boolean result;
		
		// Find the field index.
		final String accpacFieldName = resource.getFieldIDOfName(name);
		if (hasField(accpacFieldName)) {
			final ViewField viewField = getFields().get(accpacFieldName);
			final int accpacFieldID = viewField.getID();
			if (includeViewFields) {
				// If the value is too long, the permitted prefix is stored instead. When diagnoses
				// is non-null and the truncated put succeeds, a warning is added.
				try {
					result = doPut(accpacFieldID, value, verify);
				} catch (StringTooLongException e) {
					String permitted = e.getPermitted();
					boolean truncatedSucceeds = doPut(accpacFieldID, permitted, verify);
					addTruncationWarningIfSuccessful(truncatedSucceeds, name, viewField.getDescription(), 
							diagnoses, permitted, value.toString(), viewField.getMaxLength());
					return truncatedSucceeds;
				} catch (UncheckedCharacterCodingException e) {
					throw new MalformedPayloadException(
							"The value used for field " + name + " is not valid.");
				}
			} else {
				return true;
			}
		} else {
			final OptionalResourceField orField = 
				getOptionalField(accpacFieldName);
			if (orField != null) {
				// If includeOptionalFields is false, a matching optional field is skipped and
				// reported as success.
				result = !includeOptionalFields ? true :
					putOptionalField(
						orField.getInternalName(),
						value, verify, diagnoses, name);
			} else {
				throw new MalformedPayloadException("The field " + name
						+ " is not a field in the " + resource.getName()
						+ " resource.");
			}
		}
		return result;
	}

	private void addTruncationWarningIfSuccessful(boolean truncatedSucceeds, String name, String description, 
			SDataDiagnoses diagnoses, String permitted, String original, int numBytes){
		// Nothing is added when the truncated put failed, or when the caller supplied no diagnoses
		// collection.
		if(truncatedSucceeds && diagnoses != null){
			String userLanguage = getProgram().getSession().getUserLanguage();
			String format = LanguageResource.getInstance().getMessage("portal60a",
					userLanguage, "sdataservice", "fmtSDataWarnTruncated");
			
			String message = LanguageResourceHelper.setParameters(format, new String [] {name, permitted, original, description, Integer.toString(numBytes)});
			
			diagnoses.add(new SDataDiagnosis(SDataDiagnosis.Severity.WARNING, 
					SDataDiagnosisApplicationCode.SDataCharacterTruncation.name(), message));				
		}
	}

	/**
	 * Sets an optional field using a record of the optional fields view.
	 * 
	 * @param name The internal name of the optional field.
	 * @param value The value to store in the field.
	 * @param verify True if verification needs to occur.
	 * @return true when successful.
	 */
	private boolean putOptionalField(String name, Object value, 
		boolean verify, SDataDiagnoses diagnoses, String sdataName) {
		final boolean result;
		
		// Get the optional field view that was set.
		final OptionalFieldsView optionalFieldsView = resource.getOptionalFields();
		assert optionalFieldsView != null;

		// Store the value; if it is too long, store the permitted part
		// and add a truncation warning.
		final SDataView optView = viewSet.get(optionalFieldsView.getViewID());
		if (master == null) {
			master = new OptionalFieldsMaster(super.getProgram());
		}
		try {
			result = 
				(new OptionalFieldRecord(optView, name, master).setValue(
					value));
		} catch (InvalidCharacterException e) {
			return false;
		} catch (StringTooLongException e) {
			String permitted = e.getPermitted();
			final boolean truncatedSucceeds = 
				(new OptionalFieldRecord(optView, name, master).setValue(
					permitted));
			OptionalFieldsMaster.OptionalFieldDefinition optionalFieldDefinition 
				= master.get(name);
			addTruncationWarningIfSuccessful(truncatedSucceeds, sdataName, 
					optionalFieldDefinition.getDescription(), 
					diagnoses, permitted, value.toString(), 
					optionalFieldDefinition.getLength());
			return truncatedSucceeds;
		}
		
		return result;
	}
	
	/**
	 * Returns an optional field if the named field matches one for this
	 * view.
	 * 
	 * @param fieldName The name to use to search for an optional field.
	 * @return An optional field or null if there was no match.
	 */
	private OptionalResourceField getOptionalField(final String fieldName) {
		OptionalResourceField result = null;
		
		// XXX: MUCH room for improvement. Getting the execution list like
		// this is only feasible for performance when there are few optional
		// fields.
		// Hash the results or put in the look aside at the master level.
		
		checkLoop:
		for (OptionalResourceField optFieldRestDef : getOptionalFieldsList()) {
			if (optFieldRestDef.getName().equals(fieldName)) {
				result = optFieldRestDef;
				break checkLoop;
			}
		}
		return result;
	}
	
	/**
	 * This method checks to see if a field exists for the specified field ID
	 * in SData. If an IndexOutOfBoundsException is thrown, the index does not
	 * exist for this resource, and false is returned; true otherwise.
	 * 
	 * @param fieldID The AccpacView field ID.
	 * @return true if the field ID exists in the ViewFields collection.
	 */
	private boolean hasField(final String fieldID) {
		boolean result = false;
		// The field exists only if get does not throw IndexOutOfBoundsException; any other
		// exception still propagates.
		try {
			getFields().get(fieldID);
			result = true;
		} catch (IndexOutOfBoundsException e) {
			// The field should be ignored.
		}
		return result;
	}
	
	/**
	 * Returns the value of the specified optional field.
	 * @param fieldName A field name.
	 * @return The value of the optional field.
	 */
	final String getOptionalFieldValue(final String fieldName) {
		final OptionalFieldsView optionalFieldsView = resource.getOptionalFields();
		String result;
		if (master == null) {
			master = new OptionalFieldsMaster(super.getProgram());
		}
		// This returns null when the resource has no optional fields. Otherwise, it needs a
		// non-null viewSet.
		if (optionalFieldsView != null) {
			SDataView optView = viewSet.get(optionalFieldsView.getViewID());
			result = 
				new OptionalFieldRecord(optView, fieldName, 
					master).getValue();
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Inserts a new record in the optional fields view and clears the
	 * fields that are set initially, have no default value and are not
	 * required.
	 */
	void generateOptionalFields() {
		final OptionalFieldsView optionalFieldsView = resource.getOptionalFields();
		if (master == null) {
			master = new OptionalFieldsMaster(super.getProgram());
		}
		if (optionalFieldsView != null) {
			// insert one record
			set("PROCESSCMD", optionalFieldsView.getInsertCommand());
			process();

			// for the new record, clear each field without a default
			final SDataView optView = viewSet.get(optionalFieldsView.getViewID());

			for (OptionalResourceField ofd : getOptionalFieldsList()) {
				// Only fields that are set initially, have no default and are not required are
				// cleared to null.
				if (ofd.isSetInitially() && ofd.getDefaultValue() == null) {
					// required fields are left untouched
					if (!ofd.isSetRequired()) {						
						new OptionalFieldRecord(optView, 
							ofd.getInternalName(), master).setValue(null);
					}
				}
			}
		}
	}
}
