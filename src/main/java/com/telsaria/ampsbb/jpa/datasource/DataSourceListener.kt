/*
 * Defines a project-level message bus topic that announces changes to a SpringDataSource.
 * subscribe attaches a listener, and publishAfterChanged calls every subscribed listener
 * synchronously on the publishing thread before it returns.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface DataSourceListener {

    fun afterChanged(dataSource: SpringDataSource)

    companion object {
        @Topic.ProjectLevel
        val TOPIC: Topic<DataSourceListener> = Topic.create("Data Source Listener", DataSourceListener::class.java)

        fun subscribe(project: Project, listener: DataSourceListener) {
            // The connection is tied to the disposable from ParentDisposable, so the subscription
            // ends when that disposable is disposed and needs no manual removal.
            val connection = project.messageBus.connect(ParentDisposable.getInstance(project) as Disposable)
            connection.subscribe(TOPIC, listener)
        }
        
        fun publishAfterChanged(project: Project, dataSource: SpringDataSource) {
            project.messageBus.syncPublisher(TOPIC).afterChanged(dataSource)
        }

    }

}
