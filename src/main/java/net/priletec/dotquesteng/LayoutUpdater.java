/*
 * Posted from the renderer when the surface is created, it asks the activity for layout params
 * built from the game content panel, applies them to the GL view and requests a new layout pass.
 */
package net.priletec.dotquesteng;

import android.widget.FrameLayout;

class LayoutUpdater implements Runnable{
	final GameRenderer renderer;
	LayoutUpdater(GameRenderer renderer){
		this.renderer = renderer;
	}
	@Override
	public void run() {
		FrameLayout.LayoutParams lp =renderer.activity.createGameViewLayout(
				renderer.activity.gameContentPanel);
		renderer.activity.mGLView.setLayoutParams(lp);
		renderer.activity.mGLView.requestLayout();
	}
}
