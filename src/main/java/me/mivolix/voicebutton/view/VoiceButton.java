/*
 * Turns a button into a hold-to-record control. Pressing starts recording through RecordManager
 * and shows the optional volume image. While the button is held, run reposts itself every 100 ms
 * and picks a sound image from the volume level. Releasing stops recording and deletes the file if
 * the gesture was cancelled or lasted under 2000 ms; otherwise it passes the file and its duration
 * to the listener.
 */
package me.mivolix.voicebutton.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import me.mivolix.voicebutton.R;
import me.mivolix.voicebutton.media.RecordManager;

public class VoiceButton extends Button implements Runnable{

    /**
     * getInstance keeps one static instance, so every VoiceButton drives the same MediaRecorder.
     */
    private final RecordManager mRecordManager = RecordManager.getInstance();
    /**
     * Reset to false on each press, and set by ACTION_CANCEL or by dragging above the top edge.
     */
    private boolean isCancel;
    private long startTime;
    private ImageView volumeView;
    private final Handler mHandler = new Handler();
    private OnRecordVoiceListener onRecordVoiceListener;

    public VoiceButton(Context context) {
        super(context);
        init();
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init(){
        this.setBackgroundResource(R.drawable.imagebutton_record_voice_selector);
    }
    public void setVolumeView(ImageView volumeView){
        this.volumeView = volumeView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.setBackgroundResource(R.drawable.imagebutton_record_voice_pressed);

                isCancel = false;
                startRecord();
                if (volumeView != null){
                    volumeView.setVisibility(VISIBLE);
                }

                break;
            // There is no break here, so it falls through into the ACTION_UP handling: recording
            // stops and, with isCancel set, the file is deleted.
            case MotionEvent.ACTION_CANCEL:
                // 手势被父视图拦截时按取消处理
                isCancel = true;
            case MotionEvent.ACTION_UP:
                this.setBackgroundResource(R.drawable.imagebutton_record_voice_default);
                stopRecord();
                if (volumeView != null){
                    volumeView.setVisibility(GONE);
                }
                break;
            // The y coordinate is relative to the button, so only leaving through the top edge
            // cancels, and moving back inside before release clears the flag.
            case MotionEvent.ACTION_MOVE:
                // 手指移出按钮上方即视为取消
                isCancel = event.getY() < 0;
                break;
        }

        // Returning true consumes every event, so this button keeps receiving the rest of the
        // gesture.
        return true;
    }
    private void startRecord(){
        startTime = System.currentTimeMillis();
        mRecordManager.startRecord();

        mHandler.postDelayed(this,100);
    }

    @Override
    public void run(){
        // Reposting before drawing keeps polling every 100 ms until stopRecord removes the
        // callback.
        mHandler.postDelayed(this,100);
        if (volumeView != null){
            if (isCancel) {
                volumeView.setImageResource(R.drawable.sound0);
            } else {
                int volume = mRecordManager.getVolume();
                // getVolume gives 0 to 7, and also 0 when recording failed; levels 0 and 1 share
                // sound1, while sound0 is shown only when cancelled.
                switch (volume) {
                    case 0:
                    case 1:
                        volumeView.setImageResource(R.drawable.sound1);
                        break;
                    case 2:
                        volumeView.setImageResource(R.drawable.sound2);
                        break;
                    case 3:
                        volumeView.setImageResource(R.drawable.sound3);
                        break;
                    case 4:
                        volumeView.setImageResource(R.drawable.sound4);
                        break;
                    case 5:
                        volumeView.setImageResource(R.drawable.sound5);
                        break;
                    case 6:
                        volumeView.setImageResource(R.drawable.sound6);
                        break;
                    case 7:
                        volumeView.setImageResource(R.drawable.sound7);
                        break;
                }
            }
        }

    }

    private void stopRecord(){
        // Polling stops first, so run cannot query the recorder after endRecord resets it.
        mHandler.removeCallbacks(this);
        long endTime = System.currentTimeMillis();
        // A press at 1000 ms and a release at 2500 ms give 1500, which is under 2000, so the file
        // is deleted as too short.
        long time = endTime - startTime ;
        File audio = mRecordManager.endRecord();
        // Null means startRecord caught an exception and recording never started; this failure is
        // reported before the cancel check.
        if (audio == null){
            Toast.makeText(getContext(),"录音失败",Toast.LENGTH_SHORT).show();
            return;
        }

        if (isCancel){
            audio.delete();
            Toast.makeText(getContext(),"取消录音",Toast.LENGTH_SHORT).show();
        }else{
            if (time < 2000){
                audio.delete();
                Toast.makeText(getContext(),"时间太短",Toast.LENGTH_SHORT).show();
            }else{
                // Without a listener, the kept file stays on disk and nothing is notified.
                if (onRecordVoiceListener != null){
                    onRecordVoiceListener.onRecordVoice(audio,time);
                }
            }
        }
    }

    public void setOnRecordVoiceListener(OnRecordVoiceListener onRecordVoiceListener) {
        this.onRecordVoiceListener = onRecordVoiceListener;
    }

    public interface OnRecordVoiceListener{
        void onRecordVoice(File audio, long time);
    }
}
