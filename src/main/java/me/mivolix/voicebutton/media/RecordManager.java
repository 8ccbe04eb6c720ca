package me.mivolix.voicebutton.media;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Single shared recorder; not thread-safe, so call only from the UI thread.
 */
public class RecordManager {
    private final MediaRecorder recorder = new MediaRecorder();
    private String audioPath;
    private static RecordManager mInstance;

    private RecordManager(){}

    /**
     * Lazy creation without locking; first call must come from one thread.
     */
    public static RecordManager getInstance(){
        if (mInstance == null){
            mInstance = new RecordManager();
        }
        return  mInstance;
    }

    /**
     * Setter order matters: source, format, encoder, then output file, prepare, start;
     * MediaRecorder rejects other orders. A failure leaves no audio path, so getVolume gives 0
     * and endRecord returns null.
     */
    public void startRecord(){
        try {
            //设置录音来源，录制声音来源于:麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置录制出来文件的格式为AMR
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            //录制音频的编码方式:AMR_NB
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //设置录制音频的比特率
            recorder.setAudioEncodingBitRate(8000);
            //设置最大录音时长60S
            recorder.setMaxDuration(60000);
            //获取音频存放的文件名称
            audioPath = getAudioPath();
            //设置录制输出文件
            recorder.setOutputFile(audioPath);
            //准备录音
            recorder.prepare();
            //开始录音
            recorder.start();
        }catch (Exception ex){
            ex.printStackTrace();
            audioPath = null;
        }
    }

    /**
     * 获取音频文件路径
     * @return 音频文件路径，外部存储不可用时为 null
     */
    private String getAudioPath(){
        String path = null ;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String audioName = "audio_"+System.currentTimeMillis()+".amr";
            File fileDir = new File(Environment.getExternalStorageDirectory()+"/CTB_temp");
            if (!fileDir.exists()){
                fileDir.mkdirs();
            }
            File audiofile = new File(fileDir,audioName) ;
            path = audiofile.getPath();
        }
        return path;
    }
    /**
     * 获取音量大小
     * @return  分级音量大小
     */
    public int getVolume(){
        if (audioPath == null){
            return 0;
        }
        int amplitude = recorder.getMaxAmplitude();
        int maxLevel = Math.min(MediaRecorder.getAudioSourceMax(), 8); //用作音量分级的上限
        // Scales the peak amplitude (up to 32767) into 0..maxLevel-1, so never above 7; e.g. max 7
        // and amplitude 16384 give 3.
        return maxLevel*amplitude/32768 ;
    }

    /**
     * 停止录音
     * @return 录音文件，录音未能开始时为 null
     */
    public File endRecord(){
        try {
            recorder.stop();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        recorder.reset();

        return audioPath == null ? null : new File(audioPath);
    }
}
