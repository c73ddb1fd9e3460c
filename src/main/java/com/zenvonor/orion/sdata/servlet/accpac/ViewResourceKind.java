package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.InvalidCharacterException;
import com.zenvonor.accpac.sm.StringTooLongException;
import com.zenvonor.accpac.sm.UncheckedCharacterCodingException;
import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewException;
import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.orion.sdata.filter.QueryExpToFilterStringImpl;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.IndexedPagingInfo;
import com.zenvonor.orion.sdata.servlet.KeyedPagingInfo;
import com.zenvonor.orion.sdata.servlet.MalformedPayloadException;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.OrderByParameter;
import com.zenvonor.orion.sdata.servlet.PagingControl;
import com.zenvonor.orion.sdata.servlet.PagingInfo;
import com.zenvonor.orion.sdata.servlet.QueryPayloadControl;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceField;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataConstants;
import com.zenvonor.orion.sdata.servlet.SDataDiagnoses;
import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataKey;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataRequestEntry;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.SDataSchema;
import com.zenvonor.orion.sdata.servlet.SDataServer;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;
import com.zenvonor.swt.common.accpac.SDataDiagnosisApplicationCode;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A resource kind that has one or more views.<br><br>
 *
 * Note we allow two kinds of GETs
 * 1) GET(<view>('key1[','key2...']))
 * 2) GET('template') - this is a special get to tell us what fields are actually editable in the
 *    view
 */

public class ViewResourceKind extends BaseResourceKind {
  private static final Logger logger = LoggerFactory.getLogger(ViewResourceKind.class);
  /**
   * The view set we use to access data for this business object. 
   */
  final protected SDataViewSet viewSet;

  private Map<String, CalculatedField> fieldCalculations = new HashMap<String, CalculatedField>();

  /**
   * Create an instance of a resource kind.
   *
   * @param applicationContext has access to the AccpacProgram we use for everything. 
   * @param resourceContext All the various stuff specific to the particular kind of Resource we
   *        represent. 
   */
  public ViewResourceKind(ApplicationContext applicationContext,
                          ResourceContext resourceContext) {
    super(applicationContext, resourceContext);

    viewSet = new SDataViewSet(getResourceContext().getAccpacProgram(), getResource());
  }

  /**
   * Implements the interfaces in base class method
   *
   * @return the ResourceResult for the request.
   */
  @Override
  public ResourceResponse handleRequest(SDataRequest request,
                                        AsyncStatusListener asyncStatusListener) {
    // A null request is rejected outright; everything below relies on it.
    if (request == null) {
      // We don't dare ask what this could mean
      throw new IllegalArgumentException();
    }

    // Service requests have another handler; reaching this class with one is a routing error.
    if (request.isServiceRequest()) {
      throw new RuntimeException("Request handler for the request is incorrect");
    }

    assert getResource() != null;

    try {
      // for the log for the FYI AND flush out what might be present from the DLL itself
      //
      AccpacHelper.logAndClearErrors(logger, getResourceContext().getAccpacProgram().getErrors());

      SDataRequest.SDataMethod sDataMethod = request.getMethod();

      //Handle special request i.e. $schema, $template, $connect
      if (request.isSpecialRequest()) {
        // $connect is the only special request that may use methods other than GET.
        if (request.isConnectRequest()) {
          return doConnection(request);
        } else if (sDataMethod != SDataRequest.SDataMethod.GET) {
          // Cannot perform any other special operation other than $connect on this case
          throw new NotSupportedHttpMethodException(
              "The request cannot be executed via the specified HTTP method");
        }

        if (request.isSchemaRequest()) {
          return new SchemaResponse(getSchema());
        } else if (request.isTemplateRequest()) {
          return doTemplate(request);
        } else {
          throw new MalformedURLException("The special request is not applicable to the " +
                                              "specified resource");
        }
      }

      switch (sDataMethod) {
      case GET:
        // 200 is passed so that a plain GET returns its data. Delete and put pass 412 to return
        // the current record after a failed precondition.
        return doGet(request, 200); // Always provide an envelope with the get...
      case POST:
        return doPost(request);
      case PUT:
        return doPut(request);
      case DELETE:
        return doDelete(request);
      default:
        throw new NotSupportedHttpMethodException(
            "The request cannot be executed via the specified HTTP method");
      }
    } catch (StringTooLongException e) {
      // A value longer than the field allows is reported as a malformed payload.
      throw new MalformedPayloadException(e);
    } catch (UncheckedCharacterCodingException e) {
      throw new RuntimeException("A character coding exception occurred", e);
    } finally {
      // Errors the program queued during the request are always moved into the response diagnoses,
      // including when the request throws.
      request.getSDataDiagnoses().addAll(
          AccpacHelper.logAndMoveErrors(logger,
              getResourceContext().getAccpacProgram().getErrors()));
    }
  }

  /**
   * Return the template data as a resource result
   *
   * @param request the original request
   * @return the template as an sdata response entry
   */
  private ResourceResponse doTemplate(SDataRequest request) {
    return new ResourceResponseImpl(getTemplate(request), 200);
  }

  /**
   * Return the response entry for connection
   *
   * @param request the original request
   * @return the template as an sdata response entry
   */
  private ResourceResponse doConnection(SDataRequest request) {
    switch (request.getMethod()) {
    case POST:
      // Create a connection
      SDataResponseEntry response = new ConnectionResponseEntry(request.getConnectionID());
      return new ResourceResponseImpl(response, 201);
    case DELETE:
      // Noop, return 200
      return new ResourceResponseImpl(200);
    default:
      throw new NotSupportedHttpMethodException(
          "The request cannot be executed via the specified HTTP method");
    }
  }

  /**
   * Returns the template data as an sdata entry
   *
   * @param request the request used to generate template response
   * @return the template data
   */
  private SDataResponseEntry getTemplate(SDataRequest request) {
    List<ResourceElement> resource_path = request.getResourceElements();
    Resource start_resource = focusOnResourceOrSet(request.isStatelessRequest(),
        resource_path,
        request.isStatelessRequest());
    if (start_resource == null) {
      throw new NotFoundException("The requested resource or property is not found");
    }

    SDataView view = viewSet.getView(start_resource);
    // The template is a freshly generated record with optional fields, which the client uses to
    // see editable fields. NoInsert keeps it out of the database.
    view.recordGenerate(View.RecordGenerateMode.NoInsert);
    view.generateOptionalFields();
    return populateSDataEntryFromViews(view, !request.isStatelessRequest(), request, null, null);
  }

  @Override
  public void shutdown() {
    viewSet.dispose();
  }

  /**
   * Add a calculated field to the set of calculated fields.
   * @param field the calculated field
   * @param calculation the calculation method
   */
  protected void addFieldCalculation(ResourceField field, CalculatesFieldProperty calculation) {
    // Registration is by field name, so adding a second calculation for the same name replaces the
    // first.
    fieldCalculations.put(field.getName(), new CalculatedField(field, calculation));
  }

  /**
   * Remove a calculated field from the set of calculated fields.
   * @param field the calculated field
   */
  protected void removeFieldCalculation(ResourceField field) {
    fieldCalculations.remove(field.getName());
  }

