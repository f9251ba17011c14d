/*
 * Shared test fixtures. Path.write and its callers lay out a throwaway project as Java sources:
 * minimal declarations of the jakarta.persistence, Spring Boot and Spring Data types, then a small
 * JPA model on top of them. find, ok and onNextDialog let a test drive a Swing dialog the way a
 * user would. onNextDialog is armed before the code that opens a modal dialog, and a timer on the
 * EDT then spots the new window, runs the test's step on it and releases a latch the test awaits.
 */
package com.telsaria.ampjpb

import java.nio.file.Files
import java.nio.file.Path

/**
 * Resolves the path against the receiver and creates any missing parent folders. trimIndent strips
 * the common indentation, so raw triple-quoted text is written flush left, and a newline is always
 * appended. An existing file is overwritten. Returns the written file.
 */
fun Path.write(path: String, text: String): Path {
    val file = resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text.trimIndent() + "\n")
    return file
}

/** Minimal jakarta.persistence annotations as sources, standing for the library in a project. */
fun Path.writeJakartaPersistence(vararg names: String = arrayOf("Entity", "Id")) {
    // By default only Entity and Id are written, each as an empty annotation in its own file.
    for (name in names) write("src/main/java/jakarta/persistence/$name.java", "package jakarta.persistence;\npublic @interface $name {}")
}

/** Sources standing for the jars of a Spring Boot + Data JPA project, with the annotation members the jobs read. */
fun Path.writeJpaLibraries() {
    // A pom.xml with coordinates com.example:demo:1 and nothing else.
    write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
    val jp = "src/main/java/jakarta/persistence"
    // These five annotations share one declaration with a single name() member defaulting to "".
    for (name in listOf("Entity", "Id", "Table", "Embeddable", "Embedded")) write("$jp/$name.java", "package jakarta.persistence;\npublic @interface $name { String name() default \"\"; }")
    // Column carries the nullable, unique, insertable, updatable and length members with their
    // defaults, so generators can read them off a field's annotation.
    write("$jp/Column.java", "package jakarta.persistence;\npublic @interface Column { String name() default \"\"; boolean nullable() default true; " +
        "boolean unique() default false; boolean insertable() default true; boolean updatable() default true; int length() default 255; }")
    // GeneratedValue's strategy defaults to AUTO from the GenerationType enum written next.
    write("$jp/GeneratedValue.java", "package jakarta.persistence;\npublic @interface GeneratedValue { GenerationType strategy() default GenerationType.AUTO; }")
    write("$jp/GenerationType.java", "package jakarta.persistence;\npublic enum GenerationType { SEQUENCE, IDENTITY, AUTO }")
    write("$jp/EnumType.java", "package jakarta.persistence;\npublic enum EnumType { ORDINAL, STRING }")
    write("$jp/Enumerated.java", "package jakarta.persistence;\npublic @interface Enumerated { EnumType value() default EnumType.ORDINAL; }")
    write("$jp/FetchType.java", "package jakarta.persistence;\npublic enum FetchType { LAZY, EAGER }")
    write("$jp/ManyToOne.java", "package jakarta.persistence;\npublic @interface ManyToOne { FetchType fetch() default FetchType.EAGER; }")
    write("$jp/OneToMany.java", "package jakarta.persistence;\npublic @interface OneToMany { String mappedBy() default \"\"; }")
    write("$jp/JoinColumn.java", "package jakarta.persistence;\npublic @interface JoinColumn { String name() default \"\"; }")
    write("$jp/Converter.java", "package jakarta.persistence;\npublic @interface Converter { boolean autoApply() default false; }")
    write("$jp/AttributeConverter.java", "package jakarta.persistence;\npublic interface AttributeConverter<X, Y> {}")
    write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java",
        "package org.springframework.boot.autoconfigure;\npublic @interface SpringBootApplication {}")
    write("src/main/java/org/springframework/data/repository/Repository.java", "package org.springframework.data.repository;\npublic interface Repository<T, ID> {}")
    // JpaRepository extends Repository, so a subtype search from Repository finds JpaRepository
    // and the interfaces derived from it.
    write("src/main/java/org/springframework/data/jpa/repository/JpaRepository.java",
        "package org.springframework.data.jpa.repository;\npublic interface JpaRepository<T, ID> extends org.springframework.data.repository.Repository<T, ID> {}")
}

