package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

/** Request body identifying this device: its uuid, display name and platform. */
data class DeviceRegisterRequest(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("name") val name: String,
    @SerializedName("platform") val platform: String,
)
