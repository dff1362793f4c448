package com.braritia.widgets

/**
 * Private top-level constant, visible only inside this file.
 */
private const val REMOTE_VIEW_COUNT = 10
