/*
 * Stores a numbered list of offline record strings in an Intent, with one extra per record plus a
 * separate count; addRecord and setRecordSize return this so calls can be chained.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputOfflineRecord extends BaseDecoration{
	public static final String RECORD = "record";
	public static final String RECORD_NUM = "record_num";
	
	public OutputOfflineRecord() {
		super(new Intent());
	}
	
	public OutputOfflineRecord(Intent intent) {
		super(intent);
	}
	
	public OutputOfflineRecord addRecord(int index, String record){
		// The key is the prefix plus the index, so index 3 gives "record3"; the count is not
		// updated here and must be set through setRecordSize.
		intent.putExtra(RECORD + index, record);
		return this;
	}
	
	public String getRecord(int index){
		return intent.getStringExtra(RECORD + index);
	}
	
	public OutputOfflineRecord setRecordSize(int recordNum){
		intent.putExtra(RECORD_NUM, recordNum);
		return this;
	}
	
	public int getRecordSize(){
		return intent.getIntExtra(RECORD_NUM, 0);
	}
	
}