  /**
   * Executes the DELETE operation on the resource based on the incoming request.
   *
   * @param request the original request
   * @return resource result containing either a 200 for success or 412 for failure.
   */
  private ResourceResponse doDelete(SDataRequest request) {
    // Path can be: items('foo')
    // or no path ...
    //
    List<ResourceElement> resource_path = request.getResourceElements();
    boolean isStateless = request.isStatelessRequest();
    // Stateless deletes require the path to end on a single record. A record that is not found
    // counts as already deleted and gives 200.
    Resource start_resource = focusOnResourceOrSet(false, resource_path, isStateless);
    if (start_resource == null) {
      return new ResourceResponseImpl(200);
    }

    View view = viewSet.getView(start_resource);
    // Right this is a single item we are being called upon to delete...

    if (shouldTryDelete(request, view)) {
      view.delete();
      return new ResourceResponseImpl(200);
    }

    return doGet(request, 412);
  }

  /**
   * Return true if the item can be deleted based on the ETag specified.
   * @param request request to be focused upon
   * @param view view to base results upon
   * @return true if it's possible to delete the item, else false.
   */
  private boolean shouldTryDelete(SDataRequest request, View view) {
    String ifMatch = request.getIfMatch();
    boolean canDelete;
    // With no If-Match header, the delete goes ahead unconditionally. An If-Match on a view
    // without eTag support is rejected as a malformed URL rather than ignored.
    if (ifMatch != null) {
      if (!view.supportsETag()) {
        throw new MalformedURLException("The request specified an if-match value but the view " +
                                            "does not support eTags");
      }
      canDelete = ifMatch.equals(view.getETag());
    } else {
      canDelete = true;
    }
    return canDelete;
  }

  /**
   * Executes the GET operation on the resource based on the incoming request.
   *
   * @param request the original request
   * @param responseCode the responseCode to use with this GET
   * @return resource result containing records specified by request.
   */

  private ResourceResponse doGet(SDataRequest request,
                                 int responseCode) {

    // Path can be: items('foo')
    // or no path ...
    //
    List<ResourceElement> resource_path = request.getResourceElements();
    // The path is assumed to hold at least one element; an empty list throws
    // IndexOutOfBoundsException here.
    ResourceElement final_element = resource_path.get(resource_path.size() - 1);
    boolean is_single_record_request = final_element.getType() == ResourceElement.Type.Single;

    try {
      // if the final part is a set look for the multiples ...
      //
      Resource start_resource = focusOnResourceOrSet(!is_single_record_request,
          resource_path,
          request.isStatelessRequest());

      if (start_resource == null) {
        throw new NotFoundException("The requested resource or property is not found");
      }

      if (is_single_record_request) {
        SDataResponseEntry entry = populateSDataEntryFromViews(viewSet.getView(start_resource),
            true,
            request,
            null,
            null);
        assert (responseCode == 200 || responseCode == 412);
        return new ResourceResponseImpl(entry, responseCode);
      } else {
        // no path
        // s-query
        // So right now we assume all children are "instances".  This means the concept of a
        // sub-feed is not required but a subset of the main feed is possible and that is what
        // we need to support. The expansion appears to be always there ...
        //
        SDataResponseFeed feed;
        try {
          feed = doFeedQuery(start_resource, request);
          assert responseCode == 200;
          return new ResourceResponseImpl(feed, responseCode);
        } catch (InvalidCharacterException e) {
          request.getSDataDiagnoses().add(new SDataDiagnosis(SDataDiagnosis.Severity.ERROR,
              SDataDiagnosisApplicationCode.SDataCharacterMappingQueryLanguageWhere.name(),
              e.toString()));
          return new ResourceResponseImpl(400);
        }
      }
    } catch (InvalidCharacterException e) {
      // The resource selector contains characters that cannot be mapped; report a bad request
      //
      request.getSDataDiagnoses().add(new SDataDiagnosis(SDataDiagnosis.Severity.ERROR,
          SDataDiagnosisApplicationCode.SDataCharacterMappingQueryLanguageResourceSelector.name(),
          e.toString()));
      return new ResourceResponseImpl(400);
    }
  }

  /**
   * Moves through the path from this resource... returns the resource the path points to, either
   * a set or a specific record.
   *
   * @param endOnSet if true, the path concludes on a set, otherwise a specific record.
   * @param location the path.
   * @param isStateless indicates where this was a stateless GET.
   * @return the resource the path points at.
   */
  private Resource focusOnResourceOrSet(boolean endOnSet,
                                        List<ResourceElement> location,
                                        boolean isStateless) {
    Resource r = null;
    boolean handledSet = false;
    boolean handledTemplate = false;

    // A $template element may appear only once and only after a resource. It is otherwise skipped
    // and does not change the focus.
    for (ResourceElement re : location) {
      String resourceName = re.getName();
      if (resourceName.equalsIgnoreCase("$template")) {
        if (handledTemplate) {
          throw new MalformedURLException("The $template cannot appear more than once in " +
                                              "the URL");
        }

        if (r == null) {
          throw new MalformedURLException("The $template must follow a resource");
        }

        handledTemplate = true;
        continue;
      }

      // Nothing may follow a collection in the path apart from $template.
      if (handledSet) {
        throw new MalformedURLException("Resource " + resourceName + " cannot follow a collection");
      }

      r = subresourceOfResourceElement(r, re);

      if (r == null) {
        throw new MalformedURLException("Resource " + resourceName + " is not known");
      }

      SDataView view = viewSet.getView(r);
      // Every single-record element positions its view as the walk goes on. A record that is not
      // found stops the walk and returns null, which callers turn into 404 or, for delete, 200.
      if (re.getType() == ResourceElement.Type.Single) {
        if (!moveToRecord(r, re, view, isStateless)) {
          return null;
        }
      } else {
        // A collection element clears its view record, so later reads start from a blank key.
        view.recordClear();
        handledSet = true;
      }
    }

    // This is checked only after the whole path has been walked.
    if (endOnSet && !handledSet) {
      throw new MalformedURLException("Last resource should have been a set");
    }
    return r;
  }

