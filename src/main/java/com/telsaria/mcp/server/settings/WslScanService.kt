/*
 * Application-wide service that scans WSL distributions for MCP clients on a background IO
 * coroutine and publishes the outcome as a State to registered listeners. startScan sets Scanning,
 * runs scan() on Dispatchers.IO, then switches to the UI dispatcher to publish Done. cancelScan
 * cancels that job and restores the state held before the scan. setState asserts the event
 * dispatch thread, and the rows of the last Done snapshot feed applyToScannedClients and
 * configureInBackground.
 */
package com.telsaria.mcp.server.settings

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.toolkitWelcome.WslMirroredModeHelper
import com.telsaria.mcp.server.toolkitWelcome.WslSkillsHelper
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.UI
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.concurrency.ThreadingAssertions
import java.nio.file.Files
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * Scans installed WSL distributions for MCP clients.
 */
@Service(Service.Level.APP)
class WslScanService(private val coroutineScope: CoroutineScope) {

  /**
   * Only Done carries data, the snapshot of rows from the last completed scan; NotScanned and
   * Scanning are markers.
   */
  sealed interface State {
    object NotScanned : State
    object Scanning : State
    class Done(val snapshot: WslScanSnapshot) : State
  }

  var state: State = State.NotScanned
    private set

  /**
   * Each listener is removed when its parent disposable is disposed, so a listener lives no longer
   * than its owner.
   */
  private val listeners = mutableListOf<(State) -> Unit>()
  /**
   * Holds the running scan's job; its identity tells a finished coroutine whether its result is
   * still wanted.
   */
  private var scanJob: Job? = null
  // The state the UI was in before the scan started; we restore it on cancel.
  private var stateBeforeScan: State = State.NotScanned

  fun addListener(parentDisposable: Disposable, listener: (State) -> Unit) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  fun startScan() {
    // A call during a running scan does nothing, so a second scan job is not launched.
    if (state is State.Scanning) return
    stateBeforeScan = state
    setState(State.Scanning)
    scanJob = coroutineScope.launch(Dispatchers.IO) {
      // The job is captured here so the UI block below can compare it with scanJob after the scan
      // returns.
      val myJob = coroutineContext[Job]
      val snapshot = scan()
      withContext(Dispatchers.UI + ModalityState.any().asContextElement()) {
        // A cancel request may have arrived while we were scanning; ignore the
        // result so we don't accidentally un-cancel what the user cancelled.
        if (scanJob !== myJob) return@withContext
        scanJob = null
        setState(State.Done(snapshot))
      }
    }
  }

  fun cancelScan() {
    if (state !is State.Scanning) return
    // Cancelling interrupts the blocking calls wrapped in runInterruptible inside scan(). Setting
    // scanJob to null also makes any late result from this job fail the identity check in
    // startScan.
    scanJob?.cancel()
    scanJob = null
    // Restore the state from before the scan.
    setState(stateBeforeScan)
  }

  /** Runs [block] on the client of every row in the last scan snapshot, if any;
   *  [action] names the operation in failure logs. */
  fun applyToScannedClients(action: String, block: (McpClient) -> Unit) {
    // Returns without launching anything unless the state is Done with at least one row; the row
    // list is captured now, so later state changes do not affect the loop.
    val rows = (state as? State.Done)?.snapshot?.rows?.takeIf { it.isNotEmpty() } ?: return
    coroutineScope.launch(Dispatchers.IO) {
      for (row in rows) {
        try {
          block(row.wslClient.client)
        }
        catch (e: Throwable) {
          // A failure is logged with the row's display name and the loop goes on to the next row.
          Logger.getInstance(CoroutineScope::class.java).warn("Failed to $action MCP client ${row.displayName}", e)
        }
      }
    }
  }

  fun configureInBackground(row: WslClientRow, onDone: (Boolean) -> Unit) {
    coroutineScope.launch(Dispatchers.IO) {
      // success is true only when configureConfigFile returns without throwing.
      val success = try {
        row.wslClient.client.configureConfigFile()
        true
      }
      catch (e: Throwable) {
        Logger.getInstance(CoroutineScope::class.java).warn("Failed to configure MCP client ${row.displayName}", e)
        false
      }
      // Switching to the UI dispatcher makes markConfigured and onDone run on the event dispatch
      // thread; onDone is called for failures too.
      withContext(Dispatchers.UI + ModalityState.any().asContextElement()) {
        if (success) {
          markConfigured(row)
        }
        onDone(success)
      }
    }
  }

