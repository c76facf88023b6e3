/*
 * Maintenance task kinds; MaintenanceTask stores them by ordinal, so their order matters.
 */
package com.telrodor.gamebooster;

enum TaskType
{
	CHECKFORNEWSFEEDS,
	CLEANCACHE
}
