/*
 * Message-bus topic whose subscribers are asked to rebuild the structure; broadcasts also reach
 * child buses.
 */
package com.telsaria.ampsbb.structure

import com.intellij.util.messages.Topic

interface TreeStructureListener {
    fun updateStructure()

    companion object {
        var TOPIC: Topic<TreeStructureListener> = Topic(
            "spring structure changed",
            TreeStructureListener::class.java,
            Topic.BroadcastDirection.TO_CHILDREN
        )
    }
}
