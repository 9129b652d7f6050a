package com.garvinix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvinix.util.BitmapRecovery;
import com.garvinix.vo.Channel;
import com.garvinix.vo.Video;

import java.util.Formatter;
import java.util.Locale;

/**
 * A VideoController is a view containing controls for a MediaPlayer.
 * The controller contains a specific VideoView. Moreover it contains
 * information about the channel current video and the next. Furthermore
 * user can use the buttons to play the previous or the next video. 
 */
public class VideoController{
	
	private Channel channel = null;
	private String currentURLVideo = null;
	private int currentVideoIndex = -1;
	private Typeface tf = null;
	
	// Video stuff
	private VideoView mVideoView = null;
	private boolean firstFlag = true; 
	
	// Popups stuff
	private boolean mShowing = false;
    private boolean mDragging = false;
    private PopupWindow mWindow = null;
    private PopupWindow mInfoWindow =  null;
    
    // Views stuff
    private Context mContext = null;
    // Save instance
    private Bundle mBundle = null;
    //  View of the bottom menu
    private View mRoot = null;
    // Top menu
    private View mInfo = null;
    // Buffer Handler
    private int SHOW_PROGRESS = 1;
    // Dimension
    private int popupHeight = 0;
    // Buttons
    private ImageView mPlay = null;
    private SeekBar mProgress = null;
    private TextView mTimeInfo = null;
    private LinearLayout mNextButton = null;
    private LinearLayout mPrevButton = null;
    
    // Info
    private View mShare = null;
    private TextView mCurrArtist = null;
    private TextView mNextArtist = null;
    private TextView mPrevArtist = null;
    private TextView mCurrTrack = null;
    private TextView mNextTrack = null;
    private TextView mPrevTrack = null;
    private ImageView mNextThumb = null;
    private ImageView mPrevThumb = null;
    
    // Callers
    private ApiCaller mApiCaller = null;
    private BitmapRecovery mNextThumbR = null;
    private BitmapRecovery mPrevThumbR = null;
	
    /**
     * Constructor
     * @param context Activity context
     * @param savedInstanceState Bundle that saves the instance
     */
	public VideoController(Context context, Bundle savedInstanceState) {
		mContext = context;
		this.channel = ((LoaderI) mContext.getApplicationContext()).getChannel();
		mBundle = savedInstanceState;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Compute the popup height based on screen rotation (landscape, portait)
		popupHeight = display.getHeight() > display.getWidth() ? display.getWidth()/4 : display.getHeight()/4;
		tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/PT_SansNWB.ttf");
		makeControllerView();
	}

	/**
	 * Methods that initilize the videoView (and set it as current) and other fields
	 * like buttons, etc. 
	 * @param argVideoView Current VideoView
	 */
	public void setVideoView(VideoView argVideoView) {
		if (argVideoView != null) {
			mVideoView = argVideoView;
			mVideoView.setOnTouchListener(mOnTouchListener);
			mVideoView.setOnCompletionListener(mOnCompletionListener);
			if (mBundle != null && mBundle.containsKey("VIDEO_INDEX")) {
				// Restore instance: take info from the bundle
				firstFlag = false;
				Log.d("api", "restaurando actividad");
				this.currentVideoIndex = mBundle.getInt("VIDEO_INDEX");
				this.currentURLVideo = mBundle.getString("VIDEO_URL");
				setNextVideoInfo();
				setCurrentVideoInfo();
				setPrevVideoInfo();
				if(this.currentURLVideo != null) {
					mVideoView.setVideoPath(this.currentURLVideo);
					mVideoView.start();
					// Seeks after start() to resume at the saved position. A missing key gives 0.
					mVideoView.seekTo(mBundle.getInt("VIDEO_POSITION"));
				} else {
					// No URL was saved, because the request had not finished, so it is requested
					// again for the saved index.
					setVideo(this.currentVideoIndex);
				}
			}
			else { // Just play the first video
				// The index starts at -1, so nextVideo() moves it to 0 and plays the first video.
				nextVideo();
			}
		}
	}
	
	/**
	 * Destroy the controller 
	 */
	public void destroy(){
		if(mHandler != null) {
			mHandler.removeMessages(SHOW_PROGRESS);
			// Setting the handler to null makes later calls that use it, such as show() or the
			// seek listener, throw, so destroy() must be the last call.
			mHandler = null;
		}
		if(mWindow != null) {
			mWindow.dismiss();
		}
		hideInfo();
		// Requests still running would otherwise play and show the popups on a finished activity.
		if (mApiCaller != null) {
			mApiCaller.cancel(true);
		}
		if (mNextThumbR != null) {
			mNextThumbR.cancel(true);
		}
		if (mPrevThumbR != null) {
			mPrevThumbR.cancel(true);
		}
	}
	
