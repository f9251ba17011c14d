// Stand-in for the IntelliJ Platform's ServiceEventListener: told when services of the Services view are added, changed or removed.
package com.intellij.execution.services;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceEventListener {
    Topic<ServiceEventListener> TOPIC = Topic.create("services topic", ServiceEventListener.class);

    void handle(@NotNull ServiceEvent event);

    enum EventType {
        RESET, SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED, SERVICE_STRUCTURE_CHANGED, SERVICE_CHILDREN_CHANGED, SERVICE_GROUP_CHANGED
    }

    final class ServiceEvent {
        public final EventType type;
        public final Object target;
        public final Class<?> contributorClass;
        public final Object parent;

        private ServiceEvent(EventType type, Object target, Class<?> contributorClass, Object parent) {
            this.type = type;
            this.target = target;
            this.contributorClass = contributorClass;
            this.parent = parent;
        }

        public static @NotNull ServiceEvent createEvent(@NotNull EventType type, @NotNull Object target, @NotNull Class<?> rootContributorClass) {
            return new ServiceEvent(type, target, rootContributorClass, null);
        }

        public static @NotNull ServiceEvent createResetEvent(@NotNull Class<?> rootContributorClass) {
            return new ServiceEvent(EventType.RESET, rootContributorClass, rootContributorClass, null);
        }

        public static @NotNull ServiceEvent createServiceAddedEvent(@NotNull Object target, @NotNull Class<?> rootContributorClass,
                                                                    @Nullable Object parent) {
            return new ServiceEvent(EventType.SERVICE_ADDED, target, rootContributorClass, parent);
        }

        @Override
        public String toString() {
            return type + ": " + target;
        }
    }
}
