package net.priletec.dotquesteng;

import android.view.View;

/**
 * Opens the other-games link when the fallback image, shown in place of a failed ad, is clicked.
 */
class AdImageClickListener implements View.OnClickListener
{
	private final DotQuestEngActivity activity;
	AdImageClickListener( DotQuestEngActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.otherGames();
	}
}
