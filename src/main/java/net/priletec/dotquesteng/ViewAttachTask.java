/*
 * Runs after data loading to create the game view, add it to the content panel and set up the ad
 * view; the view's renderer then starts the game.
 */
package net.priletec.dotquesteng;

class ViewAttachTask implements Runnable {
	final LoadDataTask task;
	ViewAttachTask(LoadDataTask task){
		this.task = task;
	}
	@Override
	public void run() {
		task.activity.mGLView = new GameView(task.activity, task.activity);
		task.activity.gameContentPanel.addView(task.activity.mGLView);

		task.activity.adView = task.activity.findViewById(R.id.adView);
		task.activity.initAdView();
	}
}
