/*
 * Message-bus topic and callback that tell delegation dialog parts the shared model changed.
 */
package com.telsaria.ampsbb.delegate

import com.intellij.util.messages.Topic

fun interface DelegateDialogModelUpdatedListener {
    companion object {
        val TOPIC = Topic.create("Delegate model changed", DelegateDialogModelUpdatedListener::class.java)
    }

    fun modelUpdated(updatedModel: Any?)
}
