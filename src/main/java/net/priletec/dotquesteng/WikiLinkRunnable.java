/*
 * Opens the address held in the url_wiki string resource with an ACTION_VIEW intent started from
 * the given activity, so an installed app that handles that address shows it.
 */
package net.priletec.dotquesteng;

import android.content.Intent;
import android.net.Uri;

class WikiLinkRunnable implements Runnable
{
	private final DotQuestEngActivity activity;

	WikiLinkRunnable( DotQuestEngActivity activity ) {
		super();
		this.activity = activity;
	}
	@Override
	public void run() {
		Uri uri = Uri.parse(activity.getString(R.string.url_wiki));
		Intent i = new Intent( Intent.ACTION_VIEW, uri );
		activity.startActivity(i);
	}
}
