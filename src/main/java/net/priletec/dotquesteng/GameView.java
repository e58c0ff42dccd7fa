/*
 * Hosts the GL surface and turns raw touches into game input. Down, up and move reach the
 * activity's mouse handlers in 320x480 game coordinates, and moves are sent only after the finger
 * leaves a small radius. A double tap becomes a long press at the last down position.
 */
package net.priletec.dotquesteng;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class GameView extends GLSurfaceView implements
	GestureDetector.OnDoubleTapListener,
	GestureDetector.OnGestureListener
{
	final DotQuestEngActivity activity;
	GameRenderer renderer;
	public GameView(DotQuestEngActivity activity, Context context) {
		super(context);
		this.activity = activity;
		renderer = new GameRenderer(activity);
		setRenderer(renderer);
 		gestureDetector = new GestureDetector(context, this);
 		getHolder().setFixedSize(640, 960);
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// lastX and lastY are set on each ACTION_DOWN before the detector sees the event, so this
		// is the position of the second tap.
		activity.onMouseLongDown(lastX,lastY);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	boolean touching = false;
	int downX;
	int downY;
	int lastX;
	int lastY;
	boolean moved = false;
	@Override
	public boolean onTouchEvent(MotionEvent e){

		// 画面座標を 320x480 のゲーム座標に変換
		int x = ((int)e.getX())*320/getWidth();
		int y = ((int)e.getY())*480/getHeight();

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			touching = true;

			downX = x;
			downY = y;
			lastX = x;
			lastY = y;
			moved = false;
			activity.onMouseDown(x,y);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			touching = false;

			activity.onMouseUp(x,y);
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && touching) {
			// 移動量の二乗がしきい値(1000)を超えたらムーブする
			if ((downX - x) * (downX - x)
					+ (downY - y) * (downY - y) > 1000) {
				moved = true;
			}
			if (moved) {
				activity.onMouseMove(x,y);
			}
		}

		this.gestureDetector.onTouchEvent(e);

		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}

	GestureDetector gestureDetector;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    super.surfaceDestroyed(holder);
	}

}
