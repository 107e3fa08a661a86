package com.vallelin.jormungandr_wallet

/**
 * The name JNA loads for a component: lib<componentName>.so, looked up on jna.library.path.
 */
internal fun findLibraryName(componentName: String): String = componentName
