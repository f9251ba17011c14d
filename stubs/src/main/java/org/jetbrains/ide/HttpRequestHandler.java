// Stand-in for the IntelliJ Platform's HttpRequestHandler: a handler of requests to the built-in server,
// registered at the extension point com.intellij.httpRequestHandler.
package org.jetbrains.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;
import org.jetbrains.annotations.NotNull;

public abstract class HttpRequestHandler {
    public static final ExtensionPointName<HttpRequestHandler> EP_NAME = new ExtensionPointName<>("com.intellij.httpRequestHandler");

    public boolean isSupported(@NotNull FullHttpRequest request) {
        // Every request is accepted here, whereas the platform's default accepts only GET and HEAD
        // requests.
        return true;
    }

    public abstract boolean process(@NotNull QueryStringDecoder urlDecoder, @NotNull FullHttpRequest request,
                                    @NotNull ChannelHandlerContext context) throws java.io.IOException;
}
