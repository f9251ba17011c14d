/*
 * Joins inspector-item creation with reference-provider registration in one descriptor type.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

interface LiquibaseReferencePropertyDescriptor : LiquibasePropertyDescriptor, HasReferenceProvider
