/*
 * Runs from the handler and passes BlogLinkRunnable to the UI thread, giving itself as owner.
 */
package net.priletec.dotquesteng;

class OtherGamesRunnable implements Runnable
{
	final DotQuestEngActivity activity;
	OtherGamesRunnable( DotQuestEngActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new BlogLinkRunnable(this));
	}
}
