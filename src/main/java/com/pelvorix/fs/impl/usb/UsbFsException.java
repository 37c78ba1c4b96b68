/*
 * USB storage error that carries one of three codes. Its message is the code's name.
 */
package com.pelvorix.fs.impl.usb;

public class UsbFsException extends Exception {

    public enum ERROR_CODE {
        USB_ERROR_TYPE_NOT_SUPPORTED,
        USB_ERROR_INIT_FAIL,
        USB_ERROR_MISSING_PERMISSION
    }

    /**
     * Public and final, so callers can switch on the code.
     */
    public final ERROR_CODE errorCode;

    public UsbFsException(ERROR_CODE errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }
}
