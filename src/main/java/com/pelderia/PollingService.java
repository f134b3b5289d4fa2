/*
 * Runs EvmenixApplication.MessageThreadRun repeatedly on a Timer thread while the service is
 * alive. The timer is created and scheduled in onCreate and cancelled in onDestroy. onBind returns
 * null, so clients can start the service but cannot bind to it.
 */
package com.pelderia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelderia.tool.EvmenixApplication;

import java.util.Timer;
import java.util.TimerTask;

public class PollingService extends Service{
	private Timer timer;
	private TimerTask messageTimerTask;
	/**
	 * 1000 * 60 * 4 = 240000 ms, or four minutes. It is used as both the initial delay and the
	 * period, so the first run comes four minutes after creation.
	 */
	private final int MESSAGE_DELAYTIME=1000 * 60*4;

	public PollingService() {
	}
	
	@Override
	public void onCreate() {
		Log.e("dz", "PollingService onCreate");
		timer=new Timer();

		startMessageTimerTask();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void onDestroy() {
		stopTimerTask();
		super.onDestroy();
	}
	
	private void startMessageTimerTask() {
		messageTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread, not the main thread.
				EvmenixApplication app = (EvmenixApplication) getApplication();
				app.MessageThreadRun();
			}
		};
		timer.schedule(messageTimerTask, MESSAGE_DELAYTIME, MESSAGE_DELAYTIME);
	}

	
	
    /*
     * 取消定时管理
     */
    private void stopTimerTask() {
		if (messageTimerTask != null) {
			messageTimerTask.cancel();
			messageTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
    }
}
