/*
 * Robolectric tests that drive ScanActivity end to end. A helper renders a ZXing BitMatrix to a
 * PNG in the cache directory, starts the activity, checks the chooser it launched and feeds the
 * file back as the picked result. One test expects the encoded text back, and the other expects a
 * cancel with the toast.
 */
package cn.com.pelrara.mobileparklibs;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// LEGACY decodes real PNG pixels in pure Java, so it runs on any CPU
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScanActivityTest {

    /**
     * Returns the activity's shadow after the result has been delivered, so tests can read the
     * result code and intent from it.
     */
    static ShadowActivity pick(BitMatrix image) throws IOException {
        var bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) bitmap.setPixel(x, y, image.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        var file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // setup runs onCreate, which starts the chooser at once.
        var activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        var picker = shadowOf(activity).getNextStartedActivityForResult();
        // createChooser wraps the real request in EXTRA_INTENT, so the action and type are checked
        // on that inner intent.
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", content.getAction() + " " + content.getType());
        // Delivers the file URI as if the user chose it, which calls onActivityResult
        // synchronously.
        shadowOf(activity).receiveResult(picker.intent, RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    /**
     * The size works out as 116 = (21 + 2 × 4) × 4.
     */
    @Test
    public void pickedQrImageReturnsItsText() throws Exception {
        // 21 modules + a white border of 4 each side, 4 px a module
        var scan = pick(new QRCodeWriter().encode("park://lot/42", BarcodeFormat.QR_CODE, 116, 116));
        assertEquals(RESULT_OK, scan.getResultCode());
        assertEquals("park://lot/42", scan.getResultIntent().getStringExtra("2dcode"));
    }

    @Test
    public void imageWithoutCodeCancels() throws Exception {
        // A 100 × 100 matrix with no bits set renders all white, so no code can be found.
        var scan = pick(new BitMatrix(100));
        assertEquals(RESULT_CANCELED, scan.getResultCode());
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }
}
