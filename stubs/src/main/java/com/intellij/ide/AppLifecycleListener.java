// Stand-in for the IntelliJ Platform's AppLifecycleListener: told when the application starts and closes.
package com.intellij.ide;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface AppLifecycleListener {
    Topic<AppLifecycleListener> TOPIC = new Topic<>(AppLifecycleListener.class, Topic.BroadcastDirection.TO_DIRECT_CHILDREN);

    default void appFrameCreated(@NotNull List<String> commandLineArgs) {
    }

    default void appStarted() {
    }

    default void appClosing() {
    }

    default void appWillBeClosed(boolean isRestart) {
    }
}
