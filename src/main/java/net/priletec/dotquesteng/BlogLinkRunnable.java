/*
 * Opens a fixed blog address with an ACTION_VIEW intent, started through the activity held by the
 * owning OtherGamesRunnable.
 */
package net.priletec.dotquesteng;

import android.content.Intent;
import android.net.Uri;

class BlogLinkRunnable implements Runnable
{
	private final OtherGamesRunnable owner;
	BlogLinkRunnable(  OtherGamesRunnable owner ) {
		super();
		this.owner = owner;
	}
	@Override
	public void run() {
		Uri uri = Uri.parse("http://devblog.example/");
		Intent i = new Intent( Intent.ACTION_VIEW, uri );
		owner.activity.startActivity(i);
	}
}
