// Stand-in for the IntelliJ Platform's Responses: builds and sends the built-in server's HTTP responses.
package org.jetbrains.io;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;

public final class Responses {
    private Responses() {
    }

    public static @NotNull FullHttpResponse response(@Nullable String contentType, @Nullable ByteBuf content) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                content == null ? Unpooled.EMPTY_BUFFER : content);
        if (contentType != null) response.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType);
        return response;
    }

    public static void send(@NotNull HttpResponseStatus status, @NotNull Channel channel, @Nullable HttpRequest request,
                            @Nullable String description) {
        String text = description == null ? status.toString() : description;
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8");
        send(response, channel, request);
    }

    public static void send(@NotNull HttpResponse response, @NotNull Channel channel, @Nullable HttpRequest request) {
        if (response instanceof FullHttpResponse) {
            HttpUtil.setContentLength(response, ((FullHttpResponse) response).content().readableBytes());
        }
        boolean keepAlive = request != null && HttpUtil.isKeepAlive(request);
        if (keepAlive) response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        var future = channel.writeAndFlush(response);
        if (!keepAlive) future.addListener(ChannelFutureListener.CLOSE);
    }
}
