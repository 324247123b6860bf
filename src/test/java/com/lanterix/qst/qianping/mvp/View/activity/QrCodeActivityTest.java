/*
 * Feeds QrCodeActivity's ScannerView a generated QR bitmap and checks how the screen reacts. A
 * code on the menu host starts BaseWebActivity and finishes the scanner. The web screen is then
 * built from that intent to check the URL it actually loads. Any other code shows a toast,
 * finishes the scanner and starts nothing.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanterix.qst.qianping.R;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {

    /** What the camera sees: a QR code of text. */
    static Bitmap code(String text) throws Exception {
        // ZXing builds a 200 by 200 matrix, scaling the code and adding a quiet border to fill
        // that size, so each cell maps to exactly one pixel below.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Each set cell becomes a black pixel and each clear cell a white one, giving the decoder
        // a plain two-tone image.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    @Test
    public void aMenuCodeOpensTheMenuPage() throws Exception {
        QrCodeActivity a = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        ((ScannerView) a.findViewById(R.id.scanner_view)).decodeFrame(code("http://new.scanmenu.example/menu/AB123"));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        // The scanner finishes itself after a match, so it does not stay open under the web page.
        assertTrue(a.isFinishing());
        BaseWebActivity page = Robolectric.buildActivity(BaseWebActivity.class, web).setup().get();
        // The scanned URL contains a /menu segment that the loaded URL lacks: .../menu/AB123 must
        // load as .../AB123. The URL is therefore rewritten somewhere between the scan and the
        // page load.
        assertEquals("http://new.scanmenu.example/AB123", shadowOf((WebView) page.findViewById(R.id.base_web)).getLastLoadedUrl());
    }

    @Test
    public void anyOtherCodeIsRefused() throws Exception {
        QrCodeActivity a = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        ((ScannerView) a.findViewById(R.id.scanner_view)).decodeFrame(code("https://elsewhere.example/x"));
        assertEquals("无效二维码！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A refused code must start no screen at all, which is why the next started activity is
        // null.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
