package com.ellanix.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Colours of a [QrCode] and its error correction level; a null level leaves ZXing's default (L).
 */
data class QrCodeProperties(
    val darkColor: Color,
    val lightColor: Color,
    val errorCorrectionLevel: ErrorCorrectionLevel?
)

/** Quiet zone around the code, in modules. */
private const val QR_MARGIN = 4

/**
 * Draws [content] as a QR code: one bitmap pixel per module, scaled up without smoothing so the
 * modules stay sharp. Content that cannot be encoded (such as an empty string) leaves a plain
 * light box.
 */
@Composable
fun QrCode(
    content: String,
    modifier: Modifier,
    qrCodeProperties: QrCodeProperties
) {
    val bitmap = remember(content, qrCodeProperties) {
        encodeQrCode(content, qrCodeProperties)
    }
    if (bitmap != null) {
        Image(
            bitmap = bitmap,
            contentDescription = "QR",
            modifier = modifier,
            contentScale = ContentScale.Fit,
            filterQuality = FilterQuality.None
        )
    } else {
        Box(
            modifier = modifier
                .background(qrCodeProperties.lightColor)
                .semantics { contentDescription = "QR" }
        )
    }
}

private fun encodeQrCode(content: String, properties: QrCodeProperties): ImageBitmap? {
    val hints = mutableMapOf<EncodeHintType, Any>(
        EncodeHintType.CHARACTER_SET to "UTF-8",
        EncodeHintType.MARGIN to QR_MARGIN
    )
    properties.errorCorrectionLevel?.let { hints[EncodeHintType.ERROR_CORRECTION] = it }

    val matrix = try {
        // A size of 0 gives the smallest matrix: one pixel per module, quiet zone included.
        QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints)
    } catch (e: WriterException) {
        return null
    } catch (e: IllegalArgumentException) {
        return null
    }

    val width = matrix.width
    val height = matrix.height
    val dark = properties.darkColor.toArgb()
    val light = properties.lightColor.toArgb()
    val pixels = IntArray(width * height)
    for (y in 0 until height) {
        val offset = y * width
        for (x in 0 until width) {
            pixels[offset + x] = if (matrix.get(x, y)) dark else light
        }
    }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    return bitmap.asImageBitmap()
}
