/*
 * Records microphone audio to an AMR-NB file and plays files back for native code. It keeps one
 * MediaRecorder and one MediaPlayer, reusing each through reset(), and tracks them with the
 * integer state fields. Each start method refuses unless its prepare step set the PREPARED state.
 * Preparing either side first stops whichever of recording or playback is active. The nested
 * listeners feed media events back: completed playback notifies native code and resets the player,
 * and any recorder error or info event stops recording.
 */
package com.netease.messiah;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Record {
	private static final String TAG = "Messiah Record";
	
	public Record(Activity activity) 
	{
		m_activity = activity;
	}
	
	public static Record getInstance()
	{
        Log.d(TAG, "getInstance");
    	
    	if(instance == null){
    		Log.d(TAG, "instance is null");
    	}
        
        return instance;
	}
	
	public void initialize() 
	{
		instance = this;
		
		NativeRegisterClass();
	}
	
	/**
	 * The folder argument is used as the output file path. Returns false if preparation fails,
	 * otherwise startRecord()'s result.
	 */
	public boolean startNativeRecording(String fileFolder)
	{
        boolean isSuccessful = prepareRecord(fileFolder);
        
        if (!isSuccessful) 
        {
        	return isSuccessful;
        }
        
        return startRecord();
	}
	
	public void endNativeRecording()
	{
		stopRecord();
	}
	
	public boolean isNativeRecording()
	{
		return isRecording();
	}
	
	/**
	 * The volume is stored before startPlay() because startPlay() applies it right after starting;
	 * failures are not reported to the caller.
	 */
	public void playNativeRecording(String fileFolder, float volume)
	{
        boolean isSuccessful = preparePlay(fileFolder);
        if (!isSuccessful) 
        {
            return;
        }
        setPlayVolume(volume);
        startPlay();
	}
	
	public void stopPlayingNativeRecording()
	{
		stopPlay();
	}
	
    /**
     * Playback is checked first, and only one of the two is stopped per call.
     */
    private void interruptAll() 
    {
        // interrupt playing or recording
        if (isPlaying()) 
        {
        	stopPlay();
        } 
        
        else if (isRecording()) 
        {
        	stopRecord();
        }
    }
	
    /**
     * Creates the recorder and listener on first use only. reset() returns a reused recorder to
     * its initial state, and the configuration must then follow the MediaRecorder order: source,
     * format, then file and encoder, then prepare().
     */
    public boolean prepareRecord(String fileFolderPath) 
    {
        Log.d(TAG, "native-recorder: prepare record.");
        interruptAll();

        if (mRecorder == null) 
        {
        	mRecorder = new MediaRecorder();
            if (mRecorderListener == null) 
            {
            	mRecorderListener = new GameVoiceRecorderListener(this);
            }
            mRecorder.setOnErrorListener(mRecorderListener);
            mRecorder.setOnInfoListener(mRecorderListener);
            mRecorderState = RECORDER_STATE_IDLE;
        }
        
        mRecorder.reset();
        try 
        {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setOutputFile(fileFolderPath);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            // 1 * 60 * 1000 = 60000 ms; when reached, the recorder raises an info event and the
            // listener stops recording.
            mRecorder.setMaxDuration(1 * 60 * 1000); // 设置最大录音时长
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(16);
            mRecorder.prepare();
        } 
        catch (Exception e) 
        {
        	Log.e(TAG, "native-recorder: prepare record catch Exception");
            mRecorder.reset();
            return false;
        }
        Log.d(TAG, "native-recorder: prepare record success.");
        mRecorderState = RECORDER_STATE_PREPARED;
        return true;
    }

    /**
     * Only works after a successful prepareRecord().
     */
    public boolean startRecord() 
    {
        if (mRecorderState != RECORDER_STATE_PREPARED) 
        {
            return false;
        }
        Log.d(TAG, "native-recorder: start record.");
        try 
        {
        	mRecorder.start();
        	// getMaxAmplitude() reports the peak since its last call, so this discards any earlier
        	// reading and getAmplitude() measures from the start of recording.
        	mRecorder.getMaxAmplitude();
        } 
        catch (Exception e) 
        {
        	Log.e(TAG, "native-recorder: start record catch Exception");
        	mRecorder.reset();
            return false;
        }
        Log.d(TAG, "native-recorder: start record success.");
        mRecorderState = RECORDER_STATE_RECORDING;

        return true;
    }

    /**
     * Uses reset() rather than release, so the same recorder can be prepared again; the state
     * becomes IDLE even when no recorder exists.
     */
    public void stopRecord() 
    {
    	Log.d(TAG, "native-recorder: stop recorder.");
    	if (mRecorder != null) 
        {
    		mRecorder.reset();
        }
    	mRecorderState = RECORDER_STATE_IDLE;
    }

    /**
     * After this, prepareRecord() builds a fresh recorder because mRecorder is null.
     */
    public void releaseRecorder() 
    {
    	Log.d(TAG, "native-recorder: release recorder.");
    	if (mRecorder != null) 
        {
    		mRecorder.release();
    		mRecorder = null;
        }
    	mRecorderState = RECORDER_STATE_RELEASED;
    }

    public boolean isRecording() 
    {
    	return (mRecorderState == RECORDER_STATE_RECORDING && mRecorder != null);
    }

    /**
     * Scales the peak by 15000 and clamps to 0..1; for example a peak of 7500 gives 0.5, and 30000
     * gives 1.0. Returns 0 when not recording.
     */
    public float getAmplitude() 
    {
        float amplitude = 0.0f;
        if (isRecording()) 
        {
        	amplitude = mRecorder.getMaxAmplitude() / 15000.0f;
        	if (amplitude < 0.0f) 
        	{
        		amplitude = 0.0f;
        	} 
        	else if (amplitude > 1.0f) 
        	{
        		amplitude = 1.0f;
        	}
        }
        return amplitude;
    }

    /**
     * Creates the player and listener on first use only, and interrupts active recording or
     * playback first.
     */
    public boolean preparePlay(String fileFolderPath) 
    {
        Log.d(TAG, "native-recorder: prepare play.");
        interruptAll();

        if (mPlayer == null) 
        {
        	mPlayer = new MediaPlayer();
            if (mPlayerListener == null) 
            {
            	mPlayerListener = new GameVoicePlayerListener(this);
            }
            mPlayer.setOnInfoListener(mPlayerListener);
            mPlayer.setOnErrorListener(mPlayerListener);
            mPlayer.setOnCompletionListener(mPlayerListener);
            mPlayerState = PLAYER_STATE_IDLE;
        }
        mPlayer.reset();

        File playFile = new File(fileFolderPath);
        // The stream is closed by try-with-resources once prepare() returns; the player keeps its
        // own reference to the descriptor it was given.
        try (FileInputStream fisPlayFile = new FileInputStream(playFile))
        {
        	mPlayer.setDataSource(fisPlayFile.getFD());
        	mPlayer.prepare();
        } 
        catch (FileNotFoundException e) 
        {
        	Log.e(TAG, "native-recorder: play file not found");
            return false;
        } 
        catch (Exception e) 
        {
        	mPlayer.reset();
        	Log.e(TAG, "native-recorder: prepare play voice failed");
            return false;
        }

        Log.d(TAG, "native-recorder: prepare play success.");
        mPlayerState = PLAYER_STATE_PREPARED;
        return true;
    }

    /**
     * Only works after a successful preparePlay(); the same volume goes to both channels.
     */
    public boolean startPlay() 
    {
        if (mPlayerState != PLAYER_STATE_PREPARED) 
        {
            return false;
        }

        try 
        {
        	mPlayer.start();
        	mPlayer.setVolume(mPlayVolume, mPlayVolume);
        } 
        catch (Exception e) 
        {
        	mPlayer.reset();
        	Log.e(TAG, "native-recorder: play voice failed");
            return false;
        }

        Log.d(TAG, "native-recorder: start play success.");
        mPlayerState = PLAYER_STATE_PLAYING;
        return true;
    }

    /**
     * Does nothing when no player exists, so the state only changes when there is a player to
     * reset.
     */
    public void stopPlay() 
    {
        if (mPlayer != null) 
        {
        	mPlayer.reset();
        	mPlayerState = PLAYER_STATE_IDLE;
        }
    }

    public void releasePlayer() 
    {
    	Log.d(TAG, "native-recorder: release player");
        if (mPlayer != null) 
        {
        	mPlayer.release();
        	mPlayer = null;
        	mPlayerState = PLAYER_STATE_RELEASED;
        }
    }
    
    /**
     * Requires the tracked state and the player's own isPlaying() to agree, so playback that has
     * ended on its own reads as false.
     */
    public boolean isPlaying() 
    {
        return (mPlayerState == PLAYER_STATE_PLAYING && mPlayer != null && mPlayer.isPlaying());
    }

    public void setPlayVolume(float volume) 
    {
    	mPlayVolume = volume;
    }
    
    public static native void NativePlayRecordingFinishCallback();
    public static native void NativeRegisterClass();
	
	private Activity m_activity;

    public static Record instance;

    // Recorder state
    private static final int RECORDER_STATE_NONE = 0;
    /**
     * NONE means never created, and RELEASED means released until the next prepare creates a new
     * object.
     */
    private static final int RECORDER_STATE_IDLE = 1;
    private static final int RECORDER_STATE_PREPARED = 2;
    private static final int RECORDER_STATE_RECORDING = 3;
    private static final int RECORDER_STATE_RELEASED = 4;
    private int mRecorderState = RECORDER_STATE_NONE;
    // Player state
    private static final int PLAYER_STATE_NONE = 0;
    private static final int PLAYER_STATE_IDLE = 1;
    private static final int PLAYER_STATE_PREPARED = 2;
    private static final int PLAYER_STATE_PLAYING = 3;
    private static final int PLAYER_STATE_RELEASED = 4;
    private int mPlayerState = PLAYER_STATE_NONE;

    private MediaRecorder mRecorder = null;
    private GameVoiceRecorderListener mRecorderListener = null;
    private MediaPlayer mPlayer = null;
    private GameVoicePlayerListener mPlayerListener = null;

    private float mPlayVolume = 1.0f;

    static 
    { 
    	System.loadLibrary("Game"); 
    } 

    /**
     * Registered on the player by preparePlay(). Returning true from onError marks the error
     * handled, so MediaPlayer does not also call onCompletion. Info events are accepted and
     * ignored.
     */
    public static class GameVoicePlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener 
    {
    	private Record mRecord;

        public GameVoicePlayerListener(Record voice) 
        {
        	mRecord = voice;
        }

        @Override
        public void onCompletion(MediaPlayer mp) 
        {
            // notify native side that playback finished
        	NativePlayRecordingFinishCallback();
        	
        	mRecord.stopPlay();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) 
        {
        	mRecord.stopPlay();
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) 
        {
            return true;
        }
    }
    
    /**
     * Registered on the recorder by prepareRecord(). Every error or info event, including the
     * maximum-duration notice, resets the recorder through stopRecord().
     */
    public static class GameVoiceRecorderListener implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener 
    {
    	private Record mRecord;

    	GameVoiceRecorderListener(Record voice) 
        {
        	mRecord = voice;
        }

        @Override
        public void onError(MediaRecorder mr, int what, int extra) 
        {
        	Log.e(TAG, "native-recorder: record receive error msg.");
        	mRecord.stopRecord();
        }

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) 
        {
        	Log.e(TAG, "native-recorder: record receive info msg.");
        	mRecord.stopRecord();
        }

        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        public static final int PAUSE = 2;
        public static final int MAX_FILESIZE = 3;
        public static final int MAX_DURATION = 4;
        public static final int INTERRUPT = 5;
        public static final int UNKNOWN = 6;
    }
}