	/**
	 * Return the index of the current video 
	 * @return current video index
	 */
	public int getVideoIndex() {
		return this.currentVideoIndex;
	}
	
	/**
	 * Return the url of the current video
	 * @return current video url
	 */
	public String getVideoURL() {
		return this.currentURLVideo;
	}
	
	/**
	 * Method to show or hide the controller on the screen. 
	 * The controller is a PopupWindow with a particular type of visibility.
	 */
	private void show(){
		if(!mShowing) {
			try{
				mShowing = true;
				// Show controller as PopupWindow at bottom of the screen
		        mWindow = new PopupWindow(mRoot);
				mWindow.showAtLocation(mVideoView, Gravity.BOTTOM, 0, 0);
				mWindow.update(mVideoView.getWidth(), popupHeight);
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				// Show current video information as PopupWindow at left bottom corner
				mInfoWindow = new PopupWindow(mContext);
				// Gives the popup a background drawable of its own; the content view is set on the
				// next line.
				mInfoWindow.setBackgroundDrawable(new BitmapDrawable());
				mInfoWindow.setContentView(mInfo);
		     	mInfoWindow.showAtLocation(mVideoView, Gravity.LEFT|Gravity.BOTTOM, 2, popupHeight);
		     	// The info popup is popupHeight / 1.8 high. Example: 180 gives 100. It sits just
		     	// above the bottom bar because it is shown at y offset popupHeight.
		     	mInfoWindow.update( mVideoView.getWidth(), (int) (popupHeight / 1.8));
			} catch(Exception e){
				System.out.println("Bad token exception");
				// mShowing is still true, so this call takes the hiding branch: it takes down what
				// was shown before the failure and clears the flag, which then matches the screen.
				show();
			}
		} else {
			// Hiding is the else branch of show(), so every tap toggles the popups.
			mShowing = false;
			if(mWindow != null) {
				mWindow.dismiss();
				// The info popup is only hidden when mWindow exists, since both are created
				// together in show().
				hideInfo();
			}
		}
	}
	
	/**
	 * Hide the info popup
	 */
	private void hideInfo(){
		if(mInfoWindow != null)
			mInfoWindow.dismiss();
	}
	
