// Stand-in for the IntelliJ Platform's BaseOSProcessHandler: reads a real OS process's output and waits for its end.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class BaseOSProcessHandler extends ProcessHandler {
    protected final Process myProcess;
    protected final String myCommandLine;
    protected final Charset myCharset;
    private volatile boolean started;

    public BaseOSProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) {
        myProcess = process;
        myCommandLine = commandLine;
        // A null charset becomes the platform default here, so getCharset never gives null in this
        // stub, unlike the IntelliJ Platform class, which keeps the null it was given.
        myCharset = charset == null ? Charset.defaultCharset() : charset;
    }

    public @NotNull Process getProcess() {
        return myProcess;
    }

    public @Nullable String getCommandLine() {
        return myCommandLine;
    }

    public @Nullable Charset getCharset() {
        return myCharset;
    }

    @Override
    public void startNotify() {
        boolean first = !started;
        started = true;
        super.startNotify();
        if (!first) return;
        Thread out = reader(myProcess.getInputStream(), ProcessOutputType.STDOUT);
        Thread err = reader(myProcess.getErrorStream(), ProcessOutputType.STDERR);
        Thread waiter = new Thread(() -> {
            try {
                int code = myProcess.waitFor();
                out.join();
                err.join();
                notifyProcessTerminated(code);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "process waiter: " + myCommandLine);
        waiter.setDaemon(true);
        waiter.start();
    }

    private Thread reader(InputStream stream, ProcessOutputType type) {
        Thread thread = new Thread(() -> {
            char[] buffer = new char[8192];
            try (Reader reader = new InputStreamReader(stream, myCharset)) {
                int n;
                while ((n = reader.read(buffer)) >= 0) {
                    if (n > 0) notifyTextAvailable(new String(buffer, 0, n), type);
                }
            } catch (IOException ignored) {
                // the stream closes when the process ends
            }
        }, "process reader: " + myCommandLine);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    protected void destroyProcessImpl() {
        myProcess.destroy();
    }

    @Override
    protected void detachProcessImpl() {
        notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
        return false;
    }

    @Override
    public @Nullable OutputStream getProcessInput() {
        return myProcess.getOutputStream();
    }
}
