// Stand-in for the IntelliJ Platform's ConcurrentList: a list safe to change while others read it.
package com.intellij.util.containers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ConcurrentList<E> extends List<E> {
    boolean addIfAbsent(E e);

    final class Impl<E> extends CopyOnWriteArrayList<E> implements ConcurrentList<E> {
    }
}
