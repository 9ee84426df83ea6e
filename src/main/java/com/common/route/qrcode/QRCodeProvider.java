package com.common.route.qrcode;

import android.graphics.Bitmap;

/**
 * Route contract of the QR code module (QrCodeFacade).
 */
public interface QRCodeProvider {

    String getPathQRCode(String content, int halfWidth, int size);

    Bitmap Create2DCode(String text, int bmpSize);
}
