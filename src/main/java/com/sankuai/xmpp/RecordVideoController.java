/*
 * Thin wrapper around VideoRecorder for RecordVideoActivity; most methods forward straight to the
 * recorder. Events from the recorder come back through a RecordVideoCallback bound to this
 * controller, which drives the activity's state.
 */
package com.sankuai.xmpp;

import android.view.SurfaceHolder;

import unnamed.UinfoListener;
import unnamed.VideoRecorder;
import unnamed.VideoFolderQuery;

class RecordVideoController{
	private VideoRecorder recorder;
	
	private UinfoListener callback;
	
	final RecordVideoActivity activity;
	
	RecordVideoController(RecordVideoActivity activity){
		this.activity = activity;
		// The callback has to exist before the recorder, because the recorder's constructor
		// receives it.
		callback = new RecordVideoCallback(this);
		recorder = new VideoRecorder(callback);
	}
	
	
	public void attachSurface(SurfaceHolder sh){
		recorder.attachSurface(sh);
	}
	
	/**
	 * Builds a VideoFolderQuery from activity.session; the session must be set before this is
	 * called.
	 */
	public void requestVideoFolder(){
		VideoFolderQuery query = new VideoFolderQuery();
		// Posts the session's chat type on the background bus.
		query.chatType = activity.session.getChatType();
	    activity.backgroundBus.post(query);
	}
	
	public void startRecording(){
		recorder.start();
	}
	
	public void pauseRecording(){
		recorder.pause();
	}
	
	public void resumeRecording(){
		recorder.resume();
	}
	
	public void stopRecording(){
		recorder.stop();
	}
	
	public void setOutputPath(String outputPath){
		recorder.setOutputPath(outputPath);
	}
}