/** A small JPA model: Owner 1..n Pet, an embeddable Address, an enum PetKind, a POJO Visit. */
fun Path.writeJpaModel() {
    // Builds on writeJpaLibraries, so every model test also gets the pom and the library
    // declarations.
    writeJpaLibraries()
    val m = "src/main/java/com/example/model"
    // Owner.pets is mapped by "owner", which is the name of Pet's ManyToOne field, so the two form
    // a bidirectional pair.
    write("$m/Owner.java", """
        package com.example.model;
        import jakarta.persistence.*;
        @Entity
        public class Owner {
            @Id
            private Long id;
            private String lastName;
            @OneToMany(mappedBy = "owner")
            private java.util.List<Pet> pets;
        }
    """)
    // Pet's name column carries an explicit name and length 50, and its owner field has a default
    // ManyToOne.
    write("$m/Pet.java", """
        package com.example.model;
        import jakarta.persistence.*;
        @Entity
        public class Pet {
            @Id
            private Long id;
            @Column(name = "name", length = 50)
            private String name;
            @ManyToOne
            private Owner owner;
        }
    """)
    // Address is an embeddable with one field; PetKind is a plain enum with no annotations.
    write("$m/Address.java", "package com.example.model;\nimport jakarta.persistence.*;\n@Embeddable\npublic class Address {\n    private String city;\n}")
    write("$m/PetKind.java", "package com.example.model;\npublic enum PetKind { CAT, DOG }")
    // Visit sits in a separate pojo package with no annotations, as a plain class to turn into an
    // entity.
    write("src/main/java/com/example/pojo/Visit.java", "package com.example.pojo;\npublic class Visit {\n    private Long id;\n    private String description;\n}")
}

/**
 * Walks the tree pre-order, each child before that child's descendants, in child order. Only
 * descendants are searched, not the receiver, and hidden components are included, so callers
 * filter on isShowing or isVisible.
 */
fun <T : java.awt.Component> java.awt.Container.find(type: Class<T>): List<T> = components.flatMap {
    (if (type.isInstance(it)) listOf(type.cast(it)) else emptyList()) + ((it as? java.awt.Container)?.find(type) ?: emptyList())
}

/**
 * Clicks the first button labelled OK; first throws NoSuchElementException if there is none.
 */
fun javax.swing.JDialog.ok() = contentPane.find(javax.swing.JButton::class.java).first { it.text == "OK" }.doClick()

/** Runs [step] on the EDT on the next dialog that shows, as a user fills it and presses OK; await() the latch. */
fun onNextDialog(step: (javax.swing.JDialog) -> Unit): java.util.concurrent.CountDownLatch {
    val done = java.util.concurrent.CountDownLatch(1)
    // Windows open before the timer starts are remembered, so only a dialog shown afterwards is
    // picked.
    val before = java.awt.Window.getWindows().toSet()
    // A Swing Timer fires on the EDT every 200 ms, and modal dialogs keep pumping events, so the
    // step runs even while the caller is blocked in invokeAndWait.
    val timer = javax.swing.Timer(200, null)
    timer.addActionListener {
        // No new showing dialog yet, so this tick does nothing and the next one looks again.
        val dialog = java.awt.Window.getWindows().filterIsInstance<javax.swing.JDialog>().firstOrNull { it.isShowing && it !in before }
            ?: return@addActionListener
        // Stopped before the step runs, so the step is called once even if it outlasts a tick.
        timer.stop()
        // The latch is released whether the step returns or throws, and a dialog the step left
        // showing is disposed.
        try { step(dialog) } finally { if (dialog.isShowing) dialog.dispose(); done.countDown() }
    }
    timer.start()
    return done
}
