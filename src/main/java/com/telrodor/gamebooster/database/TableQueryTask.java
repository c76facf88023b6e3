package com.telrodor.gamebooster.database;

import java.util.ArrayList;

/**
 * Loads objects of dataType with the given count and posts them under "GetAllObjectsFromTable".
 */
class TableQueryTask extends BackgroundTask {
    final SimpliDatabaseHelper database;
    private DataRequestType dataType = null;
    private int count = 0;

    public TableQueryTask(SimpliDatabaseHelper store, TableRequestType state, DataRequestType dataType, int dataCount) {
        // The request type's ordinal is stored as the state and mapped back in runTask.
        super(state.ordinal());
        this.database = store;
        this.dataType = dataType;
        this.count = dataCount;
    }

    @Override
    public void runTask() {
        if(!this.isCancelled()) {
            TableRequestType requestType = TableRequestType.values()[this.getState()];
            switch(requestType) {
                case GETALLOBJECTSFROMTABLE:
                    ArrayList data = null;
                    // A null dataType or a count of zero or less still posts a result, with null
                    // data.
                    if(this.dataType != null && this.count > 0) {
                        data = this.database.loadAll(this.dataType, this.count);
                    }

                    this.notifyResult("GetAllObjectsFromTable", data);
                    break;
                default:
                    break;
            }
        }
    }
}
