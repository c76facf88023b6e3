package com.telrodor.gamebooster.GUI;

/**
 * Enumerator for the statuses of objects after certain action.
 *
 */
public enum ActionState {
    /**
     * Sent when progress starts, to clear a shown result; setStatus ignores it.
     */
    NOTHING,
    BAD,
    NORMAL,
    GOOD
}
