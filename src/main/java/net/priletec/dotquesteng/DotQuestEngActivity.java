/*
 * Hosts the game, whose engine lives in a native library; this activity feeds it lifecycle, key
 * and pad events. It also manages sound effects, ads, the storage permission and a screen-size
 * menu. onCreate builds the layout, registers sounds with SoundPalette, then starts LoadDataTask
 * once write permission is held or the request is answered. The chosen screen mode is kept in
 * shared preferences under "screenSize" and turned into centered layout params for mGLView.
 * changeScreenMode, otherGames and wiki post small runnables to the main-thread handler, and
 * createFontData renders character grids into PNG files.
 */
package net.priletec.dotquesteng;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.priletec.sound.MediaSoundCreator;
import net.priletec.sound.SePool;
import net.priletec.sound.SoundPalette;

public class DotQuestEngActivity extends AppCompatActivity {
    /**
     * Request code checked in onRequestPermissionsResult; a result with any other code starts
     * nothing.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Set true in onPause and false in onResume.
     */
    boolean 	isPaused = false;

    private int scw = -1;
    private int sch = -1;

    /**
     * Screen modes stored under "screenSize". No mode equals -1, so -1 means that no mode has been
     * chosen.
     */
    private final int SCREEN_FULL = 1;
    private final int SCREEN_WIDTH_FIT = 2;
    private final int SCREEN_HEIGHT_FIT = 3;
    private final int SCREEN_ORIGINAL = 4;

    /**
     * Starts at 30; setFPS maps "1", "2" and "3" to 30, 45 and 60.
     */
    int fps_time = 30;

    static {
        // Loads the library behind every native method here; it runs once at class initialization,
        // before any of them can be called.
        System.loadLibrary("magic_quest");
    }

    GLSurfaceView mGLView;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on that thread.
     */
    Handler handler;
    /**
     * Stays null unless assigned elsewhere; the lifecycle methods check it, while initAdView
     * expects it to be set already.
     */
    AdView adView = null;
    /**
     * Parent frame whose width and height drive createGameViewLayout.
     */
    FrameLayout gameContentPanel;

    private native void autoSave();

    final native void dataInit(String dataPath);

    final native void gameInit(int width, int height);

    final native void gameUpdate();

    /**
     * The returned int is ignored by dispatchKeyEvent.
     */
    private native int openMenu();

    // first argument selects the pad button, second is 4 for press and 3 for release
    private native void setGamePadEvent(int button, int state);

    private native void updateScreenSize(int width, int height);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.handler = new Handler();

        // The layout must be set before findViewById can find frameLayout1.
        setContentView(R.layout.activity_dotquesteng);
        gameContentPanel = this.findViewById(R.id.frameLayout1);

        // Must run before the first onPause or onResume, which reach the palette through
        // SoundPalette.instance().
        this.initSound();

