/*
 * Turns a Nordic scanner ScanResult into a BleDiscoveryController.DiscoveredDevice when it carries
 * an Eddystone-UID frame. getDiscoveredDevice reads the service data stored under SERVICE_UUID,
 * checks its length and frame type, then builds the device from a hex ID made by getId plus the
 * scan's address, name and RSSI. Any failed check throws InvalidBeacon. Separate private helpers
 * decode battery and temperature readings from a telemetry record.
 */
package com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.nordic;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class EddystoneBeaconParser {

    private static final byte TYPE_UID = 0x00;

    /**
     * Set only when the constructor receives true; with false it stays null.
     */
    private ParcelUuid SERVICE_UUID;

    EddystoneBeaconParser(boolean filter) {
        if (filter) {
            SERVICE_UUID = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
        }
    }

    /**
     * Eddystone-UID
     *
     * Frame Type         (byte  0): (0x00)   0
     * Namespace          (bytes 2–11): (10 bytes)
     * The identifier (namespace) for this particular beacon
     * Instance           (bytes 12–17): (6 bytes)
     * The instance (beacon) ID for this particular beacon within the namespace
     * RFU                (bytes 18–19): (reserved, two bytes)
     */
    public EddystoneBeaconParser() {
        // The public constructor always takes the filtering path, so SERVICE_UUID is set.
        this(true);
    }

    public BleDiscoveryController.DiscoveredDevice getDiscoveredDevice(final ScanResult scanResult) throws InvalidBeacon {
        if (scanResult.getScanRecord() == null) {
            throw new InvalidBeacon();
        }

        byte[] mScanRecord = scanResult.getScanRecord().getServiceData(SERVICE_UUID);

        // The ID is read from bytes 2 to 17, so at least 18 bytes are required; the trailing
        // reserved bytes are not required.
        if (mScanRecord == null || mScanRecord.length < 18) {
            throw new InvalidBeacon();
        }

        if (mScanRecord[0] != TYPE_UID) {
            throw new InvalidBeacon();
        }

        BluetoothDevice d = scanResult.getDevice();

        // The device is identified by the hex ID, the Bluetooth MAC address, the advertised name
        // (possibly absent) and the signal strength.
        return new BleDiscoveryController.DiscoveredDevice(getId(mScanRecord), d.getAddress(), scanResult.getScanRecord().getDeviceName(), scanResult.getRssi());
    }

    /**
     * Concatenates bytes 2 to 17 as two lowercase hex digits each, giving a 32-character ID; for
     * example bytes 0x0a and 0xff become "0aff".
     */
    String getId(byte[] record) {

        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            sb.append(getHexString(record[i]));
        }

        return sb.toString();
    }

    private String getHexString(final byte b) {
        // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
        // instead of a sign-extended value.
        return String.format("%02x", b & 0xff);
    }

    private float getTlmBattery(final byte[] record) {
        if (record[1] != 0x00) {
            return -1.0f; // unknown TLM version
        }

        // Battery is big-endian unsigned in bytes 2 and 3, divided by 1000; for example 0x0B, 0xB8
        // gives 3000, returned as 3.0.
        final int batt = ((record[2] & 0xff) << 8) + (record[3] & 0xff);
        return batt / 1000.0f;
    }

    private float getTlmTemperature(final byte[] record) {
        if (record[1] != 0x00) {
            return -1.0f; // unknown TLM version
        }

        // check if temperature measurement is supported
        if(record[4] == -128 && record[5] == 0) {
            return -1.0f;
        }

        // Byte 4 stays signed and byte 5 is unsigned, giving 8.8 fixed point; for example 0x17,
        // 0x80 gives 23*256+128 = 6016, and 6016/256 = 23.5.
        final int temp = (record[4] << 8) + (record[5] & 0xff);
        return temp / 256.0f;
    }

    public static class InvalidBeacon extends Exception {
    }
}
