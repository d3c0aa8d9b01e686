/*
 * Plays one background sound on its own thread and shows a removable row for it in the activity's
 * bgsoundLayout. Type "0" reads an asset and type "1" passes the path to MediaPlayer; any other
 * type does nothing. Once playback starts, a TextView with the sound's id is posted to the
 * handler. Tapping that view, playback finishing, or one of the caught load errors calls
 * closeMediaPlayer, which releases the player and posts the removal of the view with that id.
 */
package com.pelneza;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class BgsoundThread extends Thread {

	Activity activity;
	MediaPlayer mp;
	/**
	 * Both runnables posted here change views, so this handler has to belong to the UI thread.
	 */
	Handler handler;
	String path;
	String type;
	String name;
	/**
	 * Parsed with Integer.valueOf to serve as the row's view id, so it must be a decimal integer
	 * string.
	 */
	String id;
	
	public BgsoundThread(Activity activity, String id, String name, String path, String type, Handler handler) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.type = type;
		this.activity = activity;
		this.handler = handler;
	}
    
    /**
     * The null check makes a second call skip release; the view removal is still posted each time.
     */
    public void closeMediaPlayer() {
    	if (mp != null) {
    		mp.release();
    		mp = null;
    	}
    	
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout bgsoundLayout = (LinearLayout) BgsoundThread.this.activity.findViewById(R.id.bgsoundLayout);
				bgsoundLayout.removeView(bgsoundLayout.findViewById(Integer.valueOf(BgsoundThread.this.id)));
			}
		});
    }
    

    public void run() {
    	try {
	    	if (type.equals("0")) {
		        mp = new MediaPlayer();
		        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		        AssetFileDescriptor file = activity.getAssets().openFd(path);
		        try {
			        // The offset and length pick this asset's bytes out of the file descriptor.
			        mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			        mp.prepare();
		        } finally {
			        // The descriptor is closed only after prepare() has read from it, or failed.
			        file.close();
		        }
		        mp.start();
		        
		    	// Reached only if prepare and start succeeded. An exception above jumps to a catch
		    	// block, so no row is added; the removal posted from that catch looks for a row
		    	// that was never added.
		    	handler.post(new Runnable() {
		    		
					@Override
					public void run() {
						LinearLayout bgsoundLayout = (LinearLayout) BgsoundThread.this.activity.findViewById(R.id.bgsoundLayout);
						TextView view = new TextView(activity);
				        // This id is the link that lets closeMediaPlayer find and remove the row.
				        view.setId(Integer.valueOf(id));
				        view.setText(name);
				        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cha, 0);
				        //可以绑定触发事件，
				        view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								closeMediaPlayer();
							}
						});
						bgsoundLayout.addView(view);
					}
				});
				
		        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Completion releases the player and removes the row.
						closeMediaPlayer();
					}
				});
	    	} else if (type.equals("1")) {
		        mp = new MediaPlayer();
		        // Here the path is handed to MediaPlayer as given, not opened from assets.
		        mp.setDataSource(path);
		        mp.prepare();
		        mp.start();
		        
		    	handler.post(new Runnable() {
		    		
					@Override
					public void run() {
						LinearLayout bgsoundLayout = (LinearLayout) BgsoundThread.this.activity.findViewById(R.id.bgsoundLayout);
						TextView view = new TextView(activity);
				        view.setId(Integer.valueOf(id));
				        view.setText(name);
				        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cha, 0);
				        //可以绑定触发事件，
				        view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								closeMediaPlayer();
							}
						});
						bgsoundLayout.addView(view);
					}
				});
				
		        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						closeMediaPlayer();
					}
				});
	    	}
    	} catch (Resources.NotFoundException e) {
	        // Each of the four catch blocks logs and calls closeMediaPlayer. Exceptions of any
	        // other type are not caught here.
	        e.printStackTrace();
	        closeMediaPlayer();
    	} catch (IllegalArgumentException e) {
	        e.printStackTrace();
	        closeMediaPlayer();
    	} catch (IllegalStateException e) {
	        e.printStackTrace();
	        closeMediaPlayer();
    	} catch (IOException e) {
	        e.printStackTrace();
	        closeMediaPlayer();
    	}
    }
}
