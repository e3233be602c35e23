/*
 * creatFloatView puts the button on the window. Dragging moves it and saves its position in initx
 * and inity, and a tap without a drag calls showPanel, which removes the button and adds a side
 * panel. Any tap on the panel removes the panel and recreates the button before acting on the
 * tapped entry. The views and the WindowManager are static fields, so only the latest button and
 * panels are tracked, and the last Context passed in supplies the window manager.
 */
package com.fendara.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fendara.sdk.R;
import com.fendara.sdk.activity.LoginGuestActivity;
import com.fendara.sdk.activity.LoginUserActivity;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.util.FendaRaGeneraryUsing;

/**
 * The floating button on the game's window (an application window of the game's Activity). It can
 * be dragged; a tap swaps it for the panel on its side of the screen (floatViewL / floatViewR)
 * with the account centre, website and forum entries.
 */
public class FendaRaFloatManager {
	public static WindowManager wm;
	public static View btn_floatView;
	public static View floatViewL;
	public static View floatViewR;
	/**
	 * The last position in pixels, kept across recreations so the button reappears where it was
	 * dragged.
	 */
	public static int initx;
	public static int inity;
	public static boolean showWebSite;
	public static boolean showFornm;
	public static boolean showRcd;

	public static void creatFloatView(final Context context) {
		// Runs before wm is replaced, so an existing button is removed through the window manager
		// that added it.
		hideFloat();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams params = layoutParams(Gravity.TOP | Gravity.LEFT, initx);
		btn_floatView = LayoutInflater.from(context).inflate(R.layout.fendara_float_button, null);
		btn_floatView.setOnTouchListener(new View.OnTouchListener() {
			float downX, downY;
			int startX, startY;
			boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					startX = params.x;
					startY = params.y;
					moved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
					// A drag starts once either offset exceeds 10 px, and the |= keeps it a drag
					// until the next ACTION_DOWN; e.g. a move of 6 px does nothing, and a later
					// move of 14 px starts dragging.
					moved |= Math.abs(dx) > 10 || Math.abs(dy) > 10;
					if (moved) {
						params.x = initx = startX + dx;
						params.y = inity = startY + dy;
						wm.updateViewLayout(v, params);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!moved) {
						// onTouch consumes every event, so the click listener fires only through
						// this call, for a gesture that never dragged.
						v.performClick();
					}
					break;
				}
				return true;
			}
		});
		btn_floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left panel is used when the button's centre is on the left half: with 1080
				// px width, initx 100 and a 120 px button, 160 < 540.
				showPanel(context, initx + v.getWidth() / 2 < context.getResources().getDisplayMetrics().widthPixels / 2);
			}
		});
		wm.addView(btn_floatView, params);
	}

	private static WindowManager.LayoutParams layoutParams(int gravity, int x) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = gravity;
		params.x = x;
		// y always comes from inity, whichever side the window is anchored to.
		params.y = inity;
		return params;
	}

	private static void showPanel(final Context context, final boolean left) {
		// The width is read before the button is removed from the window.
		int width = btn_floatView.getWidth();
		hideFloat();
		View panel = LayoutInflater.from(context).inflate(
				left ? R.layout.fendara_float_left : R.layout.fendara_float_right, null);
		panel.findViewById(R.id.float_website).setVisibility(showWebSite ? View.VISIBLE : View.GONE);
		panel.findViewById(R.id.float_forum).setVisibility(showFornm ? View.VISIBLE : View.GONE);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (left) {
					removeWindowL(context);
				} else {
					removeWindowR(context);
				}
				// Every tap, on the ball or on an entry, first brings back the button, then starts
				// the chosen screen.
				creatFloatView(context);
				if (v.getId() == R.id.float_account) {
					Intent intent = new Intent(context, FendaRaGeneraryUsing.getGuestFlag(context)
							? LoginGuestActivity.class : LoginUserActivity.class);
					intent.putExtra("floatinit", "FloatView");
					context.startActivity(intent);
				} else if (v.getId() == R.id.float_website) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FendaRaApi.WebSiteUrl)));
				} else if (v.getId() == R.id.float_forum) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FendaRaApi.ForumUrl)));
				}
			}
		};
		// float_ball shares the listener, so tapping it just closes the panel.
		for (int id : new int[] { R.id.float_ball, R.id.float_account, R.id.float_website, R.id.float_forum }) {
			panel.findViewById(id).setOnClickListener(click);
		}
		if (left) {
			floatViewL = panel;
			wm.addView(panel, layoutParams(Gravity.TOP | Gravity.LEFT, initx));
		} else {
			floatViewR = panel;
			// With RIGHT gravity, x is the distance from the right edge: screen 1080, initx 1000
			// and width 120 give -40, clamped to 0.
			int x = context.getResources().getDisplayMetrics().widthPixels - initx - width;
			wm.addView(panel, layoutParams(Gravity.TOP | Gravity.RIGHT, Math.max(x, 0)));
		}
	}

	public static void hideFloat() {
		remove(btn_floatView);
	}

	public static void removeWindowL(Context context) {
		remove(floatViewL);
	}

	public static void removeWindowR(Context context) {
		remove(floatViewR);
	}

	private static void remove(View view) {
		// Views never created or already removed are skipped, so repeated hide or remove calls are
		// harmless.
		if (view != null && view.getParent() != null) {
			wm.removeViewImmediate(view);
		}
	}
}
