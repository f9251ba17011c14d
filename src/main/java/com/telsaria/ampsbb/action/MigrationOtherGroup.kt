/*
 * Empty action group shown under the "Migration Other" title.
 */
package com.telsaria.ampsbb.action

class MigrationOtherGroup : AbstractOtherGroup("Migration Other")
