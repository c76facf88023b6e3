/*
 * Holds, in order, the three view ids of a list row's description text fields, which
 * ProcessListAdapter passes into its ListLayout.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.R;

import java.util.ArrayList;

class DescriptionIdList extends ArrayList {
    DescriptionIdList ()
    {
        add(R.id.textView_listitem_contentdescription1);
        add(R.id.textView_listitem_contentdescription2);
        add(R.id.textView_listitem_contentdescription3);
    }

}
