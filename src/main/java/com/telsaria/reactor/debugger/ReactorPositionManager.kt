/*
 * Gives the IntelliJ debugger readable stack frames for Reactor assembly-tracking subscribers, and
 * switches on Reactor debug mode in the debuggee when a process attaches. The constructor
 * registers a listener that arms a one-shot method entry request. On its first hit, the request
 * calls the debug agent's setup methods, or falls back to Hooks.onOperatorDebug. Once debug mode
 * is on, createStackFrame recognizes onNext/tryOnNext frames of OnAssembly subscribers. It reads
 * their operator assembly string and builds a frame labeled with the operator that points at the
 * assembly source line. The position lookup methods throw NoDataException, so ordinary source
 * mapping is left to other position managers.
 */
package com.telsaria.reactor.debugger

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.replacePrefix
import com.telsaria.reactor.ReactorIcons
import com.intellij.debugger.NoDataException
import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.DebugProcess
import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.DebugProcessListener
import com.intellij.debugger.engine.DebuggerUtils
import com.intellij.debugger.engine.JavaStackFrame
import com.intellij.debugger.engine.PositionManagerEx
import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.engine.events.SuspendContextCommandImpl
import com.intellij.debugger.impl.DebuggerUtilsEx
import com.intellij.debugger.jdi.LocalVariableProxyImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.requests.ClassPrepareRequestor
import com.intellij.debugger.ui.breakpoints.FilteredRequestor
import com.intellij.debugger.ui.impl.watch.MethodsTracker
import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl
import com.intellij.openapi.application.runReadAction
import com.intellij.ui.classFilter.ClassFilter
import com.intellij.util.ThreeState
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.impl.ui.tree.ValueMarkup
import com.sun.jdi.ClassLoaderReference
import com.sun.jdi.ClassType
import com.sun.jdi.Location
import com.sun.jdi.ObjectReference
import com.sun.jdi.ReferenceType
import com.sun.jdi.StringReference
import com.sun.jdi.request.ClassPrepareRequest
import com.sun.jdi.request.EventRequest
import com.sun.jdi.event.LocatableEvent
import javax.swing.Icon

class ReactorPositionManager(val process: DebugProcess) : PositionManagerEx() {

    init {
        // Agent and hook setup is registered only for a DebugProcessImpl that has an
        // XDebugSession; otherwise this manager only builds frames.
        val session = (process as? DebugProcessImpl)?.session?.xDebugSession
        if (session != null) {
            process.addDebugProcessListener(ReactorDebugProcessListener())
        }
    }

