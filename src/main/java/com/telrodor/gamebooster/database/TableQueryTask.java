package com.telrodor.gamebooster.database;

import java.util.ArrayList;

/**
 * Loads all objects of dataType, with the given retry count, and posts them under
 * "GetAllObjectsFromTable".
 */
class TableQueryTask extends BackgroundTask {
    final SimpliDatabaseHelper database;
    private DataRequestType dataType = null;
    private int retryCount = 0;

    public TableQueryTask(SimpliDatabaseHelper store, TableRequestType state, DataRequestType dataType, int retryCount) {
        // The request type's ordinal is stored as the state and mapped back in runTask.
        super(state.ordinal());
        this.database = store;
        this.dataType = dataType;
        this.retryCount = retryCount;
    }

    @Override
    public void runTask() {
        if(!this.isCancelled()) {
            TableRequestType requestType = TableRequestType.values()[this.getState()];
            switch(requestType) {
                case GETALLOBJECTSFROMTABLE:
                    ArrayList data = null;
                    // A null dataType or a retry count of zero or less still posts a result, with
                    // null data.
                    if(this.dataType != null && this.retryCount > 0) {
                        data = this.database.loadAll(this.dataType, this.retryCount);
                    }

                    this.notifyResult("GetAllObjectsFromTable", data);
                    break;
                default:
                    break;
            }
        }
    }
}
