/*
 * Server choices, each with the artifactId matched against resolved module dependencies.
 */
package com.telsaria.ampsbb.settings.server

enum class ServerType(val artifactId: String) {
    Tomcat("spring-boot-starter-tomcat"),
    Jetty("spring-boot-starter-jetty"),
    Undertow("spring-boot-starter-undertow"),
    Disabled("---")
}