	/**
	 * On touch listener. It's used to detect the user
	 * tap on the video. If detected it shows or hides 
	 * the popups, depending on their visibility.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				show();
			// Consumes every touch so the video view handles no other gestures.
			return true;
		}
	};

	/**
	 * On completion listener. When the current video is terminated, 
	 * the listener will play the next one. 
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// When current video ends the controller automatically
			// play the next one.
			nextVideo(); 
		}
	};
	
	/**
	 * On Seek Bar change Listener. Manage the changing of the status of the seek bar.
	 * It updates the text description of current position of the video when user
	 * move the seek bar in different follow seek commands. 
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
            // Stops the periodic refresh so it does not move the thumb back to the playing
            // position while the user drags.
            mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser) {
                long duration = mVideoView.getDuration();
                // progress is on the 0..1000 scale set by setMax(1000); multiplying by the
                // duration first, in long, keeps the fraction. Example: progress 250 of a 200000
                // ms video gives 50000 ms.
                long newposition = progress * duration / 1000L;
                mVideoView.seekTo((int) newposition);
                if (mTimeInfo != null)
                    mTimeInfo.setText(stringForTime(newposition) + " / " + 
                    				  stringForTime(duration));
            }
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
            // Refreshes the bar once from the real position before the periodic updates resume.
            setProgress();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};
	
	/**
	 * Buffer Handler. Update buffer and fluency. 
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("api", "show_msg");
			int pos = setProgress();
			updatePausePlay();
			// A new message is posted only here, so hiding the controller or starting a drag ends
			// the refresh loop; show() and onStopTrackingTouch restart it.
			if (!mDragging && mShowing) {
                msg = obtainMessage(SHOW_PROGRESS);
                // Schedules the next tick just after the next whole second of playback, so the
                // time text changes on the second. Example: pos 12340 waits 660 ms. The loop stops
                // while dragging or when the popups are hidden.
                sendMessageDelayed(msg, 1000 - (pos % 1000));
            }
		}
	};
	
    /**
     * Init the view. 
     */
    private void makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflate.inflate(R.layout.video_controller, null);
        mInfo = inflate.inflate(R.layout.current_video, null);
        initView(mRoot);
        initInfoView(mInfo);
    }
    
    /**
     * Initializes the layout view details, font and layers
     */
    private void initInfoView(View v){
        mShare = v.findViewById(R.id.share);
        mCurrArtist = (TextView) v.findViewById(R.id.current_artist);
        mCurrTrack = (TextView) v.findViewById(R.id.current_track);
        mCurrArtist.setTypeface(tf);
        mCurrTrack.setTypeface(tf);
        if (mShare != null) {
            mShare.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    	// Shares the video that the controller index points to. The link uses the
                    	// last path segment of the video URI.
                    	Video currentVideo = channel.videos.get(currentVideoIndex);
                    	if (currentVideo != null) {
                    		Uri videoURI = Uri.parse(currentVideo.URI);
                    		String videoHash = videoURI.getLastPathSegment();
                    		String shareLink = "http://streamsite.example/video/" + videoHash;
                    		String subject = "Watch \"" + currentVideo.artist_name + " - " + currentVideo.track_name + "\" on Stream Site: ";
                    		// The subject and link are sent together as the text, and the subject
                    		// extra is empty.
                    		shareURL("", subject + shareLink);
                    	}
                    }
                    return true;
                }
            });
        }
    }
    
    /**
     * Share the subject and the URL
     * @param subject the URL subject
     * @param URL the URL to share
     */
	private void shareURL(String subject, String URL){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// Flag the share chooser so it is cleared from the task when the task is reset.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, URL);
		mContext.startActivity(Intent.createChooser(share, "Share Video!"));
	}
	
    /**
     * Set the layout view details, font and layers
     * @param v reference of the layout view
     */
    private void initView(View v) { 
    	// text view
    	mNextArtist = (TextView) v.findViewById(R.id.next_artist);
    	mNextTrack = (TextView) v.findViewById(R.id.next_track);
    	mNextThumb = (ImageView) v.findViewById(R.id.next_thumb);
    	mPrevArtist = (TextView) v.findViewById(R.id.prev_artist);
    	mPrevTrack = (TextView) v.findViewById(R.id.prev_track);
    	mPrevThumb = (ImageView) v.findViewById(R.id.prev_thumb);
    	mNextArtist.setTypeface(tf);
    	mNextTrack.setTypeface(tf);
    	mPrevArtist.setTypeface(tf);
    	mPrevTrack.setTypeface(tf);
    	
        mPlay = (ImageView) v.findViewById(R.id.play);
        if (mPlay != null) {
        	mPlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mVideoView != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        } else {
                            mVideoView.start();
                        }
                        updatePausePlay();
                    }
                    return true;
                }
            });
        }
    
        mPrevButton = (LinearLayout) v.findViewById(R.id.prev_container);
        if (mPrevButton != null) {
        	mPrevButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	if (event.getAction() == MotionEvent.ACTION_DOWN) {
                		prevVideo();
                	}
                return true;
                }
            });
        }
        
        mNextButton = (LinearLayout) v.findViewById(R.id.next_container);
        if (mNextButton != null) {
        	mNextButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        nextVideo();               		
                	}
                return true;
                }
            });
        }

        mTimeInfo = (TextView) v.findViewById(R.id.time);
        mTimeInfo.setTypeface(tf);

        // Seek bar
        mProgress = (SeekBar) v.findViewById(R.id.seek);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            // The seek bar uses a fixed 0..1000 scale, which the seek and progress code convert to
            // milliseconds.
            mProgress.setMax(1000);
        }
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }
    
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Function to get a nice string for the time position of the video
     */
    private String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The builder is shared, so it is cleared before each format. Example: 3725000 ms gives
        // 1:02:05, and 65000 ms gives 01:05.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
    
    /**
     * Update the progress with the current status of the video.
     */
    private int setProgress() {
		int position = 0;
		if (mVideoView != null && !mDragging) {
			position = mVideoView.getCurrentPosition();
			int duration = mVideoView.getDuration();
			if (mProgress != null) {
				if (duration > 0) {
					// use long to avoid overflow
					long pos = 1000L * position / duration;
					mProgress.setProgress((int) pos);
				}
				int percent = mVideoView.getBufferPercentage();
				// The buffer percentage is 0..100, so it is multiplied by 10 to match the 0..1000
				// bar.
				mProgress.setSecondaryProgress(percent * 10);
			}
			if (mTimeInfo != null)
				mTimeInfo.setText(stringForTime(position) + " / "
						+ stringForTime(duration));
		}
		return position;
	}
    
    /**
     * Starts an asynchronous request for the URL of the video.
     * @param index video to recover
     */
    private void setVideo(int index) {
    	// Only one URL request runs at a time; cancelling the old one stops a late result from
    	// replacing the newer video.
    	if (this.mApiCaller != null) {
    		this.mApiCaller.cancel(true);
    	}
    	this.mApiCaller = new ApiCaller();
    	this.mApiCaller.execute(this.channel.videos.get(index));
    }
    
    /**
     * ApiCaller is an extended AsyncTask class. It is used 
     * in order to recover the URL of the video.
     */
    private class ApiCaller extends AsyncTask<Video, Void, String> {
    	private Exception exception = null;
    	private ProgressBar loader = null;
    
        @Override
    	protected void onPreExecute() {
        	// The URL is cleared until the request succeeds, so a state saved meanwhile stores no
        	// URL and the restore asks again.
        	currentURLVideo = null;
        	mVideoView.pause();
        	loader = (ProgressBar) ((Activity) mContext).findViewById(R.id.loader);
        	if (loader != null) {
        		loader.setVisibility(View.VISIBLE);
        	}
    	}
    
    	@Override
    	protected String doInBackground(Video... video) {
    		Api_proxy proxy = new Api_proxy();
    		String videoURL = null;
    		try {
    			videoURL= proxy.getURLVideo(video[0]);
    		} catch (Exception e) {
    			this.exception = e;
    		}
    		return videoURL;
    	}

    	@Override
    	protected void onPostExecute(String videoURL) {
    		if (loader != null) {
        		loader.setVisibility(View.GONE);
        	}
    		
    		// On failure the loader is hidden but nothing plays, and the URL stays null.
    		if (this.exception == null) { 
    			currentURLVideo = videoURL;
    			mVideoView.setVideoPath(currentURLVideo);
    			mVideoView.start();
    			// The controller pops up on its own only after the first video loads in a fresh
    			// start.
    			if(firstFlag){
    				firstFlag = false;
    				show();
   				}
    		}
    	}
    }
    
    /**
     * According to current status of controller it updates the 
     * pause-play icon of the bottom menu
     */
    private void updatePausePlay() {
    	if (mPlay != null && mVideoView != null) {
			if (mVideoView.isPlaying())
				mPlay.setImageResource(R.drawable.pause);
			else
				mPlay.setImageResource(R.drawable.play);
    	}
    }
    
    /**
     * Play the next video
     */
    private void nextVideo() {
		this.currentVideoIndex++;
		// Go to the first video, if the current one is the last
		if (this.currentVideoIndex >= this.channel.videos.size()) { 
			this.currentVideoIndex = 0;
		}
		setNextVideoInfo();
		setCurrentVideoInfo();
		setPrevVideoInfo();
		setVideo(this.currentVideoIndex);
    }
    
    /**
     * Return to the previous video
     */
    private void prevVideo() {
		this.currentVideoIndex--;
		// Stay on the first video, if the current one is the first
		if (this.currentVideoIndex < 0) { 
			this.currentVideoIndex = 0;
		}
		setNextVideoInfo();
		setCurrentVideoInfo();
		setPrevVideoInfo();
		setVideo(this.currentVideoIndex);
    }
    
    /**
     * Updates the information about the current video.
     */
    private void setCurrentVideoInfo() {
    	mCurrArtist.setText(channel.videos.get(this.currentVideoIndex).artist_name.toUpperCase(Locale.ENGLISH));
    	mCurrTrack.setText(channel.videos.get(this.currentVideoIndex).track_name.toUpperCase(Locale.ENGLISH));
    }
    
    /**
     * Updates the information about the next video.
     * Information includes the artist name, the song title 
     * and a video thumbnail.
     */
    private void setNextVideoInfo() {
    	// On the last video the next button is made invisible but still takes space; the previous
    	// button on the first video is made GONE instead.
    	if (this.currentVideoIndex + 1 < this.channel.videos.size()) {
    		// Cancels the older thumbnail load so a slow one cannot draw over the new thumbnail.
    		if (mNextThumbR != null) {
    			mNextThumbR.cancel(true); 
    		}
    		mNextThumbR = new BitmapRecovery();
    		mNextThumbR.execute(mNextThumb, this.channel.videos.get(this.currentVideoIndex + 1).thumbnail);
    		mNextArtist.setText(channel.videos.get(this.currentVideoIndex + 1).artist_name.toUpperCase(Locale.ENGLISH));
    		mNextTrack.setText(channel.videos.get(this.currentVideoIndex + 1).track_name);
    		mNextButton.setVisibility(View.VISIBLE);
    	} else {
    		mNextButton.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Updates the information about the previous video.
     * Information includes the artist name, the song title 
     * and a video thumbnail.
     */
    private void setPrevVideoInfo() {
    	if (this.currentVideoIndex - 1 >= 0) {
    		if (mPrevThumbR != null) {
    			mPrevThumbR.cancel(true); 
    		}
    		mPrevThumbR = new BitmapRecovery();
    		mPrevThumbR.execute(mPrevThumb, this.channel.videos.get(this.currentVideoIndex - 1).thumbnail);
    		mPrevArtist.setText(channel.videos.get(this.currentVideoIndex - 1).artist_name.toUpperCase(Locale.ENGLISH));
    		mPrevTrack.setText(channel.videos.get(this.currentVideoIndex - 1).track_name);
    		mPrevButton.setVisibility(View.VISIBLE);
    	} else {
    		mPrevButton.setVisibility(View.GONE);
    	}
    }
}
