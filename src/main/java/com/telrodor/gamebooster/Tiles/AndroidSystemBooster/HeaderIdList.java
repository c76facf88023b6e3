/*
 * Holds, in order, the three view ids of a list row's header text fields, which ProcessListAdapter
 * passes into its ListLayout.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.R;

import java.util.ArrayList;

class HeaderIdList extends ArrayList {
    HeaderIdList ()
    {
        add(R.id.textView_listitem_contentheader1);
        add(R.id.textView_listitem_contentheader2);
        add(R.id.textView_listitem_contentheader3);
    }

}
