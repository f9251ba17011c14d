/*
 * Checks that the MCP server started by opening a project stays down, without an uncaught
 * exception, when its configured port is already bound. A loopback channel takes a port first and
 * the server is configured with it. FreeLookingSocket then makes every socket opened through
 * ServerSocket succeed at whatever it is asked. As the comment there says, the server binds
 * through NIO, so its real bind meets the taken port.
 */
package com.telsaria.mcp.server

import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.telsaria.mcp.server.settings.McpServerSettings
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.SocketImpl
import java.nio.channels.ServerSocketChannel
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** A probe that finds every port free: as if another program took the port right after the server's probe. */
private class FreeLookingSocket : SocketImpl() {
    /**
     * Every operation returns without touching the network, so a bind made through this class
     * never fails, not even on an occupied port.
     */
    override fun create(stream: Boolean) {}
    override fun connect(host: String?, port: Int) {}
    override fun connect(address: InetAddress?, port: Int) {}
    override fun connect(address: SocketAddress?, timeout: Int) {}
    override fun bind(host: InetAddress?, port: Int) {}
    override fun listen(backlog: Int) {}
    override fun accept(s: SocketImpl?) {}
    override fun getInputStream(): InputStream = InputStream.nullInputStream()
    override fun getOutputStream(): OutputStream = OutputStream.nullOutputStream()
    override fun available() = 0
    override fun close() {}
    override fun sendUrgentData(data: Int) {}
    override fun setOption(optID: Int, value: Any?) {}
    override fun getOption(optID: Int): Any? = null
}

class McpServerPortTakenTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a port taken after the free-port probe leaves the server stopped, with no uncaught error`(@TempDir folder: Path) {
        // Port 0 lets the system pick a free port, which this channel holds until it is closed
        // after the wait.
        val taken = ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
        val uncaught = CopyOnWriteArrayList<Throwable>()
        // Exceptions that reach any thread without a handler land in this list;
        // CopyOnWriteArrayList allows them to be added from other threads while the test reads it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        @Suppress("DEPRECATION")
        ServerSocket.setSocketFactory { FreeLookingSocket() } // the server itself binds through NIO
        // The server is configured with the very port the channel holds.
        McpServerSettings.state.mcpServerPort = (taken.localAddress as InetSocketAddress).port

        host.openProject(folder)
        // Waits a fixed five seconds for the start attempt to run its course; nothing is polled,
        // because no running state is expected.
        Thread.sleep(5000)
        taken.close()

        assertFalse(service<McpServerService>().isServerRunning())
        // An empty list means the failed bind was handled inside the server rather than thrown out
        // of a thread.
        assertEquals(emptyList(), uncaught)
    }
}
