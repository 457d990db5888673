/*
 * Parses the SAX events of the table-definition XML into TableConfig objects. startDocument
 * creates an empty list, and the Database element sets the name, version and default table. Each
 * table element starts a new current TableConfig, each field element adds a column to it, and the
 * closing table tag appends it to the list. The getters are meant to be read after parsing
 * finishes.
 */
package com.tormerix.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TableHandler extends DefaultHandler {
    private static final String TAG = "TableHandler";

    private List<TableConfig> mTables = null;

    /**
     * The table being built between a table start tag and its end tag, shared by startElement and
     * endElement.
     */
    private TableConfig table = null;

    private String mDatabaseName = "";

    /**
     * Stays at 1 when the document has no Database element.
     */
    private int version = 1;

    private String defaultTable = "";

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public String getDefaultTable() {
        return defaultTable;
    }

    public List<TableConfig> getTables() {
        return mTables;
    }

    public int getVersion() {
        return version;
    }

    public void setDefaultTable(String defaultTable) {
        this.defaultTable = defaultTable;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The table is added at its closing tag, so every field inside it has already been
        // attached.
        if (TableConfig.TABLE.equals(qName)) {
            mTables.add(table);
        }
    }

    @Override
    public void startDocument() {
        // Creates a new list for each parse, so results from an earlier document are not carried
        // over.
        mTables = new ArrayList<TableConfig>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if (TableConfig.DATABASE.equals(qName)) {
            mDatabaseName = attributes.getValue(TableConfig.NAME);
            // A missing or non-numeric version attribute makes parseInt throw
            // NumberFormatException, which propagates out of the parse.
            version = Integer.parseInt(attributes
                    .getValue(TableConfig.VERSION));
            defaultTable = attributes.getValue(TableConfig.DEFAULTTABLE);
            Log.d(TAG, "mDatabaseName = " + mDatabaseName);
        } else if (TableConfig.TABLE.equals(qName)) {
            this.table = new TableConfig(attributes.getValue(TableConfig.NAME));
            Log.d(TAG, "table name = " + attributes.getValue(TableConfig.NAME));
            String primaryKey = attributes.getValue(TableConfig.PRIMARYKEY);
            this.table.setTablePrimaryKey(primaryKey);
            Log.d(TAG, "table primarykey = " + primaryKey);
        } else if (TableConfig.FILED.equals(qName)) {
            try {
                String filed = attributes.getValue(TableConfig.FILED_NAME);
                Log.d(TAG, "filed = " + filed);
                // Attaches to the most recently started table, so a field element must appear
                // after its table's start tag.
                this.table.addTableFileds(filed);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }
}
