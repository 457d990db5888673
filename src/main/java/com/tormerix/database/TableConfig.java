/*
 * Describes one table, with its name, primary key column and an ordered list of fields. The static
 * strings are the XML element and attribute names that TableHandler matches during parsing. Fields
 * are appended in document order, and getColumsName turns them into a list of names.
 */
package com.tormerix.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DATABASE = "Database";

    public static final String VERSION = "version";

    public static final String DEFAULTTABLE = "defaultTable";

    public static final String NAME = "name";

    public static final String TABLE = "table";

    public static final String FILED = "field";

    public static final String PRIMARYKEY = "primaryKey";

    /**
     * Same text as NAME, so a field's name and a table's name come from the same attribute key.
     */
    public static final String FILED_NAME = "name";
    public static final String FILED_MAXLEN = "maxlen";
    


    public static class FieldDetail implements Serializable {

        private static final long serialVersionUID = 1L;
        String name;
    }

    private List<FieldDetail> mFields = null;
    private String mPrimaryKey;
    private String mName;

    public TableConfig(String name) {
        this.mFields = new ArrayList<TableConfig.FieldDetail>();
        this.mName = name;
    }

    public void addTableFileds(String filed) {
        FieldDetail f = new FieldDetail();
        f.name = filed;
        mFields.add(f);
    }

    /**
     * Builds a new list of names in the order the fields were added, so changing it leaves mFields
     * untouched.
     */
    public List<String> getColumsName() {
        List<String> colums = new ArrayList<String>();
        for (int i = 0; i < mFields.size(); i++) {
            colums.add(mFields.get(i).name);
        }
        return colums;
    }

    /**
     * Returns the live list, so additions by a caller change this table's fields.
     */
    public List<FieldDetail> getTableFileds() {
        return mFields;
    }

    public String getTableName() {
        return mName;
    }

    public String getTablePrimaryKey() {
        return this.mPrimaryKey;
    }

    public void setTableName(String name) {
        this.mName = name;
    }

    public void setTablePrimaryKey(String primaryKey) {
        this.mPrimaryKey = primaryKey;
    }

}
