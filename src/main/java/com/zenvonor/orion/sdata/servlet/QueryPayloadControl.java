package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * {@code
 * Description: Contains query payload control such as select, $include,  $precedence information.
 * }
 */

public class QueryPayloadControl {
   
   /**
    * Kept apart from selectCriteria because a missing select still yields an empty list; only this
    * flag tells "no $select" from "$select with no fields".
    */
   private final boolean hasSelectCriteria;
   /** IncludeSpecification object from the $include criteria*/
   private final IncludeSpecification includeSpecification;
   /** $precedence feature. Integer.MAX_VALUE when no precedence is given. */
   private final int precedence;
   /** $select feature. Contains a list of fields separated by comma to describe the collections (multiple entities). */
   private final List<String> selectCriteria; // request criteria.
      
   /**
    * Every argument may be null: precedence falls back to Integer.MAX_VALUE, select to an empty
    * list, and include is passed to IncludeSpecification as given.
    */
   QueryPayloadControl(Integer precedence, String include, List<String> select) {
      
      this.includeSpecification = new IncludeSpecification(include);
      this.precedence =  (precedence == null)? Integer.MAX_VALUE : precedence;
      this.hasSelectCriteria = select != null;
      // A non-null select list is stored as passed, not copied.
      this.selectCriteria =  select == null? new ArrayList<String>() : select;
   }
   
   /**
    * returns the IncludeSpecification object describing the inline and link rels
    * @return the includeSpecification object.
    */
   public IncludeSpecification getIncludesList(){
      return this.includeSpecification;
   }
   
   /**
    * returns the precedence number.
    * @return the precedence number
    */
   public int getPrecedenceLevel() {
      return this.precedence;
   }
   
   /**
    * returns the list of select fields separated by comma defined in the $select criteria.
    * @return the list of select strings
    */
   public List<String> getSelectCriteria() {
      // Returns the stored list itself, so changes made by a caller are seen here.
      return this.selectCriteria;
   }
   
   /**
    * Checks if $select has been used.
    * @return true if the $select has been used.  False otherwise.
    */
   public boolean hasSelectCriteria() {
      return this.hasSelectCriteria;
   }
   
}
