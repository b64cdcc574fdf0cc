package com.zendevia.di.android

import com.zendevia.di.scope.DiScope
import java.util.UUID

/**
 * A scope with no bindings of its own: everything comes from the parent it gets bound to.
 */
class EmptyScope : DiScope(UUID.randomUUID().toString())
