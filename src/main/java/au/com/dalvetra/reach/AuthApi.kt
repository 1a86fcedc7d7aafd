/*
 * Builds Retrofit clients that decode JSON with Gson. Each strapi call creates a new Retrofit
 * instance for the given base URL, which defaults to a shared constant.
 */
package au.com.dalvetra.reach

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AuthApi {
    private fun retrofit(baseUrl: String): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    // Client for the Strapi store API.
    fun strapi(baseUrl: String = AuthApiKt.STRAPI_BASE_URL): StrapiService =
        retrofit(baseUrl).create(StrapiService::class.java)
}
