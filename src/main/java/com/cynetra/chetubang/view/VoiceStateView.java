/*
 * Shows a voice clip's length and, when tapped, plays the clip from its URL while a frame
 * animation runs on the state icon. setVoice must be called first. A tap toggles the animation and
 * calls startPlay, which checks a static flag shared by all instances so that only one clip plays
 * at a time. The player prepares asynchronously, starts in onPrepared, and is released in stopPlay
 * on completion, on an error, or when the view leaves the window.
 */
package com.cynetra.chetubang.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetra.chetubang.R;

/**
 * @Description : 显示录音文件的秒数以及状态
 */
public class VoiceStateView extends LinearLayout implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private ImageView voiceStateView;
    private TextView voiceLengthView;

    /**
     * 语音的播放路径
     */
    private String voiceUrl;
    /**
     * 语音播放的秒数
     */
    private int voiceLength;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public VoiceStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceStateView(Context context) {
        super(context);
        init(context);
    }

    private MediaPlayer mMediaPlayer;

    /**
     * 语音动画
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * 总的播放状态 保证一个时间段内只有一个语音可供播放
     */
    private static boolean isPlaying;

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_voice_state_view, this);
        voiceStateView = (ImageView) findViewById(R.id.voiceState);
        voiceLengthView = (TextView) findViewById(R.id.voiceLength);

    }

    /**
     * 返回语音动画
     */
    private AnimationDrawable getAnimationDrawable() {
        // Read lazily from the ImageView, whose drawable the layout must supply as an
        // AnimationDrawable for this cast to succeed.
        if (null == mAnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) voiceStateView
                    .getDrawable();
        }
        return mAnimationDrawable;
    }

    /**
     * 设置语音路径和秒数
     */
    public void setVoice(String voiceUrl, int voiceLength) {
        this.voiceUrl = voiceUrl;
        this.voiceLength = voiceLength;
        // For example, a length of 12 is shown as 12 followed by a double-quote mark for seconds.
        voiceLengthView.setText(voiceLength + "\"");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events are consumed by default and super is never called, so child views never see
        // touches; returning true for ACTION_DOWN is what lets this view receive the later
        // ACTION_UP.
        boolean handled = true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (TextUtils.isEmpty(voiceUrl)) {
                    // A release with no URL returns false, so no animation starts and no player is
                    // created.
                    handled = false;
                    break;
                }
                AnimationDrawable animationDrawable = getAnimationDrawable();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                } else {
                    animationDrawable.start();
                }
                startPlay(); // 点击后 播放语音
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return handled;
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // The flag is static, so a clip playing in any instance blocks this one, and the tap is
        // dropped rather than queued.
        if (isPlaying) {
            return;
        }
        // Set before preparing; it is cleared on completion, on a failed setDataSource or
        // prepare, and on detach.
        isPlaying = true;

        if (null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
        }
        // A player that is still running is stopped and reset so it can take a new data source;
        // otherwise the listeners are attached, routing preparation and completion back to this
        // view.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } else {
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        }
        try {
            mMediaPlayer.setDataSource(voiceUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing the player and clearing the flag lets the next tap, here or in another
            // view, try again.
            stopPlay();
            isPlaying = false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlay();
        isPlaying = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 此视图持有播放器时即为正在播放的语音，分离后释放总的播放状态
        if (mMediaPlayer != null) {
            isPlaying = false;
        }
        stopPlay();
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Nulling the field after release makes the next startPlay build a fresh player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Runs even when there is no player, so the animation never keeps running after the view
        // stops playing or detaches.
        AnimationDrawable animationDrawable = getAnimationDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

}
