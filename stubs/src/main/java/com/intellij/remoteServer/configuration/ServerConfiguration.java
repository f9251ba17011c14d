// Stand-in for the IntelliJ Platform's remote servers ServerConfiguration: the settings of one server.
package com.intellij.remoteServer.configuration;

public abstract class ServerConfiguration {
}
