/*
 * Records metadata changes for one field of a view and then writes them into a schema element.
 * Callers note an attribute change with the new editable, enabled and required flags, and may also
 * note a presentation change. addToSchema then either deletes the field from the schema or writes
 * its property again. The field is named in the schema by the resource's SData property name for
 * the view field.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;

import org.w3c.dom.Element;

/**
 * Object to hold metadata changes for a view field
 */
final class ViewFieldMetadataChanges
{   
   /**
    * Index into view.getFields(), resolved only when the schema is written.
    */
   private final int fieldID;
   private final View view;
   private final Resource resource;
   /**
    * The flag getters throw IllegalStateException unless noteAttributesChanged has set this.
    */
   private boolean attribsChanged = false;
   private boolean presentsChanged = false;
   private boolean isEditable;
   private boolean isEnabled;
   private boolean isRequired;


   ViewFieldMetadataChanges( View view, Resource resource, int fieldID )
   {
      this.view= view;
      this.resource = resource;
      this.fieldID = fieldID;
   }


   /**
    * A later call replaces the flags from an earlier one.
    */
   void noteAttributesChanged( boolean isEditable, boolean isEnabled, boolean isRequired )
   {
      this.attribsChanged= true;
      this.isEditable= isEditable;
      this.isEnabled= isEnabled;
      this.isRequired= isRequired;
   }


   void notePresentationChanged()
   {
      this.presentsChanged= true;
   }


   public boolean isEditable()
   {
      confirmAttributeChangeEvent();
      return ( this.isEditable );
   }

   
   private void confirmAttributeChangeEvent()
   {
      if ( !this.attribsChanged ) {
         throw new IllegalStateException( "Cannot get the changed attribute if this is not an attribute change event" );
      }
   }


   public boolean isEnabled()
   {
      confirmAttributeChangeEvent();
      return ( this.isEnabled );
   }


   public boolean isRequired()
   {
      confirmAttributeChangeEvent();
      return ( this.isRequired );
   }


   void addToSchema( Element schema, Element elemAll, String kindName )
   {
      // At least one change must have been noted first, and this is checked only by assert.
      assert attribsChanged || presentsChanged;

      ViewField   field = view.getFields().get( this.fieldID );
      String      accpacFieldName = field.getName();
      String      sdataName = resource.getSDataPropertyName( accpacFieldName );
       
      // the field is deleted from the schema only when an attribute change disabled it;
      // otherwise its property is written out again.
      if ( attribsChanged && !this.isEnabled ) {
         ViewHelper.appendViewFieldDelete( schema, elemAll, field, sdataName );
      }
      else {
         ViewHelper.appendViewFieldElemProperty( schema, elemAll, field, sdataName, kindName, null );
      }
   }
}
