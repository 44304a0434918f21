package org.bralatra.core

/**
 * Handle to a shown dialog
 */
interface DialogControl
