package au.com.dalvetra.reach

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * Retrofit suspend endpoints; paths are relative to the base URL. Authorization
 * values are sent exactly as the caller passes them.
 */
interface StrapiService {
    @POST("api/auth/local")
    suspend fun login(@Body localLoginRequest: LocalLoginRequest): LocalLoginResponse

    @GET("api/reach-keys/me")
    suspend fun me(@Header("Authorization") authorization: String): ReachKeyInfo

    /**
     * The server is asked for active plans ordered by sort_order ascending; nextPlan sorts again
     * on the client anyway.
     */
    @GET("api/reach-plans?sort=sort_order:asc&filters[is_active][\$eq]=true")
    suspend fun plans(): PlansResponse

    @GET("api/reach-policy/me")
    suspend fun policy(@Header("Authorization") authorization: String): PolicyInfo

    @PUT("api/reach-keys/rules")
    suspend fun putRules(@Header("Authorization") authorization: String, @Body rulesUploadRequest: RulesUploadRequest): OkResponse

    /**
     * Returns the raw Response so the caller can check the status, since there is no body to read.
     */
    @POST("api/reach-devices/register")
    suspend fun registerDevice(@Header("Authorization") authorization: String, @Body deviceRegisterRequest: DeviceRegisterRequest): Response<Unit>
}
