/*
 * Packs request parameters into a ParametersHolder, which providers read back by name.
 */
package com.zendevia.di.functions

import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder

fun parametersOf(vararg parameters: DiParameter): ParametersHolder = ParametersHolder(parameters.toList())
