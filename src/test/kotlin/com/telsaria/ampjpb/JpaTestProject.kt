package com.telsaria.ampjpb

import java.nio.file.Files
import java.nio.file.Path

fun Path.write(path: String, text: String): Path {
    val file = resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text.trimIndent() + "\n")
    return file
}

/** Minimal jakarta.persistence annotations as sources, standing for the library in a project. */
fun Path.writeJakartaPersistence(vararg names: String = arrayOf("Entity", "Id")) {
    for (name in names) write("src/main/java/jakarta/persistence/$name.java", "package jakarta.persistence;\npublic @interface $name {}")
}
