/*
 * Applies user drags on a seek bar directly to the music stream volume and shows the system volume
 * UI; changes made in code are ignored, so setting the bar's position does not change the volume.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SysSettingParamsFragment fragment;
   VolumeSeekListener(SysSettingParamsFragment fragment) {
       this.fragment = fragment;
   }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress is passed unchanged as the volume index, and getActivity() is dereferenced, so
        // the fragment must still be attached.
        if (fromUser) {
            ((AudioManager) fragment.getActivity().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
