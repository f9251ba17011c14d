/*
 * Declares a project-level message bus topic that is notified when a Spring Boot module is
 * detected.
 */
package com.telsaria.ampsbb.model.dependency

import com.intellij.util.messages.Topic

interface SpringBootDetectedListener {

    fun onSpringBootModuleDetected()

    companion object {
        @Topic.ProjectLevel
        var TOPIC = Topic<SpringBootDetectedListener>(SpringBootDetectedListener::class.java)
    }

}
