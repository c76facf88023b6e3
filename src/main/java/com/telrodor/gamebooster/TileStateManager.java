package com.telrodor.gamebooster;

import android.graphics.Bitmap;

import com.telrodor.gamebooster.GUI.FragmentNavigator;
import com.telrodor.gamebooster.GUI.FragmentType;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.Tiles.Grade;

import java.util.HashMap;

/**
 * Keeps one Grade per FragmentType. Only SYSTEMBOOSTERLIST feeds the status text and the overall
 * state.
 */
public class TileStateManager {
    private final HashMap stateMap = new HashMap();
    private Grade overallState = Grade.GOOD;
    private String statusText = "";
    private FragmentNavigator screen = null;
    private Bitmap icon = null;
    private Bitmap background = null;
    private boolean loaded = false;
    private boolean visible = false;

    /**
     * Seeds every screen with GOOD. The setState call needs TelrodorApp's application to be
     * reachable already.
     */
    public TileStateManager() {
    	FragmentType[] screens = FragmentType.values();
    	for (FragmentType screen : screens) {
    		stateMap.put(screen, Grade.GOOD);
    	}

    	setState(FragmentType.SYSTEMBOOSTERLIST, Grade.GOOD);
    }

    public void setScreen(FragmentNavigator screen) {
        this.screen = screen;
    }

    /**
     * Sets the state of the given tile and then refreshes the overall state
     *
     * @param screen the associated screen
     * @param state the state for that screen
     */
    public void setState(FragmentType screen, Grade state) {
        putState(screen, state);
        // Used when SYSTEMBOOSTERLIST is neither BAD nor NORMAL.
        String status = TelrodorApp.getApplication().getResources().getString(R.string.textView_overhead_state10);
        if (stateMap.get(FragmentType.SYSTEMBOOSTERLIST) == Grade.BAD) {
            status = buildStatusText(FragmentType.SYSTEMBOOSTERLIST, Grade.BAD);
        } else if (stateMap.get(FragmentType.SYSTEMBOOSTERLIST) == Grade.NORMAL) {
            status = buildStatusText(FragmentType.SYSTEMBOOSTERLIST, Grade.NORMAL);
        }

        statusText = status;

        // Refreshing may write SYSTEMBOOSTERLIST back into the map, so it must come after
        // putState.
        refreshOverallState();
    }

    /**
     * Stores the state for a tile without refreshing the status text or the overall state
     *
     * @param screen the associated screen
     * @param state the state for that screen
     */
    public void putState(FragmentType screen, Grade state) {
        // Neither the status text nor the overall state is refreshed here, so readers see the old
        // values until the next setState.
        stateMap.put(screen, state);
    }

    /**
     * Get state for a tile
     *
     * @param screen the associated screen
     * @return the stored state, or GOOD if none was stored
     */
    public Grade getState(FragmentType screen) {
    	Grade retVal = Grade.GOOD;
    	// A missing key falls back to GOOD rather than null.
    	if (stateMap.containsKey(screen)) {
    		retVal = (Grade)stateMap.get(screen);
    	}

        return retVal;
    }

    private void refreshOverallState() {
    	//reset state
        Grade status = Grade.GOOD;
        // With no screen set, or while the overlay is shown, overallState keeps its previous value
        // and the map is left alone.
        if (screen != null && !screen.isOverlayShown()) {
            if (stateMap.get(FragmentType.SYSTEMBOOSTERLIST) == Grade.BAD) {
                status = Grade.BAD;
            } else if (stateMap.get(FragmentType.SYSTEMBOOSTERLIST) == Grade.NORMAL) {
                status = Grade.NORMAL;
            }

            overallState = status;
            putState(FragmentType.SYSTEMBOOSTERLIST, overallState);
        }
    }

    /**
     * NORMAL maps to the textView_overhead_state2 text ("Some apps are running in the background"),
     * and any other grade to textView_overhead_state3 ("Many apps are slowing down your game").
     * Screens other than SYSTEMBOOSTERLIST give an empty string.
     */
    private String buildStatusText(FragmentType screen, Grade state) {
        String text = "";

        switch (screen) {
	        case SYSTEMBOOSTERLIST:
	        	if (state == Grade.NORMAL) {
	        		text = TelrodorApp.getApplication().getResources().getString(R.string.textView_overhead_state2);
	        	} else {
	        		text = TelrodorApp.getApplication().getResources().getString(R.string.textView_overhead_state3);
	        	}
	        	break;
	        default:
	        	break;
        }

        return text;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
