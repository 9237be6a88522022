/*
 * Plays looping background music from the activity's assets through one MediaPlayer, with instant
 * and fading variants of Play and Stop. A fade steps miVolume between 0 and 100 on a daemon Timer,
 * and UpdateVolume maps each step through a logarithmic curve, scaled by mfVolume, onto the
 * player. A fading Play issued while music plays stores the new track in the reserve fields and
 * fades the current one out; the fade-out's last tick then starts the stored track. Player
 * creation is posted to mHandler, which the constructor binds to the Looper of the thread that
 * builds this object.
 */
package com.soltelix.sm;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class MusicHandler {
    private MediaPlayer mMusicPlayer;
    protected Handler mHandler = null;
    DKActivity mDKActivity;

    private static final float FLOAT_VOLUME_MAX = 1.0f;
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    private static final int INT_VOLUME_MIN = 0;
    private static final int INT_VOLUME_MAX = 100;

    /**
     * Fade position from INT_VOLUME_MIN to INT_VOLUME_MAX; UpdateVolume clamps it to that range.
     */
    private int miVolume;
    /**
     * Target volume that the fade curve is multiplied by; only the fading Play sets it.
     */
    private float mfVolume;

    /**
     * Fade-in duration of the current track; a reserved switch reuses it for the fade-out.
     */
    int miFadeDurationMS;
    /**
     * This and the other Res fields hold the track to start once the current fade-out ends.
     */
    int miFadeDurationMSRes;
    String mStrFileNameRes;
    private float mfVolumeRes;

    /**
     * Set while a track waits on a fade-out; the fading Play clears it when it starts that track,
     * so the reservation fires once.
     */
    boolean mbReservePlay = false;
    /** The one fade timer that runs; a new fade, Play or Stop cancels it. */
    private Timer mFadeTimer;
    boolean mbShowLog = false;

    public void MLog(String in_str){
        if (mbShowLog){
            DKLog.d(in_str);
        }
    }

    public MusicHandler(DKActivity kDKActivity) {
        mDKActivity = kDKActivity;
        mHandler = new Handler();
    }

    /**
     * Pause keeps the player, so Replay resumes from the same position; both do nothing when no
     * player exists.
     */
    public void Pause() {
        if (mMusicPlayer != null) {
            mMusicPlayer.pause();
        }
    }
    
    public void Replay() {
        if (mMusicPlayer != null) {
            mMusicPlayer.start();
        }
    }

    public boolean IsPlaying(){
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()){
            return true;
        }
        return false;
    }

    /**
     * Starts at fVolume with no fade and leaves miVolume and mfVolume untouched. Any fade is
     * cancelled and a playing track stopped first; the new player is built in a posted task, so it
     * does not exist yet when this returns.
     */
    public void Play(String strFileName, float fVolume) {
        CancelFade();
        if (IsPlaying()){
            Stop();
        }

        mHandler.post(new Runnable() {
            public void run() {
                try {
                    AssetManager assetManager = mDKActivity.GetAssetMgr();
                    AssetFileDescriptor afd = assetManager.openFd(strFileName);
                    // A paused player, or one created by an earlier post, is released first.
                    if (mMusicPlayer != null) {
                        mMusicPlayer.release();
                    }
                    mMusicPlayer = new MediaPlayer();
                    mMusicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // prepare blocks until the asset is ready; any failure in this task is only
                    // logged.
                    mMusicPlayer.prepare();
                    mMusicPlayer.setLooping(true);
                    mMusicPlayer.setVolume(fVolume, fVolume);
                    mMusicPlayer.start();
                    MLog("PlayMusic " + strFileName);
                } catch (Exception ex) {
                    DKLog.d("Exception Play " + strFileName + " " + ex.getMessage());
                }
            }
        });
	}

    /**
     * Stops at once and releases the player; isPlaying can throw on a player in an error state,
     * hence the try around it.
     */
    public void Stop(){
        CancelFade();
        if (mMusicPlayer != null) {
            try{
                if (mMusicPlayer.isPlaying()){
                    mMusicPlayer.stop();
                }
            }catch (Exception ex){
                DKLog.d("Exception Stop " + ex.getMessage());
            }
            MLog("StopMusic");
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    /**
     * While music plays, the new track is reserved and the current one fades out. Otherwise
     * playback starts at once: silent with miVolume 0 when iFadeDurationMS is positive, or at
     * fVolume with miVolume 100 when it is zero or less.
     */
    public void Play(String strFileName, float fVolume, int iFadeDurationMS) {
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()){
            //play later
            UpdateVolume(0);
            mStrFileNameRes = strFileName;
            mfVolumeRes = fVolume;
            miFadeDurationMSRes = iFadeDurationMS;

            mbReservePlay = true;
            // The fade-out uses the duration stored by the previous fading Play, not
            // iFadeDurationMS.
            Stop(miFadeDurationMS);
        }else {
            mbReservePlay = false;
            CancelFade();
            final float fVolumeFinal = (iFadeDurationMS > 0) ? FLOAT_VOLUME_MIN : fVolume;

            miVolume = (iFadeDurationMS > 0) ? INT_VOLUME_MIN : INT_VOLUME_MAX;
            miFadeDurationMS = iFadeDurationMS;
            mfVolume = fVolume;
            UpdateVolume(0);
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        AssetManager assetManager = mDKActivity.GetAssetMgr();
                        AssetFileDescriptor afd = assetManager.openFd(strFileName);
                        if (mMusicPlayer != null) {
                            mMusicPlayer.release();
                        }
                        mMusicPlayer = new MediaPlayer();
                        mMusicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mMusicPlayer.prepare();
                        mMusicPlayer.setLooping(true);

                        mMusicPlayer.setVolume(fVolumeFinal, fVolumeFinal);
                        mMusicPlayer.start();

                        MLog("PlayMusic " + strFileName);
                        if (iFadeDurationMS > 0) {
                            CancelFade();
                            // Ticks run on the Timer's own daemon thread; each raises miVolume by
                            // one, and the task cancels its timer once miVolume reaches 100.
                            final Timer timer = mFadeTimer = new Timer(true);
                            TimerTask task = new TimerTask() {
                                public void run()
                                {
                                    UpdateVolume(1);
                                    if (miVolume == INT_VOLUME_MAX) {
                                        timer.cancel();
                                        timer.purge();
                                    }
                                }
                            };
                            // One tick per volume unit: 2000 ms gives 20 ms steps, so 100 ticks
                            // take about 2 seconds; below 100 ms integer division yields 0, which
                            // is raised to 1 ms.
                            int iTimeStep = iFadeDurationMS / (INT_VOLUME_MAX - INT_VOLUME_MIN);
                            if (iTimeStep == 0){
                                iTimeStep = 1;
                            }
                            timer.schedule(task, iTimeStep, iTimeStep);
                        }
                    } catch (Exception ex) {
                        DKLog.d("Exception Play "  + strFileName + " " + ex.getMessage());
                    }
                }
            });


        }
    }

    /**
     * With a positive duration the level first jumps to the top of the curve times mfVolume, then
     * a timer lowers miVolume by one per tick; at 0 the player is released and any reserved track
     * is started. With zero or less it sets silence, stops at once and starts any reserved track.
     */
    public void Stop(int fadeDuration){
        MLog("StopMusic " + fadeDuration);
        miVolume = (fadeDuration > 0) ? INT_VOLUME_MAX : INT_VOLUME_MIN;
        UpdateVolume(0);
        CancelFade();
        if (fadeDuration > 0)
        {
            final Timer timer = mFadeTimer = new Timer(true);
            TimerTask task = new TimerTask() {
                public void run()
                {
                    UpdateVolume(-1);
                    if (miVolume == INT_VOLUME_MIN) {

                        if (mMusicPlayer != null) {
                            try{
                                if (mMusicPlayer.isPlaying()){
                                    mMusicPlayer.stop();
                                }
                            }catch (Exception ex){
                                DKLog.d("Exception Stop " + ex.getMessage());
                            }
                            mMusicPlayer.release();
                            mMusicPlayer = null;
                        }

                        timer.cancel();
                        timer.purge();

                        if (mbReservePlay){
                            Play(mStrFileNameRes, mfVolumeRes, miFadeDurationMSRes);
                        }

                    }
                }
            };
            // Same step rule as the fade-in: duration divided by 100, at least 1 ms.
            int iTimeStep = fadeDuration / (INT_VOLUME_MAX - INT_VOLUME_MIN);
            if (iTimeStep == 0){
                iTimeStep = 1;
            }
            timer.schedule(task, iTimeStep, iTimeStep);
        }
        else {
            if (mMusicPlayer != null) {
                try {
                    if (mMusicPlayer.isPlaying()) {
                        mMusicPlayer.stop();
                    }
                } catch (Exception ex) {
                    DKLog.d("Exception Stop " + ex.getMessage());
                }
                mMusicPlayer.release();
                mMusicPlayer = null;
            }
            if (mbReservePlay){
                Play(mStrFileNameRes, mfVolumeRes, miFadeDurationMSRes);
            }
        }
    }

    /**
     * Sets the player volume directly, outside the fade state; the next fade tick or UpdateVolume
     * call overrides it.
     */
    public void SetVolume(float in_volume) {
	    if (mMusicPlayer != null) {
            MLog("SetVolume " + in_volume);
	        mMusicPlayer.setVolume(in_volume, in_volume);
	    }
    }

    /**
     * Passing 0 just reapplies the current level. Worked values: miVolume 0 gives 1 - ln100/ln100
     * = 0, 50 gives 1 - ln50/ln100 ≈ 0.15, 90 gives 1 - ln10/ln100 = 0.5, 99 gives 1, and at 100
     * the log of 0 is negative infinity, so the result is infinite and the clamp makes it 1.
     */
    private void UpdateVolume(int iVolumeChange){
        MLog("UpdateVolume " + iVolumeChange);
        miVolume +=iVolumeChange;
        if (miVolume < INT_VOLUME_MIN){
            miVolume = INT_VOLUME_MIN;
        }
        else if (miVolume > INT_VOLUME_MAX){
            miVolume = INT_VOLUME_MAX;
        }
        float fVolume = FLOAT_VOLUME_MAX - (float)Math.log(INT_VOLUME_MAX - miVolume) / (float)Math.log(INT_VOLUME_MAX);
        if (fVolume < FLOAT_VOLUME_MIN){
            fVolume = FLOAT_VOLUME_MIN;
        }
        else if (fVolume > FLOAT_VOLUME_MAX){
            fVolume = FLOAT_VOLUME_MAX;
        }
        // The clamped curve is scaled by mfVolume once, so a fade ends at mfVolume.
        fVolume*=mfVolume;
        if (mMusicPlayer != null){
            mMusicPlayer.setVolume(fVolume, fVolume);
        }
    }

    /**
     * Cancelling stops any further ticks of that timer, and cancelling an already cancelled Timer
     * does nothing, so the field is left as it is.
     */
    private void CancelFade() {
        if (mFadeTimer != null) {
            mFadeTimer.cancel();
        }
    }

}
