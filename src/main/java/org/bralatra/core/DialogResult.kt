package org.bralatra.core

/**
 * Marker interface for dialog results
 */
interface DialogResult
