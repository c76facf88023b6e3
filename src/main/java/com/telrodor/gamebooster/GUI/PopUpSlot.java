package com.telrodor.gamebooster.GUI;

/**
 * Named positions of a pop-up's header and content views; PopUpInitializer uses each constant's
 * ordinal as the item type, so reordering changes those types.
 */
public enum PopUpSlot {
    POPUP_HEADER,

    POPUP_HEADERLEFT,

    POPUP_HEADERMIDDLE,

    POPUP_HEADERRIGHT,

    POPUP_CONTENT,

    POPUP_CONTENTTOP,

    POPUP_CONTENTTOPMIDDLE,

    POPUP_CONTENTTOPLEFT1,

    POPUP_CONTENTTOPRIGTH1,

    POPUP_CONTENTTOPLEFT2,

    POPUP_CONTENTTOPRIGTH2,

    POPUP_CONTENTBOTTOM1,

    POPUP_CONTENTBOTTOM2,
}
