/*
 * Holds one field's name, numeric data-type code, length and nullability, all set once through the
 * package-private constructor and then only read.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

/**
 * QDFField which includes the nullability of the field.
 */

class QDFFieldDefinition {

    private final boolean allownull;

    private final int length;

    private final int fieldDataType;

    private final String name;

    public boolean isAllowNull() { return allownull; }

    public int getLength() { return length; }

    public int getFieldDataType() { return fieldDataType; }

    public String getName() { return name; }

    QDFFieldDefinition(String name, int fieldDataType, int length, boolean allownull) {
        this.allownull = allownull;
        this.length = length;
        this.fieldDataType = fieldDataType;
        this.name = name;
    }
}
