/*
 * Declares a target that takes column definitions, index definitions and XML record data for a
 * table; field and index definitions write themselves into it through their export methods.
 */
package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

import java.util.Collection;

public interface DBTableBuilder {

    void addField(String fieldName, FieldDataType dataType, int length, boolean allownull, String identity,
            String identitystart, String identityincrement);

    void addFields(Collection<FieldDefinition> fields);

    void addIndex(String index, String name);

    void addIndices(Collection<IndexDefinition> indices);

    void addRecordsFromXml(String xmlRecords);
}