    /**
     * Each check below that fails returns null, so this manager builds a custom frame only when
     * every step succeeds.
     */
    override fun createStackFrame(
        frame: StackFrameProxyImpl,
        debugProcess: DebugProcessImpl,
        location: Location
    ): XStackFrame? {
        val method = DebuggerUtilsEx.getMethod(location) ?: return null

        // Only frames inside onNext or tryOnNext qualify; for example, a frame in onComplete
        // returns null here.
        if (method.name() !in onNextMethods) return null

        // Any Throwable while reading the receiver is treated like a missing receiver, which ends
        // with null.
        val thisObject = try {
            frame.thisObject()
        } catch (e: Throwable) {
            null
        } as? ObjectReference ?: return null

        val classType = thisObject.referenceType()
        // This is a substring match, so a nested class whose name ends in $OnAssemblySubscriber
        // also passes.
        if (onAssemblyMethods.none { classType.name().contains(it) }) return null

        val ssField = classType.fieldByName(FIELD_NAME)
        val ssObject = thisObject.getValue(ssField) as? ObjectReference ?: return null
        val ssType = ssObject.referenceType() ?: return null

        val operatorAssemblyInformationMethod = DebuggerUtils.findMethod(ssType, METHOD_NAME, null) ?: return null

        val evaluationContext = debugProcess.debuggerContext.createEvaluationContext(thisObject) ?: return null
        // This runs operatorAssemblyInformation on the snapshotStack object inside the debuggee;
        // any result that is not a string yields null.
        val value = debugProcess.invokeMethod(evaluationContext, ssObject, operatorAssemblyInformationMethod, emptyList()) as? StringReference ?: return null

        val assemblyValue = (value.value() ?: return null).trim()

        // Placeholder and checkpoint descriptions carry no operator/location pair, so no custom
        // frame is built for them.
        if (isIncorrectAssemblyValue(assemblyValue)) return null

        // operator name and assembly location are separated by an arrow
        val split = assemblyValue.split(" ⇢ ", limit = 2)

        // With limit 2, "map ⇢ at com.example.Foo.bar(Foo.java:42)" gives operator "map" and
        // mapper "at com.example.Foo.bar(Foo.java:42)"; text without the arrow gives one part and
        // returns null.
        if (split.size != 2) return null
        val operator = split[0].trim()
        val mapper = split[1]

        // The mapper becomes "com.example.Foo.bar(Foo.java:42)" with the "at " prefix and
        // surrounding spaces removed.
        val clearedMapper = mapper.replacePrefix("at ").trim()

        // a copy of the frame that shows only the emitted value "t", renamed to "result"
        val alteredFrame = object : StackFrameProxyImpl(frame.threadProxy(), frame.stackFrame, frame.indexFromBottom) {
            // Returning null hides the subscriber receiver from the variables view.
            override fun thisObject(): ObjectReference? {
                return null
            }

            override fun visibleVariables(): List<LocalVariableProxyImpl> {
                val visibleVariables = super.visibleVariables()
                // If the frame has no local named "t", the frame shows no variables at all.
                val tVariable = visibleVariables.firstOrNull { it.name() == "t" } ?: return arrayListOf()
                // The wrapper keeps the original variable's value but reports it under the new
                // name.
                val variable = object : LocalVariableProxyImpl(frame, tVariable.variable) {
                    override fun name(): String {
                        return "result"
                    }
                }
                return mutableListOf(variable)
            }
        }

        // Tracing the example: methodWithClass is "com.example.Foo.bar", methodName is "bar",
        // classWithPackage is "com.example.Foo", packageName is "com.example" and className is
        // "Foo".
        val methodWithClass = clearedMapper.substringBefore('(')
        val methodName = methodWithClass.substringAfterLast('.')

        val classWithPackage = methodWithClass.substringBeforeLast('.')

        val packageName = classWithPackage.substringBeforeLast('.')
        val className = classWithPackage.substringAfterLast('.')

        // PSI lookup needs a read action; if the class is not found in the project, there is no
        // file to point at, so the result is null.
        val clazz = runReadAction { ClassFinder.findClass(process.project, classWithPackage) } ?: return null

        // "Foo.java:42)" yields 42; if there is no colon or the text is not a number, the result
        // is null.
        val line = clearedMapper.substringAfter(':').substringBefore(')').toIntOrNull() ?: return null

        val descriptor = object : StackFrameDescriptorImpl(alteredFrame, MethodsTracker()) {
            override fun getValueMarkup(): ValueMarkup {
                // The operator name, such as "map", is shown as the frame's value markup.
                return ValueMarkup(operator, null, null)
            }

            override fun getIcon(): Icon {
                return ReactorIcons.Debugger.amplReactor
            }

            override fun getLabel(): String {
                return "$methodName:$line, $className ($packageName)"
            }

            override fun isInLibraryContent(): Boolean {
                return false
            }

            // No JDI location is reported; navigation relies on getSourcePosition instead.
            override fun getLocation(): Location? {
                return null
            }

            override fun getSourcePosition(): SourcePosition? {
                return SourcePosition.createFromLine(clazz.containingFile, line - 1)
            }
        }
        return JavaStackFrame(descriptor, true)
    }

    /**
     * Matches the exact placeholder text and any description that starts with "checkpoint".
     */
    private fun isIncorrectAssemblyValue(assemblyValue: String): Boolean {
        return assemblyValue == "[no operator assembly information]" ||
               assemblyValue.startsWith("checkpoint")
    }

    /**
     * Throwing NoDataException here and in the three methods below declines source mapping, so
     * other position managers handle it.
     */
    override fun getSourcePosition(location: Location?): SourcePosition? {
        throw NoDataException.INSTANCE
    }

    override fun getAllClasses(classPosition: SourcePosition): List<ReferenceType> {
        throw NoDataException.INSTANCE
    }

    override fun locationsOfLine(type: ReferenceType, position: SourcePosition): List<Location> {
        throw NoDataException.INSTANCE
    }

    override fun createPrepareRequest(requestor: ClassPrepareRequestor, position: SourcePosition): ClassPrepareRequest? {
        throw NoDataException.INSTANCE
    }

    override fun evaluateCondition(
        context: EvaluationContext,
        frame: StackFrameProxyImpl,
        location: Location,
        expression: String
    ): ThreeState {
        // Conditions are never decided here; UNSURE leaves the decision to other handlers.
        return ThreeState.UNSURE
    }

    /**
     * Arms a single method entry request per attached process to turn on Reactor debugging inside
     * the debuggee.
     */
    private class ReactorDebugProcessListener : DebugProcessListener {

