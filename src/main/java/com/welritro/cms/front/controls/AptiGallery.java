/*
 * Endless-looking image carousel built on Gallery: its adapter reports Integer.MAX_VALUE items
 * whenever its list is non-empty and maps each position back into the list modulo its size. vInit
 * must run before vUpdateData or getSelectedItem, since it creates the adapter, sets the listeners
 * and sets the self reference used for posting. vUpdateData swaps in new items and starts the
 * scrollNext loop, which advances one item every 4000 ms; touches, pauseGallery and resumeGallery
 * hold or restart that loop. A click passes the wrapped item to VCmsSDK.vItemClicked.
 */
package com.welritro.cms.front.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sa.store.R;
import com.welritro.cms.front.and.core.VCmsSDK;
import com.welritro.cms.front.and.ui.ActiWid;
import com.welritro.cms.front.and.ui.ActiWidDummy;
import com.welritro.cms.front.and.ui.ActiWidGalleryItem;

import java.util.ArrayList;

public class AptiGallery extends Gallery {

	/**
	 * Used to post and remove scrollNext; the AttributeSet constructor leaves it null until vInit
	 * runs.
	 */
	private AptiGallery _mAptiGallery;
	View lastSelectedView = null;
	private ImageAdapterAptiGallery adapter = null;
	/**
	 * Starts at the display size in vInit and is replaced by the measured view size in
	 * onSizeChanged.
	 */
	int view_width = -1;
	int view_height = -1;
	private Activity act;
	DisplayMetrics metrics;
	int columns = 0;
	int i = 0;
	int size = 0;
	private int reserved1;
	private int reserved2;
	private int reserved3;
	private int reserved4;
	private int reserved5;
	boolean isScroll = false;
	boolean canDown = true;
	private boolean bReserved = false;
	private int reserved6;

	public AptiGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AptiGallery(Context context) {
		super(context);
		this._mAptiGallery = this;
	}

