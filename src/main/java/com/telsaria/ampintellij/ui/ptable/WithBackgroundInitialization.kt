package com.telsaria.ampintellij.ui.ptable

import com.intellij.util.concurrency.annotations.RequiresBackgroundThread

/**
 * Note that you need to call this method manually if your property item is immutable. You can verify that by testing
 * equality of reference on a property item before and after applying a new view model.
 */
interface WithBackgroundInitialization {

    /**
     * Being called in a non-blocking read action
     */
    @RequiresBackgroundThread
    fun initNonBlocking()
}
