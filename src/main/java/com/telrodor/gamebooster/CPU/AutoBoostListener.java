/*
 * Listens for an event carrying a list of process records, saves an auto-boost flag in the shared
 * preferences and, when the flag is set, has the owning service run its check.
 */
package com.telrodor.gamebooster.CPU;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

class AutoBoostListener extends EventPoster {
    final CPUUsageService service;
    AutoBoostListener(CPUUsageService service)
    {
        this.service = service;
    }
    @Override
    public void handleEvent(String event, Object args){

        SharedPreferences prefs = TelrodorApp.getContext().getSharedPreferences("PokemonBooster", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        ArrayList processes = (ArrayList)args;

        // Defaults to true, so a null or empty list, or a null first record, still turns
        // auto-boost on.
        boolean isAutoBoost = true;

        if(processes!=null && !processes.isEmpty()){
            ProcessRecord process = (ProcessRecord)processes.get(0);
            if(process!=null) {
                isAutoBoost = process.isPinned();
            }
        }

        editor.putBoolean("isAutoBoost",isAutoBoost);

        editor.commit();

        if(isAutoBoost)
            service.checkPokemonGo();
    }
}
