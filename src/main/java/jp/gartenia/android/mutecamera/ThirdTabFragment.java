/*
 * Settings tab fragment whose layout has four tappable rows: three open full-screen dialogs with
 * transparent backgrounds, and the fourth starts DirectAppListActivity. The swipe-shortcut dialog
 * has two buttons that put a home-screen shortcut to Mute_short or App_short. On API 26 and above
 * they ask ShortcutManager to pin it. Below that they send a launcher install broadcast built by
 * createMuteShortcut or createAppShortcut. Those static builders resolve their icons through the
 * static context field, which only onCreateView assigns, so a view must have been created before
 * either runs. Each click handler catches its own exceptions, and the tap then ends without
 * effect.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class ThirdTabFragment extends Fragment {

	/**
	 * Takes no arguments and sets no Bundle, so the fragment needs nothing restored on
	 * re-creation.
	 */
	public static ThirdTabFragment newInstance() {
		ThirdTabFragment fragment = new ThirdTabFragment();
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Application context shared by every instance. It is set on each onCreateView and read by
	 * both static shortcut builders, which have no fragment of their own to ask for a context.
	 */
	static Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment3, container, false);
		context = getActivity().getApplicationContext();
		getContext().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
		NestedScrollView scrollView = v.findViewById(R.id.scrollview);
		swipeShortcutLayout = v.findViewById(R.id.layout1);
		widgetDescLayout = v.findViewById(R.id.layout2);
		// Only looked up on API 25 and above; below that quickPanelDescLayout stays null, so every use of it
		// must sit behind the same version check.
		if (Build.VERSION.SDK_INT >= 25) {
		quickPanelDescLayout = v.findViewById(R.id.layout3);
		}
		directAppListLayout = v.findViewById(R.id.layout4);

		// Must come after the lookups above, since it dereferences every layout field.
		setClickListeners();

		return v;
	}

    
    /**
     * These layout fields are only assigned in onCreateView, so setClickListeners fails on any
     * that is still null.
     */
    LinearLayout swipeShortcutLayout ;
    LinearLayout widgetDescLayout ;
    LinearLayout quickPanelDescLayout ;
	LinearLayout directAppListLayout ;
	/**
	 * Registers one handler per row. The quick-panel row is registered under the same API 25 check
	 * as its lookup, so the null field is never touched on older devices.
	 */
	public void setClickListeners() {
		swipeShortcutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A fresh dialog is built on each tap, and all three dialogs share the tag
					// "dialog".
					SwipeShortcutDialog dialog = new SwipeShortcutDialog();
					dialog.show(getActivity().getSupportFragmentManager(), "dialog");

					} catch(Exception e){e.getStackTrace();}
			}
		});

		widgetDescLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					WidgetDescDialog dialog = new WidgetDescDialog();
					dialog.show(getActivity().getSupportFragmentManager(), "dialog");
				} catch(Exception e){e.getStackTrace();}
			}
		});

		// Mirrors the guard around the quickPanelDescLayout lookup. On API 24, for example, both
		// checks are false, so the row stays without a listener.
		if (Build.VERSION.SDK_INT >= 25) {
		quickPanelDescLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					QuickPanelDescDialog dialog = new QuickPanelDescDialog();
					dialog.show(getActivity().getSupportFragmentManager(), "dialog");
				} catch(Exception e){e.getStackTrace();}
			}
		});
	}

		directAppListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// NEW_TASK starts the list in a task of its own.
					Intent intent4 = new Intent(getActivity().getApplicationContext(), DirectAppListActivity.class);
					intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Opens the list with no transition animation.
					intent4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent4);

					} catch(Exception e){e.getStackTrace();}
			}
		});

	}



	// Legacy launcher broadcast that installs a home screen shortcut
	static Intent createMuteShortcut(String title, Intent intent) {
		// The launch intent travels as an extra inside the broadcast, together with the label and
		// an icon resource resolved against the static context.
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								Intent.ShortcutIconResource.fromContext(context, R.mipmap.mute_short_new));
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return shortcutIntent;
	}

	/**
	 * Same broadcast shape as createMuteShortcut, differing only in the icon resource.
	 */
	static Intent createAppShortcut(String title, Intent intent) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								Intent.ShortcutIconResource.fromContext(context, R.mipmap.app_short_new));
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return shortcutIntent;
	}

	@SuppressLint("ValidFragment")
	public static class SwipeShortcutDialog extends DialogFragment {
		LinearLayout muteShortcutButton ;
		LinearLayout appShortcutButton ;
		LinearLayout closeButton ;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
			Dialog dialog = new Dialog(getActivity());
			// requestFeature has to come before setContentView, which is why the content is set
			// only afterwards.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN  );
			dialog.setContentView(R.layout.dialog_swipe_shortcut);
			// A transparent window background leaves only what the layout itself draws visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// These lookups only work after setContentView. A missing id gives null, and the
			// listener calls below would then throw.
			muteShortcutButton = dialog.findViewById(R.id.button1);
			appShortcutButton = dialog.findViewById(R.id.button2);
			closeButton = dialog.findViewById(R.id.select4);

			muteShortcutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Android 8.0+ pins the shortcut; older versions fall through to the broadcast below
					try {
						// ShortcutManager only exists from API 25, so the reference stays null on
						// older versions.
						ShortcutManager shortcutManager = null;
						if (Build.VERSION.SDK_INT >= 25) {
							shortcutManager = getContext().getSystemService(ShortcutManager.class);
						}
						if (Build.VERSION.SDK_INT >= 26) {

							// On API 26 and above with no manager, nothing is created and the
							// return below still skips the broadcast.
							if (shortcutManager != null) {
							if (shortcutManager.isRequestPinShortcutSupported()) {
								Intent shortcutIntent = new Intent(getActivity().getApplicationContext(), Mute_short.class);
								shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								shortcutIntent.setAction(Intent.ACTION_VIEW);

								// With a fixed id, repeated requests refer to the same shortcut
								// rather than adding new ones.
								ShortcutInfo pinShortcutInfo =  new ShortcutInfo.Builder(getContext(), "mute_shortcut")
									.setShortLabel(getString(R.string.te154))
									.setLongLabel(getString(R.string.te154))
									.setIcon(Icon.createWithResource(getContext(), R.mipmap.mute_short_new))
									.setIntent(shortcutIntent)
									.build();

								// The null callback means the app is not told whether the user
								// accepted the pin.
								shortcutManager.requestPinShortcut(pinShortcutInfo, null);
							} else {
								Toast.makeText(getContext(), "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
							}
							}
							// This return keeps every API 26+ case out of the broadcast path,
							// whether the pin was requested, unsupported or the manager was null.
							return;
						}
					} catch (Exception e) {
						e.getStackTrace();
						// A failure in the pin path also returns, so a failed pin never falls back
						// to the broadcast.
						return;
					}

					try {
						// Reached only below API 26. For example, on API 24 the manager stays
						// null, the 26 check is false, and control arrives here.
						Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
						shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						shortcutIntent.setClassName(getActivity().getApplicationContext(),
									Mute_short.class.getName());

						// The toast follows the broadcast at once; it does not depend on whether a
						// launcher acted on the broadcast.
						getActivity().sendBroadcast(createMuteShortcut(getString(R.string.te154), shortcutIntent));
						Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te35), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						try {
							e.getStackTrace();
						} catch (Exception ee) {
							ee.getStackTrace();
						}
					}
				}
			});
			appShortcutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Same version split as the mute shortcut button: API 26 and above pin and return, lower
						// versions send the broadcast.
						ShortcutManager shortcutManager = null;
						if (Build.VERSION.SDK_INT >= 25) {
							shortcutManager = getContext().getSystemService(ShortcutManager.class);
						}
						if (Build.VERSION.SDK_INT >= 26) {

							if (shortcutManager != null) {
							if (shortcutManager.isRequestPinShortcutSupported()) {
								// The pin path here targets App_short with the id "app_shortcut",
								// which differs from the mute id, so both shortcuts can exist side
								// by side.
								Intent shortcutIntent = new Intent(getActivity().getApplicationContext(), App_short.class);
								shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								shortcutIntent.setAction(Intent.ACTION_VIEW);

								ShortcutInfo pinShortcutInfo =  new ShortcutInfo.Builder(getContext(), "app_shortcut")
									.setShortLabel(getString(R.string.te156))
									.setLongLabel(getString(R.string.te156))
									.setIcon(Icon.createWithResource(getContext(), R.mipmap.app_short_new))
									.setIntent(shortcutIntent)
									.build();

								shortcutManager.requestPinShortcut(pinShortcutInfo, null);
							} else {
								Toast.makeText(getContext(), "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
							}
							}
							// As with the mute button, API 26 and above never reach the broadcast
							// below.
							return;
						}
					} catch (Exception e) {
						e.getStackTrace();
						return;
					}

					try {
						Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
						shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						shortcutIntent.setClassName(getActivity().getApplicationContext(),
									App_short.class.getName());

						// The broadcast carries the app icon and the te156 label, and the te35
						// toast follows regardless of what the launcher does.
						getActivity().sendBroadcast(createAppShortcut(getString(R.string.te156), shortcutIntent));
						Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te35), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						try {
							e.getStackTrace();
						} catch (Exception ee) {
							ee.getStackTrace();
						}
					}
				}
			});
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog only closes here; neither shortcut button dismisses it.
					dismiss();
				}
			});
			return dialog;
		}
	}

	@SuppressLint("ValidFragment")
	public static class WidgetDescDialog extends DialogFragment {
		LinearLayout closeButton ;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN  );
			dialog.setContentView(R.layout.dialog_widget_setsumei);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			closeButton = dialog.findViewById(R.id.dialog_button2);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return dialog;
		}
	}

	@SuppressLint("ValidFragment")
	public static class QuickPanelDescDialog extends DialogFragment {
		LinearLayout closeButton ;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN  );
			dialog.setContentView(R.layout.dialog_quick_panel_setsumei);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			closeButton = dialog.findViewById(R.id.dialog_button2);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return dialog;
		}
	}

}
