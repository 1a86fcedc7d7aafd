/*
 * Base URL for the ID service: the reach.server system property when set, else the default.
 */
package au.com.dalvetra.id;

import au.com.dalvetra.reach.BuildConfig;

public final class IdApiKt {
    public static final String ID_BASE_URL = BuildConfig.SERVER_OVERRIDE != null ? BuildConfig.SERVER_OVERRIDE : "https://id.service.example/";
}
