package au.com.dalvetra.id

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit calls of the ID service: login exchange, native Google sign-in,
 * two-factor steps (email code request/verify, TOTP) and push enroll/respond.
 */
interface IdService {

    /**
     * Paths have no leading slash, so they resolve under ID_BASE_URL and not at the host root.
     */
    @POST("api/auth/exchange/")
    suspend fun exchange(@Body body: ExchangeRequest): ExchangeResponse

    /**
     * Logs in with a native Google sign-in ID token.
     */
    @POST("api/auth/google/native/")
    suspend fun googleNative(@Body body: GoogleNativeRequest): GoogleNativeResponse

    /**
     * Asks the server to email a sign-in code for the given two-factor ticket.
     */
    @POST("api/auth/native-login/email-request")
    suspend fun twofaEmailRequest(@Body body: TwoFATicketRequest): Response<Unit>

    /**
     * Verifies the emailed code and returns credentials on success.
     */
    @POST("api/auth/native-login/email-verify")
    suspend fun twofaEmailVerify(@Body body: TwoFACodeRequest): TwoFACredentialResponse

    /**
     * Exchanges the two-factor ticket and an authenticator code for credentials.
     */
    @POST("api/auth/native-login/totp")
    suspend fun twofaTotp(@Body body: TwoFACodeRequest): TwoFACredentialResponse

    /**
     * Enroll is the only call here that takes the caller's JWT, which it sends alongside the
     * request body.
     */
    @POST("api/auth/push/enroll/")
    suspend fun pushEnroll(@Header("Authorization") bearer: String, @Body body: EnrollRequest): EnrollResponse

    /**
     * Answers a login-approval push. Unlike enroll, it passes no JWT.
     */
    @POST("api/auth/push/respond/")
    suspend fun pushRespond(@Body body: RespondRequest): Response<Unit>
}
