// Stand-in for the IntelliJ Platform's PropertyGraph: properties whose values follow other properties until set by hand.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable
import java.util.concurrent.CopyOnWriteArrayList

interface GraphProperty<T> : ObservableMutableProperty<T> {
    fun dependsOn(parent: ObservableProperty<*>, update: () -> T) = dependsOn(parent, true, update)

    fun dependsOn(parent: ObservableProperty<*>, deleteWhenModified: Boolean, update: () -> T)

    fun afterPropagation(listener: () -> Unit)

    fun reset()
}

class PropertyGraph(private val debugName: String? = null, private val isBlockPropagation: Boolean = true) {
    private val propagationListeners = CopyOnWriteArrayList<() -> Unit>()
    private var depth = 0
    private var notifying = false

    fun <T> property(initial: T): GraphProperty<T> = Node { initial }

    fun <T> lazyProperty(initial: () -> T): GraphProperty<T> = Node(initial)

    /** A property with no value until one is set; reading it before throws. */
    fun <T> lateinitProperty(): GraphProperty<T> = Node { throw UninitializedPropertyAccessException("The property is read before it is set") }

    fun <T> dependsOn(child: ObservableMutableProperty<T>, parent: ObservableProperty<*>, deleteWhenModified: Boolean = true, update: () -> T) {
        if (child is GraphProperty<T>) child.dependsOn(parent, deleteWhenModified, update)
        else parent.afterChange { propagate { child.set(update()) } }
    }

    fun afterPropagation(listener: () -> Unit) {
        propagationListeners.add(listener)
    }

    /**
     * The disposable is ignored here, so the listener is never removed, unlike the platform, which
     * removes it when the parent is disposed.
     */
    fun afterPropagation(parentDisposable: Disposable?, listener: () -> Unit) = afterPropagation(listener)

    fun register(property: ObservableProperty<*>) {}

    private fun propagate(action: () -> Unit) {
        depth++
        try {
            action()
        } finally {
            depth--
        }
        // a property set by an after-propagation listener propagates, but doesn't run the listeners again
        if (depth == 0 && !notifying) {
            notifying = true
            try {
                propagationListeners.forEach { it() }
            } finally {
                notifying = false
            }
        }
    }

    override fun toString() = "PropertyGraph(${debugName ?: ""})"

    private inner class Node<T>(private val initial: () -> T) : AbstractObservableProperty<T>(), GraphProperty<T> {
        private val lazy = AtomicLazyProperty(initial)
        private var modified = false

        init {
            lazy.afterChange { fireChangeEvent(it) }
        }

        override fun get(): T = lazy.get()

        override fun set(value: T) {
            if (depth == 0) modified = true
            propagate { lazy.set(value) }
        }

        override fun dependsOn(parent: ObservableProperty<*>, deleteWhenModified: Boolean, update: () -> T) {
            parent.afterChange {
                if (isBlockPropagation && deleteWhenModified && modified) return@afterChange
                propagate { lazy.set(update()) }
            }
        }

        override fun afterPropagation(listener: () -> Unit) {
            this@PropertyGraph.afterPropagation(listener)
        }

        override fun reset() {
            modified = false
            propagate { lazy.reset() }
        }

        override fun toString() = get().toString()
    }
}
