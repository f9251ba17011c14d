/*
 * Loads a node's children on a background coroutine under an IDE progress indicator, and an atomic
 * flag lets only one load run at a time. Subclasses supply doLoadChildren and progressTitle. Each
 * load clears the previous result, then records success, cancellation or error before calling
 * refreshView and releasing a latch. loadChildrenSync blocks on that latch, and refresh clears the
 * initialized state before starting a new load.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class ResourceWithChildrenBase<TNode : HelmNode>(project: Project) : ResourceBase<TNode>(project) {
    private val myIsInitialized = AtomicBoolean(false)
    /**
     * Since isLeaf is fixed to false here, this becomes true only after a load finishes normally.
     */
    open val isInitialized: Boolean get() = isLeaf() || myIsInitialized.get()
    private val myIsLoading = AtomicBoolean(false)
    private val myCancelled = AtomicBoolean(false)
    val cancelled get() = myCancelled.get()
    private val myException = AtomicReference<Throwable?>(null)
    private var myLoadingLatch: CountDownLatch? = null
    val exception get() = myException.get()

    final override fun isLeaf(): Boolean {
        return false
    }

    fun loadChildrenAsync() {
        // If a load is already running, the call returns without starting a second one.
        if (myIsLoading.compareAndSet(false, true)) {
            myLoadingLatch = CountDownLatch(1)
            myCoroutineScope.launch {
                withBackgroundProgress(project, progressTitle) {
                    myException.set(null)
                    myCancelled.set(false)
                    myIsInitialized.set(false)
                    try {
                        doLoadChildren()
                        // Reached only when doLoadChildren returns without throwing, so a failed
                        // or cancelled load leaves the node uninitialized.
                        myIsInitialized.compareAndSet(false, true)
                    } catch (t: Throwable) {
                        if (t is CancellationException) {
                            myCancelled.set(true)
                        } else {
                            myException.set(t)
                            Logger.getInstance(CoroutineScope::class.java).warn(t)
                        }
                    }
                    refreshView()
                    myLoadingLatch?.countDown()
                    myIsLoading.set(false)
                }
            }
        }
    }

    /**
     * If a load is already in progress, this waits on that load's latch. It returns null on
     * success and rethrows the error recorded by a failed load.
     */
    fun loadChildrenSync(): Void? {
        return runBlocking {
            loadChildrenAsync()
            myLoadingLatch?.await()
            exception?.let { throw it }
            null
        }
    }

    protected abstract suspend fun doLoadChildren()
    abstract val progressTitle: String

    override fun refresh() {
        myIsInitialized.set(false)
        loadChildrenAsync()
        super.refresh()
    }
}
