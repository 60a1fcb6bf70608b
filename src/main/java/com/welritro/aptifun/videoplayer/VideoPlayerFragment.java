/*
 * Plays one media item, video or audio, inside a fragment, from a remote http URL or from a cached
 * local file served through a stream server on localhost. onCreate turns the arguments into
 * sMediaUrl and starts any subtitle download; onCreateView shows the poster and play button.
 * Tapping play tears down the shared audio service's player and prepares a MediaPlayer
 * asynchronously. onPrepared then builds the controller, loads subtitles, sizes the surface,
 * starts playback and, for local media, begins polling ad slots. The stop paths
 * (destroyMediaPlayer, pauseMainvideo, onPause, onDestroy) release the player, and the first two
 * also save the position of fully downloaded files.
 */
package com.welritro.aptifun.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.sa.store.R;
import com.welritro.analytics.Base64;
import com.welritro.analytics.VAnalyser;
import com.welritro.aptifun.videoplayer.utils.Caption;
import com.welritro.aptifun.videoplayer.utils.FormatSRT;
import com.welritro.aptifun.videoplayer.utils.TimedTextObject;
import com.welritro.cms.front.and.ActMediaItem;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.core.VCMSUser;
import com.welritro.cms.front.and.core.VCmsFileCache;
import com.welritro.cms.front.and.core.VCmsSDK;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.and.ui.ActiWid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is every MediaPlayer listener that initMediaPlayer registers, the SurfaceHolder
 * callback, and the MediaPlayerControl the controller view drives, so all playback events come
 * back to this object.
 */
