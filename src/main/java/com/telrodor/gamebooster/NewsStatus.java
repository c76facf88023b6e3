/*
 * The constants come in a fixed order. MainAppService only ever writes DOWNLOADED, and only for a
 * nid it has not stored before.
 */
package com.telrodor.gamebooster;

/**
 * Where a newsfeed campaign stands: downloaded by MainAppService, announced to the user, or shown
 * in the popup. Ordinals are stored in the newsfeeds table's actionState column and read back
 * through values(), so adding or reordering constants changes the meaning of stored rows.
 */
public enum NewsStatus
{
	DOWNLOADED,
	NOTIFIED,
	SHOWN
}
