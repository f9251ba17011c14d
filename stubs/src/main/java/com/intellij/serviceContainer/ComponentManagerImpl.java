// Stand-in for the IntelliJ Platform's service container: registered and light (@Service) services, created on
// first request, disposed with their owner. A persistent component's state is kept when its owner is disposed and
// handed back to the component made next for the same owner and state name (in the same run).
package com.intellij.serviceContainer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
    private final Map<String, String> registeredServices = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static final Map<String, Object> keptStates = new ConcurrentHashMap<>();
    private final MessageBusImpl messageBus;
    private final ExtensionsAreaImpl extensionArea = new ExtensionsAreaImpl();
    private final CoroutineScope coroutineScope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    private volatile boolean disposed;

    protected ComponentManagerImpl(@Nullable ComponentManagerImpl parent) {
        messageBus = new MessageBusImpl(parent == null ? null : parent.messageBus);
    }

    /** Declares a service the way a plugin.xml does: the interface (or the class itself) and its implementation. */
    public void registerService(@NotNull String serviceInterface, @NotNull String serviceImplementation) {
        registeredServices.put(serviceInterface, serviceImplementation);
    }

    protected abstract Service.Level getServiceLevel();

    protected abstract @NotNull ClassLoader getServiceClassLoader();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(@NotNull Class<T> serviceClass) {
        Object existing = services.get(serviceClass);
        if (existing != null) return (T) existing;
        synchronized (services) {
            existing = services.get(serviceClass);
            if (existing != null) return (T) existing;
            if (disposed) {
                // The platform throws AlreadyDisposedException when a disposed owner is asked for
                // a service, but this stub throws IllegalStateException, so code that catches the
                // cancellation type will not catch it here.
                throw new IllegalStateException("Already disposed: " + this);
            }
            Class<?> implementation = findImplementation(serviceClass);
            if (implementation == null) return null;
            Object instance = instantiate(implementation);
            if (instance instanceof PersistentStateComponent) {
                loadKeptState((PersistentStateComponent<?>) instance);
            }
            services.put(serviceClass, instance);
            if (instance instanceof Disposable) {
                Disposer.register(this, (Disposable) instance);
            }
            return (T) instance;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> @Nullable T getServiceIfCreated(@NotNull Class<T> serviceClass) {
        return (T) services.get(serviceClass);
    }

    private @Nullable Class<?> findImplementation(Class<?> serviceClass) {
        String registered = registeredServices.get(serviceClass.getName());
        if (registered != null) {
            try {
                return Class.forName(registered, true, getServiceClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Service implementation not found: " + registered, e);
            }
        }
        Service annotation = serviceClass.getAnnotation(Service.class);
        if (annotation == null) return findHostImplementation(serviceClass);
        Service.Level[] levels = annotation.value();
        if (levels.length == 0) {
            return getServiceLevel() == Service.Level.APP ? serviceClass : null;
        }
        for (Service.Level level : levels) {
            if (level == getServiceLevel()) return serviceClass;
        }
        return null;
    }

    /**
     * The host's own services: the stand-in's implementation of {@code a.b.Name} is {@code a.b.impl.NameImpl}, or the
     * class itself where it is concrete.
     */
    private @Nullable Class<?> findHostImplementation(Class<?> serviceClass) {
        String name = serviceClass.getName();
        if (!name.startsWith("com.intellij.") && !name.startsWith("org.jetbrains.")) return null;
        String implementation = serviceClass.getPackageName() + ".impl." + serviceClass.getSimpleName() + "Impl";
        try {
            Class<?> type = Class.forName(implementation, true, serviceClass.getClassLoader());
            return serviceClass.isAssignableFrom(type) ? type : null;
        } catch (ClassNotFoundException e) {
            int modifiers = serviceClass.getModifiers();
            return serviceClass.isInterface() || java.lang.reflect.Modifier.isAbstract(modifiers) ? null : serviceClass;
        }
    }

    /** Where this owner's states are kept: the application, or a project by its location. */
    protected @NotNull String getStateStoreKey() {
        return getServiceLevel().name();
    }

    private @Nullable String stateKey(@NotNull Object component) {
        State state = component.getClass().getAnnotation(State.class);
        return state == null ? null : getStateStoreKey() + "/" + state.name();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadKeptState(@NotNull PersistentStateComponent component) {
        String key = stateKey(component);
        Object kept = key == null ? null : keptStates.get(key);
        if (kept != null) {
            component.loadState(kept);
        } else {
            component.noStateLoaded();
        }
        component.initializeComponent();
    }

    /** Keeps the state of every persistent component made so far. */
    public void saveStates() {
        for (Object service : services.values()) {
            if (!(service instanceof PersistentStateComponent)) continue;
            String key = stateKey(service);
            Object state = ((PersistentStateComponent<?>) service).getState();
            // The state object itself is kept, not a serialized copy as the platform writes to its
            // store, so the next component made for this key loads that same object and later
            // changes to it carry over.
            if (key != null && state != null) keptStates.put(key, state);
        }
    }

    /** Creates a class with the constructor the host supports: (owner, scope), (owner), (scope) or (). */
    public @NotNull Object instantiate(@NotNull Class<?> type) {
        try {
            Constructor<?> best = null;
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (argumentsFor(constructor) != null && (best == null
                        || constructor.getParameterCount() > best.getParameterCount())) {
                    best = constructor;
                }
            }
            if (best == null) {
                throw new IllegalStateException("No usable constructor in " + type.getName());
            }
            best.setAccessible(true);
            return best.newInstance(argumentsFor(best));
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    private Object @Nullable [] argumentsFor(Constructor<?> constructor) {
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(this)) {
                args[i] = this;
            } else if (types[i] == CoroutineScope.class) {
                args[i] = coroutineScope;
            } else {
                return null;
            }
        }
        return args;
    }

    public @NotNull CoroutineScope getCoroutineScope() {
        return coroutineScope;
    }

    @Override
    public @NotNull MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public @NotNull ExtensionsAreaImpl getExtensionArea() {
        return extensionArea;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        saveStates();
        disposed = true;
        CoroutineScopeKt.cancel(coroutineScope, null);
        messageBus.dispose();
        services.clear();
    }
}