  /**
   *
   * Retrieve and position on a single record in a view based on the resource element passed in.
   * This includes code to move to a new location from a relative position, i.e. @next@.
   *
   * @param resource the resource the view records will be based upon
   * @param re Resource element defining position and variations used to get current location
   * @param view the view holding the result of doing the position
   * @return true if the read and positioning worked
   */
  private boolean moveToRecord(Resource resource, ResourceElement re, SDataView view,
                               boolean isStateless) {
    boolean result = true;


    // for DELETE and stateless, the request has a ~ query and this just becomes another
    // selector.
    //
    // existence of (), followed directly by a * to mean zero level querying of the current context
    String[] key = SDataKey.fromSDataForm(re.getKey());

    // handle either
    // a) a static version / relative position of first or last
    // OR
    // b) an existing record versus no record or multiple records
    //
    if (re.getNavigation() != null && re.isAbsolute()) {
      // with a static position ...
      result = re.getNavigation() == ResourceElement.Navigation.FIRST ?
               view.goTop() :
               re.getNavigation() == ResourceElement.Navigation.LAST ? view.goBottom() : false;
    } else if (key != null) {
      // If they have a key then the client has some idea of the context - use it as a
      // starting point:
      // "If ( * occurs directly after key), then no additional clause must be present;
      // the resource with the specified key must exist"
      //
      // Depending on the intent for this item we will depend if being successful means
      // anything.  Otherwise we will attempt to remap it
      //
      // This is a single selection so read it
      // Then go move forward or back via the current context
      try {
        // A relative step (PREVIOUS or NEXT) is taken only after reading the keyed record. CURRENT
        // or no navigation just keeps the record that was read.
        view.putNonHeaderKey(key);
        if (view.read(false)) {
          if (re.isRelative()) {
            result = re.getNavigation() == ResourceElement.Navigation.PREVIOUS ?
                     view.goPrev() :
                     re.getNavigation() == ResourceElement.Navigation.NEXT ? view.goNext() : false;
          } else {
            result = true;
          }
        } else {
          result = false;
        }
      } catch (StringTooLongException e) {
        // key is invalid because it is too long. indicates not found
        result = false;
      } catch (MalformedURLException e) {
        boolean rethrow = true;

        //The original error should be an invalidcharacterexception,
        Throwable cause = e.getCause();
        // A malformed URL caused by unmappable key characters counts as not found; every other
        // malformed URL is rethrown.
        if (cause != null && cause instanceof InvalidCharacterException) {
          result = false;
          rethrow = false;
        }
        //re-throw the exception if we don't know what it is
        if (rethrow) {
          throw e;
        }
      }
    } else if (!isStateless && re.isRelative()) {

      // For a stateful situation, current position relative next or previous is
      // +1 or -1 from the point of view of accpac

      result = re.getNavigation() == ResourceElement.Navigation.PREVIOUS ?
               view.goPrev() :
               re.getNavigation() == ResourceElement.Navigation.NEXT ?
               view.goNext() :
               re.getNavigation() == ResourceElement.Navigation.CURRENT;

    } else {
      // Here the selector must hold a query clause; a selector with neither key nor query fails
      // the assertion when assertions are on.
      String query = constructFilterString(resource, re.getQuery());
      assert (!query.trim().isEmpty());

      result = moveToQueryRecord(view, query);
    }
    return result;
  }

  /**
   * Moving to a resource specified by a query. It does mean there could be at most 1.
   *
   * @param view The view representing the resource we want.
   * @param query The query for the request
   *
   * @return true if the other was positioned ... else false.
   */
  private boolean moveToQueryRecord(View view, String query) {
    // Now within a selector and a query was present. But we don't know the number of
    // results, lets see
    int numRecords = view.getFilterCount(query);
    boolean result;
    // Zero matches means not found, one match is positioned on, and two or more are rejected
    // because a selector must name one record.
    if (numRecords == 0) {
      // allowed to be zero now, this will mean not found.
      result = false;
    } else if (numRecords == 1) {
      // Browsing with the query and calling goNext lands on the one matching record.
      view.browse(query, true);
      result = view.goNext();
      // The single matching record must be reachable
      assert (result);
    } else {
      throw new MalformedURLException("A clause in a resource selector identifies more " +
                                          "than one record");
    }
    return result;
  }

  /**
   * Creates child resources data based on values in data packet.
   * We take what was in this view and insert it into the data - it is ALWAYS new.
   *
   * post-condition: View position is used as it before the insert
   *
   * @param child the child resource
   * @param removeExisting override any existing contents (for delete)
   * @param diagnoses where we keep track of the errors.
   */
  private void createChildren(ChildResourceStruct child,
                              boolean removeExisting,
                              SDataDiagnoses diagnoses) {
    if (child.is_list) {
      // Call ourself for the contents of the list
      //
      if (removeExisting) {
        removeExistingChildren(child.resource);
      }

      //Insert data passed in
      for (SDataResourceElement data : child.data.getContents()) {
        createNewResourceHere(child.resource, data, true, diagnoses);
      }
    } else {
      // Only one
      assert (false);
      createNewResourceHere(child.resource, child.data, true, diagnoses);
    }
  }

  /**
   * Remove child data in the db, for a resource.
   *
   * @param resource the resource we want to remove the children from
   */
  private void removeExistingChildren(Resource resource) {
    View view = viewSet.getView(resource);
    // Deletes rows one by one from the top until goTop finds none left. This ends only when every
    // delete removes the current row.
    while (view.goTop()) {
      view.delete();
    }
  }

  /**
   * Inserts a new row in the database for the resource specified with the values specified in the
   * passed in data record (during POST).
   *
   * @param resource The Accpac resource which will receive the values specified in the data param.
   * @param element represents the values to be assigned to the Accpac resource fields represented
   *                by the resource kind.
   * @param isStateless if true, override any existing contents
   * @param diagnoses where we keep track of the errors.
   */
  private void createNewResourceHere(Resource resource,
                                     SDataResourceElement element,
                                     boolean isStateless,
                                     SDataDiagnoses diagnoses) {
    boolean replaceChildren = false;

    SDataView view = viewSet.getView(resource);
    if (isStateless) {
      // If this is a stateless operation, then look at the view's instance protocol
      int protocol = view.getInstanceProtocol();
      // The instance protocol value is tested as bit fields: bits 0x70 must equal 48 (0x30) and
      // some bit in 0x380 must be set. Only then is the view moved to the bottom before the new
      // record is generated.
      if ((protocol & 0x70) == 48 &&
          (protocol & 0x380) != 0) {
        // Then we move to the bottom
        view.goBottom();
      }

      // Generating the record with NoInsert gives the view fresh default values without inserting.
      // Payload values are put on top of these defaults, and the insert happens later.
      view.recordGenerate(View.RecordGenerateMode.NoInsert);
    }

    //Put values required to cause delayed edit
    Iterable<ChildResourceStruct> childrenForDelayedEdit =
        putNonOptionalValues(resource, element, isStateless, diagnoses);

    if (isStateless) {
      view.generateOptionalFields();
    }

    putOptionalValues(resource, element, isStateless, diagnoses);

    // Children gathered for delayed creation are added only after the parent insert, because views
    // that require a header need the parent row first.
    view.insert();
    if (isStateless) {
      //If delayed edit required, save the data associated with the children
      for (ChildResourceStruct crs : childrenForDelayedEdit) {
        createChildren(crs, false, null);
      }
    }
  }

  /**
   * Unconditionally put everything but optional fields. Advise caller to use this when
   * stateless only.
   * @param resource The Accpac resource for which we will retrieve items
   * @param element the element to read from
   * @param isStateless True if stateless
   * @param diagnoses where we keep track of the errors.
   * @return list of ChildResourceStruct(s) created during the operation
   */
  private Iterable<ChildResourceStruct> putNonOptionalValues(Resource resource,
                                                             SDataResourceElement element,
                                                             boolean isStateless,
                                                             SDataDiagnoses diagnoses) {
    return putValues(resource, element, false, true, false, false, isStateless, diagnoses);
  }

