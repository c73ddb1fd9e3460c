/*
 * Holds an index definition and its name, and passes both to DBTableBuilder.addIndex when
 * exported.
 */
package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

public class JDBCResourceKindIndex implements IndexDefinition
{
    private final String index;
    private final String name;

    public JDBCResourceKindIndex(String index, String name) {
        // A null or empty index is rejected, while a null name is kept as an empty string, so
        // getName never returns null.
        if(index == null || index.isEmpty())
            throw new IllegalArgumentException("Please check parameters: index ID cannot be empty");

        this.index = index;
        this.name = (name==null)? "":name;
    }
    
    public void export(DBTableBuilder dbTableBuilder)
    {
        dbTableBuilder.addIndex(this.index, this.name);
    }
    
	public String getName() {
		return this.name;
	}
}
