package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

/**
 * Describes one column that can write itself into a DBTableBuilder and report its name, type and
 * whether it is an identity column.
 */
public interface FieldDefinition {
	public void export(DBTableBuilder dbTableBuilder);
	public String getFieldName();
	public FieldDataType getFieldDataType();
	public boolean getFieldIdentity();
}
