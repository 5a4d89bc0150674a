/*
 * Has no layout of its own. onCreate opens a system chooser for an image, and onActivityResult
 * decodes the picked image with ZXing and finishes, which returns control to the caller every
 * time. Decoded text goes back as RESULT_OK. A cancelled pick, a missing URI or an image without a
 * readable QR code each give RESULT_CANCELED, and only the last of these shows a toast.
 */
package cn.com.pelrara.mobileparklibs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

/**
 * 扫码界面: 由用户选取一张含二维码的图片(本机没有可用的摄像头), 识别后把内容放在"2dcode"中返回
 */
public class ScanActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String text = null;
        // A cancelled or empty pick skips decoding and the toast, and falls through to the cancel
        // branch.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            text = decode(data.getData());
            if (text == null) {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("2dcode", text);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * 识别图片中的二维码, 失败时返回null
     */
    private String decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data it cannot read as an image; the exception on the
            // next line is caught below, so such files also yield null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // The stride equals the width, so row r starts at index r × width in the packed ARGB
            // array.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // QRCodeReader throws when no code is found or the code fails its checks; each such
            // exception lands in the catch and becomes null.
            return new QRCodeReader().decode(binary).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
