/*
 * Base for tabbed pager screens. A subclass supplies the fragments, tab titles and header, and
 * this class builds a row of clickable title tabs, a ViewPager fed by those fragments, and an
 * underline slider that moves under the chosen tab. onCreate must run initData before initView,
 * because the tab width computed there sizes the slider and its animation. On each page change the
 * slider is animated, the previous fragment's touch views are removed and the new page's are
 * added.
 */
package cn.jalvetix.hotelfinder.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.fragment.AbsViewPagerFragment;
import cn.jalvetix.hotelfinder.widget.HotelFinderViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	
	private static final String TAG = BasePagerActivity.class.getSimpleName();
	
	private HotelFinderViewPager mMyFinderPager;
	private LinearLayout mPagerTitleLayout;
	private FragmentPagerAdapter mPagerAdapter;
	private List<AbsViewPagerFragment> mMyFinderFragments;
	private List<String> mPagerTitles;
	private LinearLayout mPagerManLayout;
	protected HotelFinderApplication mApp;
	
	// 下划线
	private ImageView mSlider;
	/**
	 * Added to every slider position computed in onPageSelected.
	 */
	private int mMarginOfSlider;
	/**
	 * After initSlider this is the centring gap inside a tab; onPageSelected then reuses it to
	 * hold the slider's current x position.
	 */
	private int mOffsetOfSlider;
	private int mWidthOfSlider;
	/**
	 * Screen width divided by the title count, e.g. 480 px across 3 titles gives 160 px per tab.
	 */
	private int mWidthOfTab;
	
	protected int mCurIndex;
	
	/**
	 * Stays -1 until setTouchIndex is called; this class only reads it back through getTouchIndex.
	 */
	protected int mTouchIndex=-1;
	/**
	 * Starts at 0 to match the page shown by setCurrentItem(0), so the first onPageSelected
	 * removes touch views from page 0.
	 */
	protected int mPreIndex=0;
	private List<View> mTouchViewList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_finder_pager_view);
		initData();
		initView();
	}

	protected void initData() {
		mApp = (HotelFinderApplication) getApplication();
		mMyFinderFragments = getPagerViewFragmentList();
		
		mPagerTitles = getPagerViewTitles();
		
		// Defaults to 1 so that a null or empty title list still divides the screen width without
		// a division by zero, giving one full-width tab.
		int countOfTitle = 1;
		if(mPagerTitles != null && !mPagerTitles.isEmpty()) {
			countOfTitle = mPagerTitles.size();
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		mWidthOfTab =screenWidth/countOfTitle;
	}

	private void initView() {
		initHeaderView();
		
		initPagerTitleView();
		
		mMyFinderPager = (HotelFinderViewPager)findViewById(R.id.my_finder_pager);

		// 初始化下划线
		initSlider();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		mPagerAdapter = new HotelFinderPagerAdapter(fragmentManager,mMyFinderFragments);

		mMyFinderPager.setAdapter(mPagerAdapter);
		
		// The page listener is attached only after this, so this initial selection does not reach
		// onPageSelected.
		mMyFinderPager.setCurrentItem(0);
		
		mMyFinderPager.setOnPageChangeListener(this);
		
	}
	
	private void initPagerTitleView() {
		
		mPagerTitleLayout = (LinearLayout) findViewById(R.id.pager_title_layout);
		LinearLayout.LayoutParams layoutParams = generateLayoutParams();
		
		if(mPagerTitles != null) {
			int index = 0;
			MyFinderTabListener myFinderTabListener = new MyFinderTabListener();
			// Each title stores its position under tag_pager_index, so the one shared listener can
			// tell which tab was clicked.
			for (String title : mPagerTitles) {
				TextView titleText = generateTitleText();
				titleText.setText(title);
				// Applied after the TabText style set in generateTitleText, so its attributes take
				// precedence wherever both styles set them.
				titleText.setTextAppearance(this, R.style.small_sec_text_style);
				titleText.setTag(R.string.tag_pager_index, index);
				titleText.setOnClickListener(myFinderTabListener);
				mPagerTitleLayout.addView(titleText, layoutParams);
				index ++;
			}
		}
		
	}
	
	private TextView generateTitleText() {
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setTextAppearance(this, R.style.TabText);
		return textView;
	}
	
	private LinearLayout.LayoutParams generateLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.normal_top_bottom_margin) ,0, this.getResources().getDimensionPixelSize(R.dimen.normal_top_bottom_margin));
		// One params object is shared by every tab, and the equal weights make the tabs split the
		// row evenly.
		lp.weight = 1;
		lp.gravity = Gravity.CENTER;
		
		return lp;
	}
	
	private void initSlider() {
		LogUtils.d(TAG, "initSlider() -- start");
		mPagerManLayout = (LinearLayout) findViewById(R.id.pager_manager_layout);
		mSlider = new ImageView(this);
		mSlider.setImageResource(R.drawable.pager_slider);
		mSlider.setScaleType(ImageView.ScaleType.MATRIX);  //使用矩阵
		
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
		// The bar is narrower than the tab by the padding on each side, e.g. a 160 px tab with 8
		// px padding gives 144 px.
		int widthOfSlider = mWidthOfTab - 2 * padding;
		LogUtils.d(TAG, "initSlider() -- widthOfSlider is " + widthOfSlider);
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.pager_slider);
		int originalWidth = b.getWidth();
		LogUtils.d(TAG, "initSlider() -- originalWidth is " + originalWidth);
		// Horizontal scale from the drawable's own width to the slider width, e.g. 144 / 72 = 2.0.
		float aspect = widthOfSlider / (float)originalWidth;
		LogUtils.d(TAG, "initSlider() -- aspect is " + aspect);
		
		// The view spans the whole tab, so the bar scaled to the slider width and shifted by the
		// offset below fits inside it, centred.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidthOfTab, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		mSlider.setLayoutParams(lp);
		
		mPagerManLayout.addView(mSlider, lp);

		mWidthOfSlider = widthOfSlider;
		// Half the width left over, e.g. (160 - 144) / 2 = 8 px, which centres the bar in its tab.
		mOffsetOfSlider = (mWidthOfTab - mWidthOfSlider )/2;
		// Without a positive gap no matrix is set, so the bar is drawn at its own width from the
		// left edge.
		if(mOffsetOfSlider > 0) {
			Matrix matrix = new Matrix();
			matrix.postTranslate(mOffsetOfSlider, 0);
			// preScale places the scale before the existing translation, so the drawable is
			// stretched first and then shifted right by the offset.
			matrix.preScale(aspect, 1);
			mSlider.setImageMatrix(matrix);
		}
		
	}
	
	protected  abstract List<AbsViewPagerFragment> getPagerViewFragmentList();
	
	protected abstract List<String> getPagerViewTitles();
	
	protected abstract void initHeaderView();
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Slider positions are multiples of the tab width, e.g. with 160 px tabs, moving from page
		// 0 to page 2 animates from 0 to 320.
		int preOffset = mCurIndex * mWidthOfTab + mMarginOfSlider;
		mOffsetOfSlider = index * mWidthOfTab + mMarginOfSlider;
		Animation animation = new TranslateAnimation(preOffset, mOffsetOfSlider, 0, 0);
		
		mCurIndex =  index;
		
		// Keeps the slider at its end position once the animation finishes, since the view itself
		// is not moved.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mSlider.startAnimation(animation);
		
		// Both indices must lie within the fragment list.
		AbsViewPagerFragment preFrament = mMyFinderFragments.get(mPreIndex); 
		preFrament.removeTouchViews();
		
		AbsViewPagerFragment fragment = mMyFinderFragments.get(index); 
		fragment.addTouchViews();
		
		mPreIndex=index;
	}
	
	
	private class HotelFinderPagerAdapter extends FragmentPagerAdapter {

		private List<String> mPagerTitles;
		private List<AbsViewPagerFragment> mPagerFragments;
		
		private HotelFinderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		private HotelFinderPagerAdapter(FragmentManager fm, List<AbsViewPagerFragment> pagerFragments) {
			super(fm);
			mPagerFragments = pagerFragments;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return mPagerFragments ==null?0:mPagerFragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			LogUtils.d(TAG, "getItem() -- arg0 is " + arg0);
			
			// A position past the end yields null rather than throwing.
			return  mPagerFragments != null && arg0 < mPagerFragments.size()  ?  mPagerFragments.get(arg0):null;
		}

	}

	
	private class MyFinderTabListener	implements View.OnClickListener{

		@Override
		public void onClick(View v){
			LogUtils.d(TAG, "onClick() -- start");
			Object indexObj =  v.getTag(R.string.tag_pager_index);
			
			int index = -1;
			
			if(indexObj != null) {
				try {
					// A tag that does not parse leaves the index at -1, and the click is then
					// ignored.
					index = Integer.parseInt(indexObj.toString());
				}catch (Exception e) {
				}
				
			}
			
			if(index >=0) {
				mMyFinderPager.setCurrentItem(index);
			}
		}
		
	}
	
	public void initTouchView() {
		mTouchViewList = new ArrayList<View>();
	}
	
	public void destroyTouchView() {
		// After this, addTouchView drops views until initTouchView runs again.
		mTouchViewList = null;
	}
	
	public void addTouchView(View view) {
		if(mTouchViewList != null ) {
			mTouchViewList.add(view);
		}
	}

	public int getTouchIndex() {
		return mTouchIndex;
	}

	public void setTouchIndex(int mTouchIndex) {
		this.mTouchIndex = mTouchIndex;
	}

	public HotelFinderViewPager getFinderPager() {
		return mMyFinderPager;
	}
	
	@Override
	protected void onDestroy() {
		if(mMyFinderFragments != null) {
			// The adapter holds this same list object, so clearing it also empties the adapter's
			// pages.
			mMyFinderFragments.clear();
		}
		super.onDestroy();
	}
}
