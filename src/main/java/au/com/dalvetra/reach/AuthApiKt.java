/*
 * Base URL for the store API: the reach.server system property when set, else the default.
 */
package au.com.dalvetra.reach;

public final class AuthApiKt {
    public static final String STRAPI_BASE_URL = BuildConfig.SERVER_OVERRIDE != null ? BuildConfig.SERVER_OVERRIDE : "https://store-api.service.example/";
}
