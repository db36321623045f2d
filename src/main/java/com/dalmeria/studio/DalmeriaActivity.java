/*
 * Gives activities named "action" methods that can be started by intent with typed arguments, plus
 * layout, data-binding, preference and view helpers. actionIntent writes each argument as a
 * numbered extra along with the action name and count. onResume reads those extras back, looks up
 * the public method "action"+name by reflection and passes them to restartAction. restartAction
 * calls beforeAction, applies the stored locale and, if the action is due, invokes it and then
 * afterAction. Static revalidation state lets one screen mark actions that other instances rerun
 * on their next resume. setContentLayout must come before setContentView for a layout to be
 * wrapped.
 */
package com.dalmeria.studio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeria.diamondguide.R;
import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * <pre>
 * This class can be used to extend your activity with a couple advanced options:
 * 
 * 1. Action arguments: You can call your activity action, optionally with arguments (e.g.: String, Integer, Record, RecordSet). It is used the same way as public methods. This way you also no longer need to read the intent & extras, and simply use the method arguments!
 * Call an action: triggerAction(ActivityClass.class, "your_action", [arguments]);
 * Call an action from a different activity through the action intent: startActivity(actionIntent(ActivityClass.class, "your_action", [arguments]));
 *
 * 2. Set the content of your activity by layout, using layout inheritance. Use the same setContentView(layout), but set a wrapping layout first:
 * protected void setContentLayout(Integer [wrappingLayout], Integer [parentViewId]);
 *
 * 3. Store your environment preferences (like id's) easily in your preferences using: putShared("id", VALUE);
 * Fetching can be done using: getSharedString("id", DEFAULT_VALUE) (or getSharedInt, getSharedBoolean, getSharedFloat)
 * </pre>
 *
 */
public abstract class DalmeriaActivity extends FragmentActivity {

	protected String TAG = "DalmeriaActitity";
	/**
	 * CSS that setViewItemValue puts in a style element before HTML loaded into a WebView; an
	 * empty string adds nothing.
	 */
	public String GLOBAL_STYLE = "";

	public static final int ALWAYS = 99;
	public static final int DEBUG = 2;
	public static final int VERBOSE = 1;

	public static final int WARNING = 3;

	/**
	 * Static, so one font serves every activity; while it is null applyDefaultFont does nothing.
	 */
	public static Typeface defaultFont = null;

	/**
	 * Lets anonymous inner classes and helpers reach this activity without qualifying this.
	 */
	protected final DalmeriaActivity context = this;

	/**
	 * Captured once in onCreate; onResume reads the action extras from this field, not from
	 * getIntent().
	 */
	protected Intent intent;

	/** Known only inside this process: the Dispatcher follows an '_activity' extra only with it. */
	protected static final String DISPATCH_TOKEN = UUID.randomUUID().toString();

	/**
	 * Shared by every activity instance, so a revalidation request from one screen is seen when
	 * another screen resumes. Each instance keeps how many requests it had seen when its action
	 * last ran, so a request reruns an action once.
	 */
	private static final ArrayList<String> revalidateActions = new ArrayList<String>();
	/**
	 * Counts revalidateAll() calls across all instances; an instance whose revalidatedAll is lower
	 * reruns its action on its next later resume.
	 */
	private static int revalidateAll = 0;
	/**
	 * Value of revalidateAll as it was when this instance last invoked its action.
	 */
	private int revalidatedAll = 0;
	/**
	 * Index into revalidateActions: entries before it were already present when this instance last
	 * invoked its action, so only newer entries can trigger a rerun.
	 */
	private int revalidatedActions = 0;

	/**
	 * Does nothing when no view with this id exists in the current layout.
	 */
	public void hideView(int viewRec) {
		if (findViewById(viewRec) != null) {
			findViewById(viewRec).setVisibility(View.GONE);
		}
	}

	public void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void showView(int viewRec) {
		if (findViewById(viewRec) != null) {
			findViewById(viewRec).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Action name without the "action" prefix, with its unpacked arguments and resolved method;
	 * onResume sets all three before restartAction uses them.
	 */
	protected String action = null;
	protected Object[] actionArguments = null;
	protected Method actionMethod = null;

	/**
	 * When true, onResume neither reads nor runs the intent's action.
	 */
	protected boolean skipTriggerAction = false;
	/**
	 * False on the first onResume after onCreate and true on every later one; restartAction uses
	 * it to tell a first run from a return to the screen.
	 */
	protected boolean resumed = false;

	protected boolean firstResume = true;

	/**
	 * Action names, without the "action" prefix, that rerun on every later resume even without a
	 * revalidation request.
	 */
	protected abstract String[] triggerOnResume();

	protected abstract void initialize();

	protected abstract void startApplication();

	/**
	 * Called by each restartAction, even when the action is not invoked; afterAction is called
	 * only after an invocation.
	 */
	protected abstract void beforeAction();

	protected abstract void afterAction();

	protected SharedPreferences sharedPref = null;
	protected SharedPreferences.Editor sharedPrefEditor = null;

	/**
	 * Builds an intent that starts an action with typed arguments. Example: actionIntent(A.class,
	 * "Show", "x", 5) writes "_argument-0"="x" and "_argument-1"=5, checks for actionShow(String,
	 * Integer) on A, and then sets "_arguments"=2. If a step fails, the error is logged and the
	 * intent is still returned, but without the "_action" extra, so onResume on the target runs
	 * nothing.
	 */
	protected Intent actionIntent(Class<?> myClass, String action, Object... arguments) {

		ArrayList<Class<?>> argumentClasses = new ArrayList<Class<?>>();
		Intent intent = null;

		try {

			// Actions on the current activity are routed through the Dispatcher
			Class<?> target = myClass;
			if (myClass.equals(getClass())) {
				target = Dispatcher.class;
			}

			intent = new Intent(this, target);
			int args = 0;
			for (Object argument : arguments) {

				if (argument instanceof String) {
					intent.putExtra("_argument-" + args, (String) argument);
					argumentClasses.add(String.class);
				} else if (argument instanceof Integer) {
					intent.putExtra("_argument-" + args, (Integer) argument);
					argumentClasses.add(Integer.class);
				} else if (argument instanceof Float) {
					intent.putExtra("_argument-" + args, (Float) argument);
					argumentClasses.add(Float.class);
				} else if (argument instanceof Long) {
					intent.putExtra("_argument-" + args, (Long) argument);
					argumentClasses.add(Long.class);
				} else if (argument instanceof Boolean) {
					intent.putExtra("_argument-" + args, (Boolean) argument);
					argumentClasses.add(Boolean.class);
				} else if (argument instanceof Record) {
					// On resume a HashMap extra is wrapped as a Record and an ArrayList as a
					// RecordSet, so the classes recorded here match the lookup done there.
					intent.putExtra("_argument-" + args, (Record) argument);
					argumentClasses.add(Record.class);
				} else if (argument instanceof RecordSet) {
					intent.putExtra("_argument-" + args, (RecordSet) argument);
					argumentClasses.add(RecordSet.class);
				} else if (argument instanceof ImageRecord) {
					intent.putExtra("_argument-" + args, (ImageRecord) argument);
					argumentClasses.add(ImageRecord.class);
				} else {
					// Only these eight boxed or record types can travel as extras; anything else,
					// null too, aborts the loop before "_action" is written.
					throw new IOException(
							"Arugment type not supported: "
									+ (argument == null ? null : argument.getClass().getName()));
				}
				args++;
			}
			// Checks only that the method exists. getDeclaredMethod finds methods declared on
			// myClass itself, not inherited ones, and parameter types must match exactly, so an
			// int parameter does not match Integer.
			myClass.getDeclaredMethod("action" + action,
					argumentClasses.toArray(new Class[] {}));

			intent.putExtra("_action", action);
			intent.putExtra("_arguments", args);
			intent.putExtra("_activity", myClass.getCanonicalName());
			intent.putExtra("_token", DISPATCH_TOKEN);

		} catch (IOException e) {
			debugIntentError(myClass, action, argumentClasses, e);
		} catch (SecurityException e) {
			debugIntentError(myClass, action, argumentClasses, e);
		} catch (NoSuchMethodException e) {
			debugIntentError(myClass, action, argumentClasses, e);
		}

		return intent;
	}

	/**
	 * Matches public methods by name alone. This separates a missing method from one whose
	 * parameter types or visibility do not match.
	 */
	private void debugIntentError(Class<?> myClass, String action,
			ArrayList<Class<?>> argumentClasses, Exception e) {
		Log.e("DalmeriaActivity", "Error starting the action "
				+ myClass.getName() + "::action" + action);

		boolean found = false;
		for (Method method : myClass.getMethods()) {
			found = method.getName().equals("action" + action);
			if (found) {
				break;
			}
		}

		if (!found) {
			Log.e("DalmeriaActivity", "Method " + myClass.getName()
					+ "::action" + action + " does not exist!");
		} else {
			Log.e("DalmeriaActivity",
					"Method  " + myClass.getName() + "::action" + action
							+ " does exist, but make sure it is public and included in manifest.");
			Log.e("DalmeriaActivity", "Supplied arguments: "
					+ argumentClasses.toString()
					+ ", make sure they are correct. NOTE: Integer != int");
		}
		e.printStackTrace();
	}

	public void setViewItemValue(View item, Object value) throws IOException {
		setViewItemValue(item, value, null);
	}

	/**
	 * Converts the value to text (null becomes ""), then writes it according to the view type. A
	 * null item is ignored.
	 */
	public void setViewItemValue(View item, Object value, Animation animation)
			throws IOException {
		if (item != null) {
			String valueString = "";
			if (value != null) {
				if (value instanceof Integer) {
					valueString = Integer.toString((Integer) value);
				} else {
					valueString = value.toString();
				}
			}

			// TextViews are also made visible, so a hidden labelled field shows up once a value is
			// bound to it.
			if (item instanceof TextView) {
				((TextView) item).setText(valueString);
				item.setVisibility(View.VISIBLE);
			} else if (item instanceof WebView) {
				if (!GLOBAL_STYLE.equals("")) {
					valueString = "<style>" + GLOBAL_STYLE + "</style>"
							+ valueString;
				}
				((WebView) item).loadDataWithBaseURL("", valueString,
						"text/html", "UTF-8", "");
				item.setVisibility(View.VISIBLE);
				// The tag keeps the HTML actually loaded, style included, with its mime type and
				// encoding, so the content can be read back from the view.
				item.setTag(new Record("valueString", valueString,
						"mimeType", "text/html", "encoding", "UTF-8"));
			} else if (item instanceof DatePicker) {
				// Expects "year-month-day" text. At most 3 parts are taken; the month counts from 1
				// and updateDate's from 0.
				String[] values = valueString.split("-", 3);
				((DatePicker) item).updateDate(Integer.parseInt(values[0]),
						Integer.parseInt(values[1]) - 1, Integer
								.parseInt(values[2]));
				item.setVisibility(View.VISIBLE);
			} else if (item instanceof EditText) {
				((EditText) item).setText(valueString);
			} else if (item instanceof ImageView) {
				// With no animation passed, images fall back to imageListAnimation; the Integer
				// branch below uses only the one passed.
				Animation useAnimation = animation;
				if (useAnimation == null) {
					useAnimation = imageListAnimation;
				}

				// A string or null goes to RemoteContent.readImage. The placeholder is preloader
				// when it is nonzero, otherwise the drawable named "empty" (0 if there is none).
				if (value instanceof String || value == null) {
					RemoteContent
							.readImage(
									this,
									((ImageView) item),
									(String) value,
									(preloader == 0) ? getResources()
											.getIdentifier("empty", "drawable",
													getPackageName())
											: preloader,
									useAnimation);
				} else {
					if (value instanceof ImageRecord) {
						ImageRecord imageRecord = (ImageRecord) value;
						imageRecord.showImage((ImageView) item);
					} else {
						// An Integer is taken as a drawable resource id.
						if (value instanceof Integer) {
							((ImageView) item).setImageResource((Integer) value);
							if (animation != null) {
								item.startAnimation(animation);
							}
						} else {
							if (value instanceof Bitmap) {
								((ImageView) item).setImageBitmap((Bitmap) value);
							}
							// Raw bytes are decoded in the background, and the result is set on
							// the UI thread in onPostExecute.
							if (value instanceof byte[]) {
								
								final Animation finalAnimation = useAnimation;
								
								// Decode the image off the UI thread, keeping nine-patch data if present
								new AsyncTask<Object, Integer, Drawable>() {
									public void onPreExecute() {
									}

									@Override
									protected Drawable doInBackground(
											Object... params) {
										Drawable image = null;
										try {
											// Undecodable bytes give a null bitmap. The resulting
											// NullPointerException is caught, image stays null and
											// the view is left unchanged.
											byte[] data = ((byte[]) params[0]);
											Bitmap bitmap = BitmapFactory
													.decodeByteArray(data, 0,
															data.length);
											byte[] chunk = bitmap
													.getNinePatchChunk();
											// For a plain image the chunk is null and
											// isNinePatchChunk returns false, so a BitmapDrawable
											// is built.
											if (NinePatch.isNinePatchChunk(chunk)) {
												image = new NinePatchDrawable(
														getResources(), bitmap,
														chunk, new Rect(), null);
											} else {
												image = new BitmapDrawable(
														getResources(), bitmap);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
										return image;
									}

									protected void onPostExecute(Drawable image) {
										if (image != null) {
											((ImageView) item)
													.setImageDrawable(image);
											if (finalAnimation != null) {
												item.startAnimation(finalAnimation);
											}
										}
									}
								}.execute(value);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The integer is a string resource id; getString throws if the id is unknown.
	 */
	protected void finish(Integer toast) {
		String message = getResources().getString(toast);
		finish(message);
	}

	protected void finish(String toast) {
		if (toast != null) {
			Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/**
	 * @param request
	 * if request is set to false, the request will be ignored if it has been requested before
	 */
	public void requestExitConfirmation(String text, boolean request) {

		// The first call always stores the text. Later calls replace it only when request is true.
		// For example, "A" then ("B", false) keeps "A", while ("B", true) gives "B".
		if (request || !confirmExitTextSet) {
			confirmExitText = text;
			confirmExitTextSet = true;
		}
	}

	/**
	 * Once this activity has requested exit confirmation, later calls with request=false keep the
	 * existing text.
	 */
	private boolean confirmExitTextSet = false;
	/**
	 * While this is null, back leaves the screen at once.
	 */
	protected String confirmExitText = null;
	/**
	 * True for 2000 ms after a back press that showed the confirmation toast; a second press
	 * inside that window leaves the screen.
	 */
	private boolean confirmedExit = false;

	@Override
	public void onBackPressed() {
		if (confirmExitText != null && !confirmedExit) {
			showToast(confirmExitText);
			confirmedExit = true;
			// Created on the thread handling back presses, so the reset runs on that same looper
			// two seconds later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					confirmedExit = false;
				}
			}, 2000);
		} else {
			confirmedExit = false;
			super.onBackPressed();
		}
	}

	protected Animation inflateAnimation(int resource) {
		return AnimationUtils.loadAnimation(context, resource);
	}

	/**
	 * The view is looked up by id; a missing view is ignored.
	 */
	protected void onClick(Integer view, View.OnClickListener action) {
		onClick(findViewById(view), action);
	}

	protected void onClick(View view, View.OnClickListener action) {
		if (view != null) {
			view.setOnClickListener(action);
		}
	}

	protected void onTouch(Integer view, View.OnTouchListener action) {
		View subject = findViewById(view);

		if (subject != null) {
			subject.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Each created activity overwrites the static Global.context, so it refers to the most
		// recently created one.
		Global.context = this;
		intent = getIntent();

		// Runs after intent is stored, so subclasses can read it; the action itself waits for
		// onResume.
		initialize();
		
		firstResume = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Example: the first onResume gives resumed=false, and every later onResume without a new
		// onCreate gives true.
		resumed = !firstResume;
		firstResume = false;

		String action = intent.getStringExtra("_action");
		if (action != null && !skipTriggerAction) {
			try {
				int arguments = intent.getIntExtra("_arguments", 0);
				ArrayList<Object> args = new ArrayList<Object>();
				ArrayList<Class<?>> argumentClasses = new ArrayList<Class<?>>();

				// Rebuilds the argument list from "_argument-0" up to the count. A missing extra
				// gives null, data.getClass() throws, and the catch below logs it.
				for (int currentArgument = 0; currentArgument < arguments; currentArgument++) {
					Object data = intent.getExtras().get(
							"_argument-" + currentArgument);
					Class<?> dataClass = data.getClass();

					// Uses exact class equality, so only HashMap and ArrayList themselves are
					// rewrapped; other types keep their own class for the method lookup.
					if (dataClass == HashMap.class) {
						args.add(new Record(data));
						argumentClasses.add(Record.class);
					} else if (dataClass == ArrayList.class) {
						args.add(new RecordSet(data));
						argumentClasses.add(RecordSet.class);
					} else {
						args.add(data);
						argumentClasses.add(dataClass);
					}
				}

				actionArguments = args.toArray();
				// getMethod sees only public methods, inherited ones included, so action methods
				// must be public.
				actionMethod = getClass().getMethod("action" + action,
						argumentClasses.toArray(new Class[] {}));
				this.action = action;

				// false: on a later resume the action runs only if restartAction finds it due.
				restartAction(false);

			} catch (Exception e) {
				Log.e("DalmeriaActivity", "Error starting the action "
						+ getClass().getName() + "::action" + action);
				Log.e("DalmeriaActivity",
						"Method  " + getClass().getName() + "::action"
								+ action
								+ " does exist, but make sure it is public and included in manifest.");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loaded lazily the first time; later calls reuse the same default preferences.
	 */
	protected SharedPreferences getSharedPref() {
		if (sharedPref == null) {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return sharedPref;
	}

	/**
	 * One editor is reused, and each put or remove below commits immediately.
	 */
	protected SharedPreferences.Editor getSharedPrefEditor() {
		if (sharedPrefEditor == null) {
			sharedPrefEditor = getSharedPref().edit();
		}
		return sharedPrefEditor;
	}

	public void delShared(String key) {
		getSharedPrefEditor().remove(key);
		getSharedPrefEditor().commit();
	}

	/**
	 * A null value fails with a NullPointerException when unboxed; the typed getters unbox their
	 * defaults the same way.
	 */
	public void putShared(String key, Boolean value) {
		getSharedPrefEditor().putBoolean(key, value);
		getSharedPrefEditor().commit();
	}

	public void putShared(String key, Integer value) {
		getSharedPrefEditor().putInt(key, value);
		getSharedPrefEditor().commit();
	}

	public void putShared(String key, Float value) {
		getSharedPrefEditor().putFloat(key, value);
		getSharedPrefEditor().commit();
	}

	public void putShared(String key, String value) {
		getSharedPrefEditor().putString(key, value);
		getSharedPrefEditor().commit();
	}

	public Boolean getSharedBoolean(String key, Boolean defaultValue) {
		return getSharedPref().getBoolean(key, defaultValue);
	}

	public Integer getSharedInt(String key, Integer defaultValue) {
		return getSharedPref().getInt(key, defaultValue);
	}

	public Float getSharedFloat(String key, Float defaultValue) {
		return getSharedPref().getFloat(key, defaultValue);
	}

	public String getSharedString(String key, String defaultValue) {
		return getSharedPref().getString(key, defaultValue);
	}

	/**
	 * setBackgroundResource can replace the padding with the drawable's own, so the old padding is
	 * saved first and then restored.
	 */
	public void setBackgroundResourceWithPadding(View view, int resId) {
		int top = view.getPaddingTop();
		int left = view.getPaddingLeft();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();

		view.setBackgroundResource(resId); // Reset padding
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * The new instance receives the same intent, so its intent action runs again as a first run.
	 */
	public void refresh() {
		finish();
		startActivity(getIntent());
	}

	protected Integer layout = null;
	protected Integer layoutParent = null;

	/**
	 * This method is used to inherit your layout. The layout passed to
	 * setContentView is added to the view with parentId inside layoutId. It can
	 * be used in the onCreate()
	 */
	protected void setContentLayout(Integer layoutId, Integer parentId) {
		// Only stored here; setContentView reads it, so the call must come first.
		layout = layoutId;
		layoutParent = parentId;
	}

	/**
	 * Every instance whose snapshot is older reruns its action on its next later resume.
	 */
	public void revalidateAll() {
		revalidateAll++;
	}

	/**
	 * Key example: "class com.x.Foo~Show". restartAction builds the same form from
	 * getClass().toString() and its action name.
	 */
	public void revalidateAction(Class<?> activityClass, String action) {
		revalidateActions.add(activityClass.toString() + "~" + action);
	}

	/**
	 * Decides whether the current action is due and, if so, invokes it through reflection.
	 */
	private void restartAction(boolean force) {

		beforeAction();
		updateLocale();

		// With force set, or on the first resume, the action always runs. On a later resume it
		// runs only if revalidateAll was called, or this class and action were listed through
		// revalidateAction, since the action last ran here, or the action appears in
		// triggerOnResume().
		boolean invoke = force || !resumed;
		if (!invoke && resumed) {

			// revalidateAll > revalidatedAll means a revalidateAll() call happened after this
			// instance last ran its action.
			if (revalidateAll > revalidatedAll) {
				invoke = true;
			} else if (revalidateActions.subList(revalidatedActions, revalidateActions.size())
					.contains(getClass().toString() + "~" + action)) {
				invoke = true;
			} else {
				for (String _action : triggerOnResume()) {
					if (_action.equals(action)) {
						invoke = true;
						break;
					}
				}
			}
		}

		if (invoke) {
			// The snapshots are taken before the call, so a request the action makes for itself
			// lies past the snapshot and triggers a rerun on the next resume.
			revalidatedAll = revalidateAll;
			revalidatedActions = revalidateActions.size();

			try {
				setActionDetails(actionMethod, actionArguments);
				// An exception thrown by the action arrives wrapped as InvocationTargetException;
				// it is logged and afterAction still runs.
				actionMethod.invoke(this, actionArguments);
			} catch (IllegalArgumentException e) {
				Log.w("DalmeriaActivity", "Could not start action  `" + action
						+ "` in the activity: " + e.getMessage());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.w("DalmeriaActivity", "Could not start action  `" + action
						+ "` in the activity: " + e.getMessage());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.w("DalmeriaActivity", "Could not start action  `" + action
						+ "` in the activity: " + e.getMessage());
				e.printStackTrace();
			}
			afterAction();
		}
	}

	public String actionDetails = "";

	/**
	 * Builds text such as "Main::actionShow(x, 5)" from each argument's toString.
	 */
	private String setActionDetails(Method method, Object[] arguments) {

		actionDetails = getClass().getSimpleName() + "::";
		actionDetails += method.getName();
		actionDetails += "(";
		for (int i = 0; i < arguments.length; i++) {
			actionDetails += arguments[i].toString()
					+ ((i + 1 < arguments.length) ? ", " : "");
		}
		actionDetails += ")";

		return actionDetails;
	}

	/**
	 * A RatingBar gives its rating as text, for example "3.5"; a TextView gives its text; any
	 * other or missing view gives null.
	 */
	protected String getStringValue(int item) {
		View control = findViewById(item);
		String stringValue = null;

		if (control instanceof RatingBar) {
			stringValue = ((RatingBar) control).getRating() + "";
		} else if (control instanceof TextView) {
			stringValue = ((TextView) control).getText().toString();
		}

		return stringValue;
	}

	/**
	 * @link-example
	 * 
	 *               <pre>
	 * link(findViewById(R.id.my_label),
	 * 		getString(R.string.my_clickable_text), new OnClickListener() {
	 * 			public void onClick(View view) {
	 * 				Log.w("APP", "I AM CLICKABLE!");
	 * 			}
	 * 		});
	 * </pre>
	 */
	public void link(
			final View textView,
			final String highlightText,
			final View.OnClickListener listener) {

		// Only the first occurrence becomes clickable. For "Read the terms" and "terms", start is
		// 9 and end is 14. A view that is not a TextView ends in the catch.
		try {
			if (textView != null) {
				TextView tv = (TextView) textView;
				CharSequence text = tv.getText();
				final String string = text.toString();

				ClickableSpan clickable = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (listener != null) {
							listener.onClick(textView);
						}
					}
				};
				int start = string.indexOf(highlightText);
				int end = start + highlightText.length();
				if (start == -1)
					return;
				// Text that is already spannable gets the span in place; otherwise a spannable
				// copy is made and set back on the view.
				if (text instanceof Spannable) {
					((Spannable) text).setSpan(clickable, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					SpannableString s = SpannableString.valueOf(text);
					s.setSpan(clickable, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(s);
				}

				// Without LinkMovementMethod a ClickableSpan does not receive touches.
				MovementMethod m = tv.getMovementMethod();
				if ((m == null) || !(m instanceof LinkMovementMethod)) {
					tv.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wrapper method for layout inheritence. The wrapping layout should be set
	 * within the onCreate by using: setContentLayout(WrappingLayout,
	 * ParentViewId);
	 */
	@Override
	public void setContentView(int layoutResId) {
		// Routes the platform call through the full version, so a wrapping layout and the default
		// font apply here too.
		setContentView((String) null, null, layoutResId);
	}

	/**
	 * Wrapper method for setContentView(String, Record, Integer)
	 */
	protected void setContentView(Integer title, Integer layoutResId) {
		// The title is a string resource id, resolved before delegating.
		String text = getResources().getString(title);
		setContentView(text, null, layoutResId);
	}

	/**
	 * Wrapper method for setContentView(String, Record, Integer)
	 */
	protected void setContentView(Integer title, Record data, Integer layoutResId) {
		String text = getResources().getString(title);
		setContentView(text, data, layoutResId);
	}

	/**
	 * Wrapper method for setContentView(String, Record, Integer)
	 */
	protected void setContentView(Record data, Integer layoutResId) {
		setContentView((String) null, data, layoutResId);
	}

	/**
	 * Wrapper method for setContentView(String, Record, Integer)
	 */
	protected void setContentView(String title, Integer layoutResId) {
		setContentView(title, null, layoutResId);
	}

	/**
	 * Sets the content view, optionally inside the wrapping layout set by
	 * setContentLayout, sets the title, binds the record data to the layout
	 * and applies the default font.
	 */
	protected void setContentView(String title, Record data, Integer layoutResId) {
		/* User defined custom layout + default layout */
		if (layout != null) {
			// Inflates the content into the view with id layoutParent inside the wrapper. If that
			// view is missing, the null cast throws, the exception is logged and only the wrapper
			// is shown.
			try {
				super.setContentView(layout);
				((ViewGroup) findViewById(layoutParent)).addView(View.inflate(
						this, layoutResId, null));
			} catch (NullPointerException e) {
				Log.e("DalmeriaActivity", "Layout parent not found in layout.");
			}
		} else {
			super.setContentView(layoutResId);
		}

		if (title != null) {
			// A String argument selects the overload below, which changes only the main_title
			// view.
			setTitle(title);
		}

		if (data != null) {
			// findViewById with a layout id finds nothing unless a view has that id;
			// applyRecordOnLayout then searches the whole decor view.
			applyRecordOnLayout(data, findViewById(layoutResId));
		}

		// Runs after binding, so text views filled from data also get the default font.
		applyDefaultFont((ViewGroup) findViewById(android.R.id.content));
	}

	/**
	 * If you have a view with the id main_title, the title will be changed
	 * accordingly
	 */
	protected void setTitle(String title) {
		// Does nothing when the current layout has no TextView with id main_title.
		if (title != null) {
			View titleView = findViewById(R.id.main_title);
			if (titleView != null && titleView instanceof TextView) {
				((TextView) titleView).setText(title);
			}
		}
	}	
	
	/**
	 * The view is made visible before the animation starts, so the animation is shown.
	 */
	protected void animateIn(int item, int animation) {
		final View view = findViewById(item);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this, animation));
		}
	}

	protected void animateOut(int item, int animation) {
		final View view = findViewById(item);
		if (view != null) {
			// When the animation ends, the view is set to GONE so it stays hidden afterwards.
			Animation anim = AnimationUtils.loadAnimation(this, animation);
			view.startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
		}
	}

	public void link(int textView, final String highlightText,
			final View.OnClickListener listener) {
		link(findViewById(textView), highlightText, listener);
	}
	
	/**
	 * Cancelling the dialog, for example with back, calls task.cancel(true). The caller must
	 * dismiss the returned dialog when the task finishes.
	 */
	public ProgressDialog showCancelableDialog(final AsyncTask<?,?,?> task, String title, String message) {
		ProgressDialog progressDialog = ProgressDialog.show(this, title, message);		
        progressDialog.setCancelable(true);
        
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {                
            	task.cancel(true);
            }
        });
        
        return progressDialog;
	}

	public void showToast(int resId) {
		showToast(resId, false);
	}

	/**
	 * longer selects Toast.LENGTH_LONG; otherwise LENGTH_SHORT is used.
	 */
	public void showToast(int resId, boolean longer) {
		String message = getString(resId);

		if (message != null) {
			showToast(message, longer);
		} else {
			Log.e("DalmeriaActivity", "Resource for toast not found.");
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text, boolean longer) {

		int length = Toast.LENGTH_SHORT;
		if (longer) {
			length = Toast.LENGTH_LONG;
		}

		Toast.makeText(this, text, length).show();
	}

	/**
	 * Showing needs the focused view passed in. Hiding uses the window token of
	 * R.id.layout_pattern, so that view must exist in the current layout.
	 */
	public void toggleKeyboard(View data, boolean show) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(data, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(
					findViewById(R.id.layout_pattern).getWindowToken(), 0);
		}
	}

	/**
	 * Wrapper for intents with fireup by using triggerIntent("inent", "data");
	 * Example: triggerIntent("android.intent.action.VIEW", "www.goo.gl");
	 * 
	 */
	public boolean triggerIntent(String intent, String data) {
		// Returns false when starting fails for any reason, for example when no activity handles
		// the intent.
		boolean result = false;
		try {
			startActivity(new Intent(intent, Uri.parse(data)));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * is a wrapper for the triggerintent method. triggers an url or URI
	 * The trigger is an android default VIEW intent.
	 */
	public boolean triggerIntent(String data) {
		return triggerIntent("android.intent.action.VIEW", data);
	}

	/**
	 * Wrapper for calling an action method
	 */
	public void triggerAction(Class<?> myClass, String action,
			Object... arguments) {
		// For this activity's own class, actionIntent targets the Dispatcher rather than the class
		// itself.
		startActivity(actionIntent(myClass, action, arguments));
	}

	/**
	 * Stored under "locale" and applied when updateLocale next runs; restartAction calls it before
	 * each action.
	 */
	public void setLocale(String locale) {
		getSharedPref().edit().putString("locale", locale).commit();
	}

	public String getLocale() {
		return getSharedPref().getString("locale", null);
	}

	public void updateLocale() {
		String locale = getLocale();
		if (locale != null) {
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// Only a language is set, lowercased; for example "NL" becomes "nl". The change is
			// applied to this activity's resources.
			conf.locale = new Locale(locale.toLowerCase(Locale.getDefault()));
			res.updateConfiguration(conf, dm);
		}
	}

	/**
	 * webId must name a WebView. When WebLink.getAction returns true the URL is consumed;
	 * otherwise the WebView handles it as usual.
	 */
	public void linkWeb(int webId, final WebLink webLink) {
		WebView web = (WebView) findViewById(webId);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (webLink.getAction(view, url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	/**
	 * An inner class, not a static one, so it must be created from an activity instance.
	 */
	public abstract class WebLink {
		public abstract boolean getAction(WebView view, String url);
	}

	/**
	 * Record layout - apply a record on a layout
	 */
	public void applyRecordOnLayout(Record data, View layout) {
		applyRecordOnLayout(data, layout, null);
	}

	/**
	 * Flattens nested records into dotted keys. {"user": {"name": "A"}} binds "A" to the view
	 * tagged "db_user.name". The prefix is null only at the top level.
	 */
	private void applyRecordOnLayout(Record data, View layout, String prefix) {
		if (data != null) {
			if (prefix == null) {
				prefix = "";
			} else {
				prefix += ".";
			}
			// When no root view is given, the whole window decor view is searched.
			if (layout == null) {
				layout = getWindow().getDecorView();
			}
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				String key = prefix + entry.getKey();
				Object value = entry.getValue();

				try {
					if (value instanceof Record) {
						applyRecordOnLayout((Record) value, layout, key);
					} else {

						// findViewWithTag compares with equals and returns the first match, so
						// only one view per key receives the value.
						View item = layout.findViewWithTag("db_" + key);
						if (item != null) {
							setViewItemValue(item, value, imageAnimation);
						}
					}
				} catch (Exception e) {
					// A failure on one field, such as a bad date, is logged and the loop goes on
					// to the remaining fields.
					Log.w("DalmeriaActivity", "On field `" + key + "` - "
							+ e.toString() + ": " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * imageAnimation is used for images bound from records. imageListAnimation is the fallback
	 * when none is passed. A preloader of 0 selects the "empty" drawable.
	 */
	public Animation imageAnimation = null;
	public Animation imageListAnimation = null;
	public int preloader = 0;
	
	/**
	 * Walks the tree recursively and keeps each TextView's bold and italic style. For a bold
	 * italic view, 0 + BOLD(1) + ITALIC(2) gives 3, which is BOLD_ITALIC.
	 */
	public void applyDefaultFont(ViewGroup viewTree) {
		if(defaultFont != null) {
			int childs = viewTree.getChildCount();
			for (int i = 0; i < childs; i++) {
				View view = viewTree.getChildAt(i);
				if (view instanceof ViewGroup) {
					applyDefaultFont((ViewGroup) view);
				}else if (view instanceof TextView) {
					TextView textView = ((TextView) view);
					Typeface typeFace = textView.getTypeface();
					
					int typeStyle = Typeface.NORMAL;
					if(typeFace != null) {
						typeStyle += (typeFace.isBold()) ? Typeface.BOLD : 0;
						typeStyle += (typeFace.isItalic()) ? Typeface.ITALIC : 0;
					}
					textView.setTypeface(defaultFont, typeStyle);
				}
			}			
		}
	}
}
