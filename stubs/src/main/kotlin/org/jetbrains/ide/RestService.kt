// Stand-in for the IntelliJ Platform's RestService: a handler of the built-in server's /api/<service name> requests.
package org.jetbrains.ide

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.io.Responses

abstract class RestService : HttpRequestHandler() {
    companion object {
        const val PREFIX = "api"

        /** The last opened project that is still open. */
        @JvmStatic
        val lastFocusedOrOpenedProject: Project?
            get() = ProjectManager.getInstance().openProjects.lastOrNull { !it.isDisposed }

        @JvmStatic
        fun getStringParameter(name: String, urlDecoder: QueryStringDecoder): String? =
            urlDecoder.parameters()[name]?.lastOrNull()

        @JvmStatic
        fun parameterMissedErrorMessage(name: String): String = "Parameter \"$name\" is not specified"
    }

    protected abstract fun getServiceName(): String

    protected open fun isMethodSupported(method: HttpMethod): Boolean = method === HttpMethod.GET

    /** Answers the request; a returned text is sent as the error of a bad request, null means answered. */
    abstract fun execute(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): String?

    override fun isSupported(request: FullHttpRequest): Boolean {
        if (!isMethodSupported(request.method())) return false
        val path = QueryStringDecoder(request.uri()).path()
        val prefix = "/$PREFIX/${getServiceName()}"
        return path == prefix || path.startsWith("$prefix/") || path.startsWith("$prefix?")
    }

    override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
        // No origin or host check is made before execute here, unlike the platform's RestService,
        // which refuses requests from untrusted hosts.
        val error = execute(urlDecoder, request, context)
        if (error != null) Responses.send(io.netty.handler.codec.http.HttpResponseStatus.BAD_REQUEST, context.channel(), request, error)
        return true
    }

    protected fun sendResponse(request: HttpRequest, context: ChannelHandlerContext, response: HttpResponse) {
        Responses.send(response, context.channel(), request)
    }
}
