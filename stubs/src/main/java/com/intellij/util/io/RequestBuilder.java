// Stand-in for the IntelliJ Platform's RequestBuilder: the settings of an HTTP request, then its connection.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public abstract class RequestBuilder {
    public abstract @NotNull RequestBuilder connectTimeout(int value);

    public abstract @NotNull RequestBuilder readTimeout(int value);

    public abstract @NotNull RequestBuilder throwStatusCodeException(boolean value);

    public abstract @NotNull RequestBuilder tuner(@Nullable HttpRequests.ConnectionTuner tuner);

    public abstract @NotNull RequestBuilder userAgent(@Nullable String userAgent);

    public abstract @NotNull RequestBuilder accept(@Nullable String mimeType);

    public abstract <T> T connect(@NotNull HttpRequests.RequestProcessor<T> processor) throws IOException;

    public @NotNull String readString() throws IOException {
        return connect(HttpRequests.Request::readString);
    }

    public @NotNull String readString(@Nullable ProgressIndicator indicator) throws IOException {
        return connect(request -> request.readString(indicator));
    }

    public byte @NotNull [] readBytes(@Nullable ProgressIndicator indicator) throws IOException {
        return connect(request -> request.readBytes(indicator));
    }

    public @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException {
        return connect(request -> request.saveToFile(file, indicator));
    }

    public @NotNull Path saveToFile(@NotNull Path file, @Nullable ProgressIndicator indicator) throws IOException {
        return connect(request -> request.saveToFile(file, indicator));
    }
}
