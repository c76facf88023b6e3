/*
 * Lists the boost modes; ShortProcessTask passes a mode's ordinal to its base task as the state
 * and maps it back with values().
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

enum BoostMode
{
    SHORTPROCESS,
    RAM,
    CPUUSAGE,
}
