package app.facade;

import android.graphics.Bitmap;

import com.common.route.qrcode.QRCodeProvider;

import router.ServiceLocator;

/**
 * 服务实例外观类
 */
public class QrCodeFacade {

    /**
     * 生产一个二维码
     *
     * @param content   内容
     * @param halfWidth 半个宽度
     * @param size      尺寸
     * @return 路径
     */
    public static String getPathQRCode(String content, int halfWidth, int size) {

        // With no registered provider this returns an empty string, not null.
        QRCodeProvider provider = ServiceLocator.getInstance().getProvider(QRCodeProvider.class);
        if (provider != null) {
            return provider.getPathQRCode(content, halfWidth, size);
        }
        return "";
    }

    /**
     * 生成二维码
     *
     * @param text    内容
     * @param bmpSize 图片尺寸
     */
    public static Bitmap create2DCode(String text, int bmpSize) {

        QRCodeProvider provider = ServiceLocator.getInstance().getProvider(QRCodeProvider.class);
        if (provider != null) {
            return provider.Create2DCode(text, bmpSize);
        }
        // With no provider this returns null, unlike getPathQRCode, which returns an empty string.
        return null;
    }

}
