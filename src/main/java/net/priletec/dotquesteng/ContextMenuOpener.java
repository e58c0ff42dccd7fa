/*
 * Registers the game view for a context menu and opens it at once; onContextMenuClosed undoes the
 * registration.
 */
package net.priletec.dotquesteng;

class ContextMenuOpener implements Runnable {
	final DotQuestEngActivity	activity;
	ContextMenuOpener( DotQuestEngActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.registerForContextMenu(activity.mGLView);
		activity.openContextMenu(activity.mGLView);
	}
};
