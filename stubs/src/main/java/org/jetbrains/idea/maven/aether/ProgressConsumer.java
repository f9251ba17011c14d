// Stand-in for the IntelliJ Platform's aether ProgressConsumer: told what an artifact download is doing.
package org.jetbrains.idea.maven.aether;

import org.jetbrains.annotations.NotNull;

public interface ProgressConsumer {
    ProgressConsumer DEAF = new ProgressConsumer() {
        @Override
        public void consume(@NotNull String message) {
        }
    };

    void consume(@NotNull String message);

    default boolean isCanceled() {
        return false;
    }
}
