/*
 * Lists the request kinds a TableQueryTask can run, stored by ordinal.
 */
package com.telrodor.gamebooster.database;

enum TableRequestType {
    GETALLOBJECTSFROMTABLE;
}
