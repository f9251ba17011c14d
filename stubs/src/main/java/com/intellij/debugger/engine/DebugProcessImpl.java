// Stand-in for the IntelliJ Platform's DebugProcessImpl: a JVM debugged over JDI, its requests, events and position
// managers; a class asked for with its loader is loaded when it isn't yet.
package com.intellij.debugger.engine;

import com.intellij.debugger.PositionManager;
import com.intellij.debugger.PositionManagerFactory;
import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.debugger.engine.events.SuspendContextCommandImpl;
import com.intellij.debugger.engine.requests.RequestManagerImpl;
import com.intellij.debugger.impl.DebuggerContextImpl;
import com.intellij.debugger.impl.DebuggerSession;
import com.intellij.debugger.jdi.ThreadReferenceProxyImpl;
import com.intellij.debugger.ui.breakpoints.FilteredRequestor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.xdebugger.XDebugSession;
import com.sun.jdi.ClassLoaderReference;
import com.sun.jdi.ClassObjectReference;
import com.sun.jdi.ClassType;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DebugProcessImpl implements DebugProcess {
    private final Project myProject;
    private final VirtualMachine myVm;
    private final DebuggerSession mySession;
    private final RequestManagerImpl myRequestManager;
    private final List<DebugProcessListener> myListeners = new CopyOnWriteArrayList<>();
    private final List<PositionManager> myPositionManagers = new ArrayList<>();
    private volatile DebuggerContextImpl myContext = new DebuggerContextImpl(null, null);

    public DebugProcessImpl(@NotNull Project project, @NotNull VirtualMachine vm, @Nullable XDebugSession xDebugSession) {
        myProject = project;
        myVm = vm;
        mySession = new DebuggerSession(this, xDebugSession);
        myRequestManager = new RequestManagerImpl(vm);
    }

    @Override public @NotNull Project getProject() { return myProject; }

    public @NotNull VirtualMachine getVirtualMachine() { return myVm; }

    public @NotNull DebuggerSession getSession() { return mySession; }

    public @NotNull RequestManagerImpl getRequestsManager() { return myRequestManager; }

    public @NotNull DebuggerContextImpl getDebuggerContext() { return myContext; }

    public @NotNull List<PositionManager> getPositionManagers() { return myPositionManagers; }

    @Override public @NotNull GlobalSearchScope getSearchScope() { return GlobalSearchScope.allScope(myProject); }

    @Override public void addDebugProcessListener(@NotNull DebugProcessListener listener) { myListeners.add(listener); }

    @Override public void removeDebugProcessListener(@NotNull DebugProcessListener listener) { myListeners.remove(listener); }

    /** Makes the position managers of the registered factories, tells the listeners, and handles the VM's events in a thread. */
    public void attach() {
        for (PositionManagerFactory factory : PositionManagerFactory.EP_NAME.getExtensionList()) {
            PositionManager manager = factory.createPositionManager(this);
            if (manager != null) myPositionManagers.add(manager);
        }
        for (DebugProcessListener listener : myListeners) listener.processAttached(this);
        Thread thread = new Thread(this::eventLoop, "JDI events");
        thread.setDaemon(true);
        thread.start();
    }

    private void eventLoop() {
        try {
            while (true) {
                EventSet set = myVm.eventQueue().remove();
                for (Event event : set) {
                    if (event instanceof VMDeathEvent || event instanceof VMDisconnectEvent) {
                        for (DebugProcessListener listener : myListeners) listener.processDetached(this, false);
                        return;
                    }
                    if (event instanceof LocatableEvent locatable
                            && RequestManagerImpl.findRequestor(event.request()) instanceof FilteredRequestor requestor) {
                        SuspendContextImpl context =
                                new SuspendContextImpl(this, set, new ThreadReferenceProxyImpl(locatable.thread()));
                        myContext = new DebuggerContextImpl(context, context.getFrameProxy());
                        try {
                            requestor.processLocatableEvent(new SuspendContextCommandImpl(context), locatable);
                        } catch (Exception e) {
                            // the requestor failed: the VM goes on
                        }
                        myContext = new DebuggerContextImpl(null, null);
                    }
                }
                set.resume();
            }
        } catch (InterruptedException | com.sun.jdi.VMDisconnectedException e) {
            for (DebugProcessListener listener : myListeners) listener.processDetached(this, true);
        }
    }

    @Override
    public @Nullable ReferenceType findClass(@NotNull EvaluationContext context, @NotNull String className,
                                             @Nullable ClassLoaderReference classLoader) {
        for (ReferenceType type : myVm.classesByName(className)) {
            if (classLoader == null || classLoader.equals(type.classLoader()) || classLoader.visibleClasses().contains(type)) return type;
        }
        if (classLoader == null) return null;
        // a class not loaded yet is loaded (and initialized) through the class loader, in the suspended thread
        ClassType classClass = (ClassType) myVm.classesByName("java.lang.Class").get(0);
        Method forName = classClass.concreteMethodByName("forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
        try {
            Value loaded = invokeMethod(context, classClass, forName, List.of(myVm.mirrorOf(className), myVm.mirrorOf(true), classLoader));
            return loaded instanceof ClassObjectReference reference ? reference.reflectedType() : null;
        } catch (IllegalStateException e) {
            return null;  // no such class for that loader
        }
    }

    @Override
    public Value invokeMethod(@NotNull EvaluationContext context, @NotNull ObjectReference object, @NotNull Method method,
                              @NotNull List<? extends Value> args) {
        try {
            return object.invokeMethod(thread(context), method, args, ObjectReference.INVOKE_SINGLE_THREADED);
        } catch (Exception e) {
            // A failed call becomes an unchecked IllegalStateException in this stub, while the
            // platform's DebugProcessImpl reports it as EvaluateException. findClass catches this
            // exception when the class cannot be loaded.
            throw new IllegalStateException("Can't invoke " + method.name() + ": " + e, e);
        }
    }

    @Override
    public Value invokeMethod(@NotNull EvaluationContext context, @NotNull ClassType classType, @NotNull Method method,
                              @NotNull List<? extends Value> args) {
        try {
            return classType.invokeMethod(thread(context), method, args, ClassType.INVOKE_SINGLE_THREADED);
        } catch (Exception e) {
            // As in the overload above, this stub throws IllegalStateException where the platform
            // throws EvaluateException.
            throw new IllegalStateException("Can't invoke " + method.name() + ": " + e, e);
        }
    }

    private static ThreadReference thread(EvaluationContext context) {
        ThreadReferenceProxyImpl thread = context.getSuspendContext().getThread();
        if (thread == null) throw new IllegalStateException("No suspended thread to invoke a method in");
        return thread.getThreadReference();
    }

    /** A free local port for a JDWP socket. */
    public static int findFreePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /**
     * Attaches (in the background, trying until the process listens or ends) to the JVM whose JDWP socket is at that local port,
     * makes its debug process, attaches it and lets the JVM run.
     */
    public static void attachWhenListening(@NotNull Project project, int port, @NotNull com.intellij.execution.process.ProcessHandler handler) {
        Thread thread = new Thread(() -> {
            com.sun.jdi.connect.AttachingConnector connector = null;
            for (com.sun.jdi.connect.AttachingConnector candidate : com.sun.jdi.Bootstrap.virtualMachineManager().attachingConnectors()) {
                if ("com.sun.jdi.SocketAttach".equals(candidate.name())) connector = candidate;
            }
            if (connector == null) return;
            java.util.Map<String, com.sun.jdi.connect.Connector.Argument> arguments = connector.defaultArguments();
            arguments.get("hostname").setValue("127.0.0.1");
            arguments.get("port").setValue(String.valueOf(port));
            while (!handler.isProcessTerminated()) {
                try {
                    VirtualMachine vm = connector.attach(arguments);
                    DebugProcessImpl process = new DebugProcessImpl(project, vm, null);
                    process.attach();
                    vm.resume();
                    return;
                } catch (java.io.IOException | com.sun.jdi.connect.IllegalConnectorArgumentsException e) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }
            }
        }, "JDWP attach");
        thread.setDaemon(true);
        thread.start();
    }
}