  /**
   * If optional fields being treated as if they were optional.
   * Does not check.
   * @param resource The Accpac resource for which we will retrieve items
   * @param element the element to read from
   * @param isStateless True if stateless
   * @param diagnoses where we keep track of the errors.
   */
  private void putOptionalValues(Resource resource,
                                 SDataResourceElement element,
                                 boolean isStateless,
                                 SDataDiagnoses diagnoses) {
    putValues(resource, element, false, false, true, false, isStateless, diagnoses);
  }

/**
   * For each field specified in element.
   * Does not add the children ...
   *
   * @param resource The Accpac resource for which we will retrieve items.
   * @param element represents the values to be assigned to the Accpac resource fields represented
   *                by the resource kind.
   * @param removeExisting everything while putting.
   * @param checkExclusions should we check which values are being pushed to combine write / read
   *                        processing?
   * @param isStateless whether or not this is stateless
   * @param diagnoses where we keep track of the errors.
   * @return list of ChildResourceStruct(s) created during the operation
   */
  private Iterable<ChildResourceStruct> putValues(Resource resource,
                                                  SDataResourceElement element,
                                                  boolean removeExisting,
                                                  boolean checkExclusions,
                                                  boolean isStateless,
                                                  SDataDiagnoses diagnoses) {
    return putValues(resource, element, removeExisting, true, true, checkExclusions,
        isStateless, diagnoses);
  }


  /**
   * For each field specified in element.
   * Does not add the children ...
   *
   * @param resource The Accpac resource for which we will retrieve items.
   * @param element represents the values to be assigned to the Accpac resource fields represented
   *                by the resource kind.
   * @param removeExisting everything while putting.
   * @param putViewFields put view fields
   * @param putOptionalFields put optional fields
   * @param checkExclusions should we check which values are being pushed to combine write / read
   *                        processing?
   * @param isStateless on or off
   * @param diagnoses where we keep track of the errors.
   * @return list of ChildResourceStruct(s) created during the operation
   */
  private Iterable<ChildResourceStruct> putValues(Resource resource,
                                                  SDataResourceElement element,
                                                  boolean removeExisting,
                                                  boolean putViewFields,
                                                  boolean putOptionalFields,
                                                  boolean checkExclusions,
                                                  boolean isStateless,
                                                  SDataDiagnoses diagnoses) {
    SDataView view = viewSet.getView(resource);
    List<ChildResourceStruct> delayed = new ArrayList<ChildResourceStruct>();

    //Child resources are created now or delayed for the caller; everything else is put as a field
    for (SDataResourceElement child : element.getContents()) {
      String name = child.getName();

      Resource childResource = resource.getChildResource(name);
      // The "uuid" element is never put into the view, whatever its position in the payload.
      if (name.equalsIgnoreCase("uuid")) {
        continue;
      }

      if (childResource != null) {
        // Child resources are handled only when view fields are being put and the request is
        // stateless. In the optional-values pass (putViewFields false), children are skipped, so
        // they are not created twice.
        if (putViewFields && isStateless) {
          // A child element whose name equals the plural name is treated as a list.
          // ChildResourceStruct asserts is_list, so singular child elements fail that assertion
          // when assertions are on.
          boolean is_list = childResource.getPluralName().equals(name);

          ChildResourceStruct crs = new ChildResourceStruct(childResource, child, is_list);

          // List children of a view that requires a header are returned to the caller, to be
          // created after the parent is inserted or updated. All other children are created now.
          if ((requiresHeader(childResource) && is_list)) {
            delayed.add(crs);
          } else {
            createChildren(crs, removeExisting, null);
          }
        }
      } else {
        // Not a child. Put the field in
        CalculatedField calcField = fieldCalculations.get(name);

        if (null != calcField) {
          CalculatesFieldProperty calculation = calcField.getCalculatesFieldProperty();
          // Call set method of the property for the calculation
          calculation.setFieldResourceElement(view, calcField, checkExclusions, child);
        } else {
          // Make sure we catch all Errors properly here that we throw an exception out
          if (!view.putBySDataPropertyName(name,
              child.getValue(),
              checkExclusions,
              putViewFields,
              putOptionalFields,
              diagnoses)) {
            // Any property the view cannot take fails the whole request as a malformed payload.
            // Fields already put before it stay in the view.
            throw new MalformedPayloadException();
          }
        }
      }
    }

    return delayed;
  }

  /**
   * Used as part of put processing, should we verify data?
   *
   * @param commit indicates if we are committing the data
   * @return true if we should
   */
  private boolean shouldVerifyPut(boolean commit) {
    // Verification is skipped on commit: the values are checked only when they are put without
    // being committed.
    return !commit;
  }

  /**
   * Does the resource require a header.
   * @return true if the view's instance protocol requires a header
   */
  private boolean requiresHeader(Resource resource) {
    View view = viewSet.getView(resource);
    // Bit 0x800 of the instance protocol marks a view whose rows need the parent header.
    return (view.getInstanceProtocol() & 0x800) != 0;
  }

  /**
   * Executes the POST operation on this resource kind's primary resource based on the incoming
   * request.
   *
   * @return the resource result for the operation.
   */
  private ResourceResponse doPost(SDataRequest request) {
    boolean isStateless = request.isStatelessRequest();
    List<ResourceElement> location = request.getResourceElements();
    SDataResourceElement element = request.getEntryPayload().getPayload();
    Resource r;
    r = focusOnResourceOrSet(isStateless, location, isStateless);
    if (r == null) {
      throw new NotFoundException("The requested resource or property is not found");
    }

    // Create the Schema Change information object
    SchemaChange schemaChange = new SchemaChange(viewSet);

    // if the client requested the current version of the results, let's grab that
    // information now before we actually do the create.
    //
    final ViewSetReturnDeltaChanges deltaChanges = request.specifiesReturnDelta() ?
                                                   new ViewSetReturnDeltaChanges(viewSet) :
                                                   null;

    // Listeners are always stopped, even when the create throws, so they don't keep recording view
    // changes after this request.
    try {
      createNewResourceHere(r, element, isStateless, request.getSDataDiagnoses());
    } catch (ViewException e) {
      // Reason 1026 (as in updateResourceHere): a record with that key exists already.
      if (e.getReason() != 1026) {
        throw e;
      }
      return new ResourceResponseImpl(409);
    } finally {
      schemaChange.stopListening();
      if (deltaChanges != null) {
        deltaChanges.stopListening();
      }
    }

    // Parents are committed only for stateless requests, after the child insert succeeded.
    if (isStateless) {
      // Insert could use a commit so we need to do the same for each in the chain above.
      //
      commitParentResources(location, r);
    }

    return new ResourceResponseImpl(
        populateSDataEntryFromViews(viewSet.getView(r), true, request, schemaChange, null),
        201);
  }

