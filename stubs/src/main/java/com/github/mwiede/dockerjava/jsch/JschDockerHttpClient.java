// Stand-in for mwiede's docker-java-transport-jsch JschDockerHttpClient: Docker's HTTP API over an ssh session (`docker system dial-stdio`).
package com.github.mwiede.dockerjava.jsch;

import com.github.dockerjava.transport.DockerHttpClient;
import com.github.dockerjava.transport.SSLConfig;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class JschDockerHttpClient implements DockerHttpClient {
    private final URI dockerHost;
    private final Session session;
    private final Duration connectTimeout;

    private JschDockerHttpClient(URI dockerHost, Session session, Duration connectTimeout) {
        this.dockerHost = dockerHost;
        this.session = session;
        this.connectTimeout = connectTimeout;
    }

    /** Each request goes over its own exec channel of the session, running `docker system dial-stdio` on the remote host. */
    @Override
    public Response execute(Request request) {
        ChannelExec channel;
        try {
            if (!session.isConnected()) session.connect(timeoutMillis());
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand("docker system dial-stdio");
            InputStream in = channel.getInputStream();
            OutputStream out = channel.getOutputStream();
            channel.connect(timeoutMillis());
            writeRequest(request, out);
            if (request.hijackedInput() != null) pump(request.hijackedInput(), out);
            return readResponse(in, channel);
        } catch (JSchException e) {
            throw new UncheckedIOException(new IOException("Docker host " + dockerHost + " is not reachable over ssh: " + e.getMessage(), e));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int timeoutMillis() {
        return connectTimeout == null ? 0 : (int) connectTimeout.toMillis();
    }

    private static void writeRequest(Request request, OutputStream out) throws IOException {
        byte[] body = request.bodyBytes();
        if (body == null && request.body() != null) body = request.body().readAllBytes();
        StringBuilder head = new StringBuilder();
        head.append(request.method()).append(' ').append(request.path()).append(" HTTP/1.1\r\n");
        head.append("Host: docker\r\n");
        for (Map.Entry<String, String> header : request.headers().entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (request.hijackedInput() == null) head.append("Connection: close\r\n");
        if (body != null) head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) out.write(body);
        out.flush();
    }

    private static void pump(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            try {
                from.transferTo(to);
                to.flush();
            } catch (IOException ignored) {
                // the channel closed: nothing more to send
            }
        }, "docker-ssh-hijacked-input");
        thread.setDaemon(true);
        thread.start();
    }

    private static Response readResponse(InputStream in, ChannelExec channel) throws IOException {
        String statusLine = readLine(in);
        if (statusLine == null) throw new IOException("The Docker host closed the connection without an answer");
        String[] parts = statusLine.split(" ", 3);
        int status = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
        }
        InputStream body = in;
        List<String> encoding = headers.get("Transfer-Encoding");
        List<String> length = headers.get("Content-Length");
        if (encoding != null && encoding.toString().toLowerCase(Locale.ROOT).contains("chunked")) body = new ChunkedInputStream(in);
        else if (length != null) body = new LimitedInputStream(in, Long.parseLong(length.get(0)));
        InputStream finalBody = body;
        return new Response() {
            @Override public int getStatusCode() { return status; }

            @Override public Map<String, List<String>> getHeaders() { return headers; }

            @Override public InputStream getBody() { return finalBody; }

            @Override public void close() { channel.disconnect(); }
        };
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** The body of a response sent in chunks: the chunks' data, one after the other. */
    private static final class ChunkedInputStream extends FilterInputStream {
        private long remaining;
        private boolean done;

        ChunkedInputStream(InputStream in) { super(in); }

        private boolean nextChunk() throws IOException {
            if (done) return false;
            if (remaining == 0) {
                String sizeLine = readLine(in);
                while (sizeLine != null && sizeLine.isEmpty()) sizeLine = readLine(in);
                if (sizeLine == null) { done = true; return false; }
                int semicolon = sizeLine.indexOf(';');
                remaining = Long.parseLong((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                if (remaining == 0) { done = true; return false; }
            }
            return true;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (!nextChunk()) return -1;
            int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n == -1) { done = true; return -1; }
            remaining -= n;
            return n;
        }
    }

    /** The body of a response of a known length. */
    private static final class LimitedInputStream extends FilterInputStream {
        private long remaining;

        LimitedInputStream(InputStream in, long length) {
            super(in);
            remaining = length;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) return -1;
            int b = in.read();
            if (b != -1) remaining--;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) return -1;
            int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n != -1) remaining -= n;
            return n;
        }
    }

    @Override
    public void close() {
        session.disconnect();
    }

    public static final class Builder {
        private URI dockerHost;
        private SSLConfig sslConfig;
        private Duration connectTimeout;
        private Duration readTimeout;
        private Session sshSession;

        public Builder dockerHost(URI dockerHost) {
            this.dockerHost = dockerHost;
            return this;
        }

        public Builder sslConfig(SSLConfig sslConfig) {
            this.sslConfig = sslConfig;
            return this;
        }

        public Builder connectTimeout(Duration connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(Duration readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder sshSession(Session sshSession) {
            this.sshSession = sshSession;
            return this;
        }

        public JschDockerHttpClient build() {
            if (sshSession == null) throw new IllegalStateException("An ssh session is needed to reach " + dockerHost);
            return new JschDockerHttpClient(dockerHost, sshSession, connectTimeout);
        }
    }
}
