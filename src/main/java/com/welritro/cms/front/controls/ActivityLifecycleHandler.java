/*
 * Tracks the app's live activities through lifecycle callbacks and remembers the latest one in the
 * static _mact. The Activity constructor registers one shared static instance the first time it
 * sees an application, and resolves the subtitles directory. That instance's list then grows with
 * activity creation and shrinks with destruction. When the list empties, the files in the
 * subtitles directory are deleted, the instance is unregistered and the statics are reset, so the
 * next Activity constructor call starts over.
 */
package com.welritro.cms.front.controls;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welritro.cms.front.and.core.VCmsFileCache;

import java.io.File;
import java.util.ArrayList;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	
	private static Activity _mact;
	/**
	 * Per object: only the registered instance receives callbacks, so the lists of other objects
	 * built by the constructor are not updated.
	 */
	private ArrayList<Activity> currentActivityList = new ArrayList<Activity>();
	private static ActivityLifecycleHandler instance;
	/**
	 * Stays null when the path is null or empty, or its lookup throws, and then no cleanup
	 * happens.
	 */
	private static File dirSubTitles;
	 
	public ActivityLifecycleHandler(){
	}

	/**
	 * Only the first call whose activity has an application registers a separate instance, and
	 * puts the activity, created before the instance could see it, in that instance's list. Later
	 * calls only update _mact.
	 */
	public ActivityLifecycleHandler(Activity act) {

		_mact = act;
		currentActivityList.add(act);
		
	       if (instance == null && _mact != null && _mact.getApplication() != null) {
	            instance = new ActivityLifecycleHandler();
	            instance.currentActivityList.add(act);
	            _mact.getApplication().registerActivityLifecycleCallbacks(instance);
	       
	            //init directory for storing subtitles

	            try {

					String sPath = VCmsFileCache.getSubTitlesPath(_mact.getApplicationContext());
					if (sPath != null && !sPath.equals("")) {
						
						dirSubTitles = new File(sPath);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }

	@Override
	public void onActivityCreated(Activity act, Bundle savedInstanceState) {
		_mact = act;
		currentActivityList.add(act);
	}

	@Override
	public void onActivityDestroyed(Activity act) {
		
		if (currentActivityList.contains(act)) {
            currentActivityList.remove(act);
        }

		// Reached once the last tracked activity has been destroyed.
		if (currentActivityList.size() <= 0) {
			
			//delete temp srt files
			try {
				
				if (dirSubTitles != null && dirSubTitles.isDirectory())
				{ 
					// Only top-level entries are removed; a non-empty subdirectory fails to delete
					// and remains.
					String[] lst = dirSubTitles.list();
					
					for (int i = 0; i < lst.length; i++) {
						
						File currfile = new File(dirSubTitles, lst[i]);
						currfile.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            if (instance != null && _mact != null && _mact.getApplication() != null) {
                _mact.getApplication().unregisterActivityLifecycleCallbacks(instance);
            }

            // Clearing instance lets the next Activity constructor call register a fresh handler.
            instance = null;
            dirSubTitles = null;
            _mact = null;
        }
	}

	@Override
	public void onActivityPaused(Activity act) {
		_mact = act;
		
	}

	@Override
	public void onActivityResumed(Activity act) {
		_mact = act;
		
	}

	@Override
	public void onActivitySaveInstanceState(Activity act, Bundle outState) {
		_mact = act;
		
	}

	@Override
	public void onActivityStarted(Activity act) {
	}

	@Override
	public void onActivityStopped(Activity act) {
		_mact = act;
		
	}
	
    
}
