package com.zenvonor.orion.sdata.servlet;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Represents the base class for implementing unbound service operations (synchronous and
 * asynchronous).
 */
public abstract class BaseServiceOperation implements ServiceOperation {

    /**
     * Returns the description of the service operation.
     *
     * @return The description of the service operation.
     */
    @Override
    public String getDescription()
    {
        // By default the description is the name; subclasses override this for anything else.
        return getName();
    }


  /**
   * Returns a response for the specified SData request.
   * 
   * @param request SData request.
   * @param listener The notifiable progress listener.
   * @return The resource response.
   */
  @Override
    public ResourceResponse handleRequest(final SDataRequest request, final AsyncStatusListener listener) {

      if (request == null)
      {
        throw new IllegalArgumentException();
      }

    // Service list requests are handled elsewhere. This handler only serves a single named
    // operation.
    if (!request.isServiceRequest() || request.isServiceListRequest()) {
      throw new RuntimeException("Request handler for the request is incorrect");
    }

    final String operationName = request.getTrackingIDInfoRequest().getOperationName();
    if (operationName == null || operationName.isEmpty()) {
      throw new MalformedURLException("Operation name is missing");
    }

    switch (request.getMethod()) {
      case GET:
        return this.doGet(request);
      case POST:
        return this.doPost(request, listener);
      default:
        throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
    }
  }

  /**
   * Stops the service. <p>
   * 
   * Does nothing by default.
   */
  @Override
  public void shutdown() {
    // Do nothing.
  }

  /**
   * Returns the name of the service operation.
   * 
   * @return The name of the service operation.
   */
  protected abstract String getOperationName();

  /**
   * Returns the path to the operation .
   * 
   * @return The path to the operation .
   */
  protected abstract String getPath();

  /**
   * Returns the request fields for the service operation.
   * 
   * @param request SData request.
   * @return The collection of the service fields describing the request parameters.
   */
  protected abstract List<ServiceField> createRequestFields(SDataRequest request);

  /**
   * Returns the response fields for the service operation.
   * 
   * @param request SData request.
   * @return The collection of the service fields describing the response parameters.
   */
  protected abstract List<ServiceField> createResponseFields(SDataRequest request);

  /**
   * Returns the template fields for the service operation.
   * 
   * @param request SData request.
   * @return The collection of the service fields describing the template parameters.
   */
  protected abstract List<ServiceField> createTemplateFields(SDataRequest request);

  /**
   * Executes the service operation. <p>
   * 
   * Returns the response field values.
   * 
   * @param requestElement Request element.
   * @param request  SData request.
   * @param listener The notifiable progress listener.
   * @return The response field values.
   */
  protected abstract List<ServiceField> execute(final SDataResourceElement requestElement, final SDataRequest request, final AsyncStatusListener listener);

  /**
   * Returns the response fields with the specified field values.
   * 
   * @param request SData request.
   * @param values The response field values.
   * @return The collection of the service fields describing the response parameters.
   */
  protected final List<ServiceField> getResponseFields(final SDataRequest request, final String ... values) {

    final List<ServiceField> result = this.createResponseFields(request);

    // The values must be given in the same order and number as createResponseFields returns them.
    // This is checked only when assertions are enabled.
    assert result.size() == values.length;

    for (int i = 0; i < values.length; i++) {
      result.get(i).setValue(values[i]);
    }

    return result;
  }

  /**
   * GET supports only the schema and template special requests; a plain GET is rejected.
   */
  private ResourceResponse doGet(final SDataRequest request) {

    if (request.isSpecialRequest()) {
      if (request.isSchemaRequest()) {
        return new SchemaResponse(this.getSchema(request));
      }
      if (request.isTemplateRequest()) {
        return new ResourceResponseImpl(ServiceOperationHelper.createSDataResponseEntry(this.getName(), this.createTemplateFields(request), true),
                                        HttpServletResponse.SC_OK);
      }

      throw new MalformedURLException("The special request is not applicable to the specified resource");
    }

    throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
  }

