/*
 * Lists the data kinds a database request can target.
 */
package com.telrodor.gamebooster.database;

public enum DataRequestType {
    CPUDATA,
    PROCESSRESTARTLIST,
    NEWSFEED,
    MAINTABLE;
}
