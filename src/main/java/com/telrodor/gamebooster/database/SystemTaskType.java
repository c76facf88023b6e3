/*
 * Lists the system checks a SystemDataTask can run, stored by ordinal.
 */
package com.telrodor.gamebooster.database;

enum SystemTaskType {
    GETSYSTEMDATA,
    CHECKISROOTED,
    CHECKISCLEANMASTERINSTALLED;
}
