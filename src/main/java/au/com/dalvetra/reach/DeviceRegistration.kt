package au.com.dalvetra.reach

import android.content.Context
import android.os.Build
import android.util.Log
import java.util.UUID

/**
 * Registers this install to the calling signed-in account. The backend
 * rejects a device_id already bound to another account, and we surface that
 * instead of a silent ghost by rotating to a fresh device_id.
 * Best-effort: failures are logged, never thrown.
 */
object DeviceRegistration {
    private const val TAG = "TyoReach"

    /**
     * The lambdas capture only the application context, so they never hold on to an Activity.
     */
    suspend fun register(context: Context, jwt: String) {
        val app = context.applicationContext
        register(
            service = AuthApi.strapi(),
            jwt = jwt,
            deviceIdProvider = { Prefs.getDeviceId(app) },
            onDeviceIdChanged = { saveDeviceId(app, it) },
        )
    }

    fun saveDeviceId(context: Context, id: String) = Prefs.setDeviceId(context, id)

    /**
     * @param onDeviceIdChanged called when the ghost guard rotates to a new
     *   uuid, so the caller persists it.
     */
    suspend fun register(
        service: StrapiService,
        jwt: String,
        deviceIdProvider: () -> String,
        onDeviceIdChanged: (String) -> Unit,
        name: String = deviceName(),
    ) {
        try {
            val id = deviceIdProvider()
            if (collided(service, jwt, id, name)) {
                // Ghost guard: a backup restore carried the old install's
                // device_id — regenerate it and register again.
                val fresh = UUID.randomUUID().toString()
                Log.w(TAG, "device register: uuid is registered to another account (restored backup?); regenerating device_id")
                // The new id is handed to the caller before the retry, so it is kept even if the
                // retry throws.
                onDeviceIdChanged(fresh)
                // Only one retry. Its result is not checked, so a second rejection ends the
                // attempt here.
                collided(service, jwt, fresh, name)
            }
        } catch (e: Exception) {
            Log.w(TAG, "device register: ${e.message}")
        }
    }

    /**
     * Returns true when the handshake was GHOST-REJECTED (device_id bound to
     * another account) so the caller can rotate.
     */
    private suspend fun collided(
        service: StrapiService,
        jwt: String,
        deviceId: String,
        name: String,
    ): Boolean {
        val resp = service.registerDevice("Bearer $jwt", DeviceRegisterRequest(deviceId, name, "android"))
        if (resp.isSuccessful) return false
        // The error body is capped at 512 characters before matching and logging.
        val msg = resp.errorBody()?.string().orEmpty().take(512)
        // Only a 403 whose body mentions "another account" (any case) counts as a collision. Any
        // other failure is logged and reported as no collision.
        if (resp.code() == 403 && "another account" in msg.lowercase()) return true
        Log.w(TAG, "device register: status ${resp.code()}: ${msg.trim()}")
        return false
    }

    private fun deviceName(): String {
        val model = Build.MODEL?.takeIf { it.isNotBlank() } ?: "this device"
        // Skip the manufacturer when blank or already part of the model name.
        val brand = Build.MANUFACTURER
            ?.takeIf { it.isNotBlank() && !model.startsWith(it, ignoreCase = true) }
            ?.replaceFirstChar { it.uppercase() }
        // For example, manufacturer "acme" and model "X1" give "Acme X1 (Android)".
        return if (brand != null) "$brand $model (Android)" else "$model (Android)"
    }
}
