/*
 * Counts operations per code and id in a TableStore table named operation, next to a transaction
 * table, with both built from a MessagingFacade. addOperation keeps one row per op and id: it adds
 * to that row's count, or creates the row when the update changes none. The count and sum queries
 * read the first column of the first result row and give 0 when nothing matches.
 */
package com.app.ledger;

import com.app.db.TableStore;
import com.app.db.UpdateQuery;
import com.a.a.logbuffer.KeyValueStore;
import com.app.core.messaging.MessagingFacade;

import java.util.ArrayList;

/**
 * Operation log implementation
 */
public class OperationLog {

    public boolean inTransaction = false;
    public TableStore database = null;
    public int operationCount = 0;
    public KeyValueStore settings = null;

    public OperationLog(MessagingFacade mf) {
        database = new TableStore(mf);
        inTransaction = false;

        // Tables are created only when missing, so an existing store keeps its rows.
        if (database.tables.get("transaction") == null) {
            createTransactionTable();
        }//if

        if (database.tables.get("operation") == null) {

            String[] colNames = {"op", "id", "count"};
            char[] colTypes = {'I', 'I', 'I'};
            database.createTable("operation", colNames, colTypes);
        }//if

        settings = mf.getSettings();

        operationCount = 0;

    }//OperationLog::OperationLog


    public int countByOp(int opCode) {
        return countByOpAndType(opCode, 0);
    }


    public int countByOpAndType(int opCode, int typeCode) {
        String countRow;

        // When typeCode is 0, operation rows for opCode are counted; otherwise the transaction
        // table is queried, by type alone when opCode is 0. This counts rows, not the stored count
        // values.
        if (typeCode == 0) {
            countRow = "SELECT count(*),op from operation WHERE op = " + opCode + " GROUP by op";
        } else if (opCode == 0) {
            countRow = "SELECT count(*),type from transaction WHERE type = " + typeCode + " GROUP by type";
        } else {
            countRow = "SELECT count(*),op,type from transaction WHERE op = "
                    + opCode + " AND type = " + typeCode + " GROUP BY op,type";

        }//if-else

        ArrayList<int[]> countList = database.selectRows(countRow);

        int result = 0;
        // each row is an int array, the first column holds the count
        if ((countList != null) && (countList.size() > 0)) {

            int[] meta = countList.get(0);
            result = meta[0];

        }

        return result;

    }//OperationLog::countByOpAndType


    public KeyValueStore getSettings() {
        return settings;
    }


    /**
     * Adds qty to the count of the operation row, creating the row if it does not exist yet.
     *
     * @param opCode
     * @param pid
     * @param qty
     */
    public synchronized void addOperation(
            int opCode,
            int pid,
            int qty) {
        // here we SPECIFICALLY want to update count
        String whereClause = "id = " + pid + " AND op = " + opCode;

        // setting values via update clause

        UpdateQuery uq = database.buildQuery("operation",
                whereClause, "$count = $count + " + qty + ";");

        // The update and the append run as one synchronized step, so two callers on this object do
        // not both append a first row. Example: addOperation(3, 17, 2) appends {3, 17, 2}, and a
        // later addOperation(3, 17, 5) updates that row's count to 7.
        int changedRows = database.updateRows(uq);
        if (changedRows == 0) {
            // if nothing updated, add a new row (first time)
            int[] rowData = {opCode, pid, qty};
            database.appendRow("operation", rowData);
        }//if


    }//OperationLog::addOperation


    public int sumCountByOp(int opCode) {
        return sumCountByOpAndId(opCode, 0);
    }//OperationLog::sumCountByOp


    public int sumCountByOpAndId(int opCode, int productId) {
        String countRow = "SELECT count,op,id from operation WHERE op = " + opCode;

        // With an id, the stored count of that one row is read; otherwise the counts of all ids
        // for opCode are summed. After the example above, sumCountByOpAndId(3, 17) and
        // sumCountByOp(3) both give 7, while countByOp(3) gives 1.
        if (productId > 0) {
            countRow += " AND id = " + productId;
        } else {
            countRow = "SELECT sum(count),op from operation WHERE op = " + opCode
                    + " GROUP by op";
        }//if-else


        ArrayList<int[]> countList = database.selectRows(countRow);

        int result = 0;
        // each row is an int array, the first column holds the count
        if ((countList != null) && (countList.size() > 0)) {

            int[] meta = countList.get(0);
            result = meta[0];

        }

        return result;

    }//OperationLog::sumCountByOpAndId


    protected void createTransactionTable() {

        String[] colNames = {"op", "type", "id1", "id2"};
        char[] colTypes = {'I', 'I', 'I', 'I'};

        database.createTable("transaction", colNames, colTypes);

    }//OperationLog::createTransactionTable

}//class OperationLog
