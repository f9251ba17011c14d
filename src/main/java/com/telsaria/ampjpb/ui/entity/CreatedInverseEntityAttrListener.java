/*
 * Project message-bus topic for notifications carrying two entities and an attribute. subscribe
 * registers a listener on a connection tied to the project's ParentDisposable, so the listener is
 * disconnected when that disposable is disposed.
 */
package com.telsaria.ampjpb.ui.entity;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

public interface CreatedInverseEntityAttrListener {

    Topic<CreatedInverseEntityAttrListener> TOPIC =
            Topic.create("Created inverse entity attribute listener", CreatedInverseEntityAttrListener.class);

    void onCreatedInverseEntityAttr(Entity ref, Entity list, EntityAttribute attribute);

    static void subscribe(Project project, CreatedInverseEntityAttrListener createdInverseEntityAttrListener) {
        project.getMessageBus()
                .connect(ParentDisposable.getInstance(project))
                .subscribe(TOPIC, createdInverseEntityAttrListener);
    }
}
