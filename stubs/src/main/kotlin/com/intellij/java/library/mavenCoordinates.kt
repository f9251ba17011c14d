// Stand-in for the IntelliJ Platform's library coordinates extension: a library's Maven coordinates.
package com.intellij.java.library

import com.intellij.openapi.roots.libraries.Library

val Library.mavenCoordinates: MavenCoordinates?
    get() = MavenCoordinates.of(this)
