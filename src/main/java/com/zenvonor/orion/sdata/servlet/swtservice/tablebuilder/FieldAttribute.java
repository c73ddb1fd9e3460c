/*
 * Lists the attribute names of a field definition, each paired with the literal text that
 * valueOf() returns, such as "identityStart" for IDENTITYSTART.
 */
package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

public enum FieldAttribute
{
    ALLOWNULL("allownull"), 
    LENGTH("length"), 
    DATATYPE("datatype"), 
    SCHEMA_DATATYPE("schemaDatatype"), 
    IDENTITYINCREMENT("identityIncrement"), 
    IDENTITYSTART("identityStart"), 
    IDENTITY("identity"), 
    NAME("name");
    
    private final String value;
    
    FieldAttribute(String value) {
        this.value = value;
    }
    
    /**
     * This no-argument valueOf returns the stored text, unlike the inherited static
     * valueOf(String), which looks up a constant by its name.
     */
    public String valueOf() { return value; }
}
