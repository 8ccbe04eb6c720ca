/*
 * Records a voice clip with a VoiceButton and returns it to the caller. The window is stretched to
 * full size, and the button is given the volume ImageView. When a recording ends, onRecordVoice
 * puts the File under "audioFile" and its duration under "time" into a RESULT_OK result, then
 * finishes.
 */
package com.cynetra.chetubang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cynetra.chetubang.R;

import java.io.File;

import me.mivolix.voicebutton.view.VoiceButton;

public class RecordAudioActivity extends Activity implements VoiceButton.OnRecordVoiceListener {

    private VoiceButton voiceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        initViews();
    }

    protected void initViews() {
        voiceButton = (VoiceButton) findViewById(R.id.voiceButton);
        ImageView volumeView = (ImageView) findViewById(R.id.volume);
        voiceButton.setVolumeView(volumeView);

        voiceButton.setOnRecordVoiceListener(this);

    }

    @Override
    public void onRecordVoice(File audioFile, long time) {

        Intent intent = new Intent();
        // The File is passed as a Serializable extra, and the caller reads it back under the same
        // key.
        intent.putExtra("audioFile",audioFile);
        intent.putExtra("time",time);
        setResult(RESULT_OK,intent);
        finish();
    }
}
