/*
 * Declares a callback for shown dialogs and the application-level message bus topic that carries
 * it; publishers obtain the listener through syncPublisher.
 */
package com.telsaria.ampintellij.ui.dialog

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.messages.Topic

/**
 * Told on the application's message bus when one of the plug-in's dialogs has been shown.
 */
interface HDialogWrapperListener {

    fun onWasShown(dialog: DialogWrapper, project: Project?)

    companion object {
        @JvmField
        val TOPIC: Topic<HDialogWrapperListener> = Topic.create("Dialog shown", HDialogWrapperListener::class.java)

        // Returns a proxy that calls every subscriber of the topic directly, on the calling
        // thread.
        @JvmStatic
        fun syncPublisher(): HDialogWrapperListener =
            ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)
    }
}
