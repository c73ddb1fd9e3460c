/*
 * Breaks an SData request into its parts: the request URL, with any session ID removed, is split
 * on slashes after the scheme, and the query parameters are collected once into a map keyed by
 * lower-case name. The first segment equal to "sdata" in any letter case anchors the layout:
 * application, contract and dataset are the three segments after it, and resource elements start
 * four segments after it, or at the host segment when it is absent. The constructor fills all
 * state and the getters only read it, building query, paging, ordering, selection and tracking
 * objects on demand. Invalid or conflicting input is mostly reported by throwing
 * MalformedURLException.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.A4wapi;
import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.filter.QueryLanguageParser;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Parse the URL and query string to extract all the relevant contents or throw an
 * error if the URL is badly formed.
 * A MalformedURLException is thrown where the URL is invalid or
 * a given value is invalid (e.g non-numeric count field).
 * No values such as version will be consumed from the request header
 */
class URLParser
{
    /**
     * Offset of the dataset segment counted from the "sdata" segment (application is 1, contract
     * 2); extractResourcesURL also skips this many segments after "/sdata/".
     */
    private static final int DATASET_POSITION_IN_URL = 3;
    private static final String SERVICE_OPERATION = "service";
    private static final String BATCH_OPERATION = "batch";
    private static final String COMMA = ",";
    public static final String DOUBLE_SLASH = "//";
    public static final String REGEXP_CLOSE_PARENTHESIS = "\\)";
    public static final String REGEXP_OPEN_PARENTHESIS = "\\(";
    public static final String SLASH = "/";
    public static final String SPACE = " ";
    private static final String LASTPAGE_PARAMETER = "lastPage";
    public static final String SDATAKEY = "sdata";
    
    private String[] urlParsed;
    private String   url;
    /**
     * Index in urlParsed of the first resource element; 5 in the example above, pointing at
     * "customers('A1')".
     */
    private final int resourceStartOffset;
    /**
     * Request URL cut after the name part of the first resource segment; see extractResourcesURL.
     */
    private final String resourcesURL;
    private final String fullURL;
    /**
     * Filled once by createQueryParametersMapping; getQueryParameter folds its argument to lower
     * case the same way, so lookups ignore the letter case of parameter names.
     */
    private final Map<String, String> parameterMap;
    
    /**
     * Create a URL parser object from a http request
     * @param request the servlet HTTP request
     */
    URLParser(HttpServletRequest request)
    {
        // Runs first because findResourceStartOffset and every getter read urlParsed; splitURL
        // also sets the url field as a side effect.
        // The session ID the container writes into a URL (";jsessionid=...", as in the Location
        // of a tracking response) is no part of the SData URL.
        final String requestURL = request.getRequestURL().toString().replaceFirst(";jsessionid=[^/]*", "");
        urlParsed = splitURL(requestURL);
        // findResourceStartOffset reads the urlParsed field through getSDataIndex, not its
        // argument, so this must follow the assignment above.
        resourceStartOffset = findResourceStartOffset(urlParsed);
        // Works on the unmodified request URL, so a session ID or "%27" in it is kept here, unlike
        // in urlParsed.
        resourcesURL = extractResourcesURL(request);
        // Stored after the session ID is stripped but before "%27" is replaced or the scheme
        // removed.
        fullURL = requestURL;
        // Built last; repeated parameters make it throw, so construction itself can fail.
        parameterMap = createQueryParametersMapping(request);
    }
    