  private ResourceResponse doPost(final SDataRequest request, final AsyncStatusListener listener) {

    if (request.isSpecialRequest()) {
      throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
    }

    return new ResourceResponseImpl(this.execute(request, listener), HttpServletResponse.SC_OK);
  }

  /**
   * Progress moves through 1, 2, 98 and finally 99 percent. The 99 step is always reported, even
   * on failure. Between steps an interrupt, such as the one from cancel(true), ends the work as a
   * RuntimeException.
   */
  private SDataResponseEntry execute(final SDataRequest request, final AsyncStatusListener listener) {

    try {
      if (listener != null) {
        listener.setProgress("GetInputParameters", "Get Input Parameters", 1.0);
      }
      checkThreadInterruptedStatus();

      SDataResourceElement requestElement = null;
      final SDataRequestEntry entryPayload = request.getEntryPayload();
      if (entryPayload != null) {
        requestElement = ServiceOperationHelper.getRequestElement(entryPayload.getPayload());
      }

      if (listener != null) {
        listener.setProgress("StartProcessing", "Start Processing", 2.0);
      }
      checkThreadInterruptedStatus();

      final List<ServiceField> responseFields = this.execute(requestElement, request, listener);

      if (listener != null) {
        listener.setProgress("GetResults", "Get Results", 98.0);
      }
      checkThreadInterruptedStatus();

      // The last argument is true only while the request is not committed.
      return ServiceOperationHelper.createSDataResponseEntry(this.getName(), responseFields, !request.isCommitted());
    }
    catch (final InterruptedException exc) {
      throw new RuntimeException(exc);
    }
    finally {
      if (listener != null) {
        listener.setProgress("ReturnResults", "Return Results", 99.0);
      }
    }
  }

  private static void checkThreadInterruptedStatus() throws InterruptedException {

    // Thread.interrupted clears the interrupt flag, so it is turned into an exception here rather
    // than being lost.
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }
  }

  private SDataSchema getSchema(final SDataRequest request) {

    return new ServiceSchema(this.getName(),
                             this.getOperationName(),
                             this.createRequestFields(request),
                             this.createResponseFields(request),
                             this.getPath());
  }

  /**
   * Defines a service operation field name descriptor.
   */
  protected static final class FieldNames {

    private final String name;
    private final String description;

    /**
     * Constructor. <p>
     * 
     * Returns a new service operation field name descriptor.
     * 
     * @param name Field name.
     * @param description Description.
     */
    public FieldNames(final String name, final String description) {
      super();
      this.name = name;
      this.description = description;
    }

    public String getName() {
      return this.name;
    }

    public String getDescription() {
      return this.description;
    }
  }

  /**
   * Defines a service operation field data descriptor.
   */
  protected static final class FieldData {

    private final Map<String, SDataResourceElement> dataMap;

    /**
     * Constructor. <p>
     * 
     * Returns a new service operation field data descriptor.
     * 
     * @param dataMap The map of field values.
     */
    public FieldData(final Map<String, SDataResourceElement> dataMap) {
      super();
      this.dataMap = dataMap;
    }

    /**
     * Checks if values for the specified fields exist.
     * 
     * @param fields Fields to check for existing values.
     * @return <code>true</code> in case values for all the specified fields exist; otherwise,
     *         <code>false</code>.
     */
    public boolean contains(final FieldNames ... fields) {

      for (final FieldNames field : fields) {
        if (!this.dataMap.containsKey(field.getName())) {
          return false;
        }
      }

      return true;
    }

    /**
     * Returns the value of the specified field.
     * 
     * @param field The field which value to get.
     * @return The value of the field.
     */
    public String getValue(final FieldNames field) {
      // Throws NullPointerException if the field is absent; call contains first.
      return this.dataMap.get(field.getName()).getValue();
    }
  }
}
