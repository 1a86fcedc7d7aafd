package au.com.dalvetra.id;

import Y3.N_2;

import a4.a_2;
import a4.i_2;
import a4.o_2;

import c3.j_2;

import g3.c_2;

/**
 * Retrofit calls of the ID service: login exchange, native Google sign-in,
 * two-factor steps (email code request/verify, TOTP) and push enroll/respond.
 */
public interface IdService {

    /**
     * Paths have no leading slash, so they resolve under ID_BASE_URL and not at the host root.
     */
    @o_2("api/auth/exchange/")
    Object exchange(@a_2 ExchangeRequest body, c_2<? super ExchangeResponse> continuation);

    /**
     * Logs in with a native Google sign-in ID token.
     */
    @o_2("api/auth/google/native/")
    Object googleNative(@a_2 GoogleNativeRequest body, c_2<? super GoogleNativeResponse> continuation);

    /**
     * Asks the server to email a sign-in code for the given two-factor ticket.
     */
    @o_2("api/auth/native-login/email-request")
    Object twofaEmailRequest(@a_2 TwoFATicketRequest body, c_2<? super N_2<j_2>> continuation);

    /**
     * Verifies the emailed code and returns credentials on success.
     */
    @o_2("api/auth/native-login/email-verify")
    Object twofaEmailVerify(@a_2 TwoFACodeRequest body, c_2<? super TwoFACredentialResponse> continuation);

    /**
     * Exchanges the two-factor ticket and an authenticator code for credentials.
     */
    @o_2("api/auth/native-login/totp")
    Object twofaTotp(@a_2 TwoFACodeRequest body, c_2<? super TwoFACredentialResponse> continuation);

    /**
     * Enroll is the only call here that takes the caller's JWT, which it sends alongside the
     * request body.
     */
    @o_2("api/auth/push/enroll/")
    Object pushEnroll(@i_2("Authorization") String jwt, @a_2 EnrollRequest body,
            c_2<? super EnrollResponse> continuation);

    /**
     * Answers a login-approval push. Unlike enroll, it passes no JWT.
     */
    @o_2("api/auth/push/respond/")
    Object pushRespond(@a_2 RespondRequest body, c_2<? super N_2<j_2>> continuation);
}
