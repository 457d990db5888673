/*
 * Holds the database settings read from configuration: the file name, the default table, the
 * schema version and the list of table definitions.
 */
package com.tormerix.database;

import java.util.List;

public class DataBaseParams {

    private String database_name;// 数据库名

    private String default_table;// 默认表

    private int version;// 版本号

    /**
     * Null until setmTableList is called. The getter returns this same list object, so changes
     * made by callers show up here.
     */
    private List<TableConfig> mTableList = null;// 表

    /* getter and setter */
    public String getDatabase_name() {
        return database_name;
    }

    public String getDefault_table() {
        return default_table;
    }

    public int getVersion() {
        return version;
    }

    public List<TableConfig> getmTableList() {
        return mTableList;
    }

    public void setDatabase_name(String database_name) {
        this.database_name = database_name;
    }

    public void setDefault_table(String default_table) {
        this.default_table = default_table;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setmTableList(List<TableConfig> mTableList) {
        this.mTableList = mTableList;
    }



}
