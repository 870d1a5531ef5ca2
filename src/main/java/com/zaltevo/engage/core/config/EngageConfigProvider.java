package com.zaltevo.engage.core.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Gives the loaded Engage configuration and the values set at run time. Declared in Java, so
 * Kotlin callers may read the configuration as getEngageConfig() or as engageConfig.
 */
public interface EngageConfigProvider {
    /**
     * @return the loaded configuration, or null before it is loaded
     */
    @Nullable
    EngageConfig getEngageConfig();

    void setExtraMetadata(@NonNull String key, @NonNull Object value);

    @Nullable
    Object getExtraMetadata(@NonNull String key);

    @Nullable
    String getDeviceId(@NonNull Context context);
}
