package au.com.dalvetra.reach;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Retrofit endpoints taking a Continuation; paths are relative to the base URL. Authorization
 * values are sent exactly as the caller passes them.
 */
public interface StrapiService {
    @POST("api/auth/local")
    Object login(@Body LocalLoginRequest localLoginRequest, Continuation<? super LocalLoginResponse> continuation);

    @GET("api/reach-keys/me")
    Object me(@Header("Authorization") String authorization, Continuation<? super ReachKeyInfo> continuation);

    /**
     * The server is asked for active plans ordered by sort_order ascending; nextPlan sorts again
     * on the client anyway.
     */
    @GET("api/reach-plans?sort=sort_order:asc&filters[is_active][$eq]=true")
    Object plans(Continuation<? super PlansResponse> continuation);

    @GET("api/reach-policy/me")
    Object policy(@Header("Authorization") String authorization, Continuation<? super PolicyInfo> continuation);

    @PUT("api/reach-keys/rules")
    Object putRules(@Header("Authorization") String authorization, @Body RulesUploadRequest rulesUploadRequest, Continuation<? super OkResponse> continuation);

    /**
     * Returns the raw Response so the caller can check the status, since there is no body to read.
     */
    @POST("api/reach-devices/register")
    Object registerDevice(@Header("Authorization") String authorization, @Body DeviceRegisterRequest deviceRegisterRequest, Continuation<? super Response<Unit>> continuation);
}
