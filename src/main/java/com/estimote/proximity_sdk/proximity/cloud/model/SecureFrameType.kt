/*
 * Kind of frame a decrypted secure packet reports, read from "frame_type".
 */
package com.estimote.proximity_sdk.proximity.cloud.model

enum class SecureFrameType {
    LOCATION,
    CONNECTIVITY,
    UNKNOWN
}