        override fun processAttached(process: DebugProcess) {
            if (process !is DebugProcessImpl) return

            val requestor = object : FilteredRequestor {
                override fun getSuspendPolicy(): String = "SuspendNone"

                override fun isClassFiltersEnabled(): Boolean = true

                override fun processLocatableEvent(action: SuspendContextCommandImpl, event: LocatableEvent?): Boolean {
                    // The request is deleted before any work, so it fires at most once even when
                    // setup fails.
                    process.requestsManager.deleteRequest(this)
                    val suspendContext: SuspendContextImpl = action.suspendContext ?: return false
                    try {
                        val frameProxy = suspendContext.frameProxy
                        val evaluationContext = EvaluationContextImpl(suspendContext, frameProxy)
                        // The system class loader is used to resolve the agent and Hooks classes
                        // in the debuggee.
                        val classLoader = getClassLoader(evaluationContext) ?: return false

                        // Agent presence is checked in the IDE project's search scope, not in the
                        // debuggee itself.
                        val hasAgent = runReadAction {
                            ClassFinder.findClass(
                                process.project,
                                AGENT,
                                process.searchScope
                            )
                        } != null

                        if (!hasAgent) {
                            return invokeMethods(evaluationContext, classLoader, HOOKS, HOOKS_METHOD)
                        }

                        // If the agent calls throw, Hooks.onOperatorDebug is tried as a fallback.
                        return try {
                            invokeMethods(evaluationContext, classLoader, AGENT, *AGENT_METHODS)
                        } catch (t: Throwable) {
                            invokeMethods(evaluationContext, classLoader, HOOKS, HOOKS_METHOD)
                        }
                    } catch (t: Throwable) {
                        // Any failure is swallowed, and the event handler still returns true.
                        return true
                    }
                }

                private fun getClassLoader(evaluationContext: EvaluationContextImpl): ClassLoaderReference? {
                    // This calls the static ClassLoader.getSystemClassLoader inside the debuggee.
                    val classLoaderClassReference = process.findClass(evaluationContext, "java.lang.ClassLoader", null) as? ClassType ?: return null
                    val classLoaderMethodReference = DebuggerUtils.findMethod(classLoaderClassReference, "getSystemClassLoader", null) ?: return null
                    return process.invokeMethod(evaluationContext, classLoaderClassReference, classLoaderMethodReference, emptyList()) as? ClassLoaderReference
                }

                // Methods run in the order given, e.g. init then processExistingClasses; the loop
                // stops with false at the first missing method, after the earlier ones have
                // already run.
                private fun invokeMethods(evaluationContext: EvaluationContextImpl,
                                          classLoader: ClassLoaderReference,
                                          className: String,
                                          vararg methodNames: String): Boolean {
                    val clazz = process.findClass(evaluationContext, className, classLoader) as? ClassType ?: return false

                    for (methodName in methodNames) {
                        val foundMethod = DebuggerUtils.findMethod(clazz, methodName, null) ?: return false
                        process.invokeMethod(evaluationContext, clazz, foundMethod, emptyList())
                    }
                    return true
                }

                // Entries into JDK and reactor.tools classes are excluded, so the request fires in
                // other code.
                override fun getClassExclusionFilters(): Array<ClassFilter> = arrayOf(
                    ClassFilter("java.*"),
                    ClassFilter("jdk.*"),
                    ClassFilter("sun.*"),
                    ClassFilter("reactor.tools.*")
                )
            }

            val request = process.requestsManager.createMethodEntryRequest(requestor)
            // The JDI request suspends all threads, because invoking methods in the debuggee
            // requires a thread suspended by an event.
            request.setSuspendPolicy(EventRequest.SUSPEND_ALL)
            request.isEnabled = true
        }

    }

    companion object {
        /**
         * Both names are checked because conditional subscribers are entered through tryOnNext as
         * well as onNext.
         */
        private val onNextMethods = setOf("onNext", "tryOnNext")

        /**
         * These are matched as substrings of the receiver's class name.
         */
        private val onAssemblyMethods = arrayOf("OnAssemblySubscriber", "OnAssemblyConditionalSubscriber")

        private const val METHOD_NAME = "operatorAssemblyInformation"
        private const val FIELD_NAME = "snapshotStack"
        private const val AGENT = "reactor.tools.agent.ReactorDebugAgent"
        private val AGENT_METHODS = arrayOf("init", "processExistingClasses")
        private const val HOOKS = "reactor.core.publisher.Hooks"
        private const val HOOKS_METHOD = "onOperatorDebug"
    }
}
