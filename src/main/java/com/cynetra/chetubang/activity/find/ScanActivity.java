/*
 * Scans codes from the camera preview. The camera opens in onResume. Once the surface exists it
 * becomes the preview display, and a PreviewCallbackImpl bound to this activity receives the
 * frames. When the surface gets its size, the preview is set to the largest supported size within
 * 320×240, rotated 90 degrees and started. handleMessage turns msg.obj into text, opens
 * ShowCodeResultActivity with it and finishes; onPause stops and releases the camera and also
 * finishes.
 */
package com.cynetra.chetubang.activity.find;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.ShowCodeResultActivity;
import com.cynetra.chetubang.qrcode.PreviewCallbackImpl;

import java.io.IOException;
import java.lang.reflect.Method;

public class ScanActivity extends BaseActivity implements Handler.Callback {
	
	private Camera mCamera;
	/**
	 * True only between startPreview and onPause, so stopPreview is called only while the preview
	 * is running.
	 */
	private boolean inPreview;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Created on the activity's thread with this activity as its callback, so messages sent to it
	 * run handleMessage there; getHandler exposes it.
	 */
	private final Handler mHandler = new Handler(this);
	
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("扫一扫", null);
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(surfaceCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
	}
	
	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.setPreviewCallback(new PreviewCallbackImpl(ScanActivity.this));
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Camera.Parameters parameters = mCamera.getParameters();
			
			//获取摄像头支持的PreviewSize列表
			Camera.Size optimalSize = getBestPreviewSize(320, 240, parameters);
			if (optimalSize != null) {
				parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			}
			setDisplayOrientation(mCamera, 90);
			
			// Parameters are applied before startPreview, and inPreview is set afterwards for
			// onPause.
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			inPreview = true;
		}
		
		// Picks the supported size with the largest area that fits within both limits, or null if
		// none fits, in which case the default size stays. For example, 176×144, 320×240 and
		// 640×480 give 320×240, since 76800 beats 25344 and 640×480 is too big.
		private Camera.Size getBestPreviewSize(int targetWidth, int targetHeight, Camera.Parameters parameters) {
			Camera.Size result = null;
			
			for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
				if (size.width <= targetWidth && size.height <= targetHeight) {
					if (result == null) {
						result = size;
					} else {
						int resultArea = result.width * result.height;
						int newArea = size.width * size.height;
						
						if (newArea > resultArea) {
							result = size;
						}
					}
				}
			}
			return result;
		}
		
		// The method is looked up by reflection; any failure is printed and the preview keeps its
		// default orientation.
		private void setDisplayOrientation(Camera camera, int angle) {
			try {
				Method method = camera.getClass().getMethod("setDisplayOrientation", int.class);
				if (method != null) method.invoke(camera, angle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		Intent intent = new Intent(mContext, ShowCodeResultActivity.class);
		intent.putExtra("result", msg.obj.toString());
		startActivity(intent);
		finish();
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The preview callback is cleared before release, so PreviewCallbackImpl gets no further
		// frames from this camera.
		mCamera.setPreviewCallback(null);
		if (inPreview) {
			mCamera.stopPreview();
		}
		inPreview = false;
		mCamera.release();
		mCamera = null;
		// Any pause finishes the activity, so onResume does not run again on this instance.
		finish();
	}
}
