package com.ralmerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code bitmaps (zxing), optionally with a logo in the centre, and saving a bitmap to the
 * pictures on external storage.
 */
public class QrCodeGenerator {

	/** Width and height of the QR bitmap in pixels. */
	private static final int QR_SIZE = 500;

	/**
	 * The text as a QR bitmap with a quiet zone of margin modules; null if it cannot be encoded.
	 */
	public Bitmap generate(String content, int margin) {
		try {
			return encode(content, margin, ErrorCorrectionLevel.M);
		} catch (WriterException e) {
			return null;
		}
	}

	/**
	 * The text as a QR bitmap with the logo drawn over its centre, a fifth of its width. The high
	 * error-correction level keeps the code readable under the logo.
	 */
	public Bitmap createQrCodeWithLogo(String content, Bitmap logo) throws WriterException {
		Bitmap qrBitmap = encode(content, 1, ErrorCorrectionLevel.H);
		if (logo == null) {
			return qrBitmap;
		}
		int logoSize = qrBitmap.getWidth() / 5;
		int left = (qrBitmap.getWidth() - logoSize) / 2;
		int top = (qrBitmap.getHeight() - logoSize) / 2;
		Canvas canvas = new Canvas(qrBitmap);
		canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
		return qrBitmap;
	}

	private Bitmap encode(String content, int margin, ErrorCorrectionLevel level) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		hints.put(EncodeHintType.MARGIN, margin);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG to Czy/ on external storage, adds it to the gallery and
	 * toasts the result.
	 */
	public void saveImage(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Czy");
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		boolean saved = false;
		if (dir.isDirectory() || dir.mkdirs()) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				saved = false;
			}
		}
		if (!saved) {
			Toast.makeText(context, "图片保存失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
		Toast.makeText(context, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	}
}
