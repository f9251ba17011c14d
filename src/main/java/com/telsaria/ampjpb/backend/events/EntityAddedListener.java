/*
 * Defines the message-bus topic and callback for entity-added events, plus a helper that
 * subscribes a listener to the project's bus.
 */
package com.telsaria.ampjpb.backend.events;

import com.telsaria.ampintellij.ParentDisposable;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

public interface EntityAddedListener {

    Topic<EntityAddedListener> TOPIC = Topic.create("Entity added listener", EntityAddedListener.class);

    void onEntityAdded(EntityAddedEvent event);

    static void subscribe(Project project, EntityAddedListener listener) {
        // The connection is bound to the project's ParentDisposable instance, so disposing that
        // instance ends the subscription.
        MessageBusConnection messageBusConnection = project.getMessageBus()
                .connect(ParentDisposable.getInstance(project));

        messageBusConnection.subscribe(TOPIC, listener);
    }
}
