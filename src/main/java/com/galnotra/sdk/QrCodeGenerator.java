/*
 * Renders text as a QR code into an ARGB_8888 Bitmap of the requested size. The shorter overloads
 * go through createQrCodeWithDefaults, whose bit mask fills the omitted arguments with defaults:
 * UTF-8, error correction H, margin 2, black on white. It then calls the eight-argument
 * createQrCode, which builds ZXing hints, encodes the content and copies the bit matrix into
 * pixels. Empty content, a non-positive size or an encoding failure gives null.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;
import java.util.Map;

import kotlin.Unit;

public final class QrCodeGenerator {
    public static final QrCodeGenerator INSTANCE = new QrCodeGenerator();
    public static final Bitmap createQrCode(String content, int width, int height) {
        // Mask 248 is 8+16+32+64+128, so every optional argument takes its default. Each longer
        // overload clears the bit of the argument it supplies; for example, 240 keeps the caller's
        // character set.
        return createQrCodeWithDefaults(content, width, height, null, null, null, 0, 0, 248, null);
    }

    public static final Bitmap createQrCode(String content, int width, int height, String characterSet) {
        return createQrCodeWithDefaults(content, width, height, characterSet, null, null, 0, 0, 240, null);
    }

    public static final Bitmap createQrCode(String content, int width, int height, String characterSet, String errorCorrectionLevel) {
        return createQrCodeWithDefaults(content, width, height, characterSet, errorCorrectionLevel, null, 0, 0, 224, null);
    }

    public static final Bitmap createQrCode(String content, int width, int height, String characterSet, String errorCorrectionLevel, String margin) {
        return createQrCodeWithDefaults(content, width, height, characterSet, errorCorrectionLevel, margin, 0, 0, 192, null);
    }

    public static final Bitmap createQrCode(String content, int width, int height, String characterSet, String errorCorrectionLevel, String margin, int foregroundColor) {
        // Mask 128 leaves only the background defaulted, so the caller's foreground colour is
        // drawn on white.
        return createQrCodeWithDefaults(content, width, height, characterSet, errorCorrectionLevel, margin, foregroundColor, 0, 128, null);
    }

    public static final Bitmap createQrCode(String content, int width, int height, String characterSet, String errorCorrectionLevel, String margin, int foregroundColor, int backgroundColor) {
        Bitmap bitmap = null;

        try {
            // 内容为空或尺寸不合法时不生成
            QrCodeGenerator generator = content != null && content.length() != 0 && width > 0 && height > 0 ? INSTANCE : null;
            if(generator != null) {
                Map<EncodeHintType, Object> hint = new Hashtable<>();

                // A blank hint value is left out of the map, so ZXing falls back to its own
                // default for that hint. The same holds for error correction and margin below.
                if (characterSet == null || characterSet.length() == 0) {
                    Otherwise otherwise = Otherwise.INSTANCE;
                } else {
                    hint.put(EncodeHintType.CHARACTER_SET, characterSet);
                    new WithValue<>(Unit.INSTANCE);
                }

                if (errorCorrectionLevel == null || errorCorrectionLevel.length() == 0) {
                    Otherwise otherwise = Otherwise.INSTANCE;
                } else {
                    hint.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
                    new WithValue<>(Unit.INSTANCE);
                }

                if (margin == null || margin.length() == 0) {
                    Otherwise otherwise = Otherwise.INSTANCE;
                } else {
                    hint.put(EncodeHintType.MARGIN, margin);
                    new WithValue<>(Unit.INSTANCE);
                }

                // The matrix is requested at width by height, so its coordinates line up one to
                // one with the pixel loops below.
                BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hint);
                int[] pixels = new int[width * height];

                for(int y = 0; y < height; ++y) {
                    for(int x = 0; x < width; ++x) {
                        if(encode.get(x, y)) {
                            // Pixels are stored row by row. For width 100, the module at x 3, y 2
                            // lands at index 2*100+3 = 203.
                            pixels[y * width + x] = foregroundColor;
                        } else {
                            pixels[y * width + x] = backgroundColor;
                        }
                    }
                }

                Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                bitmap = qrBitmap;
            }
        } catch (WriterException e) {
            // Only WriterException is caught. The failure is printed and bitmap stays null.
            e.printStackTrace();
        }

        return bitmap;
    }

    // defaultMask 中置位的参数使用默认值
    public static Bitmap createQrCodeWithDefaults(String content, int width, int height, String characterSet, String errorCorrectionLevel, String margin, int foregroundColor, int backgroundColor, int defaultMask, Object marker) {
        // Bits 8, 16, 32, 64 and 128 select, in that order, the defaults for character set, error
        // correction level, margin, foreground and background. Bits below 8 are not read.
        if((defaultMask & 8) != 0) {
            characterSet = "UTF-8";
        }

        if((defaultMask & 16) != 0) {
            errorCorrectionLevel = "H";
        }

        if((defaultMask & 32) != 0) {
            margin = "2";
        }

        if((defaultMask & 64) != 0) {
            foregroundColor = Color.BLACK;
        }

        if((defaultMask & 128) != 0) {
            backgroundColor = Color.WHITE;
        }

        return createQrCode(content, width, height, characterSet, errorCorrectionLevel, margin, foregroundColor, backgroundColor);
    }
}
