/*
 * Runs the game on the GLSurfaceView render thread. Creating the surface registers the native
 * sound callbacks, initializes the game at 640x960 and posts a layout pass. Each frame then
 * updates the game unless it is paused, sleeps to hold the activity's target frame rate and counts
 * frames per second.
 */
package net.priletec.dotquesteng;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.priletec.sound.SoundPalette;

class GameRenderer implements GLSurfaceView.Renderer {

	GameRenderer(DotQuestEngActivity activity){
		this.activity = activity;
	}

	final DotQuestEngActivity activity;

	private long frameDelta;
	private long elapsedMillis;
	private int frameCount;
	private int fps;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i("func", "onSurfaceCreated()");

		SoundPalette.instance().nativeRegisterCallbacks();

		// ゲーム初期化
		activity.gameInit(640, 960);
		activity.handler.post(new LayoutUpdater(this));
		// Seeds the frame timer so the first frame is measured from surface creation.
		lastFrameTime = System.currentTimeMillis();
	}

	private long lastFrameTime;
	public void onDrawFrame(GL10 gl) {

		// Update...
		if(!activity.isPaused){
			activity.gameUpdate();
		}

		frameDelta = System.currentTimeMillis() - lastFrameTime;
        // Pads each frame to 1000/fps_time ms in integer division: with fps_time 30 the target is
        // 33, so a frame whose update took 10 ms sleeps 23 and frameDelta becomes 33.
        long sleepTime = 1000/activity.fps_time-frameDelta;
        if(sleepTime>0) {
            frameDelta+=sleepTime;
            try {
                Thread.sleep (sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
          }
		lastFrameTime = System.currentTimeMillis();

		// Update fps
		elapsedMillis += frameDelta;
		frameCount++;
		if (elapsedMillis >= 1000){
			fps = frameCount;
			frameCount = 0;
			elapsedMillis = 0;
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

}
