// Stand-in for the IntelliJ Platform's DisposableWrapperList: elements leave the list when their disposable is disposed.
package com.intellij.util.containers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.CopyOnWriteArrayList;

public class DisposableWrapperList<E> extends CopyOnWriteArrayList<E> {
    public boolean add(@NotNull E element, @NotNull Disposable parentDisposable) {
        add(element);
        Disposer.register(parentDisposable, () -> remove(element));
        return true;
    }
}
