/*
 * Holds one unchangeable column definition and passes all seven of its values to
 * DBTableBuilder.addField when exported; missing identity settings are stored as empty strings.
 */
package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

public class JDBCResourceKindField implements FieldDefinition {

	private final boolean allownull;
	private final int length;
	private final FieldDataType fieldDataType;
	private final String name;
	private final String identity;
	private final String identitystart;
	private final String identityincrement;

	/**
	 * Creates a non-identity field, because all three identity values become empty strings.
	 */
	public JDBCResourceKindField(String name, FieldDataType fieldDataType,
			int length, boolean allownull) {
		this(name, fieldDataType, length, allownull, null, null, null);
	}

	public JDBCResourceKindField(String name, FieldDataType fieldDataType,
			int length, boolean allownull, String identity,
			String identitystart, String identityincrement) {
		// Only the name is checked; a null data type or a negative length is stored as given.
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException(
					"Please check parameters: field name cannot be empty");
		}

		this.name = name;
		this.fieldDataType = fieldDataType;
		this.length = length;
		this.allownull = allownull;
		// Turning null into an empty string lets getFieldIdentity call isEmpty without a null
		// check, and it passes empty strings to the builder instead of null.
		this.identity = (identity == null)? "":identity;
		this.identitystart = (identitystart == null)? "":identitystart;
		this.identityincrement = (identityincrement == null)? "":identityincrement;
	}
	
	public void export(DBTableBuilder dbTableBuilder) {
		dbTableBuilder.addField(this.name, this.fieldDataType, this.length,
				this.allownull, this.identity, this.identitystart,
				this.identityincrement);
	}

	public String getFieldName() {
		return this.name;
	}

	public FieldDataType getFieldDataType() {
		return this.fieldDataType;
	}	
	
	/**
	 * True only when a non-empty identity value was supplied; identitystart and identityincrement
	 * play no part in the result.
	 */
	public boolean getFieldIdentity() {
		return !this.identity.isEmpty();
	}

}
