/*
 * Implements RecordControl by forwarding every call to RecordManager tagged with the CUSTOM record
 * type, so the recording state lives in RecordManager and not here.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

import com.naver.glink.android.sdk.GlinkScreenHelper;

public class CustomRecordControl implements RecordControl {

	/**
	 * Returns a new instance on each call; it holds no fields of its own.
	 */
	public static RecordControl getInstance() {
		return new CustomRecordControl();
	}

	@Override
	public void startRecording(Fragment parent, RecordSettings settings) {
		RecordManager.startRecord(parent, settings, RecordManager.RECORD_TYPE.CUSTOM);
	}

	@Override
	public void stopRecording() {
		RecordManager.stopRecord(RecordManager.RECORD_TYPE.CUSTOM);
	}

	@Override
	public boolean isRecording() {
		// Reports not recording while the screen helper says recording is unavailable, without
		// asking RecordManager.
		if (!GlinkScreenHelper.isRecordAvailable()) {
			return false;
		}
		return RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.CUSTOM);
	}

	@Override
	public void setRecordListener(RecordManager.RecordStateListener listener) {
		RecordManager.getInstance().setRecordStateListener(listener);
	}
}
