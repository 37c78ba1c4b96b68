package com.pelvorix.fs.impl.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.pelvorix.android.pop.FexApplication;

import java.util.Map;

/**
 * USB mass storage reached through the USB host API, addressed as usb://<device name>/...
 */
public class UsbFsUtils {

    public static final String SCHEME = "usb://";

    /** The attached device a usb:// path names, or null when none is attached. */
    public static UsbStorage getDevice(String path) {
        UsbManager manager = (UsbManager) FexApplication.getInstance().getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> devices = manager == null ? null : manager.getDeviceList();
        if (devices == null || !path.startsWith(SCHEME)) {
            return null;
        }
        String name = path.substring(SCHEME.length()).split("/", 2)[0];
        for (UsbDevice device : devices.values()) {
            // A device named a/b matches the segment a_b, so its name fits in one path segment.
            if (device.getDeviceName().replace('/', '_').equals(name)) {
                return new UsbStorage(device);
            }
        }
        return null;
    }

    /** {used bytes, total bytes}; the app reads no USB file system yet, so only an error comes back. */
    public static long[] getSpace(String path) throws UsbFsException {
        // An unknown or detached device is reported as INIT_FAIL before permission is checked.
        UsbStorage storage = getDevice(path);
        if (storage == null) {
            throw new UsbFsException(UsbFsException.ERROR_CODE.USB_ERROR_INIT_FAIL);
        }
        UsbManager manager = (UsbManager) FexApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // A device the user has not granted access to gives MISSING_PERMISSION.
        if (!manager.hasPermission(storage.device)) {
            throw new UsbFsException(UsbFsException.ERROR_CODE.USB_ERROR_MISSING_PERMISSION);
        }
        throw new UsbFsException(UsbFsException.ERROR_CODE.USB_ERROR_TYPE_NOT_SUPPORTED);
    }

    public static class UsbStorage {
        private final UsbDevice device;

        UsbStorage(UsbDevice device) {
            this.device = device;
        }

        public String getDisplayName() {
            // Falls back to the device's system name when it reports no product name.
            String product = device.getProductName();
            return product != null ? product : device.getDeviceName();
        }
    }
}