	public void vInit(Activity act)
	{
		this.act = act;
		_mAptiGallery = this;
		metrics = getResources().getDisplayMetrics();
		view_width = metrics.widthPixels;
		view_height = metrics.heightPixels;
		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				int pos = position;

				// Maps the endless position into the list, e.g. position 7 with 3 items clicks
				// item 1.
				if (position >= adapter.alWid.size()) {
					pos = position % adapter.alWid.size();
				}

				VCmsSDK.vItemClicked(adapter.alWid.get(pos), AptiGallery.this.act);
			}
		});
		adapter = new ImageAdapterAptiGallery(act, null);
		setAdapter(adapter);
		if (adapter.alWid.size() > 1) {
			setSelection(1);
		}
		setHapticFeedbackEnabled(true);
		setSoundEffectsEnabled(false);

	}

	
	/**
	 * The width bands are overridden by columns = 2, so the result is half of view_width, e.g.
	 * 1080 gives 540.
	 */
	public int getBaseWidth()
	{
		if(view_width<801){
			columns = 2;
		}else if(view_width<1201){
			columns = 3;
		}else if(view_width<1601){
			columns = 4;
		}else if(view_width<2001){
			columns = 5;
		}else{
			columns = 6;
		}
		
		columns=2;
		return view_width/columns;
	}
	
	
	public ActiWid getSelectedItem()
	{
		// Wraps the raw, possibly huge, selected position into the list before the lookup.
		return adapter.getItem(adapter.checkPosition(getSelectedItemPosition()));
	}
	
	public ActiWid getItem(int pos)
	{
		try
		{
			// No wrapping here, so a position at or past the list size throws and yields null.
			return adapter.getItem(pos);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public void vUpdateData(ArrayList<ActiWidGalleryItem> alItems) 
	{

		adapter.upDateList(alItems);
		_mAptiGallery.setSpacing(5);

		size = alItems.size();
		// Each call queues another tick; the next run removes the extra pending copies, so the
		// loop settles to one.
		postDelayedScrollNext();
	}

	// Auto-advances the gallery every few seconds unless the user is touching it
	public Runnable scrollNext = new Runnable() 
	{
		@Override
		public void run() {

			// Wraps the selection to 0 at the last adapter position, unless a touch is in progress
			// or has happened since the last tick.
			if (getSelectedItemPosition() == getCount() - 1 && !isScroll && canDown )
				setSelection(0);

			if (!isScroll) 
			{
				// DPAD_RIGHT moves the selection one item. A touch since the last tick skips one
				// step, then re-enables stepping.
				if(canDown)
					onKeyDown( KeyEvent.KEYCODE_DPAD_RIGHT, null );
				else
					canDown = true;
			}
			
			// Removing first drops duplicate ticks queued by repeated vUpdateData or resumeGallery
			// calls before exactly one is reposted.
			_mAptiGallery.removeCallbacks(scrollNext);
			postDelayedScrollNext();
		}
	};
	
	private void postDelayedScrollNext() {
		_mAptiGallery.postDelayed(scrollNext, 4000);
	}

	public void pauseGallery() {
		_mAptiGallery.removeCallbacks(scrollNext);
	}

	public void resumeGallery() {
		// Calling this without pauseGallery queues a second tick, which the next run collapses.
		postDelayedScrollNext();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		view_width = w;
		view_height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)	{
		switch (event.getAction()) {
		// DOWN pauses stepping until UP (or CANCEL) and makes the next tick skip its step.
		case MotionEvent.ACTION_DOWN:
			canDown = false;
			isScroll = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isScroll = false;
			break;
		}
		// Always forwarded so that Gallery's own scrolling and flinging still work.
		return super.onTouchEvent(event);
	}

	public class ImageAdapterAptiGallery extends AptifunAdapter {

		public ArrayList<ActiWidGalleryItem> alWid;

		private Activity mContext;

		public ImageAdapterAptiGallery(Activity c, ArrayList<ActiWidGalleryItem> alNodes) {
			this.mContext = c;
			if (alNodes != null) {
				this.alWid = alNodes;
			} else {
				this.alWid = new ArrayList<ActiWidGalleryItem>();
			}
		}

		// Reports an effectively endless count so the gallery wraps around
		public int getCount() {
			if(this.alWid.size()>0)
			{
				return Integer.MAX_VALUE;
			}
			else
			{
				return 0;
			}
		}
		

		public ActiWid getItem(int position) {
			return this.alWid.get(position);			
		}

		/**
		 * Uses the wrapped position, so ids repeat every list-size positions.
		 */
		public long getItemId(int i) {
			return getPosition(i);
		}

	
		public View getView(int i, View view, ViewGroup viewgroup) {

			ActiWid wid = getViewn(getPosition(i), view, viewgroup);

			return wid.mView;
		}
		
		
		
		public ActiWid getViewn(int i, View view, ViewGroup viewgroup) {
			
			if (this.alWid.size() == 0) {
				ActiWid dummywid = new ActiWidDummy();
				dummywid.mView = null;
				return dummywid;
			}
			ActiWidGalleryItem wid = this.alWid.get(getPosition(i));
			wid.mView = getProcessedView(wid, i, viewgroup);
			return wid;
			
		}
		

		

		
		public View getProcessedView(ActiWidGalleryItem wid, int i,	ViewGroup viewgroup) {
		
				// A new ImageView is built on every call, and the recycled view passed in is
				// ignored.
				ImageView image = new ImageView(mContext);
				// Width is height*16/9, e.g. a height of 360 gives 640 px, so each item fills the
				// gallery height at 16:9.
				image.setLayoutParams(new Gallery.LayoutParams(view_height*16/9, view_height));
				image.setPadding(4, 4, 4, 4);
				image.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_gallery_items));
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				VCmsSDK.displayImage_Picaso(wid.sLargeImgURL, image, mContext);

			return image;
		}

		public int checkPosition(int i) {
			return getPosition(i);
		}

		/**
		 * Reduces pos modulo the list size, e.g. 10 with 4 items gives 2; an empty list returns
		 * pos unchanged, so there is no division by zero.
		 */
		private int getPosition(int pos) {
			int iReturn;

			if (alWid.size() == 0 || pos == 0) {
				iReturn = pos;
			} else {
				if (pos >= alWid.size()) {
					
					iReturn = pos % alWid.size();
				} else {
					iReturn = pos;
				}

			}

			return iReturn;
		}
		
		public void upDateList(ArrayList<ActiWidGalleryItem> pallWid)
			{
				// Copies into the existing list object, so passing this adapter's own alWid would
				// clear it first and leave it empty.
				this.alWid.clear();
				this.alWid.addAll(pallWid);		
				notifyDataSetChanged();
			}
	}
}
