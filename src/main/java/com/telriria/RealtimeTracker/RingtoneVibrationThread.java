/*
 * Thread that keeps an alert going for up to durationMillis and then undoes it, reporting
 * completion to RemoteCommandHandler even when the loop ends with an error. The loop also ends
 * early once TrackingService.running turns false. streamVolume and ringerMode are the values
 * written back to the music stream and ringer afterwards.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;

final class RingtoneVibrationThread extends Thread {
  final long startTime;
  final long durationMillis;
  final MediaPlayer player;
  final Vibrator vibrator;
  final AudioManager audioManager;
  final int streamVolume;
  final int ringerMode;
  final Context context;

  RingtoneVibrationThread(long startTime, long durationMillis, MediaPlayer player, Vibrator vibrator, AudioManager audioManager, int streamVolume, int ringerMode, Context context) {
    this.startTime = startTime;
    this.durationMillis=durationMillis;
    this.player=player;
    this.vibrator=vibrator;
    this.audioManager=audioManager;
    this.streamVolume=streamVolume;
    this.ringerMode=ringerMode;
    this.context=context;
  }



  @Override
  public void run() {
    try {
      // startTime must come from SystemClock.elapsedRealtime; with durationMillis 10000, the loop
      // makes about ten one-second checks.
      while ((SystemClock.elapsedRealtime() - startTime < durationMillis) && TrackingService.running) {
        // Check every second and restart playback if it has stopped
        Thread.sleep(1000);
        if(player!=null && !player.isPlaying()) {
          player.start();
        }
      }    }
    catch (Throwable e) {
    }
    finally {
      // Stop the vibration first, then the playback, then restore the previous volume and ringer mode
      if (vibrator != null) {
        vibrator.cancel();
      }
      if(player!=null) {
        player.stop();
        player.release();
      }
      if(audioManager!=null) {
        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the restore itself from sounding or vibrating.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setRingerMode(ringerMode);
      }

    }

    // Report that making noise has finished
    RemoteCommandHandler.onMakeNoiseCompleted(context, true);

  }
}
