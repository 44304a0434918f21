package org.bralatra.core

/**
 * A [SystemRequest] for no request.
 */
public object NoRequest : SystemRequest()
