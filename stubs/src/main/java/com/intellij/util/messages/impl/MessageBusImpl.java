// Stand-in for the IntelliJ Platform's message bus: synchronous delivery, by listener interface, to this bus and, for broadcast topics,
// to its children (the application bus reaches the project buses).
package com.intellij.util.messages.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusImpl implements MessageBus {
    private final MessageBusImpl parent;
    private final List<MessageBusImpl> children = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    public MessageBusImpl(@Nullable MessageBusImpl parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @Override
    public @Nullable MessageBus getParent() {
        return parent;
    }

    @Override
    public @NotNull MessageBusConnection connect() {
        Connection connection = new Connection();
        connections.add(connection);
        return connection;
    }

    @Override
    public @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        Disposer.register(parentDisposable, connection);
        return connection;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <L> @NotNull L syncPublisher(@NotNull Topic<L> topic) {
        Class<L> listenerClass = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            for (Object handler : collectHandlers(topic)) {
                invoke(handler, method, args);
            }
            return defaultValue(method.getReturnType());
        });
    }

    private List<Object> collectHandlers(Topic<?> topic) {
        List<Object> result = new ArrayList<>();
        for (Connection connection : connections) {
            result.addAll(connection.handlers(topic));
        }
        if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_CHILDREN) {
            for (MessageBusImpl child : children) {
                result.addAll(child.collectHandlers(topic));
            }
        } else if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_DIRECT_CHILDREN) {
            for (MessageBusImpl child : children) {
                for (Connection connection : child.connections) {
                    result.addAll(connection.handlers(topic));
                }
            }
        } else if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_PARENT && parent != null) {
            for (Connection connection : parent.connections) {
                result.addAll(connection.handlers(topic));
            }
        }
        return result;
    }

    private static void invoke(Object handler, Method method, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            // A handler that throws stops delivery to every handler after it in the list, whereas
            // the platform's bus still calls the remaining handlers before passing the failure on.
            throw e.getCause();
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class || type == long.class || type == short.class || type == byte.class) return 0;
        return null;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        for (Connection connection : connections) {
            connection.disconnect();
        }
        for (MessageBusImpl child : children) {
            child.dispose();
        }
        if (parent != null) {
            parent.children.remove(this);
        }
    }

    private final class Connection implements MessageBusConnection {
        private final List<Object[]> subscriptions = new CopyOnWriteArrayList<>();
        private Object defaultHandler;

        List<Object> handlers(Topic<?> topic) {
            List<Object> result = new ArrayList<>();
            for (Object[] subscription : subscriptions) {
                // Subscribers are matched by listener interface, so two distinct Topic objects for
                // one interface share their handlers, while the platform's bus keys subscriptions
                // by the Topic itself.
                if (((Topic<?>) subscription[0]).getListenerClass() == topic.getListenerClass()) {
                    result.add(subscription[1]);
                }
            }
            return result;
        }

        @Override
        public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
            subscriptions.add(new Object[]{topic, handler});
        }

        @Override
        public <L> void subscribe(@NotNull Topic<L> topic) {
            if (defaultHandler == null) {
                throw new IllegalStateException("No default handler for " + topic);
            }
            subscriptions.add(new Object[]{topic, defaultHandler});
        }

        @Override
        public <L> void setDefaultHandler(@NotNull Object handler) {
            defaultHandler = handler;
        }

        /**
         * Empty, since every message here is delivered during the publisher call and nothing is
         * ever queued, while the platform's connection delivers its pending messages at this
         * point.
         */
        @Override
        public void deliverImmediately() {
        }

        @Override
        public void disconnect() {
            subscriptions.clear();
            connections.remove(this);
        }

        @Override
        public void dispose() {
            disconnect();
        }
    }
}