  /**
   * Updates the scan snapshot so that the given row is shown as configured, with the
   * port and config-file flags set to true.
   */
  private fun markConfigured(row: WslClientRow) {
    // If the state is no longer Done, nothing is updated. Rows are matched by displayName, so
    // every row with that name is marked.
    val done = state as? State.Done ?: return
    val updatedRows = done.snapshot.rows.map { existing ->
      if (existing.displayName != row.displayName) return@map existing
      WslClientRow(
        wslClient = existing.wslClient,
        displayName = existing.displayName,
        isConfiguredForWindows = true,
        isEnabledForWindows = true,
        isConfigFilePresent = true,
        mirroredMode = existing.mirroredMode,
      )
    }
    // The state is assigned directly rather than through setState, so listeners are not called
    // here.
    state = State.Done(WslScanSnapshot(updatedRows))
  }

  private fun setState(newState: State) {
    ThreadingAssertions.assertEventDispatchThread()
    state = newState
    // Listeners are called on a copy of the list, so a listener that adds or removes listeners
    // does not disturb the iteration.
    listeners.toList().forEach { it(newState) }
  }

  private suspend fun scan(): WslScanSnapshot {
    val rows =
      if (!SystemInfo.isWindows) {
        // On non-Windows systems the scan yields an empty snapshot without touching WSL.
        emptyList()
      }
      else {
        try {
          // runInterruptible turns coroutine cancellation into an interrupt of the blocking call.
          val distributions = runInterruptible { WslSkillsHelper.loadInstalledDistributions() }
          // Cancellation is checked between blocking steps so a cancelled scan stops before
          // starting the next call.
          currentCoroutineContext().ensureActive()
          val detected = runInterruptible { WslSkillsHelper.detectWslMcpClients(distributions) }
          // Query mirrored mode once per distro.
          val mirroredByDistro = detected
            .map { it.target }
            .distinctBy { it.id }
            .associate { target ->
              currentCoroutineContext().ensureActive()
              // For example, three clients found in two distributions lead to two isMirroredMode
              // calls, keyed by target id.
              target.id to runInterruptible { WslMirroredModeHelper.isMirroredMode(target) }
            }
          detected.map { wslClient ->
            currentCoroutineContext().ensureActive()
            val client = wslClient.client
            runInterruptible {
              val displayName = client.mcpClientInfo.displayName + " (WSL: " + wslClient.target.presentableName + ")"

              // A failing probe falls back to a default instead of failing the whole scan.
              val isConfigured = runCatching { client.isConfigured() }.getOrNull()
              val isPortCorrect = runCatching { client.isPortCorrect() }.getOrDefault(true)
              val isConfigFilePresent = runCatching {
                val configFile = client.configPath
                Files.exists(configFile) && Files.isRegularFile(configFile)
              }.getOrDefault(false)

              WslClientRow(
                wslClient = wslClient,
                displayName = displayName,
                isConfiguredForWindows = isConfigured,
                isEnabledForWindows = isPortCorrect,
                isConfigFilePresent = isConfigFilePresent,
                mirroredMode = mirroredByDistro[wslClient.target.id],
              )
            }
          }
        }
        catch (e: CancellationException) {
          // Don't treat cancellation as a scan failure.
          throw e
        }
        catch (e: Throwable) {
          // Errors other than cancellation are logged, and the scan returns an empty row list
          // instead of failing.
          Logger.getInstance(WslScanService::class.java).warn("Failed to scan WSL distributions for MCP clients", e)
          emptyList()
        }
      }
    return WslScanSnapshot(rows)
  }

  companion object {
    @JvmStatic
    fun getInstance(): WslScanService {
        val serviceClass = WslScanService::class.java
        // If getService returns null, the exception message includes the service class loader and
        // the current client id.
        return ApplicationManager.getApplication().getService(serviceClass)
          ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
      }
  }
}
