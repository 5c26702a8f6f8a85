// Stand-in for the TapTap SDK common module's server reply (outside code): whether it succeeded and
// its payload. The payload, JSON on the wire, is kept as its JSON text for the caller to decode
// into its own type.
package com.taptap.sdk.common.network.data.response

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder

@Serializable
data class BaseResponse(
    val success: Boolean = false,
    @Serializable(with = JsonTextSerializer::class)
    val data: String? = null,
)

private object JsonTextSerializer : KSerializer<String> {
    override val descriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): String =
        (decoder as JsonDecoder).decodeJsonElement().toString()

    override fun serialize(encoder: Encoder, value: String) =
        (encoder as JsonEncoder).encodeJsonElement(Json.parseToJsonElement(value))
}