  /**
   * In times where commit is required in the chain of parents we do it.
   */
  private void commitParentResources(List<ResourceElement> location, Resource ru) {
    // When the focused resource is the root, there are no parents to commit.
    if (ru == getResource()) {
      return;
    }
    // The path is walked from the root, and each resource before the target is pushed. Popping
    // then gives the nearest parent first.
    Deque<Resource> reversedResources = new ArrayDeque<Resource>();
    {
      Resource rl = null;
      for (ResourceElement re : location) {
        rl = subresourceOfResourceElement(rl, re);
        if (rl == ru) {
          break;
        }
        reversedResources.push(rl);
      }
    }

    Resource rl;
    while (!reversedResources.isEmpty()) {
      rl = reversedResources.pop();
      View v = viewSet.getView(rl);
      // Commits go up the parent chain until a parent whose protocol bits 0x70 equal 16 (0x10).
      // That parent and every one above it are left uncommitted.
      if ((v.getInstanceProtocol() & 0x70) == 16) {
        break;
      }

      // Not negotiated. Commit
      //
      v.update();
    }
  }

  /**
   * Return the resource instance for the subresource of a parent resource referred to by a
   * resource element.
   * @param parentResource the parent resource; if null, return this resource
   * @param re the resource element to evaluate
   * @return the resource instance
   */
  protected Resource subresourceOfResourceElement(Resource parentResource, ResourceElement re) {
    if (parentResource == null) {
      return getResource();
    } else {
      return parentResource.getChildResource(re.getName());
    }
  }

  /**
   * Executes the PUT operation on this resource kind's primary resource based on the incoming
   * request.
   *
   * @return the resource result for the operation.
   */
  private ResourceResponse doPut(SDataRequest request) {
    boolean isStateless = request.isStatelessRequest();
    boolean commit = request.isCommitted();
    List<ResourceElement> location = request.getResourceElements();

    Resource start_resource = focusOnResourceOrSet(false, location, isStateless);
    if (start_resource == null) {
      throw new NotFoundException("The requested resource or property is not found");
    }
    SDataRequestEntry entryPayload = request.getEntryPayload();
    SDataResourceElement element = entryPayload.getPayload();
    String eTag = entryPayload.getETag();

    // Create the Schema Change information object
    SchemaChange schemaChange = new SchemaChange(viewSet);

    // if the client requested the current version of the results, let's grab that
    // information now before we actually do the update.
    //
    ViewSetReturnDeltaChanges deltaChanges = request.specifiesReturnDelta() ?
                                             new ViewSetReturnDeltaChanges(viewSet) :
                                             null;

    boolean recordConflicted;
    try {
      recordConflicted = updateResourceHere(start_resource, element, eTag, commit, isStateless,
          request.getSDataDiagnoses());
    } finally {
      schemaChange.stopListening();

      if (deltaChanges != null) {
        deltaChanges.stopListening();
      }
    }

    if (recordConflicted) {
      return doGet(request, 412);
    }

    if (commit && isStateless) {
      // Insert could use a commit so we need to do the same for each in the chain above.
      //
      commitParentResources(location, start_resource);
    }

    return new ResourceResponseImpl(
        populateSDataEntryFromViews(viewSet.getView(start_resource), true, request,
            schemaChange, deltaChanges),
        200);
  }

  /**
   * Updates the Accpac database based on data passed in.
   *
   * @param resource Accpac resource that will receive values.
   * @param element represents the values to be assigned to the fields of the Accpac resource.
   * @param eTag the eTag to set on the view (optional)
   * @param commit commit the transaction
   * @param isStateless if true, replace / overwrite existing data
   * @param diagnoses where we keep track of the errors.
   * @return true if we got a locking conflict
   */
  private boolean updateResourceHere(Resource resource,
                                     SDataResourceElement element,
                                     String eTag,
                                     boolean commit,
                                     boolean isStateless,
                                     SDataDiagnoses diagnoses) {
    View view = viewSet.getView(resource);

    boolean recordConflicted = false;
    boolean replaceChildren = true;

    //Put the values from the payload into the view
    Iterable<ChildResourceStruct> childrenForDelayedEdit = putValues(
        resource,
        element,
        true,
        shouldVerifyPut(commit),
        isStateless,
        diagnoses);

    // The eTag is applied after the payload values are put and before update, so that the view can
    // check the client's version when it commits. The eTag is ignored when the view does not
    // support eTags.
    if (view.supportsETag() && eTag != null) {
      view.setETag(eTag);
    }

    if (commit) {
      // Update is called only when the view is dirty or has unposted revisions. A PUT that changes
      // nothing makes no write.
      if (view.getDirty() || view.getHasUnpostedRevisions()) {
        try {
          view.update();
        } catch (ViewException e) {
          switch (e.getReason()) {
          // Reason 1026 is a record conflict. It is reported to the caller, which answers 412 with
          // the current record; all other view errors propagate.
          case 1026: // AC_VIEW_CONFLICT_ERROR
            recordConflicted = true;
            break;
          default:
            throw e;
          }
        }
      }
    }

    // When the update conflicted, delayed children are still replaced (existing ones are removed
    // first).
    if (isStateless) {
      //If delayed edit required, save the data associated with the children
      for (ChildResourceStruct crs : childrenForDelayedEdit) {
        createChildren(crs, true, null);
      }
    }
    return recordConflicted;
  }

  /**
   * Queries the db and populates and returns feed.
   *
   * @param res The Accpac resource for which we will retrieve items.
   * @return contents of the feed.
   */
  private SDataResponseFeed doFeedQuery(Resource res,
                                        SDataRequest request) {
    SDataServer server;
    QueryExpression queryFilter;

    server = request.getServer();
    queryFilter = request.getQueryFilter();

    SDataView view = viewSet.getView(res);

    assert (view != null);

    // If there is an order by in the request ...
    // The only constraint Accpac was full ascending or descending on all keys. The orderby
    // simply had a list of the fields and since they were the fields of the current index I take
    // for granted they go from left to right with no deviations.
    //
    boolean ascDirection = true;
    int order = view.getOrder();

    List<OrderByParameter> orderByParameters = request.getOrderByParameters();
    if (orderByParameters != null) {
      // The stateless flag is passed as endOnSet, so a stateless POST must point at a collection.
      // A stateful POST may also point at a single record.
      List<String> segmentNames = new ArrayList<String>();
      Iterator<OrderByParameter> iSegment = orderByParameters.iterator();

      // So first we must determine the directions they have specified ...
      Boolean ascendingWhere = null;

      while (iSegment.hasNext()) {
        OrderByParameter param = iSegment.next();

        // Only one direction is allowed for all orderBy terms: the first term sets it and any
        // other direction is rejected. For example, "a asc, b desc" throws
        // UnsupportedOperationException.
        if (ascendingWhere == null) {
          ascendingWhere = param.isAscendingOrder();
        } else if (ascendingWhere != param.isAscendingOrder()) {
          // Mixed directions
          throw new UnsupportedOperationException(
              "Cannot currently support different directions in the where clause");
        }

        String propertyName = param.getPropertyName();

        String field = res.getFieldIDOfName(propertyName);

        // An optional field would be found here if that is in the view
        segmentNames.add(field);
      }

      // The field IDs are taken as the leading segments of a view key in the given order, and the
      // view picks the index that matches them.
      order = view.getOrderBy(segmentNames);
      assert (ascendingWhere != null);
      ascDirection = ascendingWhere;
    }

    // The filter is built against the resource the feed is on, which may be a child resource.
    String accpacFilter = constructFilterString(res, queryFilter);
    setFilter(view, accpacFilter, ascDirection, order);

    List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();

    PagingControl paging = request.getPagingControlRequest();

    PagingInfo returnedPaging;

    // Keyed paging is used when it is asked for explicitly, or when the default method is in
    // effect and the resource prefers keyed paging. Since && binds tighter than ||, the
    // usesKeyedPaging check applies only to DEFAULT.
    if (paging.getMethod() == PagingControl.PagingMethod.KEYED
        || paging.getMethod() == PagingControl.PagingMethod.DEFAULT && res.usesKeyedPaging()) {
      returnedPaging = getFeedByKey(
          res,
          request,
          paging,
          view,
          entries,
          accpacFilter,
          ascDirection,
          order,
          server);
    } else {
      returnedPaging = getFeedByIndex(res, request, paging, view, view.getFilterCount(accpacFilter),
                                      entries, server);
    }

    return new SDataResponseFeed(entries,
                                 returnedPaging,
                                 request.getResourceSetURL(),
                                 request.getFullURL(),
                                 request.specifiesInlinedSchema() ? getSchema() : null);
  }