        this.startGame();
    }



    private void initSound() {
		// The number passed equals the count of addSound calls below, eighteen.
		SePool pool = new SePool(this, 18);
		pool.addSound("encount");
		pool.addSound("se_air");
		pool.addSound("se_ban");
		pool.addSound("se_claw");
		pool.addSound("se_cure");
		pool.addSound("se_elect");
		pool.addSound("se_fire");
		pool.addSound("se_ice");
		pool.addSound("se_knife");
		pool.addSound("se_poison");
		pool.addSound("se_powerdown");
		pool.addSound("se_powerup");
		pool.addSound("se_punch");
		pool.addSound("se_sord");
		pool.addSound("se_sord2");
		pool.addSound("se_sord3");
		pool.addSound("se_stick");
		pool.addSound("sleep");

		// Wraps the pool as the shared palette and gives it a MediaSoundCreator tied to this
		// package name.
		SoundPalette.create(pool).setCreater( new MediaSoundCreator(this, this.getPackageName()));
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Released only when an ad view was created.
    	if( adView != null ) {
    		adView.destroy();
    	}
    }

    @Override
    protected void onPause() {
		// flush save data
		super.onPause();
		// Native save runs on every pause, before the process may be killed without further
		// callbacks.
		autoSave();
		isPaused = true;
		// Sound is paused here and restarted in onResume.
		SoundPalette.instance().pause();
		if( adView != null ) {
    		adView.pause();
    	}
	}


	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		SoundPalette.instance().restart();
		if( adView != null ) {
    		adView.resume();
    	}
	}

    /** Copies the bundled resource files to local storage and joins the data parts into one game data file. */
    final void copy2Local() throws IOException {
    	String[] assets = getResources().getAssets().list("resource");
    	// With no resource assets the method returns before gameData.rpgd is built as well.
    	if( assets == null || assets.length == 0 )
    	{
    		Log.i("copy", "fileList is null");
    		return;
    	}
    	AssetManager assetManager = getResources().getAssets();
    	// Each asset is written under its own name in private storage; MODE_PRIVATE replaces any
    	// earlier copy.
    	for( String file : assets ) {
    		InputStream input = assetManager.open("resource/"+file);
    		FileOutputStream	output = openFileOutput(file, MODE_PRIVATE);

    		try {
    			byte[] buffer = new byte[4096];
    			int l;
    			while( true ) {
    				// read returns -1 at end of stream; each pass writes exactly the l bytes just
    				// read.
    				l = input.read(buffer);
					if( -1 == l) break;
					output.write(buffer, 0, l);
    			}
    		} finally {
    			output.close();
    			input.close();
    		}
    	}

    	// save game data
    	FileOutputStream	dataOutput = openFileOutput("gameData.rpgd", MODE_PRIVATE);
    	// Parts are appended in this order, so the joined file holds the bytes of aa, then ab,
    	// then ac.
    	String dataFiles[] = {
    			"gamedataaa",
    			"gamedataab",
    			"gamedataac",
    	};
    	try {
    		for( String file : dataFiles ) {
    			InputStream input = assetManager.open("data/"+file);
    			try {
    				byte[] buffer = new byte[4096];
    				int l;
    				while( true ) {
    					l = input.read(buffer);
						if( -1 == l) break;
						dataOutput.write(buffer, 0, l);
    				}
    			} finally {
    				input.close();
    			}
    		}
    	} finally {
    		// Closed even when a part fails to open, leaving whatever was written so far.
    		dataOutput.close();
    	}
    }

    private void startGame() {
    	// Loading starts at once when write permission is already held; otherwise it waits for
    	// onRequestPermissionsResult.
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // no explanation is shown; the permission is requested either way
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
    		new LoadDataTask(this).execute();
    	}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // For this request code loading starts whatever grantResults holds, so it also runs after
        // a denial.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                new LoadDataTask(this).execute();
            }
        }
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent ke){
	  // Keys become pad buttons: back 5, up 0, right 1, down 2, left 3, center or enter 6. Each
	  // direction also sends button 4 with the same state, so DPAD_LEFT down sends (3,4) then
	  // (4,4). Handled keys never reach super.dispatchKeyEvent.
	  if(ke.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		  if(ke.getAction() == KeyEvent.ACTION_DOWN){
			  setGamePadEvent(5, 4);
		  } else if(ke.getAction() == KeyEvent.ACTION_UP){
			  setGamePadEvent(5, 3);
		  }
	  }
	  else if( ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
		  if(ke.getAction() == KeyEvent.ACTION_DOWN){
			  setGamePadEvent(0, 4);
			  setGamePadEvent(4, 4);
		  } else if(ke.getAction() == KeyEvent.ACTION_UP){
			  setGamePadEvent(0, 3);
			  setGamePadEvent(4, 3);
		  }
	  }
	  else if( ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
		  if(ke.getAction() == KeyEvent.ACTION_DOWN){
			  setGamePadEvent(1, 4);
			  setGamePadEvent(4, 4);
		  } else if(ke.getAction() == KeyEvent.ACTION_UP){
			  setGamePadEvent(1, 3);
			  setGamePadEvent(4, 3);
		  }
	  }
	  else if( ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
		  if(ke.getAction() == KeyEvent.ACTION_DOWN){
			  setGamePadEvent(2, 4);
			  setGamePadEvent(4, 4);
		  } else if(ke.getAction() == KeyEvent.ACTION_UP){
			  setGamePadEvent(2, 3);
			  setGamePadEvent(4, 3);
		  }
	  }
	  else if( ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
		  if(ke.getAction() == KeyEvent.ACTION_DOWN){
			  setGamePadEvent(3, 4);
			  setGamePadEvent(4, 4);
		  } else if(ke.getAction() == KeyEvent.ACTION_UP){
			  setGamePadEvent(3, 3);
			  setGamePadEvent(4, 3);
		  }
	  }
	  else if( ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
	  	|| ke.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		  if(ke.getAction() == KeyEvent.ACTION_DOWN){
			  setGamePadEvent(6, 4);
		  } else if(ke.getAction() == KeyEvent.ACTION_UP){
			  setGamePadEvent(6, 3);
		  }
	  }
	  else if( ke.getKeyCode() == KeyEvent.KEYCODE_MENU) {
		  if(ke.getAction() == KeyEvent.ACTION_DOWN){
			  // Menu acts on key down only; its key up is consumed without effect.
			  openMenu();
		  }
	  }
	  else {
		// Unmapped keys take the activity's default handling and return its result.
		return super.dispatchKeyEvent(ke);
	  }
	  // Also reached for handled keys with other actions, such as repeat events, which send
	  // nothing.
	  return false;
	}

	////////////////////////////
	// Mouse Event
	final native void onMouseDown(int x, int y);

	final native void onMouseUp(int x, int y);

	final native void onMouseMove(int x, int y);

	final native void onMouseLongDown(int x, int y);
	////////////////////////////

	final void initAdView() {
		// adView must already be set. The placeholder image gets a click listener, and
		// AdVisibilityListener switches its visibility according to load results.
		final ImageView imageView = this.findViewById(R.id.imageView1);
		imageView.setOnClickListener(new AdImageClickListener(this));
		adView.setAdListener(new AdVisibilityListener(this, imageView));

		// The emulator and the listed device ids are marked as test devices, which receive test
		// ads instead of live ones.
		AdRequest request = (new AdRequest.Builder())
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("F14CF408FF2E6D0B2EB5412C8E6E98B7")
		.addTestDevice("F2A0C35E0B2EF0E5AD6A23CC5914FCF9")
		.addTestDevice("1A6D740DBC37E262AA09225FB75B0049")
		.build();
		adView.loadAd(request);
	}

	public void changeScreenMode() {
		// Posting to handler runs the opener on the main thread whichever thread calls this.
		handler.post(new ContextMenuOpener(this));
	}

	public void otherGames() {
    	// Same handler path; the runnable then moves its work to the UI thread.
    	handler.post(new OtherGamesRunnable(this));
    }

    public void wiki() {
    	handler.post(new WikiLinkRunnable(this));
    }

	public void setFPS(String fps){
		// Codes other than "1" to "3" leave fps_time unchanged; a null argument throws.
		if(fps.equals("1")){
			fps_time = 30;
		} else if(fps.equals("2")){
			fps_time = 45;
		} else if(fps.equals("3")){
			fps_time = 60;
		}
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	// Create Menu
    	getMenuInflater().inflate(R.menu.screensize_mode, menu);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
    	super.onContextMenuClosed(menu);
    	// ContextMenuOpener registers mGLView just before opening, so unregistering here stops a
    	// later long press on the game view from reopening the menu.
    	this.unregisterForContextMenu(mGLView);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	// -1 marks an item that is not a screen mode.
    	int screenMode = -1;
    	boolean	isSelected = true;
    	switch(item.getItemId()) {
    	case R.id.item3:
    		screenMode = SCREEN_ORIGINAL;
    		break;
    	case R.id.item4:
    		screenMode = SCREEN_FULL;
    		break;
    	case R.id.item5:
    		screenMode = SCREEN_WIDTH_FIT;
    		break;
    	case R.id.item6:
    		screenMode = SCREEN_HEIGHT_FIT;
    		break;
    	default:
    		isSelected = false;
    		break;
    	}

    	if (screenMode >= 0) {
    		// Saved so later createGameViewLayout(parentView) calls reuse the choice; the game
    		// view is then resized at once.
    		preferences.edit().putInt("screenSize", screenMode).apply();
        	FrameLayout.LayoutParams param = createGameViewLayout(gameContentPanel, screenMode);
        	mGLView.setLayoutParams(param);
        	mGLView.requestLayout();
    	} else {
    		// Other items go to the superclass, whose result is returned.
    		isSelected = super.onContextItemSelected(item);
    	}
    	return isSelected;
    }

    public FrameLayout.LayoutParams createGameViewLayout(FrameLayout parentView) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Before any choice the stored value is -1, which matches no mode and gives the full
        // parent size.
        return this.createGameViewLayout(parentView,
        		preferences.getInt("screenSize", -1));
    }
    public FrameLayout.LayoutParams createGameViewLayout(FrameLayout parentView, int screenSize) {
    	// Full size is the default; the fit modes keep a 320:480 ratio, multiplying before
    	// dividing so integer division loses little. Example: a 1080x1920 parent gives HEIGHT_FIT
    	// 1280x1920, wider than the parent, and WIDTH_FIT 1080x1620. Before layout the parent
    	// reports 0 by 0.
    	int viewWidth = parentView.getWidth();
    	int viewHeight = parentView.getHeight();
    	if (screenSize == SCREEN_FULL) {
    		viewWidth = parentView.getWidth();
            viewHeight = parentView.getHeight();
		} else if(screenSize == SCREEN_HEIGHT_FIT) {
			viewHeight = parentView.getHeight();
			viewWidth = viewHeight*320/480;
		} else if (screenSize == SCREEN_WIDTH_FIT) {
			viewWidth = parentView.getWidth();
			viewHeight = viewWidth*480/320;
		} else if( screenSize == SCREEN_ORIGINAL ) {
			viewWidth = 320;
			viewHeight = 480;
		}
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        // Centers the view in the frame, including when it is larger than the frame.
        param.gravity = Gravity.CENTER;
    	return param;

    }

	public void exitApp(){
		// Ends the process at once, so onPause and its autoSave do not run on this path.
		System.exit(0);
	}

    public void createFontData() {
    	// Draws grids of 12-pixel cells in white anti-aliased text of size 11 on black, saving
    	// each grid as a PNG. A cell's column is index%maxCharNum and its row is index/maxCharNum,
    	// with the baseline 10 pixels into the row.
    	int fontWidth = 12;
    	int maxCharNum = 64;
    	// 768x96 fits 8 second-byte values times 64 third-byte values, 512 cells, at 64 per row
    	// (64*12 = 768) in 8 rows (8*12 = 96).
    	Bitmap bitmap = Bitmap.createBitmap(768, 96, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);
    	Paint paint = new Paint();
        paint.setTextSize(11);
        paint.setARGB(255,  255, 255, 255);
        paint.setAntiAlias(true);

        canvas.drawARGB(255, 0,0,0);
        String	str = null;
        int		index = 0;
        // Three-byte UTF-8 sequences with a fixed first byte, the second from 0xB8 to 0xBF and the
        // third from 0x80 to 0xBF.
        for( int i = 0xB8; i <= 0xBF; ++i ) {
	    	for( int j = 0x80; j <= 0xBF; ++j, ++index) {
		        byte[] stringBuffer = new byte[3];
	    		stringBuffer[0] = (byte) 0xE4;
	    		stringBuffer[1] = (byte) i;
	    		stringBuffer[2] = (byte) j;
		        try {
					str = new String(stringBuffer, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					str =  null;
				}
				// Example: index 65 is drawn at x = 1*12 = 12, y = 1*12+10 = 22.
				canvas.drawText(str, (index%maxCharNum)*fontWidth, (index/maxCharNum)*fontWidth+10, paint);
	    	}
    	}

    	FileOutputStream outputStream = null;
        try {
			// Written to a fixed absolute path; an open failure is only logged and the sheet is
			// skipped.
			outputStream = new FileOutputStream(
					new File("/data/data/net.priletec.dotquest/files/"+"font_kanji"+"_1.png"));
			bitmap.compress(CompressFormat.PNG, 100, outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			outputStream = null;
		}

        // Five sheets, one per first byte 0xE5 to 0xE9, saved with suffixes _2 to _6.
        for( int i = 0x00; i < 0x05; ++i ) {
        	// 64 x 64 = 4096 cells at 64 per row fill 64 rows, so the sheet is 768x768.
        	Bitmap kanjiBitmap = Bitmap.createBitmap(768, 768, Bitmap.Config.ARGB_8888);
	    	Canvas kanjiCanvas = new Canvas(kanjiBitmap);
	    	kanjiCanvas.drawARGB(255, 0,0,0);
	    	// Index restarts so each sheet begins at its top left cell.
	    	index = 0;
	    	for( int l=0x80; l<=0xBF; ++l ) {
		    	for( int j = 0x80; j <= 0xBF; ++j, ++index) {
			        byte[] stringBuffer = new byte[3];
		    		stringBuffer[0] = (byte) (0xE5+i);
		    		stringBuffer[1] = (byte) l;
		    		stringBuffer[2] = (byte) j;
			        try {
						str = new String(stringBuffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						str =  null;
					}
					kanjiCanvas.drawText(str, (index%maxCharNum)*fontWidth, (index/maxCharNum)*fontWidth+10, paint);
		    	}
	    	}

	    	outputStream = null;
	        try {
				outputStream = new FileOutputStream(
						new File("/data/data/net.priletec.dotquest/files/"+"font_kanji"+"_"+(i+2)+".png"));
				kanjiBitmap.compress(CompressFormat.PNG, 100, outputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				outputStream = null;
			}
        }

        fontWidth = 12;
    	maxCharNum = 16;
    	// Four second-byte values times 64 gives 256 cells; at 16 per row that is 16 rows, so
    	// 192x192.
    	Bitmap hiraganaBitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
    	canvas = new Canvas(hiraganaBitmap);
    	canvas.drawARGB(255, 0,0,0);
    	index = 0;
        for( int i = 0x80; i < 0x84; ++i ) {
	    	for( int j = 0x80; j <= 0xBF; ++j, ++index) {
		        byte[] stringBuffer = new byte[3];
	    		stringBuffer[0] = (byte) (0xE3);
	    		stringBuffer[1] = (byte) i;
	    		stringBuffer[2] = (byte) j;
		        try {
					str = new String(stringBuffer, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					str =  null;
				}
				canvas.drawText(str, (index%maxCharNum)*fontWidth, (index/maxCharNum)*fontWidth+10, paint);
	    	}
        }
        outputStream = null;
        try {
			outputStream = new FileOutputStream(
					new File("/data/data/net.priletec.dotquest/files/"+"font_hiragana"+".png"));
			hiraganaBitmap.compress(CompressFormat.PNG, 100, outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			outputStream = null;
		}


    	fontWidth = 12;
    	maxCharNum = 16;
    	// The 95 codes 0x20 to 0x7E at 16 per row need 6 rows (index 94/16 = 5), so the sheet is
    	// 72 pixels tall.
    	Bitmap asciiBitmap = Bitmap.createBitmap(192, 72, Bitmap.Config.ARGB_8888);
    	canvas = new Canvas(asciiBitmap);
    	canvas.drawARGB(255, 0,0,0);
    	index = 0;
        for( int j = 0x20; j <= 0x7e ; ++j, ++index) {
	        byte[] stringBuffer = new byte[1];
    		// Single-byte codes below 0x80 decode as one character each under UTF-8.
    		stringBuffer[0] = (byte)(j & 0xff);
	        try {
				str = new String(stringBuffer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				str =  null;
			}
			canvas.drawText(str, (index%maxCharNum)*fontWidth, (index/maxCharNum)*fontWidth+10, paint);
    	}

        outputStream = null;
        try {
			// Unlike the other sheets, this one is written to a download directory on external
			// storage.
			outputStream = new FileOutputStream(
					new File("/mnt/sdcard/download/"+"SystemFont2"+".png"));
			asciiBitmap.compress(CompressFormat.PNG, 100, outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			outputStream = null;
		}
    }
}
