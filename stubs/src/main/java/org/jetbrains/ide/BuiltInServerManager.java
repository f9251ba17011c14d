// Stand-in for the IntelliJ Platform's BuiltInServerManager: a real HTTP server on this machine (netty), started on
// first use, that hands requests to the registered HttpRequestHandlers. Port: system property
// "idea.builtin.server.port" (63342 by default), or the next free one.
package org.jetbrains.ide;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.QueryStringDecoder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.io.Responses;

import java.net.InetAddress;

public class BuiltInServerManager {
    private static final Logger LOG = Logger.getInstance(BuiltInServerManager.class);
    private EventLoopGroup group;
    private Channel channel;
    private int port = -1;

    public static @NotNull BuiltInServerManager getInstance() {
        return ApplicationManager.getApplication().getService(BuiltInServerManager.class);
    }

    public synchronized int getPort() {
        if (channel == null) start();
        return port;
    }

    public synchronized void start() {
        if (channel != null) return;
        group = new NioEventLoopGroup(1, r -> {
            Thread thread = new Thread(r, "BuiltInServer");
            thread.setDaemon(true);
            return thread;
        });
        int first = Integer.getInteger("idea.builtin.server.port", 63342);
        for (int candidate = first; candidate < first + 20 && channel == null; candidate++) {
            try {
                channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                        .childHandler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel ch) {
                                ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(16 * 1024 * 1024), new Dispatcher());
                            }
                        })
                        .bind(InetAddress.getLoopbackAddress(), candidate).sync().channel();
                port = candidate;
            } catch (Exception e) {
                LOG.debug("Port " + candidate + " is taken", e);
            }
        }
        if (channel == null) LOG.warn("Built-in server could not start");
    }

    private static final class Dispatcher extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext context, FullHttpRequest request) throws Exception {
            QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
            for (HttpRequestHandler handler : HttpRequestHandler.EP_NAME.getExtensionList()) {
                if (handler.isSupported(request) && handler.process(decoder, request, context)) return;
            }
            Responses.send(HttpResponseStatus.NOT_FOUND, context.channel(), request, null);
        }
    }
}
