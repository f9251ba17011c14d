/*
 * Carries a newly added Entity and delivers itself through a message bus's synchronous publisher
 * to every EntityAddedListener subscribed to its topic.
 */
package com.telsaria.ampjpb.backend.events;

import com.telsaria.ampjpb.model.Entity;
import com.intellij.util.messages.MessageBus;

public class EntityAddedEvent {

    //<editor-fold desc="Field">
    private Entity entity;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public EntityAddedEvent(Entity entity) {
        this.entity = entity;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public Entity getEntity() {
        return entity;
    }
    //</editor-fold>

    public void post(MessageBus messageBus) {
        // The sync publisher calls the listeners on the posting thread before post returns.
        EntityAddedListener sync = messageBus.syncPublisher(EntityAddedListener.TOPIC);
        sync.onEntityAdded(this);
    }
}