  /**
   * Processes query using index of records as a paging control; filter set before this method
   * invoked.
   *
   * @param res The view resource representing the resource we will be base our response upon
   * @param paging what to create
   * @param view the view we will read data from
   * @param numRecords total number of records satisfying full filter after position of start
   *                   position.
   * @param entries entries into list
   * @return contents of the feed.
   */
  private IndexedPagingInfo getFeedByIndex(Resource res,
                                           SDataRequest request,
                                           PagingControl paging,
                                           SDataView view,
                                           int numRecords,
                                           List<SDataResponseEntry> entries,
                                           SDataServer server) {
    // position on proper record
    assert (view.getResource() == res);
    // this is due to the implicit calling of put
    // before
    request.getSDataDiagnoses().addAll(AccpacHelper.logAndMoveErrors(logger,
                                                                     getResourceContext().
                                                                         getAccpacProgram().
                                                                         getErrors()));

    // When the last page is asked for, the walk runs from the bottom backwards. Each entry is put
    // at the front of the list, so the page still comes out in ascending order.
    boolean lastPage = paging.isLastPage();
    IndexedPagingInfo returnedPaging = null;

    // Some paths will result in no entries and therefore will not be counted in getRecords
    if (lastPage ? view.goBottom() : view.goTop()) {
      int count = getPageSize(paging.getCount());
      int start = getZeroBasedStart(paging.getStartIndex());
      int limit = start + count;

      int current = 0;

      // Skips "start" records first. If the set runs out while skipping, found becomes false and
      // the read loop below adds nothing.
      boolean found = true;
      // Keep moving
      while (current < start && found) {
        found = lastPage ? view.goPrev() : view.goNext();
        current++;
      }

      while (current < limit && found) {
        String eTag = null;
        {
          current++;

          if (view.supportsETag()) {
            eTag = view.getETag();
          }
          SDataResourceElement element =
              fillViewResourceElement("", view, request.getQueryPayloadControl(), server, "",
                  request.isStatelessRequest(), null);
          String title = res.getDescription() + " " + view.getDefiningKey();

          SDataResponseEntry entry = new SDataResponseEntry(
              element,
              view.getEncodedKey(),
              eTag,
              true,
              AccpacHelper.logAndMoveErrors(logger,
                  getResourceContext().getAccpacProgram().getErrors()),
              null,
              title);
          if (lastPage) {
            entries.add(0, entry);
          } else {
            entries.add(entry);
          }
          found = lastPage ? view.goPrev() : view.goNext();
        }
      }

      // The set ran out before the page was full, so the number of records actually reached
      // replaces the filter count. For example, start 0, count 10 and only 7 records gives current
      // 7, so totalResults is reported as 7.
      if (!found && current < limit) {
        // Doing this means that if the page request was probably bogus in the first place (either
        // they lied about the number of records requested strictly before reading or the number of
        // records requested was okay, but the last one they asked for did not exist) then again
        // start index in the page returned does not match start index requested, which is an error
        // By doing this we are saying that there were number of records read return that rather
        //
        numRecords = current;
      }
      // The reported start index is one-based again (start + 1). The items per page value is
      // current - start, which counts the records actually returned on this page.
      returnedPaging = new IndexedPagingInfo(getDefaultFeedCount(), count, start + 1,
                                             current - start, numRecords);
    }
    return returnedPaging;
  }

  /**
   * SData start indexes are one-based; this turns them into the number of records to skip. For
   * example, startIndex 21 gives 20 and null gives 0. Zero or a negative value fails the assertion
   * when assertions are on.
   */
  private static int getZeroBasedStart(Integer startIndex) {
    assert (startIndex == null || startIndex > 0);
    return startIndex == null ? 0 : startIndex - 1;
  }