public class VideoPlayerFragment extends Fragment implements MediaPlayer.OnVideoSizeChangedListener,
MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback, VideoControllerView.MediaPlayerControl{

	private MediaPlayer mPlayer;
	/**
	 * Static, so it is shared by every instance: onCreate and the play click fetch the singleton,
	 * the play click destroys its player so two players never run together, and onDestroy clears
	 * it.
	 */
	public static KMPlayerservice sfPlayerservice;
	private VideoControllerView mController;
	private View rootView;
	private SurfaceView videoSurface;
	public static final int SHOW_PROGRESS = 1;
	public final static int FADE_OUT = 0;
	private ProgressBar video_prog_bar = null;
	private ImageView video_poster = null;
	private ImageView video_start_play = null;
	private TextView video_overlay_notification_txt= null;
	private TextView video_overlay_text= null;
	private String posterUrl="";

	/**
	 * True while the screen is landscape, used as the full-screen state. onCreateView sets it from
	 * the host activity's isportrait and onConfigurationChanged keeps it current.
	 */
	private boolean island = false;

	/**
	 * Declared file size in bytes, kept as text and parsed only when needed; calcCurrentfilesize
	 * and saveseekpos compare it with the length of the cached file.
	 */
	private String sMediaSize = "0";
	private String sMediaKey = "";
	private String sID="";
	private String sParentID="";
	private String TAG = "video fragment";
	/**
	 * Resume point in milliseconds, as text. An empty value becomes "0", and seektoPrevious treats
	 * text that does not parse as 0 and skips the seek.
	 */
	public String previousPosition="0";
	private String sMediaType= "";
	private String sMediaArtist="";
	private String sMediaTitle="";

	/**
	 * Filled from the prepared player in onPrepared and returned by getDuration, which gives 0
	 * before the first prepare.
	 */
	private int mediaduration=0;
	private String sVideoSubTitleUrl = "";
	private File sVideoSubTitlePath = null;
	/**
	 * Gates the touch handler that shows the controller. The play click sets it; destroy, pause
	 * and the overlay message clear it.
	 */
	private boolean canshowcotrols = false;
	/**
	 * Set true on the first play click and not cleared anywhere here, so destroyMediaPlayer and
	 * pauseMainvideo do nothing until the user has pressed play once.
	 */
	private boolean mediaInitiated = false;
	private boolean isLocalmedia = false;
	/**
	 * Holds the byte count of each read in the subtitle download loop.
	 */
	private int count = 0;
	private int previous = 0;
	private boolean timeout = true;
	private String sFileName = "";
	/**
	 * Bytes of the local file on disk minus the stream header, and the declared size minus the
	 * same header; both go to the controller through setmediaInf.
	 */
	private long currDownloadedsize=0;
	private long totalMediasize=0;
	private boolean isContentExpired = false;
	private boolean isTrialVideo = false;
	/**
	 * Fixed-rate timer started by trackAdtime and cancelled by destroyAdtimer; the field keeps
	 * pointing at the cancelled timer afterwards.
	 */
	Timer adTimer=null;

	/**
	 * Once set, the ad timer task stops looking at slots. Only the ad check sets it here.
	 */
	private boolean isAdTime=false;

	private TextView subtitleText;

	FrameLayout mVideoContainer = null;
	
	private  ActiWid mCurrentAdWid=null;
	
	/**
	 * Created lazily by startServer. The stop paths close its connections and stop it only when
	 * they are asked to destroy the service.
	 */
	private StreamServer server;
	/**
	 * Prefix of every local-media URL. Code across this class tells local playback from remote
	 * playback with sMediaUrl.contains(serverPath).
	 */
	private String serverPath = "http://localhost:9145/"; 
	private String sMediaUrl = "";
	String trialDur="-1";

	/**
	 * Field initializers run before the fragment is attached, so getActivity() gives null here;
	 * onCreateView assigns the real context before any player is built.
	 */
	private Context context = getActivity();
	private String trialMsg = "Your free trail has expired. To continue watching please select below options to purchase.";
	private String LicenceMsg = "";
	
	private boolean surfacecreted = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Takes the ad widget held by the SDK singleton; trackAdtime fetches it again, so later
		// changes in the SDK are picked up.
		mCurrentAdWid= VCmsSDK.getInstance(getActivity()).mAdWid;
		if (bundle != null) {

			sFileName = VCmsUtils.getBundleValue(bundle, "VIDEO_URL");
			
			posterUrl = VCmsUtils.getBundleValue(bundle, "POSTER_URL");

			// Any exception in this block leaves the later fields at their defaults and moves on
			// to URL building.
			try {
				sID  = VCmsUtils.getBundleValue(bundle, "VIDEO_SID");
				sParentID = VCmsUtils.getBundleValue(bundle, "VIDEO_PID");
				sMediaSize = VCmsUtils.getBundleValue(bundle, "VIDEO_SIZE");
				sMediaKey =  VCmsUtils.getBundleValue(bundle, "VIDEO_KEY");
				previousPosition = VCmsUtils.getBundleValue(bundle, "VIDEO_SEEK");
				
				sMediaType = VCmsUtils.getBundleValue(bundle, "MEDIA_TYPE");
				sMediaTitle =  VCmsUtils.getBundleValue(bundle, "MEDIA_TITLE");
				isContentExpired = VCmsUtils.getBundleBooleanValue(bundle, "MEDIA_EXPIRED");
				LicenceMsg = VCmsUtils.getBundleValue(bundle, "MEDIA_EXPIRED_MSG");
				isTrialVideo = VCmsUtils.getBundleBooleanValue(bundle, "MEDIA_TRIAL");
				trialDur = VCmsUtils.getBundleValue(bundle, "MEDIA_TRIAL_DURATION");
				
				try {
					sVideoSubTitleUrl  = VCmsUtils.getBundleValue(bundle, "VIDEO_SUBTITLES");
					if(sVideoSubTitleUrl != null && !sVideoSubTitleUrl.equals(""))
					{
						// The download starts here so the .srt is likely cached before onPrepared
						// calls LoadSubtitle, which reads only a path the task has set.
						new SubtitleProcessingTask().execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Normalizes "music" to "audio", so canAutoRotate and the touch handler need to
				// test only one value.
				if(sMediaType.equalsIgnoreCase("music"))
				{
					sMediaType ="audio";
				}
				
				if(previousPosition.equals(""))
				{
					previousPosition ="0";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty name or "na" means there is nothing to play; the empty sMediaUrl then hides
			// the play button in onCreateView.
			if(sFileName.equals("") || sFileName.equalsIgnoreCase("na"))
			{
				sMediaUrl = "";
			}
			else if(!sFileName.startsWith("http"))
			{
				isLocalmedia = true;
				// Local files are played through the local stream server. The URL is serverPath +
				// file name + "?" + key + "_xvx_" + size, e.g. a file "a.mp4" with key "k" and
				// size "1000" gives "...a.mp4?k_xvx_1000".
				sMediaUrl = serverPath+sFileName+"?"+sMediaKey+"_xvx_"+sMediaSize;
				// Records how much of the file is already on disk, so the controller gets sizes
				// once it is built.
				calcCurrentfilesize(sFileName, StreamServer.HEADER_SIZE);
			}
			else
			{
				// Remote names are played straight from their URL, and isLocalmedia stays false.
				sMediaUrl = sFileName;
			}
			
			sfPlayerservice = KMPlayerservice.getInstance();
		}

	}

	/**
	 * Only acts in landscape: it clears the full-screen flags and asks the host to go to portrait
	 * through setportaritTrial. A host that is not an ActMediaItem throws ClassCastException,
	 * which is caught.
	 */
	public void trialtoggleFullScreen() {

		try {
			if(island)
			{
			ActionBarActivity act = ((ActionBarActivity)getActivity()); 

			if (act != null)
			{
				ActMediaItem mediaItem = (ActMediaItem) act;
				if(mediaItem != null)
				{
					if(island)
					{
						clearFullscreenflags();
						mediaItem.setportaritTrial();
					}
					else
					{
						mediaItem.setland();
					}

				}  
			}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recomputes the on-disk size from the cached file. Only while playing with a controller does
	 * it also push the sizes to the controller, showing the sync text around that call.
	 */
	public void updateStatusbarLimit()
	{
		try {
			if(mPlayer != null && mPlayer.isPlaying() && mController!=null)
			{
				video_overlay_notification_txt.setText("Please Wait While video is syncing");
				video_overlay_notification_txt.setVisibility(View.VISIBLE);
				calcCurrentfilesize(sFileName, StreamServer.HEADER_SIZE);
				mController.setmediaInf(totalMediasize,currDownloadedsize,isLocalmedia);
				video_overlay_notification_txt.setVisibility(View.GONE);
			}
			else
			{
				calcCurrentfilesize(sFileName, StreamServer.HEADER_SIZE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//used for updating subtitles
	public void updateVideoSubtitles(String SubtitleUrl) {
		// Replaces the URL and starts a new download. The task names the cached file after the
		// title and language only, so if that file exists the new URL is not fetched.
		try {
			if(SubtitleUrl != null && !SubtitleUrl.equals(""))
			{
				sVideoSubTitleUrl = SubtitleUrl;
				new SubtitleProcessingTask().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops current playback with destroyService true. An http URL becomes the new source with a
	 * "Watch Video" prompt; any other value leaves sMediaUrl unchanged and hides the play button.
	 */
	public void updateVideoPlayer(String playUrl)
	{

		if(mPlayer != null && mPlayer.isPlaying())
		{

			destroyMediaPlayer(true);
			canshowcotrols = false;
		}
		video_overlay_notification_txt.setVisibility(View.GONE);
		if(playUrl.startsWith("http")||playUrl.startsWith("HTTP"))
		{
			sMediaUrl = playUrl;
			video_poster.setVisibility(View.VISIBLE);
			video_start_play.setVisibility(View.VISIBLE);
			video_overlay_text.setText("Watch Video");
			video_overlay_text.setVisibility(View.VISIBLE);
		}
		else
		{

			video_poster.setVisibility(View.VISIBLE);
			video_start_play.setVisibility(View.GONE);
			video_overlay_text.setVisibility(View.GONE);
		}

	}

	public boolean isMediaInitiate()
	{
		return mediaInitiated;
	}

	/**
	 * Example: a cached file of 5,000,100 bytes with a 100-byte header gives 5,000,000 downloaded,
	 * and sMediaSize "6000100" gives a total of 6,000,000. If the file is missing or no larger
	 * than the header, both fields keep their old values. If sMediaSize does not parse, the total
	 * becomes 1 minus the header.
	 */
	private void calcCurrentfilesize(String name,long headersize) {


		try {
			File aptiFl = new File(VCmsFileCache.getSavePath(getActivity())+ name);

			if(aptiFl != null)
			{
				if(aptiFl.exists())
				{
					long filesize = aptiFl.length();
					filesize = filesize - headersize;
					if(filesize>0)
					{
						currDownloadedsize = filesize;
						long mfilesize = 1;
						try {
							mfilesize = Long.parseLong(sMediaSize);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mfilesize = mfilesize-headersize;
						totalMediasize = mfilesize;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public VideoControllerView getmController()
	{
		return mController;
	}

	@SuppressLint("NewApi")
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}
	/**
	 * In landscape it calls toggleHideyBar; in portrait it does nothing.
	 */
	public void hideandshow()
	{
		if(island)
		{
			toggleHideyBar();
		}
	}


	/**
	 * Builds the view and sets the starting overlay from what onCreate resolved. An empty URL
	 * hides the play controls, an expired item shows its message instead, and the poster loads
	 * only for content that has not expired.
	 */
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.video_player_fragment,container,false);
		context = getActivity();

		videoSurface = (SurfaceView) rootView.findViewById(R.id.videoSurface);
		video_prog_bar = (ProgressBar) rootView.findViewById(R.id.video_prog_bar);
		video_overlay_notification_txt = (TextView) rootView.findViewById(R.id.as_soon_as);
		video_start_play = (ImageView) rootView.findViewById(R.id.video_start_play);
		video_poster = (ImageView) rootView.findViewById(R.id.video_poster);
		video_overlay_text = (TextView) rootView.findViewById(R.id.video_overlay_text);

		if(sMediaUrl.equals(""))
		{
			video_start_play.setVisibility(View.GONE);
			video_overlay_text.setVisibility(View.GONE);
			video_overlay_notification_txt.setVisibility(View.GONE);
		}
		else if(sMediaUrl.contains("http")||sMediaUrl.contains("HTTP"))
		{
			video_start_play.setVisibility(View.VISIBLE);
			video_overlay_text.setVisibility(View.VISIBLE);
		}
		// The expired state is checked after the URL state, so it hides the play button even when
		// there is a playable URL; the trial message wins over the licence message.
		if(isContentExpired)
		{

			if(isTrialVideo)
				video_overlay_notification_txt.setText(trialMsg);
			else
				video_overlay_notification_txt.setText(LicenceMsg);
			video_overlay_notification_txt.setVisibility(View.VISIBLE);
			video_start_play.setVisibility(View.GONE);
			video_overlay_text.setVisibility(View.GONE);
		}
		else
		{
			video_overlay_notification_txt.setVisibility(View.GONE);
		}

		video_prog_bar.setVisibility(View.GONE);
		// Takes the orientation from the host's isportrait. If the cast fails, the exception is
		// caught and island keeps its previous value.
		try {
			ActMediaItem act = (ActMediaItem)(getActivity()); 
			if(act != null)
			{
				if(act.isportrait)
				{
					island = false;
				}
				else
				{
					island = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Registers for surface callbacks. destroyMediaPlayer removes this registration and
		// initMediaPlayer adds it back.
		videoSurface.getHolder().addCallback(this);

		subtitleText = (TextView) rootView.findViewById(R.id.offLine_subtitleText);
		mVideoContainer = (FrameLayout)rootView.findViewById(R.id.videoSurfaceContainer);
		// Video taps toggle the controller, first entering immersive mode in landscape. Audio taps
		// only show it with show(0). Returning false leaves the touch unconsumed.
		mVideoContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mController != null)
				{
					if(sMediaType.equalsIgnoreCase("video"))
					{
						if(canshowcotrols) {
							if(mController.isShowing()) {
								mController.hide();
							} else {
								if(island)
									toggleHideyBar();

								mController.show();
							}
						}
					}
					else
					{
						if(canshowcotrols)
							mController.show(0);
					}
				}
				return false;
			}
		});
		
		if(!posterUrl.equals("") && !isContentExpired)
		{
			VCmsSDK.displayImage_Picaso(posterUrl, video_poster, context);
		}

		// The order matters: the shared audio player is destroyed before initMediaPlayer builds
		// the new one, and the poster is hidden while the spinner waits for onPrepared.
		video_start_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mediaInitiated = true;
				canshowcotrols = true; 
				video_start_play.setVisibility(View.GONE);
				video_overlay_text.setVisibility(View.GONE);
				video_prog_bar.setVisibility(View.VISIBLE);
				video_overlay_notification_txt.setVisibility(View.GONE);
				if(sfPlayerservice == null)
				{
					sfPlayerservice = KMPlayerservice.getInstance();
				}

				destroyAudioPlayer();

				initMediaPlayer();
				video_poster.setVisibility(View.GONE);
				((ActMediaItem)(getActivity())).setTimeout();
				sendPlayStartEvent();

			}
		});
		
		// Local media with a non-zero saved position is labelled "Resume Video"; seektoPrevious
		// later seeks to that position.
		if(sMediaUrl.contains(serverPath))
		{
			if(previousPosition.equals("0"))
			{
				video_overlay_text.setText("watch video");
			}
			else
			{
				video_overlay_text.setText("Resume Video");
			}
		}
		return rootView;
	}
	
	/**
	 * Sends the play event to two analytics services in separate try blocks, so a failure in the
	 * first still lets the second send.
	 */
	private void sendPlayStartEvent() {
		
		try
		{
			HashMap<String, String> objectMap = new HashMap<String, String>();
			objectMap.put("id", sID);
			objectMap.put("title", sMediaTitle);
			objectMap.put("catid", sParentID);
			objectMap.put("lang", VCMSUser.userLanguage);
			objectMap.put("msisdn", VCMSUser.mobileNumber);
			VAnalyser.getInstance().recordEvent("VIDEO_PLAY", objectMap, 1);
		}catch(Exception e){e.printStackTrace();}
		
		try
		{
			Map<String, Object> objectMap = new HashMap<String, Object>();
			objectMap.put("af_content_type", "video play started");
			objectMap.put("af_param_1", sID);
			objectMap.put("af_param_2", sMediaTitle);
			objectMap.put("af_param_3", sParentID);
			objectMap.put("af_param_4", VCMSUser.mobileNumber);
			objectMap.put("af_param_5", VCMSUser.userLanguage);
			AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(),"VIDEO_PLAY",objectMap);
		}catch(Exception e){e.printStackTrace();}
	}

	private void destroyAudioPlayer()
	{
		try {
			if(sfPlayerservice != null)
			{
				sfPlayerservice.destroyPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Always destroys the player and stops the server first. With show true, it shows the message
	 * and blocks play. With show false, it restores the play prompt: with no URL the button
	 * appears without its label. An expired item has its message text reset, while its visibility
	 * is left as it was.
	 */
	public void showOverlayText(boolean show,String sMessage)
	{
		destroyMediaPlayer(true);
		if(video_overlay_notification_txt!=null)
		{

			if(show)
			{
				video_overlay_notification_txt.setVisibility(View.VISIBLE);
				video_overlay_notification_txt.setText(sMessage);
				canshowcotrols = false;
				video_start_play.setVisibility(View.GONE);
				video_overlay_text.setVisibility(View.GONE);
			}
			else
			{
				if(sMediaUrl.equals(""))
				{
					video_start_play.setVisibility(View.VISIBLE);
					video_overlay_text.setVisibility(View.GONE);
				}
				else
				{
					if(sMediaUrl.contains(serverPath))
					{
						video_overlay_text.setText("Watch Video");
					}
					else
					{
						video_overlay_text.setText("Watch Video");
					}
					
					video_start_play.setVisibility(View.VISIBLE);
					video_overlay_text.setVisibility(View.VISIBLE);
				}
				
				video_poster.setVisibility(View.VISIBLE);

				if(isContentExpired)
				{
					if(isTrialVideo)
						video_overlay_notification_txt.setText(trialMsg);
					else
						video_overlay_notification_txt.setText(LicenceMsg);
				}
				else
				{
					video_overlay_notification_txt.setVisibility(View.GONE);
				}
			}

		}

	}

	
	/**
	 * Switches the fragment to another widget. isFullVideo picks the main file over the trailer,
	 * and the URL is rebuilt with the same rules as onCreate. A licence type of "1" marks a trial
	 * whose duration comes from the widget's time.
	 */
	public void updateParams(ActiWid mWidget,boolean isFullVideo) {
		try {
			sID =  mWidget.sID;
			sMediaSize = mWidget.sMediaSize;
			sMediaKey = mWidget.sDrmKey;
			if(isFullVideo)
				sFileName = mWidget.sFileName;
			else
				sFileName = mWidget.sTrailer;
			
			sMediaType = mWidget.sCtype;
			if(sFileName.equals("") || sFileName.equalsIgnoreCase("na"))
			{
				sMediaUrl = "";
			}
			else if(!sFileName.startsWith("http"))
			{
				isLocalmedia = true;
				sMediaUrl = serverPath+sFileName+"?"+sMediaKey+"_xvx_"+sMediaSize;
				calcCurrentfilesize(sFileName, StreamServer.HEADER_SIZE);
			}
			else
			{
				sMediaUrl = sFileName;
			}
			
			if(mWidget.sCurrentLicenseType != null && mWidget.sCurrentLicenseType.equals("1"))
			{
				isTrialVideo = true;
				trialDur = mWidget.time;
			}
			else 
			{
				isTrialVideo = false;
				trialDur="-1";
			}
			
			// An existing controller takes the duration in milliseconds, e.g. "30" becomes 30000.
			// Text that does not parse leaves the controller's old value, but isTrialVideo is
			// already updated.
			try {
				if(mController != null)
				{
					mController.isTrialVideo = isTrialVideo;
					mController.trialDur =  (Integer.parseInt(trialDur))*1000;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Audio never auto-rotates. Video rotates only once the play button is GONE, i.e. after play
	 * was pressed; a visible, INVISIBLE or missing button returns false.
	 */
	public boolean canAutoRotate() {
		//check whether the play overlay is showing
		if(sMediaType.equalsIgnoreCase("audio"))
		{
			return false;
		}
		if(video_start_play != null)
		{
			int cr_state = video_start_play.getVisibility();
			if(cr_state == View.VISIBLE)
			{
				return false;
			}
			else if(cr_state == View.GONE)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing before the first play. The ad timer is cancelled before release so its task
	 * stops reading the player. saveseekpos runs before release because it needs the live
	 * position. The poster and play button come back so the user can start again.
	 */
	public void destroyMediaPlayer(boolean destroyService)
	{
		try {
			if(mediaInitiated)
			{
				destroyAdtimer();
				try {
					if(island)
					{
						ActionBarActivity act = ((ActionBarActivity)getActivity()); 
						if (act != null)
						{
							ActMediaItem mediaItem = (ActMediaItem) act;
							if(mediaItem != null)
							{
								clearFullscreenflags();
								mediaItem.setportarit();
							}  
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				canshowcotrols =false;
				timeout = true;
				if(mController!=null)
				{
					mController.hide();
				}
				video_poster.setVisibility(View.VISIBLE);
				video_start_play.setVisibility(View.VISIBLE);
				video_overlay_text.setVisibility(View.VISIBLE);
				video_prog_bar.setVisibility(View.GONE);

				if(mPlayer != null)
				{
					saveseekpos();
					try {
						mPlayer.release();
						mPlayer = null;
					} catch (Exception e) {
					}
					if(videoSurface != null  && videoSurface.getHolder() != null)
					{
						videoSurface.getHolder().removeCallback(this);
						videoSurface.destroyDrawingCache();
					}
				}
				// Only callers passing true stop the stream server; otherwise it keeps serving for
				// a later initMediaPlayer.
				if(destroyService)
				{
					if(server!=null)
					{
						if(server.isAlive())
						{
							server.closeAllConnections();
							server.stop();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initMediaPlayer() {
		try {
			String url = sMediaUrl;
			if(FileDownloader.bFileExists(sFileName, getActivity()))
			{
				url = "file:///"+VCmsFileCache.getSavePath(getActivity())+sFileName ;  
			}
			
			if(sMediaUrl.contains(serverPath))
			{
				if(mPlayer == null)
				{
					mPlayer = new MediaPlayer(); 
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(context,Uri.parse(url));
					mPlayer.setOnPreparedListener(this);
					mPlayer.setOnErrorListener(this);
					mPlayer.setOnCompletionListener(this);
					mPlayer.setOnInfoListener(this);
					mPlayer.setOnSeekCompleteListener(this);
					mPlayer.setOnVideoSizeChangedListener(this);
					mPlayer.setOnBufferingUpdateListener(this);
					mPlayer.setDisplay(videoSurface.getHolder());
					mPlayer.prepareAsync();
				}
			}
			
			if(videoSurface != null && videoSurface.getHolder() != null)
			{
				videoSurface.getHolder().addCallback(this);
				if(mPlayer == null)
				{
					mPlayer = new MediaPlayer();
				}
				if(mPlayer != null)
				{
					// reset() returns a reused or freshly built player to the idle state, which
					// setDataSource below requires.
					mPlayer.reset();
				}

				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(context,Uri.parse(url));
				mPlayer.setOnPreparedListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnInfoListener(this);
				mPlayer.setOnSeekCompleteListener(this);
				mPlayer.setOnVideoSizeChangedListener(this);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setDisplay(videoSurface.getHolder());

				mPlayer.prepareAsync();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the server only once and calls start on each call; failures are logged and leave the
	 * server field as it is.
	 */
	public void startServer()
	{
		try {
			if(server == null)
			{
				// This port must match the one written into serverPath, or local media URLs reach
				// nothing.
				server = new StreamServer(9145);
			}
			server.start();
		} catch (Exception e) {
			Log.e("Mediaplayer server "," "+e);
			e.printStackTrace();
		}
	}
	/**
	 * Only records that the surface exists; playback does not wait for this flag.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(holder!=null)
		{
			try {
				surfacecreted = true;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Cancels the ad timer and frees the image caches. The player is released and the server
	 * stopped only if playback was ever started. The static service reference is cleared for every
	 * instance.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		try {
			destroyAdtimer();

			if(video_poster != null)
			{
				video_poster.destroyDrawingCache();
				VCmsSDK.destryimgCache(video_poster);
				video_poster = null;
			}
			if(video_start_play != null)
			{
				video_start_play.destroyDrawingCache();
				VCmsSDK.destryimgCache(video_start_play);
				video_start_play = null;
			}
			if(mediaInitiated && mPlayer != null)
			{
				mPlayer.release();
				mPlayer = null;
				if(server!=null)
				{
					server.closeAllConnections();
					server.stop();
				}
			}
			sfPlayerservice =null;
		} catch (Exception e) {
		e.printStackTrace();
		}

	}


	/**
	 * Saves only for local media, and only when the file on disk is at least the declared size
	 * (e.g. 1000 of 1000 bytes) while the player is playing past 0 ms. A size that does not parse
	 * or a partial file saves nothing.
	 */
	private void saveseekpos() {
		try {
			if(sMediaUrl.contains(serverPath))
			{
				File mediafile = new File(VCmsFileCache.getSavePath(getActivity())+ sFileName);
				long mediasize = Long.parseLong(sMediaSize);
				if(mediafile !=null)
				{
					if(mediafile.exists())
					{

						if(mediasize>0 && mediafile.length()>=mediasize)
						{
							if(mPlayer!=null && mPlayer.isPlaying())
							{
								int cu_pos = mPlayer.getCurrentPosition();
								if(cu_pos > 0)
								{
									VCmsSDK.saveSeekStatus(getActivity(), sID, cu_pos+"");
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("mediaplyer pos save"," "+e);
		}
	}

	/**
	 * A new controller is built on each prepare. It must exist before seektoPrevious, which calls
	 * show(0) on it, and trackAdtime runs after start because it needs isPlaying() to be true.
	 */
	public void onPrepared(MediaPlayer mp) {
		try {
			mediaduration = mp.getDuration();
			mController = new VideoControllerView(context,sMediaType,isTrialVideo,trialDur);
			mController.setmediaInf(totalMediasize, currDownloadedsize, isLocalmedia);
			mController.setMediaPlayer(this,sMediaType);
			mController.setAnchorView((FrameLayout) rootView.findViewById(R.id.videoSurfaceContainer));
			LoadSubtitle();
			setSurfaceSize();
			video_prog_bar.setVisibility(View.INVISIBLE);
			// Starts, and resumes local media at the position saved when it last stopped.
			seektoPrevious(true);
			if(sMediaUrl.contains(serverPath))
				trackAdtime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Playback starts before the seek, and the seek applies only to local media with a saved
	 * position above 0. Passing false just starts playback and shows the controller.
	 */
	public void seektoPrevious(boolean isTrvl)
	{
		mPlayer.start();
		mController.show(0);
		if(isTrvl)
		{
			if(sMediaUrl.contains(serverPath))
			{
				int pos =0;
				try {
					pos = Integer.parseInt(previousPosition);
				} catch (Exception e) {
				}
				if(pos > 0)
				{
					mPlayer.seekTo(pos);
				}
			}
		}
	}


	/**
	 * Drops the image references and caches; unlike onDestroy, it does not clear the SDK image
	 * cache.
	 */
	public void onDestroyView()
	{
		try {


			if(video_poster != null)
			{
				video_poster.destroyDrawingCache();
				video_poster = null;
			}
			if(video_start_play != null)
			{
				video_start_play.destroyDrawingCache();
				video_start_play = null;
			}
			Log.e("fragment ", "destroy ");

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	/**
	 * Lets the sensor pick any orientation each time the fragment resumes, so the host's fixed
	 * orientation does not stick.
	 */
	public void onResume()
	{
		try {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} catch (Exception e) {
			Log.e("fragment resume exc","msg :: "+e.getMessage());
		}
		super.onResume();
	}

	/**
	 * Updates island and resets the container and surface to MATCH_PARENT, undoing the fitted size
	 * from setSurfaceSize. Errors are swallowed so super.onConfigurationChanged still runs.
	 */
	public void onConfigurationChanged (Configuration newConfig)
	{
		try {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				island=true;
				toggleHideyBar();
			}
			else
			{
				clearFullscreenflags();
				island = false;
			}

			FrameLayout mfLayout = (FrameLayout)rootView.findViewById(R.id.videoSurfaceContainer);
			FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mfLayout.getLayoutParams();

			mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT ;
			mfLayout.setLayoutParams(mLayoutParams);

			videoSurface.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoSurface.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			mfLayout.requestLayout();
			videoSurface.requestLayout();

			if (mController != null) {
				mController.updateFullScreen();
			}

		} catch (Exception e) { }

		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Fits the video to the parent's width, and if the height then overflows, fits it to the
	 * height instead. Example: a 1280x720 video in a 1080x1920 parent gets 1080x607. A 640x480
	 * video in a 1920x1080 parent first gets height 1440, which is too tall, so it becomes
	 * 1440x1080.
	 */
	private void setSurfaceSize() {
		float videoWidth = mPlayer.getVideoWidth();
		float videoHeight = mPlayer.getVideoHeight();
		float viewWidth;
		float viewHeight;


		viewHeight = ((View)videoSurface.getParent()).getHeight();
		viewWidth = ((View)videoSurface.getParent()).getWidth();

		ViewGroup.LayoutParams videoSurfaceLp = videoSurface.getLayoutParams();

		videoSurfaceLp.width =(int)viewWidth;

		videoSurfaceLp.height = (int)(videoHeight/videoWidth*viewWidth);
		if(videoSurfaceLp.height > viewHeight)
		{
			videoSurfaceLp.width = (int)(videoWidth/videoHeight*viewHeight);
			videoSurfaceLp.height = (int)viewHeight;
		}

		videoSurface.setLayoutParams(videoSurfaceLp);
	}


	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		try {
			return mPlayer.getCurrentPosition();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the value cached in onPrepared instead of asking the player, so it keeps working
	 * after release.
	 */
	@Override
	public int getDuration() {
		try {
			return mediaduration;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public boolean isPlaying() {
		try {
			return mPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void pause() {
		try {
			if(mPlayer != null && mPlayer.isPlaying())
				mPlayer.pause();

		} catch (Exception e) {
			Log.e("fragment pause ","msg :: "+e.toString());
		}
	}

	@Override
	public void seekTo(int i) {
		try {
			if(mPlayer!=null)
			{
				mPlayer.seekTo(i);
			}
		} catch (Exception e) {
			Log.e("Mediaplyer seek err",""+e);
			e.printStackTrace();
		}

	}

	@Override
	public void start() {
		try {
			if(mPlayer!=null)
			{
				mPlayer.start();
			}
		} catch (Exception e) {
			Log.e("MediaPlayer error ",""+e);
		}
	}

	/**
	 * Stops the subtitle polling and drops its handler, then tears the player and server down. The
	 * position is saved first, so a later resume can start from it.
	 */
	public void onPause()
	{
		if(subtitleDisplayHandler !=null){
			subtitleDisplayHandler.removeCallbacks(subtitleProcessesor); 
			subtitleDisplayHandler = null;
		}

		try {

			canshowcotrols = false;
			destroyMediaPlayer(true);

		} catch (IllegalStateException e) {
			Log.e("fragment onpause excp","msg ::"+e);
		} catch (Exception e) {
			Log.e("fragment onpause excp","msg ::"+e);
		}

		super.onPause();
	}



	public boolean isFullScreen()
	{
		return island;
	}


	/**
	 * Asks the host to rotate: landscape goes back to portrait after the full-screen flags are
	 * cleared, and portrait goes to landscape. island itself changes later, in
	 * onConfigurationChanged.
	 */
	@Override
	public void toggleFullScreen() {
		try {
			ActionBarActivity act = ((ActionBarActivity)getActivity()); 
			if (act != null)
			{  
				ActMediaItem mediaItem = (ActMediaItem) act;
				if(mediaItem != null)
				{
					if(island)
					{
						// Clear the fullscreen flags and switch back to portrait.
						clearFullscreenflags(); 
						mediaItem.setportarit();
					}
					else
					{
						mediaItem.setland();
					}

				}  
			}
		} catch (Exception e) {
		}

	}

	@SuppressLint("NewApi")
	private void clearFullscreenflags() {
	}
	
	@SuppressLint("NewApi")
	public void toggleHideyBar() {
	}

	/**
	 * Downloads the subtitles once per title and language. The file name is the Base64 of the
	 * title plus the language code. An existing file is reused without any network read, and
	 * sVideoSubTitlePath is set in both cases for LoadSubtitle.
	 */
	public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected Void doInBackground(Void... param) {
			try (InputStream input =  new URL(sVideoSubTitleUrl).openStream()) {
				String path = VCmsFileCache.getSubTitlesPath(getActivity().getApplicationContext())+Base64.encode(sMediaTitle.getBytes())+"_"+VCMSUser.userLanguage+".srt";
				 
				File aptiFl = new File(path);
				if(aptiFl!=null && !aptiFl.exists()){
					aptiFl.createNewFile();
					sVideoSubTitlePath = aptiFl;
					try (FileOutputStream output = new FileOutputStream(sVideoSubTitlePath)) {
						byte data[] = new byte[1024];
					 
						while ((count = input.read(data)) != -1) {
							// writing data to file
							output.write(data, 0, count);
						}
					} catch (IOException e) {
						// A partial file would be taken for the whole subtitles on every later play.
						aptiFl.delete();
						throw e;
					}
				}else {
					sVideoSubTitlePath = aptiFl;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "error in downloadinf subs");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			 
			super.onPostExecute(param);
		}

	}
	
	/**
	 * Parses the cached .srt and calls the polling runnable directly. That first call checks
	 * immediately and then reposts itself every 100 ms. A parse failure sets srt to null.
	 */
	private void LoadSubtitle() {
		try {
			if(sVideoSubTitlePath !=null && sVideoSubTitlePath.exists()){
				FileInputStream fIs = new FileInputStream(sVideoSubTitlePath);
				srt = new FormatSRT().parseFile("sample.srt", fIs);
				subtitleProcessesor.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
			srt = null;
		}
	}

	TimedTextObject srt = null;
	/**
	 * Created when the fragment is constructed. onPause removes its pending callbacks and sets it
	 * to null.
	 */
	private Handler subtitleDisplayHandler = new Handler();
	/**
	 * Shows the first caption whose start and end enclose the current position, e.g. 5000 ms
	 * inside a caption from 4000 to 6000. Captions that have already ended hide the text as the
	 * loop passes them.
	 */
	private Runnable subtitleProcessesor = new Runnable() {
		public void run() {
			if(mPlayer !=null && mPlayer.isPlaying()) {
				int time = mPlayer.getCurrentPosition();
				for (Caption caption : srt.captions.values()) {
					if (time>=caption.start.mseconds && time<=caption.end.mseconds) {
						onTimedText(caption);
						break;
					} else if(time > caption.end.mseconds) {
						onTimedText(null);
					}
				}
			}
			// check again in 100 ms
			subtitleDisplayHandler.postDelayed(this, 100);
		}
	};

	/**
	 * null hides the subtitle view. Caption text is rendered as HTML, so markup in the .srt shows
	 * as styling.
	 */
	public void onTimedText(Caption text) {
		try {
			if (text == null) {
				subtitleText.setVisibility(View.INVISIBLE);
				return;
			}
			subtitleText.setText(Html.fromHtml(text.content));
			subtitleText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every error is logged, and a toast appears for an unknown error or a code of 261 on local
	 * media. Returning true marks the error as handled, so MediaPlayer does not then call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		try {

			Log.e("MediaPlayer","what : "+what);
			if(sMediaUrl.contains(serverPath)){
				if(what == 261) {
					showToastMessage("Unable to play this video please try again later");
				}
				if(mPlayer != null && !mPlayer.isPlaying() && (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)) {
					try {
						showToastMessage("Unable to play this video please try again later");
						Log.e("MediaPlayer", "else condition called  : ");
					}
					catch(Exception e)
					{
						Log.e("MediaPlayer", "Exception  : " + e);
					}
				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					showToastMessage("Unable to play this video please try again later");
				}
			} else {
				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					showToastMessage("Unable to play this video please try again later");
				}
			}
		} catch(Exception e) {
			Log.e("MediaPlayer", "exception  : " + e);
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			Log.e("MediaPlayer","onCompletion called  : ");
			if(mPlayer != null && mController != null)
			{
				mController.updatePausePlay();
			}
		} catch (Exception e) {
			Log.e("MediaPlayer","onCompletion called  error : "+e);
		}
	}
	/**
	 * Shows the spinner while the player buffers and hides it when buffering ends. Returning false
	 * leaves the event to any other handling.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			video_prog_bar.setVisibility(View.VISIBLE);
		} else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			video_prog_bar.setVisibility(View.GONE);
		}

		return false;
	}

	/**
	 * Calls start again only if the player is already playing after the seek.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(mPlayer!=null && mPlayer.isPlaying())
			mPlayer.start();
	}

	/**
	 * Posts the toast through runOnUiThread so it can be called from any thread; it needs the
	 * fragment to still be attached.
	 */
	public void showToastMessage(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		previous = percent;
	}

	/**
	 * Example: on a 1080x1920 screen, a 1280x720 video fits to width 1080 with a height of 607,
	 * which is under 1920, so the width stays 1080.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		try {
			if (mp != null && videoSurface != null &&  videoSurface.getHolder() != null) {
					int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
					ViewGroup.LayoutParams videoSurfaceLp = videoSurface.getLayoutParams();
					videoSurfaceLp.width = screenWidth;
					videoSurfaceLp.height = (int)((float)height/(float)width*screenWidth);
					if(videoSurfaceLp.height > screenHeight)
					{
						videoSurfaceLp.width = (int)((float)width/(float)height*screenHeight);
						videoSurfaceLp.height = screenHeight;
					}
					// The height computed above is replaced with MATCH_PARENT, so only the width
					// from the fit calculation takes effect.
					videoSurfaceLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				videoSurface.setLayoutParams(videoSurfaceLp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}









	public void onVideoAderror()
	{

	}

	public void onVideoAdcompleted() {
	}

	public void onVideoAdskipped() {
	}

	public void onVideoAdResume() {
	}

	/**
	 * Runs on the timer thread every millisecond. It fires the first unshown slot within 5 seconds
	 * either side of the position. At 60000 ms, a slot at 62000 fires but one at 66000 does not.
	 * After that, isAdTime stops any further checks.
	 */
	private void trackAdtime() {
		try {
			mCurrentAdWid= VCmsSDK.getInstance(getActivity()).mAdWid;
			if(sMediaUrl.contains(serverPath) && mPlayer != null && mPlayer.isPlaying())
			{
				adTimer= new Timer();
				adTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							if(!isAdTime && mPlayer != null && mPlayer.isPlaying())
							{
								int ctime = mPlayer.getCurrentPosition();
								for(int sl=0;sl<mCurrentAdWid.mAdslots.size();sl++)
								{
									int adtime = (int)mCurrentAdWid.mAdslots.get(sl).iMilliSec;
	
									if(adtime < (ctime+5000) && adtime > (ctime-5000) && !mCurrentAdWid.mAdslots.get(sl).bisAdshown)
									{
										isAdTime = true;
										showAd(sl);
										break;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} , 1, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the timer and purges its queue; a cancelled Timer cannot be reused, so trackAdtime
	 * always builds a new one.
	 */
	private void destroyAdtimer() {
		try {
			if(adTimer != null)
			{
				adTimer.cancel();
				adTimer.purge();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetads()
	{
	}

	/**
	 * Works like destroyMediaPlayer, saving the position, releasing the player and optionally
	 * stopping the server. It leaves the ad timer running and does not bring back the poster or
	 * play button.
	 */
	public void pauseMainvideo(boolean destroyService)
	{
		try {
			if(mediaInitiated)
			{
				try {
					if(island)
					{
						ActionBarActivity act = ((ActionBarActivity)getActivity()); 
						if (act != null)
						{
							ActMediaItem mediaItem = (ActMediaItem) act;
							if(mediaItem != null)
							{
								clearFullscreenflags();
								mediaItem.setportarit();
							}  
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				canshowcotrols =false;
				timeout = true;
				if(mController!=null)
				{
					mController.hide();
				}
				video_prog_bar.setVisibility(View.GONE);

				if(mPlayer != null)
				{
					saveseekpos();
					try {
						mPlayer.release();
						mPlayer = null;
					} catch (Exception e) {
					}
					if(videoSurface != null  && videoSurface.getHolder() != null)
					{
						videoSurface.getHolder().removeCallback(this);
						videoSurface.destroyDrawingCache();
					}
				}
				if(destroyService)
				{
					if(server!=null)
					{
						if(server.isAlive())
						{
							server.closeAllConnections();
							server.stop();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAd(int slot)
	{

	}

	/**
	 * convert dp to px
	 */
	private int px(float dp) {
		// Multiplies by screen density and rounds, e.g. 16 dp at density 1.5 gives 24 px.
		float scale = getResources().getDisplayMetrics().density;
		return Math.round(dp*scale);
	}

	/**
	 * The controller calls this; the host destroys playback and invalidates the licence, and it
	 * must be an ActMediaItem or the cast throws.
	 */
	@Override
	public void destroyPlayer() {
		((ActMediaItem)getActivity()).destroyAndInvlidateLicense();
	}

	@Override
	public void castScreen() {
		
	}

	@Override
	public void resume() {
	}

}
