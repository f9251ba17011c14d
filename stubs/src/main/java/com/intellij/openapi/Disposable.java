// Stand-in for the IntelliJ Platform's Disposable (host API, not available here).
package com.intellij.openapi;

public interface Disposable {
    void dispose();

    interface Default extends Disposable {
        @Override
        default void dispose() {
        }
    }

    interface Parent extends Disposable {
        void beforeTreeDispose();
    }
}
