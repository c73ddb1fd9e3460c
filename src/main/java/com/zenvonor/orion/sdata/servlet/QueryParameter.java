/*
 * A changeable holder that pairs a query type with its raw string value and an optional operation
 * name; START values are checked only in the two-argument constructor.
 */
package com.zenvonor.orion.sdata.servlet;

public class QueryParameter {

   public enum QueryType {
      NONE, START, COUNT, FILTER, ORDERBY, TEXTSEARCH, INCLUDE, PRECEDENCE, SERVICE, FORMAT, LANGUAGE, VERSION, BATCH, LASTPAGE, SELECT, STARTKEY, KEYDIRECTION, INCLUDESCHEMA
   }

   private QueryType querytype = QueryType.NONE;
   private String criteria = null;
   private String operationName = null;

   public QueryParameter() {
      querytype = QueryType.NONE;
      criteria = null;
      operationName = null;
   }

   public QueryParameter(QueryType type, String querystring) {
      // Validate the start index if provided.  Start must be 1 or larger.
      if (type.equals(QueryType.START) && querystring != null && Integer.parseInt(querystring) < 1) {
          // Integer.parseInt throws NumberFormatException first if the value is not a number.
          // Values such as "0" or "-3" reach this throw, and a null value skips the check.
          throw new IllegalArgumentException("The start index ("+querystring+") must be at least 1");
      }
      querytype = type;
      criteria = querystring;
      operationName = null;
   }

   public String getOperationName(){
      return operationName;
   }
   public String getValue() {
      return criteria;
   }
   public QueryType getQueryType() {

      return querytype;
   }
   /**
    * Neither setter repeats the START check, so a START value below 1 can still be set after
    * construction.
    */
   public void setValue(String value) {
      criteria = value;
   }
   public void setQueryType(QueryType type) {
      querytype = type;
   }
   public void setOperationName(String opName) {
      operationName = opName;
   }
}
