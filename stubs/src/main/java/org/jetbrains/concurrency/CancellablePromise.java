// Stand-in for the IntelliJ Platform's CancellablePromise.
package org.jetbrains.concurrency;

import java.util.concurrent.Future;

public interface CancellablePromise<T> extends Promise<T>, Future<T> {
    void cancel();
}