  /**
   * Processes query using key as a paging control; filter set before this method invoked.
   *
   * @param res The view resource representing the resource we will be base our response upon
   * @param paging what to create
   * @param view the view we will read data from
   * @param filter filter to use
   * @param ascending the sort order
   * @param order the sort index
   * @param entries entries into list
   * @param server the server used to build the URLs
   * @return contents of the feed.
   */
  private KeyedPagingInfo getFeedByKey(Resource res,
                                       SDataRequest request,
                                       PagingControl paging,
                                       SDataView view,
                                       List<SDataResponseEntry> entries,
                                       String filter,
                                       boolean ascending, int order,
                                       SDataServer server) {
    assert (view == viewSet.getView(res));

    SDataConstants.KeyDirection keyDirection = paging.getKeyDirection();
    Integer pageSize = paging.getCount();

    // count is the size actually read. pageSize keeps the client's original value (possibly null)
    // for reporting.
    int count = getPageSize(pageSize);

    boolean recordFound = false;
    // The key is parsed and re-encoded so it has a normal form. The equalsIgnoreCase match against
    // view.getEncodedKey() below relies on both sides having that form.
    String startKey = SDataKey.toSDataForm(SDataKey.fromSDataForm(paging.getStartKey()));

    // A missing direction counts as forward paging, the same as GREATER_THAN.
    boolean forwardPaging = keyDirection == null ||
        keyDirection == SDataConstants.KeyDirection.GREATER_THAN ||
        keyDirection == SDataConstants.KeyDirection.GREATER_THAN_OR_EQUAL;

    // this is due to the implicit calling of put and get before
    request.getSDataDiagnoses().addAll(AccpacHelper.logAndMoveErrors(logger,
                                                                       getResourceContext().
                                                                           getAccpacProgram().
                                                                           getErrors()));

    // With a start key, the filter is applied from the current position. The key is put into the
    // view, and goNext lands on that key or on the first record after it.
    if (startKey != null && !SDataKey.isEmpty(startKey)) {
      view.filterSelect(filter, ascending, order, View.FilterOrigin.FromCurrent);

      view.putNonHeaderKey(SDataKey.fromSDataForm(startKey));

      recordFound = view.goNext();

      // An exact hit on the start key is skipped only for the strict directions (GREATER_THAN and
      // LESS_THAN), so that the key itself is left out. For the inclusive directions the hit stays
      // as the first record.
      if (recordFound && startKey.equalsIgnoreCase(view.getEncodedKey())) {
        if (keyDirection == SDataConstants.KeyDirection.GREATER_THAN ||
            keyDirection == SDataConstants.KeyDirection.LESS_THAN) {
          recordFound = forwardPaging ? view.goNext() : view.goPrev();
        }

      } else {
        // No exact match means goNext went past the key position. For backward paging, goPrev
        // steps back to the nearest record before the key.
        if (!forwardPaging) {
          recordFound = view.goPrev();
        }
      }
    } else {
      recordFound = forwardPaging ? view.goTop() : view.goBottom();
    }


    String topKeyValue = null;
    String bottomKeyValue = null;

    int i = 0;
    while (i < count && recordFound) {
      String eTag = null;

      {
        if (view.supportsETag()) {
          eTag = view.getETag();
        }
        SDataResourceElement element =
            fillViewResourceElement("", view, request.getQueryPayloadControl(), server, "",
                request.isStatelessRequest(), null);
        String title = res.getDescription() + " " + view.getDefiningKey();
        SDataResponseEntry entry = new SDataResponseEntry(
            element,
            view.getEncodedKey(),
            eTag,
            true,
            AccpacHelper.logAndMoveErrors(logger,
                getResourceContext().getAccpacProgram().getErrors()),
            null,
            title);
        // For backward paging, entries are added at the front, so the page is in ascending order.
        // The first record read then becomes the bottom key and the last one read becomes the top
        // key.
        if (forwardPaging) {
          if (i == 0) {
            topKeyValue = view.getEncodedKey();
          } else if (i == (count - 1)) {
            bottomKeyValue = view.getEncodedKey();
          }

          entries.add(entry);

        } else {
          if (i == 0) {
            bottomKeyValue = view.getEncodedKey();
          } else if (i == (count - 1)) {
            topKeyValue = view.getEncodedKey();
          }

          entries.add(0, entry);
        }

        recordFound = forwardPaging ? view.goNext() : view.goPrev();
        i++;
      }
    }

    String firstKeyValue = null;
    String lastKeyValue = null;

    // Moving to the top and bottom to report the first and last keys changes the view position.
    // Nothing after this point in the feed path depends on the previous position.
    if (view.goTop()) {
      firstKeyValue = view.getEncodedKey();
    }
    if (view.goBottom()) {
      lastKeyValue = view.getEncodedKey();
    }

    return new KeyedPagingInfo(topKeyValue,
                               bottomKeyValue,
                               pageSize == null ? 0 : count,
                               startKey,
                               keyDirection,
                               firstKeyValue,
                               lastKeyValue);
  }

  /**
   * Page size rule: null gives DEFAULT_FEED_SIZE (10); a value above MAX_FEED_SIZE is cut to 100,
   * so 250 becomes 100 and 40 stays 40. A negative value fails the assertion when assertions are
   * on, and is otherwise forced to 0, giving an empty page.
   */
  private static int getPageSize(Integer pageSize) {
    int count = getDefaultFeedCount();

    if (pageSize != null) {
      count = pageSize;

      assert (count >= 0);
      if (count > getMaxFeedCount()) {
        count = getMaxFeedCount();
      }
    }
    if (count < 0) {
      count = 0;
    }

    return count;
  }

  /**
   * Queries the db and populates and returns feed.
   *
   * @param parentPath what the parent wants as a prefix - (no wrong answers for these ...)
   * @param payloadControl How to dress the data before we return it.
   * @param thisResource The view resource we use to represent one per
   * @param server the server used to build the URLs
   * @param parentUrl this is used if we return a url to match the actual resource requested / used
   * @param isStateless decide based on the concepts
   * @return contents of the feed.
   */
  private SDataResourceElement doChildQuery(String parentPath,
                                            QueryPayloadControl payloadControl,
                                            Resource thisResource,
                                            SDataServer server,
                                            String parentUrl,
                                            boolean isStateless) {
    String path = parentPath + thisResource.getName();
    String pathAndSeparator;
    String parentUrlWithSeparator;

    parentUrlWithSeparator = parentUrl + '/';

    pathAndSeparator = path + '/';

    List<SDataResourceElement> contents;

    // Child records are read only when the include list names this child path. Otherwise the list
    // is sent with null contents, and only its URL can be used to get the children.
    if (payloadControl.getIncludesList().saysInclude(path)) {
      SDataView view = viewSet.getView(thisResource);

      assert (view != null);
      contents = new ArrayList<SDataResourceElement>();

      // If we could read them ...
      //
      if (view.goTop()) {
        // The child view's position is moved through every record. Callers should not expect it to
        // keep its position afterwards.
        do {
          // guarding against the current rules,
          // technically this could be another sub-resource and in theory we could get fancy and
          // rebuild the whole tree here for EVERYTHING, but that is not in keeping with the
          // specification - why?
          //
          // 1) we don't know if stuff beneath the child is included, but wait, once again if we
          // do, the poor application will have moved the current context and done something
          // foolish. But right now in this function that can't happen so it has to be protocol
          //
          // 2) protocol is against it

          SDataResourceElement element = fillViewResourceElement(pathAndSeparator,
              view,
              payloadControl,
              server,
              parentUrlWithSeparator,
              isStateless, null);
          contents.add(element);
        } while (view.goNext());
      }
    } else {
      contents = null;
    }

    String url = server.getServerURL() + parentUrlWithSeparator + thisResource.getKind();
    return SDataResourceElement.newChildrenList(
        thisResource.getPluralName(),
        url,
        contents);
  }

  /**
   * Populates resource element using fields from view, processed according to view.
   *
   * @param view the view to use.
   * @param editable true for PUT/POST processing, otherwise false.
   * @param request originating request
   * @param schemaChange any schema changes associated with the work done. Can be null.
   * @param deltaChanges changes to fill in
   * @return the filled resource element.
   */
  private SDataResponseEntry populateSDataEntryFromViews(SDataView view,
                                                         boolean editable,
                                                         SDataRequest request,
                                                         SchemaChange schemaChange,
                                                         ViewSetReturnDeltaChanges deltaChanges) {
    // The response payload control is expected to control what we return next ...

    SDataServer server;

    server = request.getServer();

    Resource resource = view.getResource();
    List<SDataView> viewList = ViewHelper.getViews(getResource(),
        request.getResourceElements(),
        viewSet);

    // The connection ID is returned only for stateful requests, so that the client can address its
    // session.
    String connectionID = request.isStatelessRequest() ? null : request.getConnectionID();

    String eTag = view.supportsETag() ? view.getETag() : null;

    //Call fillViewResourceElement, passing in callback on how to fill child resources
    SDataResourceElement element = fillViewResourceElement("", view,
        request.getQueryPayloadControl(),
        server,
        "",
        request.isStatelessRequest(),
        deltaChanges);

    // An inlined schema, when asked for, takes the place of the schema-change information.
    SDataSchema schema = request.specifiesInlinedSchema() ? getSchema() : schemaChange;
    return new ResponseEntry(element,
        ViewHelper.getSDataViewKeys(viewList, !request.isStatelessRequest()),
        eTag,
        editable,
        connectionID,
        schema,
        resource.getDescription() + " " + view.getDefiningKey());
  }

