// Stand-in for the IntelliJ Platform's HttpRequests. The host stand-in has no network: a request to any host other
// than this machine fails as with no connection (UnknownHostException); requests to this machine are made with
// HttpURLConnection.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class HttpRequests {
    private HttpRequests() {
    }

    public static @NotNull RequestBuilder request(@NotNull String url) {
        return new Builder(url, null, null);
    }

    public static @NotNull RequestBuilder post(@NotNull String url, @Nullable String contentType) {
        return new Builder(url, "POST", contentType);
    }

    public interface ConnectionTuner {
        void tune(@NotNull URLConnection connection) throws IOException;
    }

    public interface RequestProcessor<T> {
        T process(@NotNull Request request) throws IOException;
    }

    public interface Request {
        @NotNull String getURL();

        @NotNull URLConnection getConnection() throws IOException;

        @NotNull InputStream getInputStream() throws IOException;

        @NotNull Reader getReader() throws IOException;

        @NotNull Reader getReader(@Nullable ProgressIndicator indicator) throws IOException;

        @NotNull String readString() throws IOException;

        @NotNull String readString(@Nullable ProgressIndicator indicator) throws IOException;

        byte @NotNull [] readBytes(@Nullable ProgressIndicator indicator) throws IOException;

        @NotNull String readError() throws IOException;

        @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException;

        @NotNull Path saveToFile(@NotNull Path file, @Nullable ProgressIndicator indicator) throws IOException;

        void write(@NotNull String data) throws IOException;

        void write(byte @NotNull [] data) throws IOException;
    }

    public static class HttpStatusException extends IOException {
        private final int statusCode;
        private final String url;

        public HttpStatusException(@NotNull String message, int statusCode, @NotNull String url) {
            super(message);
            this.statusCode = statusCode;
            this.url = url;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public @NotNull String getUrl() {
            return url;
        }
    }

    private static final class Builder extends RequestBuilder {
        private final String url;
        private final String method;
        private final String contentType;
        private int connectTimeout = 10_000;
        private int readTimeout = 60_000;
        private boolean throwStatusCodeException = true;
        private ConnectionTuner tuner;
        private String userAgent;
        private String accept;

        Builder(String url, String method, String contentType) {
            this.url = url;
            this.method = method;
            this.contentType = contentType;
        }

        @Override
        public @NotNull RequestBuilder connectTimeout(int value) {
            connectTimeout = value;
            return this;
        }

        @Override
        public @NotNull RequestBuilder readTimeout(int value) {
            readTimeout = value;
            return this;
        }

        @Override
        public @NotNull RequestBuilder throwStatusCodeException(boolean value) {
            throwStatusCodeException = value;
            return this;
        }

        @Override
        public @NotNull RequestBuilder tuner(@Nullable ConnectionTuner tuner) {
            this.tuner = tuner;
            return this;
        }

        @Override
        public @NotNull RequestBuilder userAgent(@Nullable String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public @NotNull RequestBuilder accept(@Nullable String mimeType) {
            this.accept = mimeType;
            return this;
        }

        @Override
        public <T> T connect(@NotNull RequestProcessor<T> processor) throws IOException {
            URL target = new URL(url);
            String host = target.getHost();
            if (!"file".equals(target.getProtocol()) && !isThisMachine(host)) {
                throw new UnknownHostException(host);
            }
            URLConnection connection = target.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (accept != null) connection.setRequestProperty("Accept", accept);
            if (connection instanceof HttpURLConnection && method != null) {
                ((HttpURLConnection) connection).setRequestMethod(method);
                connection.setDoOutput(true);
                if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
            }
            if (tuner != null) tuner.tune(connection);
            try {
                return processor.process(new RequestImpl(url, connection, throwStatusCodeException));
            } finally {
                if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
            }
        }

        private static boolean isThisMachine(String host) {
            if (host == null || host.isEmpty()) return false;
            try {
                return InetAddress.getByName(host).isLoopbackAddress();
            } catch (UnknownHostException e) {
                return false;
            }
        }
    }

    private static final class RequestImpl implements Request {
        private final String url;
        private final URLConnection connection;
        private final boolean throwStatusCodeException;

        RequestImpl(String url, URLConnection connection, boolean throwStatusCodeException) {
            this.url = url;
            this.connection = connection;
            this.throwStatusCodeException = throwStatusCodeException;
        }

        @Override
        public @NotNull String getURL() {
            return url;
        }

        @Override
        public @NotNull URLConnection getConnection() {
            return connection;
        }

        @Override
        public @NotNull InputStream getInputStream() throws IOException {
            if (throwStatusCodeException && connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) throw new HttpStatusException("Request failed with status code " + code, code, url);
            }
            return connection.getInputStream();
        }

        @Override
        public @NotNull Reader getReader() throws IOException {
            return getReader(null);
        }

        @Override
        public @NotNull Reader getReader(@Nullable ProgressIndicator indicator) throws IOException {
            // The indicator is ignored and the text is always decoded as UTF-8, while the
            // platform's HttpRequests takes the charset from the response's Content-Type header
            // and reports reading progress to the indicator.
            return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
        }

        @Override
        public @NotNull String readString() throws IOException {
            return readString(null);
        }

        @Override
        public @NotNull String readString(@Nullable ProgressIndicator indicator) throws IOException {
            return new String(readBytes(indicator), StandardCharsets.UTF_8);
        }

        @Override
        public byte @NotNull [] readBytes(@Nullable ProgressIndicator indicator) throws IOException {
            try (InputStream in = getInputStream()) {
                // No progress is reported and no cancellation is checked here, unlike the
                // platform's request, which reports to the indicator and stops when it is
                // cancelled.
                return in.readAllBytes();
            }
        }

        @Override
        public @NotNull String readError() throws IOException {
            InputStream error = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getErrorStream() : null;
            if (error == null) return "";
            try (error) {
                return new String(error.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        @Override
        public @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException {
            return saveToFile(file.toPath(), indicator).toFile();
        }

        @Override
        public @NotNull Path saveToFile(@NotNull Path file, @Nullable ProgressIndicator indicator) throws IOException {
            try (InputStream in = getInputStream()) {
                // The indicator is ignored here as well, while the platform's request reports the
                // download's progress to it and can be cancelled through it.
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
            return file;
        }

        @Override
        public void write(@NotNull String data) throws IOException {
            write(data.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void write(byte @NotNull [] data) throws IOException {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
        }
    }
}
