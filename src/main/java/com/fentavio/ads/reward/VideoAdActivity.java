/*
 * Plays a full-screen video ad from a serialized Video passed in the launching intent. It reports
 * progress to the host app, to tracking URLs and to an Open Measurement (OMID) session. onCreate
 * reads the extras, fixes the skip time, wires the buttons and starts measurement. Creating the
 * surface builds and prepares the MediaPlayer, and onPrepared starts playback and a one-second
 * timer; each tick fires at most one quartile event, updates the countdown and, once the position
 * passes the skip time, enables skipping and grants the reward. The completion, skip and close
 * paths broadcast an event type under the action REWARDED_VIDEO_EVENT, release the player and
 * timer, send close tracking and finish; onDestroy repeats the releases and ends the measurement
 * session.
 */
package com.fentavio.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentavio.ads.R;
import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.Video;
import com.fentavio.ads.logging.ASLog;
import com.fentavio.ads.util.Helper;
import com.fentavio.ads.util.OmidUtil;

import com.iab.omid.library.fentavio.adsession.AdEvents;
import com.iab.omid.library.fentavio.adsession.AdSession;
import com.iab.omid.library.fentavio.adsession.AdSessionConfiguration;
import com.iab.omid.library.fentavio.adsession.AdSessionContext;
import com.iab.omid.library.fentavio.adsession.Owner;
import com.iab.omid.library.fentavio.adsession.Partner;
import com.iab.omid.library.fentavio.adsession.VerificationScriptResource;
import com.iab.omid.library.fentavio.adsession.video.Position;
import com.iab.omid.library.fentavio.adsession.video.VastProperties;
import com.iab.omid.library.fentavio.adsession.video.VideoEvents;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as both the surface callback and the prepare listener, so one instance drives the player
 * from surface creation through the start of playback.
 */
