package com.telsaria.ampjpb.util

interface CanceledProgressAction<T> {

    /**
     * Name of the progress bar
     */
    val progressTitle: String

    /**
     * Returns the value of computation
     */
    fun compute(): T

    /**
     * Provides a title shown in the progress bar on complete of background execution
     */
    fun completeIndicatorText(timerIdx: Int): String? {
        return null
    }
}
