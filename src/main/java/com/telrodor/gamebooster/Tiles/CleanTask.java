/*
 * Runs one clean pass for a CleanerTile as a BackgroundTask. It builds an empty CleanRequest, has
 * the owner clean processes, and posts CleanFinished with that request. It then records the clean
 * in the app's shared preferences and sets the owner's package-private busy, locked and completed
 * flags.
 */
package com.telrodor.gamebooster.Tiles;

import android.content.SharedPreferences;

import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.database.BackgroundTask;

class CleanTask extends BackgroundTask {

    final CleanerTile owner;

    private CleanType cleanType = null;
    boolean force = false;
    String label = null;

    public CleanTask(CleanerTile owner, CleanType type, boolean force, String label )
    {
        // The type's ordinal becomes the task state, which runTask maps back through
        // CleanType.values(), so the state must stay a valid ordinal.
        super( type.ordinal() );

        this.owner = owner;
        this.cleanType = type;
        this.force = force;
        this.label = label;
    }

    @Override
    public void runTask() {
        if (!isCancelled()) {

            // Determine type
            CleanType type = CleanType.values()[getState()];
            switch( type ) {
                case PROCESSLIST:
                    CleanRequest request = new CleanRequest( owner, cleanType,label, 0, 0 );

                    if (owner.booster!=null) {
                        // Forcing selects every process first; cleanProcesses then takes its
                        // delegating path and comes back through cleanWithRequest to the same
                        // per-item loop.
                        if (force) owner.booster.selectAllProcesses();

                        owner.cleanProcesses(request, force);
                        // Processes are restored and CleanFinished is posted only when
                        // waitForResult returns true.
                        if (waitForResult( 250,25)) {
                            owner.booster.restoreProcesses();
                            notifyResult("CleanFinished", request);
                        }
                    } else {
                        notifyResult("CleanFinished", request);
                    }
                    SharedPreferences sharedPreferences = TelrodorApp.getContext().getSharedPreferences("PokemonBooster", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isCleaned", true);
                    editor.commit();
                    // These run whether or not the wait succeeded, leaving the tile unlocked and
                    // completed, so startFor refuses to start again until setCompleted clears the
                    // flag.
                    owner.busy = false;
                    owner.locked = false;
                    owner.completed = true;
                    break;
                default:
                    break;
            }
        }

    }
}
