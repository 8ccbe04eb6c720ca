/*
 * Moves an activity's content view into a frame that lies above two full-size menu frames. A menu
 * opens by animating the content's translation sideways while only that menu is visible.
 * attachToActivity must run before a menu is shown or touches arrive, since both read mContent.
 * Interception records a down at an edge, or anywhere in full-screen mode, and opens a menu once
 * horizontal movement passes the touch slop. A down on the shifted content while a menu is open is
 * taken, and the menu closes on lift. dispatchDraw paints a shadow at the content's edge and a
 * fade over the exposed menu.
 */
package me.mivolix.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's window content above a left menu and, in mode 2 (LEFT_RIGHT), a right
 * (secondary) menu.
 * Showing a menu slides the content aside, leaving the behind offset of it visible; a tap on
 * that visible content slides it back. With touch mode margin a swipe from a screen edge
 * opens the menu of that side.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Only this mode value lets showSecondaryMenu open the right menu.
	 */
	public static final int MODE_LEFT_RIGHT = 2;
	/**
	 * Touch modes compared in onInterceptTouchEvent; any other value allows swipes from the edge
	 * band only.
	 */
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private View mContent;
	private int mMode;
	private int mTouchModeAbove;
	/**
	 * Width of content still showing when a menu is open; each menu also keeps this margin from
	 * the far side.
	 */
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private float mFadeDegree;
	private OnOpenedListener mOnOpenedListener;
	private final int mTouchSlop;
	private final int mMarginWidth;
	/**
	 * -1 means no swipe is being tracked.
	 */
	private float mDownX = -1;
	/**
	 * Set by a down that lands on the shifted content while a menu is open; the next up closes the
	 * menu.
	 */
	private boolean mTapToClose;
	private boolean isOpen;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		// The menus are added first, so the content view that attachToActivity adds later draws
		// above them.
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		// Both start hidden, and open() shows them one at a time.
		mMenu.setVisibility(INVISIBLE);
		mSecondaryMenu.setVisibility(INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Edge band of 48 dp: at density 2 this is 96 px.
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		// The left menu's right margin and the right menu's left margin equal the offset, so each
		// menu ends where the shifted content begins.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	/**
	 * 取出窗口 DecorView 的内容子视图（连同标题栏一起滑动，slideStyle 只支持 0），放到菜单之上，再把自己放回 DecorView
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Reads the theme's window background, so the moved content stays opaque over the menus.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		decor.removeView(mContent);
		if (mContent.getBackground() == null) {
			// Without a background, the menus behind would show through the content.
			mContent.setBackgroundResource(background);
		}
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Index 0 puts this frame where the content was.
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		// Inflates into the frame, so repeated calls add more views.
		LayoutInflater.from(getContext()).inflate(res, mMenu);
	}

	public void setSecondaryMenu(int res) {
		LayoutInflater.from(getContext()).inflate(res, mSecondaryMenu);
	}

	/**
	 * 显示左边的主菜单
	 */
	public void showMenu() {
		open(mMenu, true);
	}

	public void showSecondaryMenu() {
		// In any other mode this call does nothing.
		if (mMode == MODE_LEFT_RIGHT) {
			open(mSecondaryMenu, false);
		}
	}

	private void open(View menu, boolean left) {
		// Only the menu being opened is visible, so the other one never shows beside the content.
		mMenu.setVisibility(menu == mMenu ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : INVISIBLE);
		isOpen = true;
		// The content moves by the width minus the offset: on a 720 px view with offset 120, the
		// left menu gives +600 and the right menu -600.
		slideContentTo((left ? 1 : -1) * (getWidth() - mBehindOffset));
		// Called as soon as the slide starts, not when the animation ends.
		if (mOnOpenedListener != null) {
			mOnOpenedListener.onOpened();
		}
	}

	private void showContent() {
		isOpen = false;
		slideContentTo(0);
	}

	private void slideContentTo(float x) {
		// A 250 ms animation; each frame invalidates this view, so dispatchDraw redraws the shadow
		// and the fade.
		mContent.animate().translationX(x).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 菜单打开时截获落在内容可见部分上的点击，用来收回菜单
			float left = mContent.getLeft() + mContent.getTranslationX();
			// The visible span uses the content's current translation, so on a 720 px view shifted
			// +600, a down at x 650 lies on it.
			mTapToClose = isOpen && x >= left && x <= left + mContent.getWidth();
			boolean margin = x < mMarginWidth || x > getWidth() - mMarginWidth;
			// A swipe start is recorded only while closed and when the touch mode allows it:
			// anywhere in full-screen mode, otherwise within the edge band.
			mDownX = !isOpen && mTouchModeAbove != TOUCHMODE_NONE && (margin || mTouchModeAbove == TOUCHMODE_FULLSCREEN) ? x : -1;
			// Intercepting the down sends the rest of the gesture to onTouchEvent.
			return mTapToClose;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownX >= 0 && Math.abs(x - mDownX) > mTouchSlop) {
			// 从屏幕边缘横向滑动打开该侧菜单
			if (x > mDownX) {
				// A rightward swipe opens the left menu; a leftward one opens the right menu.
				showMenu();
			} else {
				showSecondaryMenu();
			}
			// Reset, so one swipe opens a menu at most once.
			mDownX = -1;
			// Takes the gesture only if a menu actually opened; a leftward swipe outside mode 2
			// leaves the gesture with the children.
			return isOpen;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && mTapToClose) {
			mTapToClose = false;
			showContent();
		}
		// Claims every event it receives, so the rest of the gesture keeps coming here.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = mContent.getTranslationX();
		// Nothing is drawn while the content is at rest.
		if (x == 0) {
			return;
		}
		// The content's inner edge: x 600 gives 600, and x -600 on a 720 px view gives 120.
		int edge = (int) (x > 0 ? x : getWidth() + x);
		Drawable shadow = x > 0 ? mShadowDrawable : mSecondaryShadowDrawable;
		if (shadow != null) {
			// The shadow sits just outside the content: left of it when shifted right, right of it
			// when shifted left.
			shadow.setBounds(x > 0 ? edge - mShadowWidth : edge, 0, x > 0 ? edge : edge + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
		// 菜单未完全展开时按 fadeDegree 变暗
		int alpha = (int) (mFadeDegree * 255 * (1 - Math.abs(x) / (getWidth() - mBehindOffset)));
		if (alpha > 0) {
			canvas.save();
			// The clip covers only the exposed menu area beside the content.
			canvas.clipRect(x > 0 ? 0 : edge, 0, x > 0 ? edge : getWidth(), getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	public interface OnOpenedListener {
		void onOpened();
	}
}
