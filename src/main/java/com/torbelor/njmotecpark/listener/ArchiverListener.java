/*
 * Logs the start and the progress of an unrar archiver run, leaving the other archiver callbacks
 * to subclasses.
 */
package com.torbelor.njmotecpark.listener;

import com.torbelor.njmotecpark.utils.Logger;
import com.torbelor.njmotecpark.utils.archiver.IArchiverListener;

public abstract class ArchiverListener implements IArchiverListener {
	private static Logger logger = Logger.getLogger();

	@Override
	public void onStartArchiver() {
		logger.i("unrar start archiver");
	}

	@Override
	public void onProgressArchiver(int current, int max) {
		// For current 3 and max 10 this logs "unrar archiver progress:3---total:10".
		logger.i("unrar archiver progress:" + current + "---total:" + max);
	}
}
