/*
 * Kinds of splash popup; SplashPopup shows its button row for every kind except NORMAL.
 */
package com.telrodor.gamebooster.GUI;

public enum PopupType {
    NORMAL,
    WHATSNEW,
    NEWSFEED
}
