/*
 * Receives the recorder's events and turns them into activity state changes through setState
 * codes. It restarts recording or asks for the video folder depending on touchReleased. When the
 * portrait update arrives, it returns the finished video's details as the activity result.
 * Failures are logged, and codes 2, 3 and 5 additionally show a toast.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.ToastUtils;

import unnamed.UinfoListener;

class RecordVideoCallback implements UinfoListener {
	final RecordVideoController controller;
	
	RecordVideoCallback(RecordVideoController controller){
		this.controller = controller;
	}
	
    @Override
    public void onStart() {
    	controller.activity.setState(1);
    }

    @Override
    public void onSuccess(String tempVideoPath, String tempScreenshotPath) {
    	// If the touch has not been released, the activity moves to state 3; otherwise recording
    	// starts again through the controller.
    	if(!controller.activity.touchReleased){
    		controller.activity.setState(3);
    	}else{
    		controller.startRecording();
    	}
    }

    @Override
    public void onUpdate(String tempVideoPath, String tempScreenshotPath) {
    	controller.activity.setState(1);
    	// Resets the state to 1, and asks for the video folder only while the touch is still held.
    	if(!controller.activity.touchReleased){
    		controller.requestVideoFolder();
    	}
    }

    @Override
    public void onPortraitUpdated(final String videoPath, final String screenshotFilePath,
            final int duration,
            final int videoFileSize, final short portraitWidth, final short portraitHeight) {
    	controller.activity.setState(5);
    	// Reuses the activity's launching intent as the result data. The extras are videoPath,
    	// screenshotPath, duration, size, and width and height as shorts. The activity then
    	// finishes with RESULT_OK.
    	Intent intent = controller.activity.getIntent();  
    	intent.putExtra("videoPath", videoPath);
    	intent.putExtra("screenshotPath", screenshotFilePath);
    	intent.putExtra("duration", duration);
    	intent.putExtra("width", portraitWidth);
    	intent.putExtra("height", portraitHeight);
    	intent.putExtra("size", videoFileSize);
    	controller.activity.setResult(Activity.RESULT_OK, intent);
    	controller.activity.finish(); 
    }

    @Override
    public void onFail(int errCode, String errMsg) {
        DxLog.logForObject(controller.activity, "onError errCode: " + errCode + " errmsg: " + errMsg);
        // Codes 2 and 3 move the activity to state 7 and code 5 to state 1, each with a toast; any
        // other code is only logged.
        switch (errCode) {
            case 2:
            case 3:
                controller.activity.setState(7);
                ToastUtils.showToast("初始化错误，请确认您是否关闭了权限");
                break;
            case 5:
                ToastUtils.showToast("录制出错,请确认您是否关闭了录音权限");
                controller.activity.setState(1);
                break;
        }
    }
}
