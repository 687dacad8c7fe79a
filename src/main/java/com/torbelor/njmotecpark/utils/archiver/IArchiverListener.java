package com.torbelor.njmotecpark.utils.archiver;

/**
 * Events of an unpack, all delivered on the main thread.
 */
public interface IArchiverListener {

    void onStartArchiver();

    /**
     * @param current entries unpacked so far
     * @param max     entries in the archive
     */
    void onProgressArchiver(int current, int max);

    void onEndArchiver();
}
