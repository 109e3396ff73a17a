/*
 * Shows the player's status screen: a header with photo, name, level and world rank over a two-tab
 * pager of friends and world rankings. onCreate picks a fixed picture for guests or the stored
 * Facebook profile for registered users, builds the image display options and the global
 * ImageLoader setup, then ties the pager, which cannot be swiped, to the sliding tabs. The "first"
 * and "me" buttons go through SamplePagerAdapter, which sends each call to the fragment of the tab
 * now shown. Account-merge callbacks go to the friends fragment held at index 0 of the adapter's
 * array.
 */
package com.miviza.wofa.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.StatusFBFriendsFragment;
import com.miviza.wofa.fragment.StatusWorldPlayersFragment;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.views.CustomViewPager;
import com.miviza.wofa.views.SlidingTabLayout;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vungle.publisher.VunglePub;

import org.json.JSONObject;

public class MyStatusActivity extends WOFAActivity implements View.OnClickListener
{
	
	/** Definimos el adaptador para nuestro view pager: SamplePagerAdapter
	 * Definimos el Slidingtabslayout (para el titulo de la pestaca) y el CustomViewPager
	 * para el view pager custom que deshabilita el deslizamiento entre tabs.
	 * 
	 */
	SamplePagerAdapter adapter;
	/**
	 * Draws the tab titles and the selection indicator for mViewPager once setViewPager links the
	 * two.
	 */
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * Holds the two status fragments; paging is turned off in onCreate so tabs change only through
	 * mSlidingTabLayout.
	 */
	private CustomViewPager mViewPager;
	SharedPreferences prefs;
	ImageLoader imageLoader = ImageLoader.getInstance();
	final VunglePub vunglePub = VunglePub.getInstance();
	/**
	 * Assigned in onCreate after LoadMyData is called, but LoadMyData reads it only inside a
	 * layout callback that runs after onCreate returns.
	 */
	DisplayImageOptions options;
	
    @SuppressWarnings("deprecation")
	public static void initImageLoader(Context context) {
        // Runs the loader threads two steps below normal priority, keeps one decoded size per URI
        // in memory, names disk-cache files by MD5, and loads the newest request first (LIFO), so
        // the last image asked for shows soonest.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
    	// Passes the pause to the Vungle ad SDK after the activity's own pause.
    	vunglePub.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
    	// Passes the resume to the Vungle ad SDK after the activity's own resume.
    	vunglePub.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.fragment_my_status);
		
		prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), MODE_PRIVATE);

		// A missing USER_GUEST key counts as guest because the default is true; only an explicit
		// false loads the Facebook photo and name.
		if(prefs.getBoolean(GeneralEnums.USER_GUEST.toString(), true)==true)
		{
			ImageView myPic = (ImageView) findViewById(R.id.img_my_status_photo);
			myPic.setImageResource(R.drawable.leaderboard10);
		}
		else{
			System.out.println("FACEBOOK REGISTERED USER!");
			LoadMyData();
		}
		
		// Shows the same fallback drawable for an empty URI and for a failed load, clears the view
		// before each load, caches on disk, scales to the exact view size, and fades in over 300
		// ms. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.apostar_wofa_18)
        .showImageOnFail(R.drawable.apostar_wofa_18)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
		// Runs on every onCreate; the image request in LoadMyData also happens only after layout,
		// so it finds the loader set up.
		initImageLoader(this);
		mViewPager = (CustomViewPager)findViewById(R.id.viewpager);
		
		/** Generamos nuestro Pager */
		adapter = new SamplePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		
		/** Desactivamos el swipe */
		mViewPager.setPagingEnabled(false);
		
		/** Hacemos efectiva la tab. */
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setViewPager(mViewPager);
		// Colors are ARGB; the divider color has alpha 00, so the dividers are fully transparent.
		mSlidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#FFFFC100"));
		mSlidingTabLayout.setDividerColors(Color.parseColor("#00FFC100"));
		mSlidingTabLayout.setSelectedIndicatorHeight(2);
		mSlidingTabLayout.setBottomLineColor(Color.parseColor("#88FFFFFF"));
		mSlidingTabLayout.setBottomLineHeight(1);
		
		// Cambiando la tipografía recursivamente
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getApplication()).getCustomTypeface(),
				(ViewGroup) findViewById(R.id.layout_fragment_my_status));
		
		//Boton primero
		findViewById(R.id.bt_status_first).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					adapter.loadFirstplayers();
				}
				catch(Exception e)
				{
					
				}
			}
		});
		
		//Boton Yo
		findViewById(R.id.bt_status_me).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					adapter.loadMyNears();
				}catch(Exception e)
				{
					
				}
			}
		});
	}
	
	/**
	 * Maps an experience count to a level: 0 to 9 gives 0, and from 10 each 30 points adds one
	 * level. For example, 10 gives 1+0/30 = 1, 39 gives 1+29/30 = 1 and 40 gives 1+30/30 = 2. A
	 * string that is not a number makes parseInt throw NumberFormatException.
	 */
	public String calculateLevel(String Experience)
	{
		int Level=0;
		int experience=Integer.parseInt(Experience);

		if(experience<=9)
		{
			Level=0;
		}
		else{
			Level=1+((experience-10)/30);
		}
		
		return String.valueOf(Level);
	}
	
	public void loadWorldPlayers()
	{
		adapter.loadWorldPlayers();
	}
	
	public void LoadMyData()
    {
    	// Builds the Graph picture URL from the stored Facebook id, then shows the stored first
    	// and second names joined by a space. Missing names give an empty string each.
    	final ImageView myPic = (ImageView)findViewById(R.id.img_my_status_photo);

		String pic = "https://graph.facebook.com/"+prefs.getString(GeneralEnums.USER_FB_ID.toString(), "")+"/picture?type=large";

		// Waits for the first layout pass so the view has its real size, which matters because the
		// options scale EXACTLY to it.
		ViewTreeObserver viewTreeObserver=myPic.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removed at once, so each call loads the picture once even though layout runs
				// many times.
				myPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				imageLoader.displayImage(pic, myPic, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						Log.i("UILInfo", "ancho " + view.getWidth() + " alto " + view.getHeight());
						Log.i("UILInfo", "ruta " + imageUri);
					}
				});
			}
		});
		
		TextView myName=(TextView)findViewById(R.id.text_my_name_status);
		myName.setText(prefs.getString(GeneralEnums.USER_FIRST_NAME.toString(), "")+" "+prefs.getString(GeneralEnums.USER_SECOND_NAME.toString(), ""));
    }
	
	/**
	 * Same as LoadMyData(), but the Facebook id and the shown name come from the caller instead of
	 * the preferences.
	 */
	public void LoadMyData(String name, String userID)
    {
    	final ImageView myPic = (ImageView)findViewById(R.id.img_my_status_photo);

		String pic = "https://graph.facebook.com/"+userID+"/picture?type=large";

		ViewTreeObserver viewTreeObserver=myPic.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				myPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				imageLoader.displayImage(pic, myPic, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						Log.i("UILInfo", "ancho " + view.getWidth() + " alto " + view.getHeight());
						Log.i("UILInfo", "ruta " + imageUri);
					}
				});
			}
		});
		
		TextView myName=(TextView)findViewById(R.id.text_my_name_status);
		myName.setText(name);
    }
	
	/**
	 * Takes the level from the nested user object and the rank from the top level; optString
	 * yields "" for a missing rank, which shows as just "#".
	 */
	public void setMyUserInfo(JSONObject me){
		
		TextView myLevel=(TextView)findViewById(R.id.text_status_my_level);
		myLevel.setText(me.optJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()).
				optString(HTTPValues.VAR_IN_JSON_BET_LEVEL.getString()));
		TextView myRank=(TextView)findViewById(R.id.text_my_world_rank);
		myRank.setText("#"+me.optString(HTTPValues.VAL_IN_JSON_RANK.getString()));
	}
	
	   /**
	    * Index 0 is the friends fragment and index 1 the world fragment; getCount, getPageTitle
	    * and the casts in the load methods all depend on that order.
	    */
	   class SamplePagerAdapter extends FragmentPagerAdapter
		{
			
		   StatusWorldPlayersFragment f=new StatusWorldPlayersFragment();
		   public WOFASupportFragment[] frags ={new StatusFBFriendsFragment(), new StatusWorldPlayersFragment()};

			
			public SamplePagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			//Devolvemos el tamaño del tab.
			public int getCount() {
				return 2;
			}

			@Override
			// Devolvemos el titulo de la pestana.
			public CharSequence getPageTitle(int position) {
				
				return position == 0 ? getString(R.string.text_status_friends) : getString(R.string.text_status_world);
			}

			@Override
			//Cual va a aparecer representado
			public Fragment getItem(int position) {
				// Used only when the FragmentManager has no fragment for this position yet;
				// instantiateItem then stores whichever one is really shown.
				return frags[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A recreated screen gets the fragments the manager restored, not getItem's, so
				// the array follows the ones shown.
				frags[position] = (WOFASupportFragment) super.instantiateItem(container, position);
				return frags[position];
			}
			
			public void loadWorldPlayers()
			{
				((StatusWorldPlayersFragment) frags[1]).loadWorldPlayers();
			}
			
			public void loadFirstplayers()
			{
				// Sends "first" to the tab now shown: position 0 goes to the friends fragment, any
				// other to the world fragment.
				if(mViewPager.getCurrentItem()==0)
				{
					 ((StatusFBFriendsFragment) frags[0]).loadFirstplayers();
				}
				else
				{
					((StatusWorldPlayersFragment) frags[1]).loadFirstplayers();
				}
			}
			
			public void loadMyNears()
			{
				// Routes "me" by the current tab, the same way as loadFirstplayers.
				if(mViewPager.getCurrentItem()==0)
				{
					 ((StatusFBFriendsFragment) frags[0]).loadMyNears();
				}
				else
				{
					((StatusWorldPlayersFragment) frags[1]).loadMyNears();
				}
			}
			
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

		}
		@Override
		public void taskSucess(HTTPValues serviceURL, Object response) 
		{	
		}

		
		@Override
		public void taskUnsuccess(HTTPValues serviceURL, Object response,
				Exception exception, int jsonErrorCode) {
			
		}
		
		
		private void backToHome() {
			finish(); 
		}
		// Clicks
		@Override
		public void onClick(View v) {
			// The base class handles the click first; here only the back image is handled, and it
			// closes the screen.
			super.onClick(v);
			switch(v.getId())
			{
				case R.id.img_back_my_status:
					backToHome();
				break;
			}

		}
		
		// CONFIRMATION DONE, Inform to fragment
		@Override
		public void onConfirmMerge()
		{
			super.onConfirmMerge();
			// Merge actions always go to index 0, the friends fragment, whichever tab is shown.
			adapter.frags[0].confirmMergeAccounts();

		}
		
		@Override
		public void selectFBMerge()
		{
			super.selectFBMerge();
			// Passes the Facebook choice to the friends fragment after the base class has handled
			// it.
			adapter.frags[0].mergeAccountsSelected(HTTPValues.VAL_OUT_JSON_FACEBOOK_SELECTED);

		}
		
		@Override
		public void selectGuestMerge()
		{
			super.selectGuestMerge();
			// Passes the guest choice to the friends fragment after the base class has handled it.
			adapter.frags[0].mergeAccountsSelected(HTTPValues.VAL_OUT_JSON_GUEST_SELECTED);
		}

}
