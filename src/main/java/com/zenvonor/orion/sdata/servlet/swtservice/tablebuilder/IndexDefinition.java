package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

/**
 * Describes one index that can write itself into a DBTableBuilder through export.
 */
public interface IndexDefinition
{
    public void export(DBTableBuilder dbTableBuilder);
}