public class VideoAdActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    /**
     * Created in onPrepared and cancelled by releaseTimer. Its task runs off the main thread,
     * which is why the UI changes it triggers are posted with runOnUiThread.
     */
    public Timer timer;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;
    public TextView timerTextView;
    public ProgressBar progressIndicator;
    public ImageView volumeBtn;
    public ImageView videoCloseBtn;
    public ImageView videoToggleBtn;

    /**
     * Wall-clock milliseconds at the end of onCreate, used only to log how long the impression
     * took to fire.
     */
    public long activityStartTime;

    /**
     * Ad length in milliseconds, taken from the backend value rather than from the player. It
     * stays zero until onPrepared, and the timer does nothing while it is zero, which keeps the
     * quartile division from dividing by zero.
     */
    public int videoDuration;
    public boolean isRewarded = false;
    public boolean isRewardEventSent = false;
    /**
     * Starts false and is set true once, by the timer, after the position passes skipTime.
     * handleSkip reads it to choose between skipping, showing the confirmation dialog and ignoring
     * the request.
     */
    public boolean isSkippable = false;
    /**
     * Prevents a second prepare when the surface is created again, for example after the activity
     * returns from the background; later creations only reattach the display.
     */
    public boolean surfaceCreated = false;
    /**
     * Captured in onPause so that onResume restarts only a video that was playing. It keeps its
     * last value when the player is already gone.
     */
    public boolean isPlayingBeforePause = false;
    public boolean isMuted = false;
    /**
     * Milliseconds of playback after which the ad becomes skippable. setSkipTime sets it before
     * the OMID session reads it.
     */
    public int skipTime;
    public Video videoAdDataObject;

    /**
     * One flag per progress mark. Each is set before its request goes out, so later timer ticks
     * don't send that mark again.
     */
    public boolean isFirstQuartileEventSend = false;
    public boolean isMidPointEventSend = false;
    public boolean isThirdQuartileEventSend = false;
    public boolean isVideoCompleteEventSend = false;
    /**
     * Makes the network impression and the OMID impression go out once, even if rendering start is
     * reported again.
     */
    public boolean impressionSent = false;

    public AdServerService service;
    public AdSession adSession;
    public VideoEvents videoEvents;
    /**
     * Kept so that onDestroy can cancel a dialog that is still showing when the activity goes
     * away.
     */
    public AlertDialog videoSkipDialog;

    /**
     * Handles both the back button and the close button. A rewarded, skippable ad ends as if
     * completed; its reward was already granted by the timer when it became skippable. A rewarded
     * ad that is not yet skippable pauses and asks for confirmation. A non-rewarded ad ignores the
     * request until it becomes skippable.
     */
    public void handleSkip() {
        if (isRewarded) { // rewarded video
            if (isSkippable) { // skip video
                ASLog.d("Skipping rewarded video", null);
                // skipVideo(false) reports the ad as completed, not closed.
                skipVideo(false);
            } else { // show confirmation dialog to close video
                // The video is paused before the dialog shows. The resume button and cancelling
                // the dialog both call resumeVideo to continue it.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pauseVideo();
                }
                showVideoSkipDialog();
            }

        } else { // non-rewarded video
            if (isSkippable) {  // skip video instantly
                ASLog.d("Skipping non-rewarded video", null);
                skipVideo(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ASLog.d("Back Button Pressed",null);
        handleSkip();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);


        // The activity requires VIDEO_DATA_OBJECT in the extras, because setSkipTime and later
        // steps read videoAdDataObject without a null check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoAdDataObject = (Video) extras.getSerializable("VIDEO_DATA_OBJECT");
            isRewarded = extras.getBoolean("IS_REWARDED");
        }

        // Must follow the extras read, because the fallback default depends on isRewarded. It must
        // also precede startOmidSession, which reports skipTime as the skip offset.
        setSkipTime();

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        videoCloseBtn = (ImageView) findViewById(R.id.video_close_btn);
        timerTextView = (TextView) findViewById(R.id.timer_textview);
        volumeBtn = (ImageView) findViewById(R.id.volume_btn);
        videoToggleBtn = (ImageView) findViewById(R.id.video_toggle_btn);
        progressIndicator = (ProgressBar) findViewById(R.id.progressIndicator);
        surfaceHolder = surfaceView.getHolder();
        // Registering this callback is what leads to playback, since the player is created in
        // surfaceCreated and not here.
        surfaceHolder.addCallback(this);

        videoCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d("Video Close Button Clicked",null);
                handleSkip();
            }
        });

        volumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleVolumeButton();
            }
        });

        videoToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is null until the surface exists and again after release, so taps at
                // those times do nothing.
                if (mediaPlayer != null) {
                    toggleVideoPlay();
                }
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d("Surface View Clicked",null);
                // A position of zero means nothing has rendered yet. After that, a tap first syncs
                // the toggle icon to the current play state, then shows or hides the toggle.
                if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
                    setVideoToggleBtnSource();
                    toggleVisibilityOfPlayButton();
                }
            }
        });


        if (!isRewarded && !isSkippable) { // close button should be visible for both rewarded and skippable videos.
            // isSkippable is still false here, so the button starts hidden for every non-rewarded
            // ad; setSkippable shows it later.
            videoCloseBtn.setVisibility(View.GONE);
        }
        // An alpha of 127 out of 255 draws the countdown background at about half opacity.
        timerTextView.getBackground().setAlpha(127);

        Retrofit.Builder builder = new Retrofit.Builder();
        // Placeholder base URL; service calls pass absolute URLs.
        builder.baseUrl("http://adserver.example");
        builder.addConverterFactory(GsonConverterFactory.create());


        Retrofit retrofit = builder.build();

        // This service sends the impression, quartile and custom tracking requests, each enqueued
        // asynchronously.
        service = retrofit.create(AdServerService.class);

        try {
            // A failure here leaves adSession or videoEvents null. The OMID calls below all check
            // for null first, so the ad still plays without measurement.
            startOmidSession();
        } catch (Exception e) {
            ASLog.e("Can't start omid session", e);
        }

        ASLog.d("Video Ad Activity created",null);

        // Set last, so the logged impression delay is measured from the end of setup.
        activityStartTime = System.currentTimeMillis();
    }

    private void showVideoSkipDialog() {
        ASLog.d("Showing Video Skip Dialog",null);

        // A new dialog is built each time and stored for onDestroy. Closing calls skipVideo(true),
        // which reports an ad-closed event instead of completion.
        videoSkipDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.close_video_title)
                .setMessage(R.string.losing_reward)
                .setPositiveButton(R.string.resume_video, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resumeVideo();
                    }
                })
                .setNegativeButton(R.string.close_video, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        skipVideo(true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        resumeVideo();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These releases also run after skipVideo or onVideoCompleted have already called them;
        // their null checks make a second call do nothing.
        releaseMediaPlayer();
        releaseTimer();
        stopOmidSession();
        if (videoSkipDialog!=null){
            ASLog.d("Canceling video skip dialog",null);
            // Cancelling fires the cancel listener, which calls resumeVideo. By now the player is
            // released and null, so that call has no effect.
            videoSkipDialog.cancel();
            videoSkipDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer!=null){
            isPlayingBeforePause = mediaPlayer.isPlaying();
        }
        if (isPlayingBeforePause) { // a video paused already sent its pause events
            pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only playback that onPause stopped. A video paused by the user or by the skip
        // dialog stays paused, because isPlayingBeforePause was recorded as false.
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0 && isPlayingBeforePause) {
            resumeVideo();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ASLog.d("Video prepared",null);
        if (mp!=null) {
            // Playback starts as soon as preparation ends, and the surface is then sized to the
            // video's aspect ratio.
            mp.start();
            resizeSurfaceView();
            // Converts the backend duration in seconds to milliseconds, for example 30.5 becomes
            // 30500. The quartile math uses this figure; the player's own duration is only logged
            // and passed to OMID.
            videoDuration = (int) (videoAdDataObject.getDuration() * 1000f); // videoDuration in millis from backend
            ASLog.d("Video duration from backend : " + videoAdDataObject.getDuration() + " seconds exact : " + mp.getDuration() + " ms", null);

            // The timer starts only after videoDuration is set, so even its first, immediate tick
            // has a duration to divide by.
            startTimer();
            sendVideoStartedEvent();
            volumeBtn.setVisibility(View.VISIBLE);

            //OM SDK CODE BELOW
            if (mp.getDuration() > 0 && videoEvents!=null) {
                // OMID receives the player's duration converted to seconds and a volume of 0 or 1
                // taken from the mute state.
                videoEvents.start(mp.getDuration() / 1000f, getVolume());
            }
            //OM SDK CODE ABOVE
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceCreated) {
            ASLog.d("Surface Already Created",null);
            if (mediaPlayer != null) {
                // On a recreated surface, reattaching the display lets the existing player
                // continue without preparing again.
                mediaPlayer.setDisplay(holder);
            }
        } else {
            ASLog.d("Surface Created",null);
            surfaceCreated = true;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDisplay(holder);
            try {
                // The player streams the media URL. prepareAsync returns at once, and onPrepared
                // runs when the player is ready.
                mediaPlayer.setDataSource(videoAdDataObject.getMediaURL());
                ASLog.d("Preparing video player",null);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);

                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onVideoCompleted();
                    }
                });

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            // Rendering start, not onPrepared, triggers the impression and the
                            // start tracking, so they follow the first visible frame.
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // INFO : 3
                                ASLog.d("Info Received : Video rendering start",null);
                                hideProgressIndicator();
                                sendVideoStartEvents();
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START: // INFO : 701
                                ASLog.d("Info Received : Buffering start",null);
                                showProgressIndicator();
                                sendBufferingStartEvents();
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END: // INFO : 702
                                ASLog.d("Info Received : Buffering end",null);
                                hideProgressIndicator();
                                sendBufferingEndEvents();
                                break;
                            case MediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH: // INFO : 703
                                ASLog.d("Info Received : Network bandwidth",null);
                                break;
                            default:
                                ASLog.d("Info Received : " + what + " " + extra,null);
                                break;
                        }
                        // Returning false reports the info as not handled by this listener.
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // The video can't play, so the ad closes rather than leave no way out.
                skipVideo(true);
            }
            ASLog.d("Surface Created Done",null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void pauseVideo() {
        ASLog.d("Pausing Video",null);
        // Does nothing before the first frame (position 0), so a video that never played sends no
        // pause events.
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
            mediaPlayer.pause();
            videoToggleBtn.setImageResource(R.drawable.play);
            sendVideoPauseEvents();
        }
    }

    public void resumeVideo() {
        ASLog.d("Resuming Video",null);
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
            // Called by the toggle button, the skip dialog and onResume. fadeOutPlayButton(true)
            // hides the toggle after a one-second delay.
            mediaPlayer.start();
            videoToggleBtn.setImageResource(R.drawable.pause);
            fadeOutPlayButton(true);
            sendVideoResumeEvents();
        }
    }

    private void setVideoToggleBtnSource() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                videoToggleBtn.setImageResource(R.drawable.pause);
            } else {
                videoToggleBtn.setImageResource(R.drawable.play);

            }
        }
    }

    private void toggleVisibilityOfPlayButton() {
        // Each tap alternates the toggle between visible and hidden.
        if (videoToggleBtn.getVisibility() == View.VISIBLE) {
            fadeOutPlayButton(false);
        } else {
            fadeInPlayButton(false);
        }
    }

    private void fadeInPlayButton(boolean delay) {
        ASLog.d("Fading In Play Button",null);
        videoToggleBtn.setVisibility(View.VISIBLE);

        // An alpha animation changes only how the view is drawn. setFillAfter keeps the final
        // opaque state after the 250 ms run, and a delay adds a one-second start offset.
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(250);
        fadeIn.setFillAfter(true);
        if (delay) {
            fadeIn.setStartOffset(1000);
        }
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoToggleBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        videoToggleBtn.startAnimation(fadeIn);
    }

    private void fadeOutPlayButton(boolean delay) {
        ASLog.d("Fading Out Play Button",null);

        // There is no fill-after here; instead, visibility becomes GONE when the animation ends,
        // so the view stays hidden rather than reappearing.
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(250);
        if (delay) {
            fadeOut.setStartOffset(1000);
        }
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoToggleBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        videoToggleBtn.startAnimation(fadeOut);
    }

    private void toggleVideoPlay() {
        ASLog.d("Toggling Video Play",null);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        }
    }

    /**
     * Runs on each rendering-start report. impressionSent limits the network impression to one
     * send, but the custom impression, creative-view and start URLs are sent every time this runs.
     */
    private void sendVideoStartEvents() {
        sendImpressionEvent();
        sendCustomImpressionEvents();
        sendCustomCreativeViewEvents();
        sendCustomStartEvents();
    }

    private void toggleVolumeButton() {
        ASLog.d("Toggling Volume Button", null);

        if (mediaPlayer != null) {
            if (isMuted) {
                // Volume switches only between full (1) and silent (0), and the matching custom
                // tracking URLs follow each change.
                mediaPlayer.setVolume(1, 1);
                isMuted = false;
                volumeBtn.setImageResource(R.drawable.volume_on);
                sendUnmuteEvents();
            } else {
                mediaPlayer.setVolume(0, 0);
                isMuted = true;
                volumeBtn.setImageResource(R.drawable.volume_off);
                sendMuteEvents();
            }

            //OM SDK CODE BELOW
            if (videoEvents!=null){
                // getVolume maps the mute flag to 0 or 1 for OMID.
                float videoMediaVolume = getVolume();
                videoEvents.volumeChange(videoMediaVolume);
            }
            //OM SDK CODE ABOVE
        }
    }

    private void sendUnmuteEvents() {
        sendCustomUnmuteEvents();
    }

    private void sendMuteEvents() {
        sendCustomMuteEvents();
    }

    private void resizeSurfaceView() {
        // getting the video resolution from the media player
        if (mediaPlayer != null) {
            int width = mediaPlayer.getVideoWidth();
            int height = mediaPlayer.getVideoHeight();
            ASLog.d("Video size width : " + width + " height : " + height,null);
            if (width == 0 || height == 0) { // size unknown: the surface keeps its layout
                return;
            }

            // Fits the video inside the screen while keeping its aspect ratio. For example, a
            // 1920x1080 video (ratio 1.78) on a 1080x2340 screen (ratio 0.46) is the wider shape,
            // so it gets width 1080 and height 1080/1.78, about 607. A video narrower than the
            // screen takes the full height instead.
            float videoProportion = (float) width / (float) height;
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            float screenProportion = (float) screenWidth / (float) screenHeight;
            android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

            if (videoProportion > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) ((float) screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * (float) screenHeight);
                lp.height = screenHeight;
            }

            surfaceView.setLayoutParams(lp);
        }
    }

    private void startTimer() {
        ASLog.d("Starting Timer",null);
        timer = new Timer();
        // Runs immediately and then every 1000 ms on the Timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Does nothing until onPrepared sets videoDuration, and nothing after the player
                // is released.
                if (videoDuration > 0 && mediaPlayer != null) {
                    try {
                        final int currentPosition = mediaPlayer.getCurrentPosition();
                        sendEventsIfNeed(currentPosition);
                        updateTimer(currentPosition);
                        // The test is strictly greater-than: with skipTime 5000, a tick at exactly
                        // 5000 ms does not unlock skipping, and the next tick does. Once
                        // isSkippable is true this block no longer runs, and sendRewardedEvent
                        // also guards against a repeat.
                        if (!isSkippable && currentPosition > skipTime) {
                            setSkippable(true);
                            if (isRewarded){
                                sendRewardedEvent();
                            }
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * manualSkip true reports the ad as closed; false reports it as completed even though playback
     * stopped early. Either way, the player and timer are released before releaseAd sends close
     * tracking and finishes.
     */
    public void skipVideo(boolean manualSkip) {
        ASLog.d("Skipping Video",null);
        if (manualSkip) {
            sendAdClosedEvent();
        } else {
            sendVideoCompletedEvent();
        }
        releaseMediaPlayer();
        releaseTimer();
        releaseAd();
    }

    private void onVideoCompleted() {
        // On a natural end, the complete tracking goes out first, then the completed broadcast and
        // the reward. A rewarded video shorter than skipTime still earns the reward here, because
        // this path does not depend on the timer.
        ASLog.d("Video completed",null);
        sendVideoCompleteTrackingEvent();
        releaseMediaPlayer();
        releaseTimer();
        sendVideoCompletedEvent();
        sendRewardedEvent();
        releaseAd();
    }

    private void releaseAd() {
        ASLog.d("Releasing Ad",null);
        sendCustomCloseEvents();
        // finish leads to onDestroy, which repeats the releases and ends the OMID session.
        finish();
    }

    private void releaseMediaPlayer() {
        ASLog.d("Releasing Media Player",null);
        if (mediaPlayer != null) {
            // Detaches the surface before release. Setting the field to null makes later calls and
            // timer ticks see no player.
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surfaceHolder != null) {
            // Removing the callback stops a later surface creation from building a new player
            // after release.
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }

        if (surfaceView != null) {
            // With the listener removed, taps on the remaining surface do nothing.
            surfaceView.setOnClickListener(null);
        }
    }

    private void releaseTimer() {
        ASLog.d("Releasing Timer",null);
        if (timer != null) {
            // cancel stops future ticks, and clearing the field lets a repeat call skip this step.
            timer.cancel();
            timer = null;
        }
    }

    private int getVolume() {
        // The OMID volume is only 0 or 1; the device volume level is not considered.
        if (isMuted) {
            return 0;
        } else {
            return 1;
        }
    }

    private void setSkipTime() {
        // The backend skip time, in milliseconds since it is compared with player positions. Zero
        // or a negative value means unset and falls back to the rewarded or non-rewarded default
        // from MobileAds.
        skipTime = videoAdDataObject.getSkipTime();
        if (skipTime <= 0) {
            if (isRewarded) {
                skipTime = MobileAds.instance.getVideoDefaultRewardTime();
            } else {
                skipTime = MobileAds.instance.getVideoDefaultSkipTime();
            }
        }
        ASLog.d("Video skip time set to " + skipTime,null);
    }

    private void updateTimer(final int currentProgress) {
        // Called from the timer thread, so the view updates are posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentProgress > skipTime) {
                    if (timerTextView.getVisibility() == View.VISIBLE) {
                        timerTextView.setVisibility(View.GONE);
                    }
                } else {
                    // Integer division rounds down. With skipTime 15000, a position of 3200 shows
                    // 11 seconds, and 14500 gives 0, which is raised to 1 so the label never reads
                    // zero.
                    int seconds = (skipTime - currentProgress) / 1000;
                    if (seconds == 0) {
                        seconds = 1;
                    }
                    if (timerTextView.getVisibility() != View.VISIBLE) {
                        timerTextView.setVisibility(View.VISIBLE);
                    }
                    // The plurals resource picks the wording for the count and formats the number
                    // into it.
                    String secondsRemainingText = getResources().getQuantityString(R.plurals.seconds_remaining, seconds, seconds);
                    timerTextView.setText(secondsRemainingText);
                }
            }
        });
    }

    private void sendEventsIfNeed(int currentPosition) {
        // The percent played is computed with integer math; for example, 8000 ms of 30000 gives
        // 26, which passes 25. The else-if chain sends at most one mark per tick, so if playback
        // jumps past several marks, the rest follow on later ticks, one per second.
        if (currentPosition * 100 / videoDuration > 25 && isFirstQuartileEventSend == false) {
            sendFirstQuartileTrackingEvent();
        } else if (currentPosition * 100 / videoDuration > 50 && isMidPointEventSend == false) {
            sendMidPointTrackingEvent();

        } else if (currentPosition * 100 / videoDuration > 75 && isThirdQuartileEventSend == false) {
            sendThirdQuartileTrackingEvent();
        }
    }

    private void sendImpressionEvent() {
        String impressionURL = videoAdDataObject.getImpressionURL();
        // A null impression URL skips both the network impression and the OMID impression.
        if (impressionURL != null && !impressionSent) {
            long now = System.currentTimeMillis();
            ASLog.d("Sending Impression Event to Ad Network... elapsed time " + (now - activityStartTime), null);
            // The flag is set before the request, so a failed impression is not retried.
            impressionSent = true;
            service.sendImpression(impressionURL).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // handle Error
                    ASLog.e("Failed to Sent Impression Event! ", t);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Helper.logImpressionResponse(response);
                }
            });

            //OM SDK CODE BELOW
            sendOmidImpression();
            //OM SDK CODE ABOVE
        }
    }

    private void sendVideoTrackingEvent(String url) {
        // Null or empty URLs are logged and dropped.
        if (url != null && !url.isEmpty()) {
            service.sendVideoTrackingEvent(url).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // handle Error
                    ASLog.e("Failed to Sent Impression Event!", null);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ASLog.d("Video Tracking Sent Event Successfully! ", null);
                }
            });
        } else {
            ASLog.e("Invalid Video Tracking URL", null);
        }
    }

    private void sendFirstQuartileTrackingEvent() {
        ASLog.d("Send First Quartile Tracking Event",null);
        // Set before sending, so the next tick moves on to the midpoint check. The OMID call is
        // posted to the main thread because this runs on the timer thread.
        isFirstQuartileEventSend = true;
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getFirstQuartile());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents!=null){
                    videoEvents.firstQuartile();
                }
            }
        });
        sendCustomFirstQuartileEvents();
    }

    private void sendMidPointTrackingEvent() {
        ASLog.d("Send Mid Point Tracking Event",null);
        // Follows the same order as the first quartile: flag first, then the tracking URL, the
        // OMID midpoint on the main thread and the custom URLs.
        isMidPointEventSend = true;
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getMidPoint());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents!=null){
                    videoEvents.midpoint();
                }
            }
        });
        sendCustomMidPointEvents();
    }

    private void sendThirdQuartileTrackingEvent() {
        ASLog.d("Send Third Quartile Tracking Event",null);
        // Setting this flag ends the quartile chain, so later ticks send no more marks.
        isThirdQuartileEventSend = true;
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getThirdQuartile());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents!=null){
                    videoEvents.thirdQuartile();
                }
            }

        });
        sendCustomThirdQuartileEvents();
    }

    private void sendVideoCompleteTrackingEvent() {
        ASLog.d("Send Video Complete Tracking Event",null);
        // Called from the completion listener before the player is released; the complete URL, the
        // OMID complete event and the custom complete URLs follow.
        isVideoCompleteEventSend = true;
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getComplete());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents!=null){
                    videoEvents.complete();
                }
            }
        });
        sendCustomCompleteEvents();
    }

    private void sendVideoStartedEvent() {
        ASLog.d("Sending Video Started Event",null);
        sendEvent(RewardedVideoAd.VIDEO_STARTED_EVENT);
    }

    private void sendVideoCompletedEvent() {
        ASLog.d("Sending Video Completed Event",null);
        sendEvent(RewardedVideoAd.VIDEO_COMPLETED_EVENT);
    }

    private void sendVideoPauseEvents() {
        if (videoEvents!=null){
            videoEvents.pause();
        }
        sendCustomPauseEvents();
    }
    private void sendVideoResumeEvents() {
        if (videoEvents!=null){
            videoEvents.resume();
        }
        sendCustomResumeEvents();
    }

    private void sendBufferingStartEvents() {

        if (videoEvents!=null){
            videoEvents.bufferStart();
        }
        sendCustomBufferStartEvents();
    }
    private void sendBufferingEndEvents() {
        if (videoEvents!=null){
            videoEvents.bufferFinish();
        }
        sendCustomBufferEndEvents();
    }



    private void sendAdClosedEvent() {
        ASLog.d("Sending Ad Closed Event",null);
        sendEvent(RewardedVideoAd.AD_CLOSED_EVENT);
    }

    /**
     * Synchronized so that calls from the timer thread and from the completion path can't both
     * pass the check. The flag lets the reward broadcast go out at most once, and a non-rewarded
     * ad never sends it.
     */
    private synchronized void sendRewardedEvent() {
        if (isRewarded && !isRewardEventSent) {
            isRewardEventSent = true;
            ASLog.d("Sending Rewarded Event",null);
            sendEvent(RewardedVideoAd.REWARDED_EVENT);
        }
    }

    private void sendClosedMessage() {
        ASLog.d("Sending Closed Message",null);
        Intent intent = new Intent("REWARDED_VIDEO_EVENT");
        intent.putExtra("REWARDED_VIDEO_EVENT_TYPE", RewardedVideoAd.CLOSED_EVENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendEvent(int event) {
        // Receivers registered with LocalBroadcastManager for REWARDED_VIDEO_EVENT get the event
        // type as an int extra under REWARDED_VIDEO_EVENT_TYPE.
        Intent intent = new Intent("REWARDED_VIDEO_EVENT");
        intent.putExtra("REWARDED_VIDEO_EVENT_TYPE", event);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void hideProgressIndicator() {
        progressIndicator.setVisibility(View.GONE);
    }

    private void showProgressIndicator() {
        progressIndicator.setVisibility(View.VISIBLE);
    }

    private void setSkippable(final boolean isSkippable) {
        // The field is written on the caller's thread; only the button change is posted to the
        // main thread.
        this.isSkippable = isSkippable;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSkippable) {
                    ASLog.d("Setting video as skippable",null);
                    videoCloseBtn.setVisibility(View.VISIBLE);
                } else {
                    // A rewarded ad keeps its close button visible, so it can always reach the
                    // confirmation dialog.
                    if (!isRewarded) {
                        videoCloseBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // CUSTOM EVENT LISTENERS

    private void sendCustomStartEvents() {
        if (videoAdDataObject != null) {
            // Each custom sender walks the same null-checked chain, so a missing custom-events or
            // tracking-events object means nothing is sent.
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getStartUrls(), "start");
            }
        }
    }

    private void sendCustomFirstQuartileEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getFirstQuartileUrls(), "first quartile");
            }
        }
    }

    private void sendCustomMidPointEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getMidpointUrls(), "mid point");
            }
        }
    }

    private void sendCustomThirdQuartileEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getThirdQuartileUrls(), "third quartile");
            }
        }
    }

    private void sendCustomCompleteEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getCompleteUrls(), "complete");
            }
        }
    }

    private void sendCustomCloseEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getCloseUrls(), "close");
            }
        }
    }

    private void sendCustomResumeEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getResumeUrls(), "resume");
            }
        }
    }

    private void sendCustomPauseEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getPauseUrls(), "pause");
            }
        }
    }

    private void sendCustomBufferStartEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getBufferStartUrls(), "buffer start");
            }
        }
    }

    private void sendCustomBufferEndEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getBufferEndUrls(), "buffer end");
            }
        }
    }

    private void sendCustomMuteEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getMuteUrls(), "mute");
            }
        }
    }

    private void sendCustomUnmuteEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getUnmuteUrls(), "unmute");
            }
        }
    }

    private void sendCustomCreativeViewEvents() {
        if (videoAdDataObject != null) {
            if (videoAdDataObject.getCustomEvents() != null && videoAdDataObject.getCustomEvents().getTrackingEvents()!=null) {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getTrackingEvents().getCreativeViewUrls(), "creative view");
            }
        }
    }

    private void sendCustomImpressionEvents() {
        if (videoAdDataObject != null) {
            // Impression URLs sit directly on the custom events rather than under the tracking
            // events, so only that level is checked.
            if (videoAdDataObject.getCustomEvents() != null)    {
                sendCustomEvents(videoAdDataObject.getCustomEvents().getImpressionUrls(), "impression");
            }
        }
    }

    private void sendCustomEvents(ArrayList<String> trackingUrls, String event) {
        // Each URL gets its own request, so a URL listed twice is sent twice.
        if (trackingUrls != null && trackingUrls.size() > 0) {
            for (String url : trackingUrls) {
                ASLog.d("Sending custom video " + event + " event to " + url, null);
                sendCustomEventTo(url, event);
            }
        }
    }

    private void sendCustomEventTo(String url, final String event) {
        // The outcome is only logged; a failed request is not retried.
        service.get(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ASLog.d("Custom video " + event + " event sent successfully!",null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ASLog.e("Failed to sent custom video " + event + " event!",null);
            }
        });
    }



    //OM SDK  ------------------------------------------------------------------------------------

    private void stopOmidSession() {
        if (adSession != null) {
            ASLog.d("Stopping Omid Ad Session",null);
            // Finishing the session and clearing the field means later OMID calls are skipped by
            // their null checks.
            adSession.finish();
            adSession = null;
        }
    }

    private void sendOmidImpression() {
        if (adSession != null) {
            ASLog.d("Sending Omid Impression",null);
            // A new AdEvents object is created for the session on each call; impressionSent limits
            // this to one call.
            AdEvents.createAdEvents(adSession).impressionOccurred();
        }
    }

    private void startOmidSession() {
        ASLog.d("Starting Omid Ad Session",null);
        Context context = this.getApplicationContext();

        // With both owners native, impressions and video events are reported from this code rather
        // than from a script.
        AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                Owner.NATIVE,
                Owner.NATIVE,
                false);

        Partner partner = Partner.createPartner("com.fentavio.adsdk", "1.4.0");
        String omidJS = OmidUtil.getOmidJs(context);
        // The verification resources come from the ad data, so this step also needs
        // videoAdDataObject to be non-null.
        List<VerificationScriptResource> verificationScriptResources = OmidUtil.getVerificationScriptResources(videoAdDataObject.getVerificationResources());

        AdSessionContext adSessionContext = AdSessionContext.createNativeAdSessionContext(
                partner,
                omidJS,
                verificationScriptResources,
                ""); // empty content url

        adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
        if (adSession != null) {
            // create the video events object for this session
            videoEvents = VideoEvents.createVideoEvents(adSession);
            ViewGroup adView = (ViewGroup) findViewById(android.R.id.content);
            // The measured view is the first child of the content frame, which is the root of the
            // inflated activity_video_ad layout.
            adSession.registerAdView(adView.getChildAt(0));
            adSession.start();

            if (videoEvents!=null){
                // Converts skipTime from milliseconds to seconds, for example 5000 becomes 5.0. It
                // is reported as a skippable, autoplaying, standalone video.
                float skipOffset = (float) skipTime/1000;
                videoEvents.loaded(VastProperties.createVastPropertiesForSkippableVideo(skipOffset, true, Position.STANDALONE));
            }
        }
    }
    //OM SDK END----------------------------------------------------------------------------------
}
