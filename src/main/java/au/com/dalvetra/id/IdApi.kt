package au.com.dalvetra.id

import P2.d_2

import Z3.a_2

import java.util.ArrayList

/** Builds the [IdService] client for the given base URL. */
internal object IdApi {
    /**
     * Each call builds a new client, so nothing is shared between calls.
     */
    fun id(baseUrl: String = "https://id.app.example/"): IdService {
        val builder = B2.h(9)
        builder.b(baseUrl)
        (builder.h_2 as ArrayList<Any>).add(a_2(d_2()))
        val retrofit = builder.d()
        return retrofit.b(IdService::class.java)
    }
}