  /**
   * Fill in the resource element.
   *
   * @param parentPath the parent path
   * @param view the view to read off the data
   * @param payloadControl what to return
   * @param server the server used to build the URLs
   * @param parentUrl the parent's URL
   * @param isStateless whether this is a stateless operation
   * @return the bits
   */
  private SDataResourceElement fillViewResourceElement(String parentPath,
                                                       SDataView view,
                                                       QueryPayloadControl payloadControl,
                                                       SDataServer server,
                                                       String parentUrl,
                                                       boolean isStateless,
                                                       final ViewSetReturnDeltaChanges deltaChanges) {
    // Precedence 0 means no payload at all, so null is returned instead of an element.
    if (payloadControl.getPrecedenceLevel() == 0) {
      return null;
    }

    List<SDataResourceElement> contents = getThisViewContents(view, payloadControl, deltaChanges);

    Resource resource = view.getResource();
    String applicationEncodedKey = view.getEncodedKey();

    String quotedKey = SDataHelper.quotedEncodedLiteral(applicationEncodedKey);

    // This is the pointer to me, hence the difference between the stateful and stateless key. I
    // need to be addressed via my URL
    //
    String relativeUrl = parentUrl
        + resource.getPluralName() + "("
        + (isStateless ? quotedKey : "current") + ")";

    // Child lists are left out when only delta changes are being returned.
    if (null == deltaChanges) {
      for (Resource childResource : resource.getChildResources()) {
        contents.add(doChildQuery(parentPath,
            payloadControl,
            childResource,
            server,
            relativeUrl,
            isStateless));
      }
    }

    return new SDataResourceElement(resource.getKind(),
        contents,
        applicationEncodedKey,
        server.getServerURL() + relativeUrl);
  }

  /**
   * Creates contents of the current element by looking at what fields are actually returned
   *
   * @param view the view which is being read from
   * @param payloadControl what to read from the view
   * @param deltaChanges a map of fields and changes to populate
   * @return the field contents of the element, not the children
   * @throws MalformedURLException if the URL contains properties that don't exist
   */
  private List<SDataResourceElement> getThisViewContents(SDataView view,
                                                         QueryPayloadControl payloadControl,
                                                         final ViewSetReturnDeltaChanges
                                                             deltaChanges)
      throws MalformedURLException {
    Set<Integer> deltaFields = deltaChanges == null ? null : deltaChanges.changedFields(view);
    List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();

    if (payloadControl.hasSelectCriteria()) {
      Map<String, ResourceField> map = view.getFieldMap();

      for (String fieldName : payloadControl.getSelectCriteria()) {
        ResourceField field = map.get(fieldName);

        // Selecting a property the view does not have is rejected as a malformed URL rather than
        // skipped.
        if (field == null) {
          throw new MalformedURLException();
        }

        addFieldIfNeeded(view, field, deltaFields, contents);
      }
    } else {
      for (ResourceField field : view.getFieldList()) {
        addFieldIfNeeded(view, field, deltaFields, contents);
      }
    }
    return contents;
  }

  /**
   * Add this field to the list of things to return if it needs to be returned.
   * @param view view used to determine
   * @param field the field to add if needed
   * @param deltaFields the fields we should send
   * @param contents the return
   */
  private void addFieldIfNeeded(SDataView view, ResourceField field,
                                Set<Integer> deltaFields,
                                List<SDataResourceElement> contents) {
    SDataResourceElement element = getFieldData(view, field, deltaFields);

    if (element != null) {
      contents.add(element);
    }
  }

  /**
   * Get the field data off a resource
   *
   * @param view the view used to access data
   * @param field the field to read
   * @param deltaFields the field we will be returning
   * @return the data structure, possibly null if the field doesn't result in a return
   */
  private SDataResourceElement getFieldData(SDataView view, ResourceField field,
                                            Set<Integer> deltaFields) {
    String fieldName = field.getName();
    CalculatedField calcField = fieldCalculations.get(fieldName);

    SDataResourceElement element;
    // A calculated field registered under this name is used instead of the view value, whatever
    // kind of field it is.
    if (null != calcField) {
      CalculatesFieldProperty calculation = calcField.getCalculatesFieldProperty();
      // Call get method of the property for the calculation
      element = calculation.getFieldResourceElement(view, field, null);
    } else {
      if (field instanceof ResourceViewField) {
        ResourceViewField resourceViewField = (ResourceViewField) field;
        ViewField viewField = view.getFields().get(resourceViewField.getViewFieldID());

        // A view field is returned only if it is enabled and, when deltas are asked for, its ID is
        // in the changed set. Optional fields are returned regardless of delta.
        boolean included = viewField.isEnabled() && (deltaFields == null ||
            deltaFields.contains(viewField.getID()));

        //Handle returning different type of data and different format
        element = included ? new SDataResourceElement(fieldName,
            ViewHelper.valueAsString(viewField)) : null;
     } else // optional field
      if (field instanceof OptionalResourceField) {
        String internalName = ((OptionalResourceField)field).getInternalName();
        element = new SDataResourceElement(fieldName, view.getOptionalFieldValue(internalName));
      } else {
        element = null;
      }
    }
    return element;
  }

  /**
   * Retrieve a view for the application or its related resources.
   * @param id the id of the view of the view to retrieve
   * @return the view having that id
   */
  protected View getView(String id) {
    return viewSet.get(id);
  }

  /**
   * The complete schema of the resource and all of its views and all of their fields
   */
  private SDataSchema getSchema() {
    return new ResourceAndViewSchema(getResource(), viewSet);
  }

  /**
   * Used internally during the create process to form-up the child objects.
   */
  private static final class ChildResourceStruct {
    private final Resource resource;
    private final SDataResourceElement data;
    private final boolean is_list;

    private ChildResourceStruct(Resource r, SDataResourceElement d, boolean l) {
      // A struct is only made for list children; a non-list fails the assertion when assertions
      // are on.
      assert (r != null);
      assert (d != null);
      assert (l);

      resource = r;
      data = d;
      is_list = l;
    }
  }

  /**
   * Set the global filter for a view.
   * @param view the view to set the filter for
   * @param theFilter the filter
   * @param ascending ascending extraction
   * @param order order to sort
   */
  protected void setFilter(View view, String theFilter, boolean ascending, int order) {
    // The global filter is applied from the start of the set, unlike the key paging path, which
    // filters from the current position.
    view.filterSelect(theFilter, ascending, order, View.FilterOrigin.FromStart);
  }

  private String constructFilterString(Resource m, QueryExpression queryExp) {
    String acFilter = "";

    // A null query gives an empty filter string, which callers pass to the view as no restriction.
    if (queryExp != null) {
      QueryExpToFilterStringImpl qe = new QueryExpToFilterStringImpl(m);
      acFilter = qe.convert(queryExp);
    }
    return acFilter;
  }

  protected static int getDefaultFeedCount() {
    return DEFAULT_FEED_SIZE;
  }

  private static final int DEFAULT_FEED_SIZE = 10;

  protected static int getMaxFeedCount() {
    return MAX_FEED_SIZE;
  }

  private static final int MAX_FEED_SIZE = 100;
}
