package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.orion.sdata.date.DateFormat;
import com.zenvonor.orion.sdata.servlet.ResourceField;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;
import com.zenvonor.orion.sdata.servlet.XMLHelper;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** An optional field for a <tt>ResourceKind</tt>.
    This class represents an optional field in a <tt>Resource</tt>.
 */
public final class OptionalResourceField extends ResourceField
{
    private final OptionalFieldsMaster.OptionalFieldDefinition header ;

    /** Create an <tt>OptionalResourceField</tt>.
        This constructor builds an <tt>OptionalResourceField</tt>
        based on the specified field definition from the master list.
        @param detail a row from the list of optional fields and defaults view representing one optional field
        @param master the optional field definitions; it must define the field named by <tt>detail</tt>.
    */
    public OptionalResourceField(View detail, OptionalFieldsMaster master)
    {
        // The name is trimmed because the view returns fixed-width text; the trimmed name is the
        // lookup key in the master list.
        fieldName = ((String)detail.get("OPTFIELD")).trim() ;
        header = master.get(fieldName) ;
        // The field must be defined in the master list, since type, description and validation
        // rules all come from there.
        if(header==null)
            throw new RuntimeException("Optional field "+fieldName+" is not defined.") ;
        super.setName(XMLHelper.makeUsableElementName(fieldName)) ;
        super.setDescription(header.getDescription()) ;

        // The row repeats facts held by the master definition; these assertions check that both
        // sources agree, and the master copy is the one used.
        assert header.getDescription().equals(((String)detail.get("FDESC")).trim()) ;
        assert header.getType() == OptionalFieldType.getEnumOfNative(((Short)detail.get("TYPE")).shortValue()) ;
        assert header.isAllowNull() == ((Boolean)detail.get("ALLOWNULL")).booleanValue() ;
        assert header.isValidate() == ((Boolean)detail.get("VALIDATE")).booleanValue() ;

        // A default value exists only when SWSET is non-zero; otherwise getDefaultValue returns
        // null.
        defval = ((Short)detail.get("SWSET")).shortValue()!=0
            ?((String)detail.get("DEFVAL")).trim()
            :null ;
        setInitially = ((Short)detail.get("INITFLAG")).shortValue()!=0 ;
        setRequired = ((Short)detail.get("SWREQUIRED")).shortValue()!=0 ;
    }

    /**
     * Return <tt>true</tt> if this field allows null.
     * @return <tt>true</tt> if this field allows null.
     */
    public boolean allowsNull() {
        return header.isAllowNull();
    }

    /**
     * Return the default value for this field.
     * If a default value exists, return it. If not, returns <tt>null</tt>.
     */
    public String getDefaultValue() {
        return defval ;
    }

    /**
     * Return the type of data this field holds.
     * @return the data type of this field.
     */
    public OptionalFieldType getType() {
        return header.getType() ;
    }

    /**
     * Return <tt>true</tt> if this field is validated.
     * @return true if this field is validated.
     */
    public boolean isValidated() {
        return header.isValidate() ;
    }

    /**
     * Return <tt>true</tt> if this field should be set when the entity is created
     * @return true if this field should be set when the entity is created
     */
    public boolean isSetInitially() {
        return setInitially ;
    }

    /**
     * Return <tt>true</tt> if this field is required
     * @return true if this field is required
     */
    public boolean isSetRequired() {
        return setRequired ;
    }

    /** Get the name of the field inside the Sage Accpac business logic.
        This method returns the field name used inside the Sage
        Accpac business logic to manipulate the field.
        The SData servlet may rename the field for presentation purposes.
        @return the name of the field inside the Sage Accpac
        business logic.
    */
    public String getInternalName() {
        return fieldName ;
    }

