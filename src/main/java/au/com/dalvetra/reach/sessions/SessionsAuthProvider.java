package au.com.dalvetra.reach.sessions;

/**
 * Credentials and endpoint settings that the host app supplies to the embedded Sessions module.
 */
public interface SessionsAuthProvider {

    /**
     * Implemented by the host app and installed through Sessions.setAuth.
     */
    String apiKey();

    String jwt();

    String deviceId();

    String accountEmail();

    String gatewayBaseUrl();
}
