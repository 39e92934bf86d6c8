/*
 * Error codes that LPLog.e writes in front of an error line's message.
 */
package com.evdedex.infra.errors

/**
 * Codes that error logs carry.
 */
enum class ErrorCode {
    ERR_0000000D,
    ERR_0000000E,
    ERR_00000053
}
