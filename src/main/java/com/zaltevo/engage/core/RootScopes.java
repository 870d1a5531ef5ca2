package com.zaltevo.engage.core;

import org.koin.core.component.KoinComponent;
import org.koin.core.scope.Scope;

/**
 * The {@link RootScopes} class defines utilities to retrieve the component's root scope
 */
public final class RootScopes {
    /**
     * Returns the component's root scope
     *
     * @param component The KoinComponent whose Koin instance is used
     * @return Root scope
     */
    public static Scope rootScopeOf(KoinComponent component) {
        // Taken from the component's own Koin instance, so each Koin instance yields its own root
        // scope.
        return component.getKoin().getScopeRegistry().getRootScope();
    }

}
