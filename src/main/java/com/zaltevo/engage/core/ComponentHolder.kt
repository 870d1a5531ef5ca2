package com.zaltevo.engage.core

import com.zaltevo.engage.core.component.ComponentHost

// What the component repository holds: the registry that loads the optional components.
typealias ComponentHolder = ComponentHost
