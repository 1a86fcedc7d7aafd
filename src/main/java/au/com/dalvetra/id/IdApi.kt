/*
 * Creates a Retrofit IdService that decodes bodies with a default Gson; baseUrl defaults to
 * IdApiKt.ID_BASE_URL.
 */
package au.com.dalvetra.id

import com.google.gson.Gson

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the [IdService] client for the given base URL. */
internal object IdApi {
    fun id(baseUrl: String = IdApiKt.ID_BASE_URL): IdService {
        val builder = Retrofit.Builder()
        // Retrofit throws IllegalArgumentException here unless the URL's path ends in a slash.
        builder.baseUrl(baseUrl)
        builder.addConverterFactory(GsonConverterFactory.create(Gson()))
        val retrofit = builder.build()
        return retrofit.create(IdService::class.java)
    }
}
