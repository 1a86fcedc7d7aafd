package au.com.dalvetra.id.push

import android.content.Context
import au.com.dalvetra.id.EnrollRequest
import au.com.dalvetra.id.IdApi
import au.com.dalvetra.id.IdService
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/**
 * Enrolls this device for ID push auth: fetches the FCM token, ensures the
 * device key exists, and registers both with the ID service, storing the
 * issued device_id.
 */
class PushEnroller(
    private val product: String,
    private val idService: IdService = IdApi.id(),
) {
    /**
     * @param context      context used to store the device id
     * @param accessToken  the user's current access token for this product
     * @param deviceName   free-text device label
     */
    suspend fun enroll(context: Context, accessToken: String, deviceName: String) {
        // Suspends until FCM returns a token; a failure throws before anything is registered.
        val fcmToken = FirebaseMessaging.getInstance().token.await()
        // Creates the device key on first enrollment, so sign works afterwards.
        val deviceKey = DeviceKey.publicKeyB64()
        val resp = idService.pushEnroll(
            bearer = "Bearer $accessToken",
            body = EnrollRequest(
                product = product,
                fcm_token = fcmToken,
                device_label = deviceName,
                public_key = deviceKey,
            ),
        )
        // Stored only after the service responds; any earlier exception leaves the saved id
        // untouched.
        PushPrefs.INSTANCE.saveDeviceId(context, resp.device_id)
    }
}
