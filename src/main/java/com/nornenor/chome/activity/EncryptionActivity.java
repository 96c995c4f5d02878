/*
 * Test page that encrypts the typed text with AesEncrypUtil and decrypts the result again, both
 * with the same fixed key string. The encrypt button reads editText and writes the ciphertext to
 * en_show; the decrypt button reads en_show, not the input, so it round-trips whatever was last
 * encrypted.
 */
package com.nornenor.chome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenor.chome.R;
import com.nornenor.chome.util.AesEncrypUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class EncryptionActivity extends Activity implements View.OnClickListener {
    TextView en_bitton,de_button,en_show,de_show;
    EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encryption);
        initView();
    }

    private void initView() {
        en_bitton = findViewById(R.id.button_en);
        en_bitton.setOnClickListener(this);
        de_button = findViewById(R.id.button_de);
        de_button.setOnClickListener(this);
        en_show = findViewById(R.id.en_show);
        de_show = findViewById(R.id.de_show);
        editText = findViewById(R.id.editText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_en:
                Log.e("haslLogcat", "button_en");
                try {
                    // Any failure from the util is caught below and only logged, leaving en_show
                    // as it was.
                    String enc = AesEncrypUtil.encrypt(editText.getText().toString(), "AES_KEY_16_BYTES");
                    en_show.setText(enc);
                } catch (Exception e) {
                    Log.e("haslLogcat", "e" + e);
                    e.printStackTrace();
                }
                break;
            case R.id.button_de:
                Log.e("haslLogcat", "button_de");
                try {
                    // Before any encryption en_show is empty, so an empty string is decrypted; any
                    // exception is logged and de_show keeps its old text.
                    String cleartTxt = AesEncrypUtil.decrypt(en_show.getText().toString(), "AES_KEY_16_BYTES");
                    de_show.setText(cleartTxt);
                } catch (Exception e) {
                    Log.e("haslLogcat", "e" + e);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Every click, including ids the switch does not handle, is reported to analytics after
        // the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is passed to the analytics push helper after the default handling.
        PushAutoTrackHelper.onNewIntent(this,intent);
    }
}
