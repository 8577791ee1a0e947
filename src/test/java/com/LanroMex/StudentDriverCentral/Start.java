/*
 * Runs the app interactively from a terminal. main runs the run test through JUnitCore, which
 * boots Robolectric, and exits with 0 only if that test passed. run opens the launcher activity,
 * then reads one command per line from standard input, acts on the top screen, and calls settle
 * after each command. The screens deque is a back stack of activity controllers. settle pushes
 * started activities, pops finishing ones, prints intents that have no component as browser opens,
 * and prints the top screen and any dialog.
 */
package com.LanroMex.StudentDriverCentral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: a plain stand-in for the device. It opens the launcher activity that the
 * manifest names in the app's host, Robolectric, prints the screen, and takes each line of
 * standard input as the user's touch:
 *   click ID | select ID TEXT | item ID POSITION | ok | cancel | back | quit
 * An intent for another app (a school's site) is printed, as the browser would open it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Running through JUnitCore lets Robolectric's runner set up the Android environment;
		// calling run directly would have none.
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The head of the deque is the visible screen; push, peek and pop all work at the head.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		settle();
		// The loop ends when the user types quit, when input ends, or when the last screen has
		// finished.
		for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.equals("quit"); ) {
			System.out.println("> " + line);
			// Splitting into at most three words keeps spaces inside the select text, so select
			// ddStates New York gives New York as word[2].
			act(line.trim().split(" ", 3));
			settle();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		if (!screens.isEmpty()) {
			// The covered screen is paused and stopped as on a device, so a later restart and
			// resume give it its normal lifecycle.
			screens.peek().pause().stop();
		}
		// The class is taken from the intent's component, so only intents that name an activity
		// class get here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		screens.push(Robolectric.buildActivity(type, intent).setup());
	}

	private void act(String[] word) {
		Activity top = screens.peek().get();
		// Looked up before acting, since ok and cancel press a button on the dialog that was
		// showing.
		Dialog dialog = dialog();
		switch (word[0]) {
			case "click":
				view(top, word[1]).performClick();
				break;
			case "select":
				Spinner spinner = (Spinner) view(top, word[1]);
				for (int i = 0; i < spinner.getCount(); i++) {
					// Every item whose text matches is selected in turn, so with duplicates the
					// last one wins; with no match, nothing changes.
					if (spinner.getItemAtPosition(i).toString().equals(word[2])) {
						spinner.setSelection(i);
					}
				}
				break;
			case "item":
				ListView list = (ListView) view(top, word[1]);
				int position = Integer.parseInt(word[2]);
				// A freshly built row is passed as the clicked view, so listeners that read the
				// view get one.
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
				break;
			case "ok":
			case "cancel":
				((AlertDialog) dialog).getButton(word[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE).performClick();
				break;
			case "back":
				// The activity handles back as on a device; settle then sees the finishing screen
				// and pops it.
				top.onBackPressed();
				break;
			default:
				System.out.println("commands: click ID | select ID TEXT | item ID POSITION | ok | cancel | back | quit");
		}
	}

	private static View view(Activity activity, String id) {
		// Turns the resource name the user typed into its id; an unknown name gives 0, and
		// findViewById then finds nothing.
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/** Runs the main thread until the app waits for the user, then prints the screen. */
	private void settle() throws Exception {
		// Runs up to 300 rounds, each with 100 ms of looper time. Each round handles at most one
		// event, in this order: a started activity, a browser intent, a finishing screen, or a
		// progress dialog still showing.
		for (int i = 0; i < 300 && !screens.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Each read consumes one queued intent, so an intent is handled only once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				open(next);
			} else if (next != null) {
				System.out.println("Opens in the browser: " + next.getDataString());
			} else if (screens.peek().get().isFinishing()) {
				// The finished screen goes through the rest of its lifecycle, and the one below is
				// restarted and resumed as on a return.
				screens.pop().pause().stop().destroy();
				if (!screens.isEmpty()) {
					screens.peek().restart().resume();
				}
			} else if (dialog() instanceof ProgressDialog) {
				// This is a real sleep rather than looper time, because the work that ends the
				// progress dialog runs on other threads.
				Thread.sleep(100);
			} else {
				// Nothing is pending, so the app is waiting for the user.
				break;
			}
		}
		// Logos load on background threads and show when the main thread runs next.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		if (screens.isEmpty()) {
			System.out.println("The app has closed.");
			return;
		}
		Activity top = screens.peek().get();
		System.out.println("== " + top.getClass().getSimpleName());
		print(top.findViewById(android.R.id.content), "  ");
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage()
					+ " (ok / cancel)");
		}
	}

	/** The dialog that shows over the top screen, or null. */
	private Dialog dialog() {
		// Robolectric reports only the latest dialog, which may belong to a screen that has since
		// been covered.
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null ? null : dialog.getContext();
		// Unwraps context wrappers, such as a dialog's themed context, until it reaches the top
		// activity or runs out.
		while (owner instanceof ContextWrapper && owner != screens.peek().get()) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return owner == screens.peek().get() && dialog.isShowing() ? dialog : null;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids whose top byte is 0x7f are the app's own resources, so only those get a printed
		// name; framework and unset ids print none.
		String name = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			System.out.println(indent + name + "list, selected " + list.getSelectedItemPosition());
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "  " + i + ":");
				// ListView rows that are already laid out are printed as shown; otherwise a fresh
				// row is built from the adapter, as for a Spinner.
				print(list instanceof ListView && list.getChildAt(i) != null ? list.getChildAt(i)
						: list.getAdapter().getView(i, null, list), indent + "    ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof TextView) {
			System.out.println(indent + name + "'" + ((TextView) view).getText() + "'");
		} else if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			System.out.println(indent + name + (image.getDrawable() == null ? "no image"
					: "image " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()));
		}
	}
}
