/*
 * Scans QR codes with a framed camera view and routes the result. initViews configures the
 * ScannerView's frame, colours and tip text, then wires the listeners in initAction. A scan whose
 * text begins with a fixed URL prefix opens BaseWebActivity with the text's last five characters
 * as the "url" extra, and any other non-empty scan shows an invalid-code toast. Both outcomes
 * close this screen, and onResume and onPause forward the lifecycle to the scanner.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.lanterix.qst.qianping.R;

public class QrCodeActivity extends AppCompatActivity {
    private ImageView im_back;
    private ScannerView scannerView;
    private ScannerOptions.Builder builder;
    private String code;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.qrcode_layout);
        initViews();

    }
    private void initViews() {
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        im_back = (ImageView) findViewById(R.id.qr_back);
        builder = new ScannerOptions.Builder();
        // The frame is 216 by 216 with corners 4 wide drawn inside it, and the tip text size is
        // 13.
        builder.setFrameSize(216, 216).setFrameCornerColor(getResources().getColor(R.color.cornerColor)).setFrameCornerWidth(4).setTipText("将二维码放入框内，即可自动扫描").setTipTextColor(getResources().getColor(R.color.tipTextColor)).setTipTextSize(13).setFrameCornerInside(true).setFrameOutsideColor(getResources().getColor(R.color.backGround));
        scannerView.setScannerOptions(builder.build());
        initAction();

    }

    private void initAction() {
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                // A null result is ignored, and empty text skips the routing and is only logged.
                if (rawResult != null) {
                    if (!rawResult.getText().equals("")) {
                        code = rawResult.getText();
                        if(code.startsWith("http://new.scanmenu.example")){
                            Intent intent = new Intent(QrCodeActivity.this,BaseWebActivity.class);
                            // 只取链接末尾的5位
                            code = code.substring(code.length() - 5);
                            // The extra is named "url" but carries only that five-character tail.
                            intent.putExtra("url",code);
                            startActivity(intent);
                            QrCodeActivity.this.finish();
                        }else{
                            Toast.makeText(QrCodeActivity.this,"无效二维码！",Toast.LENGTH_SHORT).show();
                            QrCodeActivity.this.finish();
                        }
                    }
                    Log.e("code", rawResult.getText());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.onResume();
    }

    @Override
    protected void onPause() {
        // The scanner is paused before the activity's own onPause, and resumed after
        // super.onResume, so it follows the screen's foreground state.
        scannerView.onPause();
        super.onPause();
    }

}