    void appendToSchema(Element schema,Element elemAll,String kindName)
    {
        Document docSchema = schema.getOwnerDocument() ;
        assert docSchema==elemAll.getOwnerDocument() ;
        Element elemProperty = docSchema.createElement("xs:element") ;

        elemProperty.setAttribute("name",getName()) ;
        elemProperty.setAttribute("sme:label",getDescription()) ;
        elemProperty.setAttribute("ame:custom","true") ;
        elemProperty.setAttribute("sme:isMandatory",XMLBoolean.of(isSetRequired())) ;
        elemProperty.setAttribute("ame:setInitially",XMLBoolean.of(isSetInitially())) ;
        if(isValidated())
            elemProperty.setAttribute("ame:instantViewUpdate","true") ;

        List<OptionalFieldsMaster.Detail> details = header.getDetails() ;
        String type = xsdTypeOfOfType(header.getType()) ;
        Element restriction = null ;

        // A date field gets a named restriction carrying the date pattern, and is always flagged
        // for instant view update.
        switch(header.getType()) {
        case TEXT:
            elemProperty.setAttribute("sme:maxLength",Integer.toString(header.getLength())) ;
            break ;
        case NUMBER:
            elemProperty.setAttribute("sme:fractionDigits",Integer.toString(header.getDecimals())) ;
            break ;
        case DATE: {
            if(!isValidated())
                elemProperty.setAttribute("ame:instantViewUpdate","true") ;
            String restrictionName = kindName + "--" + getName() + "--type" ;
            elemProperty.setAttribute("type","tns:" + restrictionName) ;
            restriction = ViewHelper.addRestriction(schema,restrictionName,type) ;
            addPatternRestriction(schema,restriction) ;
            
        }
        break ;
        default:
            break ;
        }
        // Without a value list, non-date fields take the plain XSD type; a date field already has
        // its named restriction type.
        if(details.isEmpty()) {
            if(header.getType() != OptionalFieldType.DATE)
                elemProperty.setAttribute("type",type) ;
        }
        else {
            // A yes/no field is not expected to have a value list.
            assert header.getType() != OptionalFieldType.YESNO ;
            // If there are detail definitions for an optional field, derive
            // a simple type from the raw type (unless one was already created)
            // and list the allowed values in it.
            String restrictionName = kindName + "--" + getName() + "--type" ;
            elemProperty.setAttribute("type","tns:" + restrictionName) ;
            // A date field reuses the restriction built above, so the enumeration and the pattern
            // end up in the same simple type.
            if(restriction == null) {
                restriction = ViewHelper.addRestriction(schema,restrictionName,type) ;
            }
            addPresentationList(schema,restriction,details) ;
        }

        elemAll.appendChild(elemProperty) ;
    }

    private String xsdTypeOfOfType(OptionalFieldType type) {
        switch(type) {
        case TEXT: return "xs:string" ;
        case NUMBER:
        case AMOUNT: return "xs:decimal" ;
        case DATE: return "xs:date" ;
        case TIME: return "xs:time" ;
        case INTEGER: return "xs:integer" ;
        case YESNO: return "xs:boolean" ;
        // Any type outside the listed ones cannot be expressed in the schema and is rejected.
        default:
            throw new RuntimeException("Optional field type " + type + " is not valid.") ;
        }
    }

    private static void addPresentationList(Element schema,Element restriction,List<OptionalFieldsMaster.Detail> details)
    {
        Document docSchema = schema.getOwnerDocument() ;
        for(OptionalFieldsMaster.Detail detail : details) {
            Element elemPresents = docSchema.createElement("xs:enumeration") ;
            restriction.appendChild(elemPresents) ;
            elemPresents.setAttribute("value",detail.getValue()) ;
            // A label is added only when a description exists, in the form "value | description";
            // date values are shown localized.
            if(!detail.getDescription().isEmpty()) {
                String detailValue = detail.getValue() ;
                if(detail.getType() == OptionalFieldType.DATE)
                    detailValue = SDataHelper.getLocalizedDate(SDataHelper.getDateFromSData(detailValue)) ;
                elemPresents.setAttribute("sme:label",detailValue + " | " + detail.getDescription()) ;
            }
        }
    }

    private static void addPatternRestriction(Element schema,Element restriction)
    {
        Document docSchema = schema.getOwnerDocument() ;
        Element elemPattern = docSchema.createElement("xs:pattern") ;
        restriction.appendChild(elemPattern) ;
        elemPattern.setAttribute("value",DateFormat.getDateFormatPattern()) ;
    }



    // Internal representation
    private final String fieldName ;

    private final String defval ;
    private final boolean setInitially ;
    private final boolean setRequired ;
}
