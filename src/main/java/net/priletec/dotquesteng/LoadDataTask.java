/*
 * Loads game data off the UI thread behind a progress panel that is shown before the work starts.
 * The background step calls copy2Local, creates the data directory on external storage if needed
 * and passes it to dataInit. Completion fades the panel out over 300 ms, after which
 * ViewAttachTask creates the game view.
 */
package net.priletec.dotquesteng;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.File;
import java.io.IOException;

class LoadDataTask extends AsyncTask<Void, Void, Void>{

	final DotQuestEngActivity activity;

	LoadDataTask(DotQuestEngActivity activity){
		this.activity = activity;
	}

	protected Void prepareData(Void... param) {
		try {
			// A failed copy is only logged, and loading still continues.
			activity.copy2Local();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//文字列変数dataPathにデータの格納先パスを指定
		String dataPath = Environment.getExternalStorageDirectory()+ "/dotquest/dotquest_en/";

		//※DirectroyがなければDirectoryを作成
		new File(dataPath).mkdirs();

		// データをロード
		activity.dataInit(dataPath);


		return null;
	}

	protected void fadeOutProgress(Void result){
		super.onPostExecute(result);

		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		activity.findViewById(R.id.progressPanel).startAnimation(anim);
		activity.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.progressText).setVisibility(View.INVISIBLE);

		Handler h = new Handler();
		// The Handler is made in onPostExecute, which runs on the UI thread, so the view is
		// attached there once the 300 ms fade has ended.
		h.postDelayed(new ViewAttachTask(this), 300);

	}


	@Override
	protected Void doInBackground(Void... params) {
		return prepareData(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		fadeOutProgress(result);
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		activity.findViewById(R.id.progressPanel).setVisibility(View.VISIBLE);
	}
}
