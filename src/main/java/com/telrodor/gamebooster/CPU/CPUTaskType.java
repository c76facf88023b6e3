/*
 * Lists the kinds of work a CPUUsageTask runs, each stored by its ordinal.
 */
package com.telrodor.gamebooster.CPU;

enum CPUTaskType
{
    UPDATECPUUSAGE,
    GETALLDATA,
    GETRAMONLY,
    INAPPGETRAMONLY,

    CHECKFORPOKEMONGO;
}