    /** Create the Query Parameter list from the Request.
     * 
     * @param request the HTTP servlet request
     * @return the decoded query values keyed by lower-case parameter name
     */
  private Map<String, String> createQueryParametersMapping(HttpServletRequest request)
  {
    HashMap<String, String> tempMap;
    tempMap = new HashMap<>();
    Map<String, String[]> reqParameterMap = getParameterMap(request);
    Set<Map.Entry<String, String[]>> mapEntrySet = reqParameterMap.entrySet();
    for (Map.Entry<String, String[]> entry : mapEntrySet)
    {
      String[] values = entry.getValue();
      // Keys are folded to lower case, so "Count" and "count" land on the same key; the
      // containsKey check below turns such a pair into an error instead of letting the later one
      // win.
      String key = ASCIIComparer.toLowerCase(entry.getKey());
      if( values.length > 1 )
      {
        // A name repeated exactly, as in "count=1&count=2", arrives as one entry with two values
        // and is rejected here.
        throw new MalformedURLException("SData does not support multiple values for a query "
            + "at " + key + "=" + values[0] + " etc." );
      }
      if( tempMap.containsKey(key) )
      {
        throw new MalformedURLException("SData does not support specifying query values twice ("
              + key + ")");
      }
      String value = values[0];
      // The value is re-encoded by rfc3987Refix and then handed to
      // SDataHelper.decodeRFC3987String, e.g. "a b" is passed on as "a%20b".
      tempMap.put(key, value == null ? null : SDataHelper.decodeRFC3987String(rfc3987Refix(value)));
    }
    return tempMap;
  }
    
  /**
   * Percent-encodes each character isURIUnreserved rejects as '%' plus at least two lower-case hex
   * digits of its char code, e.g. "x(1)" becomes "x%281%29"; unreserved characters pass unchanged.
   */
  private String rfc3987Refix(String string)
  {
    StringBuilder buffer;
    buffer = new StringBuilder();
    for( char c : string.toCharArray() )
    {
        if( isURIUnreserved(c) )
        {
            buffer.append(c);
        }
        else
        {
            int i = c;
            // Each character is expected to fit in one byte; the check runs only when assertions
            // are enabled.
            assert (0 <= i && i <= 255);
            buffer.append(String.format("%%%02x", i));
        }
    }
    return buffer.toString();
  }
  
  private static boolean isURIUnreserved(char c)
  {
      return (c >= 'A' && c <= 'Z')
              || (c >= 'a' && c <= 'z')
              || (c >= '0' && c <= '9')
              || c == '-' || c == '.' || c == '_' || c == '~';
  }
    
    private static Map<String, String[]> getParameterMap(HttpServletRequest request)
    {
        return request.getParameterMap();
    }
    /**
     * Resource elements begin four segments after "sdata", past application, contract and dataset;
     * without an "sdata" segment the offset is 0, so every segment, host included, counts as a
     * resource element.
     */
    private int findResourceStartOffset(final String[] url)
    {
        /* Find the index of the sdata element */
        int sdataOffset = getSDataIndex();
        return sdataOffset < 0
                ? 0
                : sdataOffset + 4;
    }
    
    /**
     * Replacing "%27" first lets an encoded key such as "customers(%27A1%27)" reach getPropertyKey
     * as "customers('A1')". Removing the scheme leaves the host as element 0.
     */
    private String[] splitURL(String url)
    {
        /* Decode encoded single quotes before splitting */
        final String theURL = url.replace("%27", "'");
        url = removeProtocol(theURL);
        this.url = url;
        return this.url.split(SLASH);
    }
    
    /***************
     * @return The Server fully qualified Domain Name
     */
    String getServerName() {
        // Element 0 is the host, with any port, since the scheme was removed before splitting.
        if (urlParsed.length > 0) {
            return ASCIIComparer.toLowerCase(urlParsed[0]);
        } else {
            return null;
        }
    }
    /**
     * Segment right after "sdata", or null when "sdata" is absent or the URL ends there.
     */
    String getApplicationName()
    {
        return getEarlyString(1);
    }
    
    /**
     * A "-" in the dataset position yields null here, while hasDataset still returns true for it
     * because it only checks that the segment exists.
     */
    String getDataSet()
    {
        final String trial = getEarlyString(DATASET_POSITION_IN_URL);
        return trial != null && !trial.equals("-") ? trial : null;
    }

    
    boolean hasDataset()
    {
      return getEarlyString( DATASET_POSITION_IN_URL) != null;
    }
    
    String getContractName()
    {
        return getEarlyString(2);
    }
    
    //return Kind Name. The query string will be excluded from this string.
    String getResourceKindName() 
    {
        // Example: "customers('A1')" gives "customers"; a segment without "(" is returned whole.
        if (urlParsed.length >= resourceStartOffset + 1) {
            final String ResourceParsed[] = urlParsed[resourceStartOffset].split(REGEXP_OPEN_PARENTHESIS);
            return ResourceParsed[0];
        } else {
            return null;
        }
    }
    
