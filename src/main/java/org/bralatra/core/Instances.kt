@file:JvmName("Instances")

package org.bralatra.core

/**
 * Creates the module that [param] names, through its constructor that takes the param, or else its
 * no-arg constructor.
 */
fun instanceWithParams(param: Param): UiModule<*, *, *> {
    val moduleClass = param.moduleClass
    val withParam = moduleClass.constructors.firstOrNull {
        it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(param)
    }
    return (withParam?.newInstance(param) ?: moduleClass.getConstructor().newInstance()) as UiModule<*, *, *>
}

@JvmName("instanceOf")
fun Param.instanceWithParams(): UiModule<*, *, *> = instanceWithParams(this)
