/*
 * Typed wrapper over the inherited Intent's extras holding up to three magnetic-stripe tracks and
 * a presence flag for each track, read back by 1-based track number.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputBaseMagCardInfo extends BaseDecoration{
	public static final String HAS_TRACK_FLAG = "hasTrack";
	public static final String TRACK_FLAG = "tracks";
	
	public OutputBaseMagCardInfo() {
		super(new Intent());
	}
	public OutputBaseMagCardInfo(Intent intent) {
		super(intent);
	}

	/**
	 * 设置基础磁条卡3磁道存在标志，长度为3
	 * @param hasTrack
	 * @return
	 */
	public OutputBaseMagCardInfo setHasTracks(boolean[] hasTrack){
		intent.putExtra(HAS_TRACK_FLAG, hasTrack);
		return this;
	}
	
	/**
	 * 获取是否存在指定磁道
	 * @param index 表示磁道数( 1,2,3).
	 */
	public boolean hasTrack(int index){
		// Track numbers 1 to 3 map to array slots 0 to 2, so hasTrack(2) reads slot 1. Any other
		// number, or a missing array, gives false.
		if(index<1||3<index){
			return false;
		}
		boolean[] hasTracks = getHasTracks();
		if(hasTracks == null){
			return false;
		}else{
			return hasTracks[index-1];
		}
	}
	
	/**
	 * 设置基础磁条卡3磁道数据
	 * @param tracks
	 * @return
	 */
	public OutputBaseMagCardInfo setTracks(String[] tracks){
		intent.putExtra(TRACK_FLAG, tracks);
		return this;
	}
	
	
	public boolean[] getHasTracks(){
		return intent.getBooleanArrayExtra(HAS_TRACK_FLAG);
	}
	
	public String[] getTracks(){
		return intent.getStringArrayExtra(TRACK_FLAG);
	}
	
	public String getTrack(int index){
		if(index<1||3<index){
			// Uses the same mapping as hasTrack, returning null for an out-of-range number or an
			// absent track array.
			return null;
		}
		String[]  tracks = getTracks();
		if(tracks == null){
			return null;
		}else{
			return tracks[index-1];
		}
	}
}