    public String getIncludesParameter()
    {
        return getQueryParameter("include");
    }
    
    /**
     * Returns the decoded text inside the parentheses with any quotes kept, e.g. "customers('A1')"
     * gives "'A1'"; "" when there is no "("; throws when the text after the first "(" does not end
     * with ")". Every ")" in that text is removed, not only the last.
     */
    private String getResourceSelector(String sResource) {
        String[] tempStr = sResource.split(REGEXP_OPEN_PARENTHESIS);
        
        if (tempStr.length > 1) {
            if (tempStr[1].endsWith(")")) {
                String s = tempStr[1].replaceAll(REGEXP_CLOSE_PARENTHESIS, "");
                // Decode the string as it may have SData Predicate encoded characters
                return SDataHelper.decodeRFC3987String(s);
            }
            throw new MalformedURLException();
        }
        
        return "";
    }
    
    /**
     * Maps a parameter name, ignoring case, to its QueryType and current value; an unknown name
     * gives type NONE with a null value. trackingID only produces SERVICE or BATCH when "$service"
     * or "$batch" is among the last three resource elements, otherwise it falls through to NONE
     * and its value is reported as null even when given.
     */
    QueryParameter getParameter(String ParameterName) {
        String queryvalue = getQueryParameter(ParameterName);
        if (ParameterName.equalsIgnoreCase(LASTPAGE_PARAMETER)) 
        {
            return new QueryParameter(QueryParameter.QueryType.LASTPAGE,queryvalue);
        } else if (ParameterName.equalsIgnoreCase("startIndex")) 
        {
            return  new QueryParameter(QueryParameter.QueryType.START,queryvalue);
        } else if (ParameterName.equalsIgnoreCase("startKey")) 
        {
            return new QueryParameter(QueryParameter.QueryType.STARTKEY,queryvalue);
        } else if (ParameterName.equalsIgnoreCase("keyDirection")) 
        {
            return  new QueryParameter(QueryParameter.QueryType.KEYDIRECTION,queryvalue);
        } else if (ParameterName.equalsIgnoreCase("count")) 
        {
            return  new QueryParameter(QueryParameter.QueryType.COUNT,queryvalue);
        } else if (ParameterName.equalsIgnoreCase("where")) 
        {
            return new QueryParameter(QueryParameter.QueryType.FILTER,queryvalue);
        }  else if (ParameterName.equalsIgnoreCase("orderBy")) 
        {
            return new QueryParameter(QueryParameter.QueryType.ORDERBY,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("search")) 
        {
            return new QueryParameter(QueryParameter.QueryType.TEXTSEARCH,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("include")) 
        {
            return  new QueryParameter(QueryParameter.QueryType.INCLUDE,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("precedence")) 
        {
            return new QueryParameter(QueryParameter.QueryType.PRECEDENCE,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("format")) 
        {
            return new QueryParameter(QueryParameter.QueryType.FORMAT,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("language")) 
        {
            return new QueryParameter(QueryParameter.QueryType.LANGUAGE,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("version")) 
        {
            return new QueryParameter(QueryParameter.QueryType.VERSION,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("select")) 
        {
            return new QueryParameter(QueryParameter.QueryType.SELECT,queryvalue);
        } 
        else if (ParameterName.equalsIgnoreCase("includeSchema")) 
        {
            return new QueryParameter(QueryParameter.QueryType.INCLUDESCHEMA,queryvalue);
        }
        else if ( ParameterName.equalsIgnoreCase("trackingID"))
        {
          // Checked before $batch, so a URL containing both names takes the service branch.
          if( isSpecialName(SERVICE_OPERATION))
          {
              final QueryParameter temppara = new QueryParameter();
              temppara.setValue(queryvalue);
              temppara.setQueryType(QueryParameter.QueryType.SERVICE);
              temppara.setOperationName( getOperationName(SERVICE_OPERATION));
              return temppara;
          }
          if( isSpecialName(BATCH_OPERATION))
          {
              final QueryParameter temppara = new QueryParameter();
              temppara.setValue(queryvalue);
              temppara.setQueryType(QueryParameter.QueryType.BATCH);
              temppara.setOperationName( getOperationName(BATCH_OPERATION));
              return temppara;
          }
        }
        return new QueryParameter(QueryParameter.QueryType.NONE,null);
    }
    
    /**
     * Get the URL query string with the query text and type as specified in
     * the SData Specification
     */
    String getWhereFilter()
    {
        final QueryParameter q = getParameter("where");
        return q.getValue();
    }
    
    /**
     * 
     * @return if a query filter to select specific entities is specified it
     * will be parsed into an expression, otherwise <code>null</code>.
     */
    QueryExpression getQueryFilter() {
    	
    	// If the where filter is not specified, then simply return null.
    	String whereFilter = getWhereFilter();
        if (whereFilter == null) {
          return null;
        }
        
        // Parse the where filter.
        return new QueryLanguageParser().parse(whereFilter);
    }
   /**
    * Splitting with limit -1 keeps trailing empties, so "name,id," and an empty "select=" both
    * fail as an empty element; an item with an inner space such as "name id" is taken as a missing
    * comma. Null when select is absent.
    */
   List<String> getSelectCriteria()
   {
       List<String> list;
       String selectFilter = getQueryParameter( "select");
        if( selectFilter == null )
        {
            list = null;
        }
        else
        {
            list = new ArrayList<> ();
            String[] selectStrings = selectFilter.split(COMMA, -1);
            for (int i = 0; i < selectStrings.length; i++) 
            {
                String s = selectStrings[i].trim();
                if (s.isEmpty()) 
                {
                    throw new MalformedURLException(
                    		"Select statement contains an empty element.");
                }
                if( s.contains(SPACE))
                {
                    throw new MalformedURLException(
                    		"Select statement is missing a comma");
                }
                list.add(s);
            }
        }
        return list;
   }
    
    /**
     * Get the Include string with Includes information
     * from the HTTP Request
     * @return  the string with the include criteria
     *          <code>Null</code> if not specified
     */
    String getIncludeFilter()
    {
        final QueryParameter q = getParameter("include");
        return q.getValue();
    }
    
    /**
     * Null when absent; any text Integer.valueOf rejects, such as "high" or "1.5", is an error.
     */
    Integer getPrecedenceLevel() 
    {
    	final QueryParameter q = getParameter("precedence");
		final String value = q.getValue();
		if (value == null) { return null; }
		try { return Integer.valueOf(value); }
		catch (final NumberFormatException e) {
			throw new MalformedURLException(String.format(
					"Precedence Level %s specified is invalid", value)); }
    }
    
    private String removeProtocol(String url)
    {
        final String[] urlSplit = url.split(DOUBLE_SLASH, 2);
        if( urlSplit.length > 1 )
        {
            return urlSplit[1];
        }
        return urlSplit[0];
    }
    
    // return the property kind name at the given index.
    String getPropertyKindName(int index) {
        // The element read is one past the index, so the bound check allows for that extra
        // segment.
        if (urlParsed.length > index + resourceStartOffset + 1) {
            // Index 0 is the segment after the resource kind, e.g. with [..., customers('A1'),
            // orders('O7')] index 0 gives "orders".
            final String ResourceParsed[] = urlParsed[index + resourceStartOffset + 1].split(REGEXP_OPEN_PARENTHESIS);
            return ResourceParsed[0];
        } else {
            return null;
        }
    }
    // return the property key at the given index
    String getPropertyKey(int index) {    
        // Null when the segment is missing or has no selector text; "" when the selector is not
        // quoted, e.g. "orders(7)"; otherwise the quoted selector passed through
        // SDataHelper.trimQuotes. getResourceSelector is re-evaluated for each test and throws on
        // a segment whose parenthesis is not closed.
        if (urlParsed.length > index + resourceStartOffset + 1
            && getResourceSelector(urlParsed[index + resourceStartOffset + 1] ).length() > 0)
         {
            if (getResourceSelector(urlParsed[index + resourceStartOffset + 1]).charAt(0) == '\'') 
            {
               return SDataHelper.trimQuotes(getResourceSelector(urlParsed[index + resourceStartOffset + 1]));
            } 
            return "";
        } else
        {
            return null;
        }                
    }
    
    /**
     * Reads the segment at the given offset after "sdata" (1 application, 2 contract, 3 dataset);
     * null if "sdata" is missing or the URL is too short. With "sdata" at index 1, offset 3 reads
     * index 4.
     */
    private final String getEarlyString(final int offset)
    {
        assert 1 <= offset && offset <= 3;
        
        final String retval;
        
        final int sDataIndex = getSDataIndex();
        if( sDataIndex == -1 )
        {
            retval = null;
        }
        else
        {
            final int trial = sDataIndex + offset;
            if( trial >= urlParsed.length )
            {
                retval = null;
            }
            else
            {
                retval = urlParsed[trial];
            }
        }
        
        return retval;
    }
    /**
     * Only the first match counts, so a later segment also spelled "sdata" does not move the
     * layout; -1 when there is none.
     */
    private int getSDataIndex()
    {
      for( int i = 0; i < urlParsed.length ; ++i )
      {
        if( urlParsed[i].equalsIgnoreCase(SDATAKEY) )
        {
          
          return i;
        }
      }
      return -1;
    }
    /**
     * Segments from resourceStartOffset to the end, never negative; 1 in the field example, where
     * only "customers('A1')" follows.
     */
    private int getResourceElementCount()
    {
      if( urlParsed.length > resourceStartOffset )
      {
        return urlParsed.length - resourceStartOffset;
      }
      return 0;
    }
    
    /**
     * One ResourceElementImpl per segment, in URL order from the resource kind; an empty list when
     * there are none.
     */
    List<ResourceElement> getResourceElements()
    {
      final List<ResourceElement> list;
      list = new ArrayList<>();
      for( int count = getResourceElementCount(), i = 0; i < count; ++i )
      {
        list.add(getResourceElement(i));
      }
      return list;
    }
    private ResourceElement getResourceElement( final int i)
    {
        return new ResourceElementImpl(urlParsed[ resourceStartOffset + i]);
    }
    
    /**
     * Bad text adds a message to errorText and yields null instead of throwing, so
     * getPagingControlRequest can report every paging error at once; an absent parameter also
     * yields null. Zero and negative values pass here.
     */
    private Integer getIntegerParameter( final String name, final List<String> errorText )
    {
        final QueryParameter param = getParameter(name);
        Integer value;
        final String text = param.getValue();
        if( text != null )
        {
            try
            {
                value = new Integer(text);
            }
            catch( final NumberFormatException e)
            {
                value = null;
                errorText.add("The value \"" + text + "\" for the " + name + 
                        "parameter is not a valid integer");
            }
        }
        else
        {
            value = null;
        }
        return value;
    }
    /**
     * Zero or a negative value adds an error and becomes null, e.g. startIndex=0 is rejected while
     * startIndex=1 is kept.
     */
    private Integer getPositiveIntegerParameter( final String name, final List<String> errorText )
    {
        Integer value = getIntegerParameter(name, errorText);
        if( value != null && value <= 0 )
        {
            errorText.add("The value \"" + value + "\" for the " + name + 
                    "parameter must be greater than zero");
            value = null;
        }
        return value;
        
    }
    
    /**
     * Three results: TRUE or FALSE from A4wapi.booleanOfString, or null when the parameter is
     * absent or its text makes that call throw IllegalArgumentException, which also adds to
     * errorText.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value="NP_BOOLEAN_RETURN_NULL", 
            justification="The method is private and the three-way behaviour is eliberate")
    private Boolean getBooleanParameter(final String name, final List<String> errorText)
    {
        QueryParameter param = getParameter(name);
        Boolean value;
        String text = param.getValue();
        if( text != null )
        {
            try
            {
                value = A4wapi.booleanOfString(text);
            }
            catch( final IllegalArgumentException e )
            {
                value = null;
                errorText.add("The value \"" + text + "\" for the " + name + 
                        "parameter is not a valid truth value");
            }
        }
        else
        {
            value = null;
        }
        return value;
    }
    /**
     * Folds the name the same way as the keys in parameterMap, so "StartKey" and "startkey" find
     * the same value.
     */
    String getQueryParameter(final String param) {
      return parameterMap.get(ASCIIComparer.toLowerCase(param));
    }
    
    /**
     * Gets the tracking ID if one has been specified.
     * @return The tracking ID information; its values are <code>null</code>
     *     if no service or batch request is present
     * @throws MalformedURLException
     *     If the tracking ID has been present but no operation name has been
     *     provided
     */
    TrackingIDInfo getTrackingIDRequest()
    {
        // The value is non-null only when a trackingID was given and "$service" or "$batch" is
        // among the last three elements; its operation name is the element following that one.
        final QueryParameter Parameter = getParameter("trackingID"); 
        if (Parameter.getValue() != null)
        {
            if (Parameter.getOperationName() != null)
            {
              return new TrackingIDInfo(Parameter.getValue(), Parameter.getOperationName());
            }
            else
            {
              throw new MalformedURLException("No operation name in Service Request with tracking ID.");
            }
        }
        else if ( isSpecialName(SERVICE_OPERATION))
        {
            // isSpecialName being true means at least one resource element exists, so
            // getLastResourceElement is not null here; a key on the last element with no operation
            // after "$service" is an error.
            if ((getLastResourceElement().getKey() != null) && (getOperationName(SERVICE_OPERATION) == null))
            {
              throw new MalformedURLException("No operation name in Service Request with tracking ID.");
            }
            return new TrackingIDInfo(getLastResourceElement().getKey(),
                    getOperationName(SERVICE_OPERATION));   
        }
        else if (isSpecialName(BATCH_OPERATION))
        {
          // For $batch a missing operation name is not an error; it is passed on as null.
          return new TrackingIDInfo(getLastResourceElement().getKey(),
                    getOperationName(BATCH_OPERATION));   
        }
        else
        {
          // Without either name both fields are null, but the object itself never is.
          return new TrackingIDInfo(null, null);
        }
    }    
    /**
     * Selection: no key parameters and no startIndex/lastPage gives DefaultPagingControl, either
     * index parameter gives IndexedPagingControl, either key parameter gives KeyedPagingControl.
     * Example: startIndex=5&count=10 gives IndexedPagingControl(10, 5, null). count is only
     * parsed, so any integer passes.
     */
    PagingControl getPagingControlRequest()
    {
        PagingControl pagingControl;
        
        final List <String> errorText = new ArrayList<>();
        final Integer count = getIntegerParameter("count", errorText);
        final Integer startIndex = getPositiveIntegerParameter("startIndex", errorText);
        final Boolean lastPage = getBooleanParameter(LASTPAGE_PARAMETER, errorText);
        // Read before the error check, so an unknown keyDirection throws at once, ahead of any
        // gathered messages.
        final String startKey = getStartKey();
        final SDataConstants.KeyDirection keyDirection = getKeyDirection();
        if( lastPage != null && startIndex != null )
        {
            errorText.add("The startIndex and lastPage parameters cannot both be set");
        }
        // Index-based and key-based paging exclude each other, e.g. startIndex=1&startKey=A adds
        // this message.
        if( ( lastPage != null || startIndex != null )
                && (startKey != null || keyDirection != null ) )
        {
            errorText.add("The startIndex/lastPage and startKey/keyDirection parameters cannot both be set");
        }
        if( errorText.size() != 0 )
        {
            throw new MalformedURLException( concatenateStrings(errorText));
        }
        if( startKey == null && keyDirection == null)
        {
            if( lastPage == null && startIndex == null )
            {
                pagingControl = new DefaultPagingControl(count);
            }
            else
            {
                pagingControl = new IndexedPagingControl(count, startIndex, lastPage);
            }
        }
        else
        {
            pagingControl = new KeyedPagingControl( count, startKey, keyDirection);
        }
        return pagingControl;
    }
    
    /**
     * Messages are separated by '\n' with none at the end; an empty list gives "".
     */
    private static String concatenateStrings( final List<String> strings )
    {
        final StringBuilder b = new StringBuilder();
        for( final String s : strings )
        {
            if( b.length() != 0 )
            {
                b.append('\n');
            }
            b.append(s);
        }
        return b.toString();
    }
    
    /**
     * 
     * @return  The part of the full URL requested for Resources
     *          <p/>
     *          For example, if the request URL was
     *          <pre>https://servername/sdata/appname/contractname/dataset/-/entityname(xyz)</pre>
     *          The resources URL is
     *          <pre>https://servername/sdata/appname/contractname/dataset/-</pre>
     */
    String getResourcesURL()
    {
        return resourcesURL;
    }
    
    String getFullURL()
    {
      return fullURL;
    }
    
    private static String extractResourcesURL(final HttpServletRequest req)
    {
        final String orig = req.getRequestURL().toString();
        int loc = orig.indexOf("/sdata/");
        loc += 7;
        for( int i = DATASET_POSITION_IN_URL; i > 0; --i )
        {
            loc = orig.indexOf('/', loc);
            ++loc;
        }
        final int locEnd = orig.length();
        final int locSlash = orig.indexOf('/', loc);
        final int locParenthesis = orig.indexOf('(', loc);
        loc = locEnd;
        // indexOf gives -1 when a character is absent, so the > 0 checks leave loc at the end; the
        // '(' is used only when it precedes the next '/'.
        if( locSlash > 0 )
        {
            loc = locSlash;
        }
        if( locParenthesis > 0 &&locParenthesis < loc )
        {
            loc = locParenthesis;
        }
        return orig.substring(0, loc);
    }
    
    /**
     * Null when there are no resource elements.
     */
    ResourceElement getLastResourceElement()
    {
        final ResourceElement element;
        
        final int count = getResourceElementCount();
        if( count > 0 )
        {
            element = getResourceElement(count - 1);
        }
        else
        {
            element = null;
        }
        return element;
    }
    
    /**
     * 
     * @return true if one of the last three resource elements is
     *        "$" followed by the given name
     */
    boolean isSpecialName(final String name)
    {
      int maxSpecialLevel = 3;
      boolean isSpecial;
      isSpecial = false;
      int index;
      int count = getResourceElementCount();
      // With fewer than three elements only those present are checked. Example: count 5 checks
      // elements 4, 3 and 2; count 2 checks 1 and 0.
      if( count - maxSpecialLevel < 0 )
      {
        maxSpecialLevel = count;
      }
      for( index = count; index > count - maxSpecialLevel; --index )
      {
        if( getResourceElement(index - 1).getName().equalsIgnoreCase(  '$' + name ))
        {
          isSpecial = true;
          break;
        }
      }
      return isSpecial;
    }
    /**
     * This method returns the Operation Name provided a specialName is also 
     * given. It tests for the specialName first.
     * @param serviceName  this is either "service" or "batch"
     * 
     * @return the operation name
     */
    String getOperationName( String serviceName)
    {
     
      if( !isSpecialName(serviceName))
      {
        return null;
      }
      int maxSpecialLevel = 3;
      int count = getResourceElementCount();
      if( count - maxSpecialLevel < 0 )
      {
        maxSpecialLevel = count;
      }
      // Returns the element right after the matched one; if "$name" is the last element there is
      // none and the search continues, ending in null. Example: [..., $service, createOrder] gives
      // "createOrder".
      for( int index = count; index > count - maxSpecialLevel; --index )
      {
        if( getResourceElement(index - 1).getName().equalsIgnoreCase(  '$' + serviceName ))
        {
          if (index < count) {
            return getResourceElement(index).getName();
          }
        }
      }
      return null;
    }
    /***************
     *     get the orderBy parameter list parameter
     *     @return the order by parameter 
     *     @throws <code>MalformedURLException</code>
     *     
     */
    List<OrderByParameter> getOrderByParameterList()
    {
        // Absent or blank orderBy yields null, not an empty list. Each comma-separated item is a
        // name optionally followed by asc or desc in any case; "name desc, id" gives name
        // descending, then id with the one-argument constructor that "asc" also uses.
        String orderClause = getQueryParameter("orderBy");
        if( orderClause == null )
        {
            return null;
        }
        orderClause = orderClause.trim();
        if( orderClause.isEmpty() )
        {
            return null;
        }
        if( orderClause.contains(",,") )
        {
            throw new MalformedURLException("bad orderby clause.");
        }
        // split drops trailing empty strings, so "name," is accepted as "name", while ",name"
        // keeps a leading empty item that is rejected below.
        final String[] orderByStrings = orderClause.split(",");
        final List<OrderByParameter> list = new ArrayList<>();
        for( int i = 0; i < orderByStrings.length; ++i )
        {
            if( orderByStrings[i] == null || orderByStrings[i].trim().isEmpty())
            {
                throw new MalformedURLException("bad orderby clause.");
            }
            String [] stringParts = orderByStrings[i].trim().split(" ");
            // Collapses runs of spaces, e.g. "name  desc" splits into ["name", "", "desc"] and
            // becomes ["name", "desc"].
            stringParts = removeEmptyParts( stringParts );
            if( stringParts.length == 1 )
            {
                list.add(new OrderByParameter(stringParts[0].trim()));
            }
            else if( stringParts.length == 2 )
            {
                if(stringParts[1].equalsIgnoreCase("desc"))
                {
                    list.add(new OrderByParameter(stringParts[0].trim(), false));
                }
                else if(stringParts[1].equalsIgnoreCase("asc"))
                {
                    list.add(new OrderByParameter(stringParts[0].trim()));
                }
                else
                {
                    throw new MalformedURLException("bad orderby clause.");
                }
            }
            else
            {
                throw new MalformedURLException("bad orderby clause.");
            }
        }
        return list;
    }
    
    /**
     * Arrays of zero or one element are returned as they are, even when that element is empty.
     */
    private static String[] removeEmptyParts(String[] parts)
    {
        if( parts.length <= 1 )
        {
            return parts;
        }
        final List<String> list = new ArrayList<>();
        for( int i = 0; i < parts.length; ++i )
        {
            if( !parts[i].isEmpty() )
            {
                list.add(parts[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }
    /***************
     * 
     * @return true if the last resource element is $service and no
     * tracking ID is given, false otherwise
     */
    boolean isServiceList()
    {
        // Only the very last element is compared with "$service"; with it there, a given
        // trackingID yields a non-null value from getParameter, so the result is false.
        QueryParameter q = getParameter("trackingID");
        if (getLastResourceElement() != null && 
                getLastResourceElement().getName().equalsIgnoreCase("$service") 
                && (q.getValue() == null)) {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * One leading and one trailing quote, single or double, are removed independently, so 'A1'
     * gives A1 and an unquoted key is unchanged.
     */
    public String getStartKey()
    {
      String value =  getQueryParameter("startKey");
      if (value != null)
      {
        int startAt = (value.startsWith("'") || value.startsWith("\"")) ? 1 : 0;
        int length = value.length();
        int endAt = (value.endsWith("'") || value.endsWith("\"")) ? length - 1 : length;
        return value.substring( startAt, endAt);
      }
      return value;
    }
    
    /**
     * Null when absent; an empty value means greater than or equal, the same as "ge". gt, lt, le
     * and ge match in any case; anything else throws.
     */
    public SDataConstants.KeyDirection getKeyDirection()
    {
        String keyDirection = getQueryParameter("keyDirection");
        if( keyDirection == null )
        {
            return null;
        }
        if( keyDirection.isEmpty() )
        {
            return SDataConstants.KeyDirection.GREATER_THAN_OR_EQUAL;
        }
        else if( keyDirection.equalsIgnoreCase("gt"))
        {
          return SDataConstants.KeyDirection.GREATER_THAN;
        }
        else if( keyDirection.equalsIgnoreCase("lt"))
        {
          return SDataConstants.KeyDirection.LESS_THAN;
        }
        else if( keyDirection.equalsIgnoreCase("le"))
        {
          return SDataConstants.KeyDirection.LESS_THAN_OR_EQUAL;
        }
        else if( keyDirection.equalsIgnoreCase("ge"))
        {
          return SDataConstants.KeyDirection.GREATER_THAN_OR_EQUAL;
        }
        
        throw new MalformedURLException("Unknown keyDirection value: " + keyDirection );
    }
}
