/*
 * Kinds of BLE operation: notify, read and three write variants.
 */
package com.melmenex.myhealth.util.ble

enum class BleOperation {
    NOTIFY,
    READ,
    WRITE,
    WRITE_RACP,
    WRITE_TIME,
}
