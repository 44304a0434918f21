/*
 * Pairs a possibly null clip with whether it was already stored.
 */
package de.renbebex.clipboardactions.v2.repositories

import de.renbebex.clipboardactions.persistence.Clip

data class ClipResult(val clip: Clip?, val alreadyInDatabase: Boolean)
