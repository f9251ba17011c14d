/*
 * Models a service healthcheck whose command is either a single string (test) or a list
 * (testList), with the timing fields held as strings. mutable() copies the values into a Mutable
 * and gives testList a new list; a Mutable returns itself. The secondary constructors take the
 * command and fill interval, timeout, retries and start period from the companion defaults.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface ServiceHealthCheckModel {
    val disable: Boolean?
    val test: String?
    val testList: List<String>?
    val interval: String?
    val timeout: String?
    val retries: Int?
    val startPeriod: String?
    val startInterval: String?

    fun mutable(): Mutable =
            Mutable(
                disable = disable,
                test = test, testList = testList?.toMutableList(), interval = interval, timeout = timeout,
                retries = retries, startPeriod = startPeriod, startInterval = startInterval
            )

    /**
     * With all defaults, disable is false and every other field is null, so no timing values are
     * set.
     */
    data class Mutable(
            override var disable: Boolean? = false,
            override var test: String? = null,
            override var testList: List<String>? = null,
            override var interval: String? = null,
            override var timeout: String? = null,
            override var retries: Int? = null,
            override var startPeriod: String? = null,
            override var startInterval: String? = null,
    ) : ServiceHealthCheckModel {

        // For a string command, Mutable("echo ok") gives interval 10s, timeout 5s, retries 5 and
        // startPeriod 10s, with testList and startInterval left null.
        constructor(
                test: String,
                interval: String = INTERVAL_DEFAULT,
                timeout: String = TIMEOUT_DEFAULT,
                retries: Int = RETRIES_DEFAULT,
                start: String = START_DEFAULT
        ) : this(
                test = test,
                interval = interval,
                timeout = timeout,
                retries = retries,
                startPeriod = start
        )

        // Copies the given list, so later changes to the caller's list do not reach this model;
        // test stays null.
        constructor(
                test: List<String>,
                interval: String = INTERVAL_DEFAULT,
                timeout: String = TIMEOUT_DEFAULT,
                retries: Int = RETRIES_DEFAULT,
                start: String = START_DEFAULT
        ) : this(
                testList = test.toMutableList(),
                interval = interval,
                timeout = timeout,
                retries = retries,
                startPeriod = start
        )

        // Returns this same instance, so edits made through the result change this object.
        override fun mutable(): Mutable = this

        companion object {
            const val INTERVAL_DEFAULT = "10s"
            const val TIMEOUT_DEFAULT = "5s"
            const val RETRIES_DEFAULT = 5
            const val START_DEFAULT = "10s"
        }
    }
}
