/*
 * Drives the app under Robolectric as a stack of activity controllers. start() builds the launcher
 * screen, and then each tap resolves a target in the showing dialog or else in the top activity's
 * window. The tap clicks that target, drains the main looper and reports played sounds. The stack
 * then pops or pushes a controller depending on whether the activity is finishing or has started
 * another. print() dumps the top screen as an indented tree of visible views, with its menu and
 * any showing dialog.
 */
package com.jaltavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayDeque;

/**
 * Starts the app under Robolectric, its host here: opens MainActivity, the launcher, and prints
 * what the screen shows. -Dtaps="A|B|..." then taps, in turn, the view whose text is A, a menu
 * item by its title, "#N" for the view with id N (the answer buttons are #1 to #5, the sound
 * button is #sound), or "back", and prints the screen after each tap. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Controllers for the open screens, newest first: push and peek both work at the head, so
     * peek() gives the screen on top. The deque is empty once back has finished the last screen.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        // The sound loading runs at once instead of on a background thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        print();
        // With the property unset, the default "" splits into one empty entry, which is skipped,
        // as is the empty middle entry of "A||B".
        for (String tap : System.getProperty("taps", "").split("\\|")) {
            if (tap.isEmpty()) continue;
            System.out.println("\n>> tap " + tap);
            tap(tap.trim());
            print();
        }
    }

    /**
     * The live activity of the top controller.
     */
    private Activity top() {
        return screens.peek().get();
    }

    private void tap(String tap) throws Exception {
        Activity activity = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes the tap ahead of the activity under it; the isShowing check is
        // needed because the latest dialog may already be dismissed.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // "#sound" takes the first visible ImageView in depth-first order, with no text check
        // because ImageView is not a TextView. "#3" looks up id 3, and a non-numeric "#x" throws
        // NumberFormatException. Any other text needs a TextView whose text is exactly equal.
        View view = tap.equals("#sound") ? find(root, "", ImageView.class) : tap.startsWith("#") ? root.findViewById(Integer.parseInt(tap.substring(1))) : find(root, tap, TextView.class);
        // The menu item is looked up even when a view matched; below, back wins first, then a
        // view, then the menu item.
        MenuItem item = find(MainActivityTest.menu(activity), tap);
        if (tap.equals("back")) {
            activity.finish();
        } else if (view != null) {
            // The nearest view that takes the tap, such as a whole level button around its name
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
        } else if (item != null) {
            // Only reached when no visible view carries the text.
            shadowOf(activity).clickMenuItem(item.getItemId());
        } else {
            System.out.println("(nothing to tap called " + tap + ")");
        }
        // Runs the work the click posted, so that dialogs, started activities and played sounds
        // exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        printSounds();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Finishing pops and tears down the top screen and brings the one below back through
        // restart and resume; with none left, print reports the app closed.
        if (activity.isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) screens.peek().restart().resume();
        } else if (next != null && next.getComponent() == null) {
            System.out.println("(opens outside the app: " + next.getAction() + " " + next.getDataString() + ")");
        } else if (next != null) {
            // The covered screen is paused and stopped before the new one is pushed, so only the
            // top screen stays resumed.
            screens.peek().pause().stop();
            screens.push(Robolectric.buildActivity(activityClass(next), next).setup());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that skips invisible subtrees. A view of the type matches if it is not a
     * TextView, or if its text equals text exactly; a Button labelled "Start" matches a search for
     * TextView and "Start", since Button extends TextView.
     */
    private static <T extends View> View find(View view, String text, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && (!(view instanceof TextView) || ((TextView) view).getText().toString().equals(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads every static id in R.raw with getInt(null) and checks each against the pool's played
     * record. It then clears the record, so each tap reports only its own sounds.
     */
    private static void printSounds() throws Exception {
        ShadowSoundPool sounds = LevelPracticeActivityTest.soundPool();
        for (Field raw : R.raw.class.getFields()) {
            if (sounds.wasResourcePlayed(raw.getInt(null))) System.out.println("(plays sound " + raw.getName() + ")");
        }
        sounds.clearPlayed();
    }

    /**
     * Hidden items are skipped along with their submenus, so a hidden item with a matching title
     * is never tapped.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            if (item.getTitle().toString().equals(title)) return item;
            MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    private void print() {
        if (screens.isEmpty()) {
            System.out.println("== the app is closed");
            return;
        }
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName());
        Menu menu = MainActivityTest.menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) System.out.println("menu: " + item.getTitle() + describe(activity, item.getIcon()));
            // Submenu entries are printed whether or not their parent item is visible.
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                System.out.println("menu:   " + item.getSubMenu().getItem(j).getTitle());
            }
        }
        // Starting at android.R.id.content leaves out the action bar and decor; a dialog, by
        // contrast, is printed from its whole decor view.
        print(activity.findViewById(android.R.id.content), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        ViewGroup.LayoutParams size = view.getLayoutParams();
        // Skips hidden views and views of no size: a laid-out view counts as empty at zero height,
        // and one not yet laid out when its layout params give zero width and height.
        if (view.getVisibility() != View.VISIBLE || (view.isLaidOut() ? view.getHeight() == 0 : size != null && size.width == 0 && size.height == 0)) return;
        // Buttons with ids 1 to 5 get the same #N prefix the tap syntax uses.
        String line = view instanceof Button && view.getId() > 0 && view.getId() <= 5 ? "#" + view.getId() + " " : "";
        if (isRow(view)) {
            // A row of stars, or the coloured cells of the question status bar, on one line
            line += "row";
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = ((ViewGroup) view).getChildAt(i);
                // The cast holds because isRow only accepts non-image cells with a ColorDrawable.
                // Masking with 0xffffff drops alpha, so opaque red 0xffff0000 prints as #ff0000.
                line += cell instanceof ImageView ? describe(view.getContext(), ((ImageView) cell).getDrawable())
                        : String.format(" #%06x", ((ColorDrawable) cell.getBackground()).getColor() & 0xffffff);
            }
            System.out.println(indent + line);
            return;
        }
        if (view instanceof TextView) {
            // The AppCompat prefix is dropped, so AppCompatButton prints as Button.
            line += view.getClass().getSimpleName().replace("AppCompat", "") + " \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)");
        } else if (view instanceof ImageView) {
            line += "image" + describe(view.getContext(), ((ImageView) view).getDrawable());
        }
        // A ColorDrawable whose whole value is 0 prints no colour; any other background is named
        // only when it was created from a resource.
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() != 0) {
            line += String.format(" colour #%06x", ((ColorDrawable) view.getBackground()).getColor() & 0xffffff);
        } else if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() > 0) {
            line += describe(view.getContext(), view.getBackground());
        }
        if (!line.isEmpty()) System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of a view that printed nothing keep its indent, so unlabelled layout
                // groups don't deepen the tree.
                print(((ViewGroup) view).getChildAt(i), line.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    private static boolean isRow(View view) {
        // A row needs an id and at least one child. Every child must be a plain ImageView (not an
        // ImageButton) or an empty TextView with a ColorDrawable background.
        if (!(view instanceof ViewGroup) || view.getId() == View.NO_ID || ((ViewGroup) view).getChildCount() == 0) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View cell = ((ViewGroup) view).getChildAt(i);
            boolean star = cell instanceof ImageView && !(cell instanceof ImageButton);
            boolean bar = cell instanceof TextView && ((TextView) cell).length() == 0 && cell.getBackground() instanceof ColorDrawable;
            if (!star && !bar) return false;
        }
        return true;
    }

    private static String describe(Context context, Drawable drawable) {
        // A null drawable or one not created from a resource yields "", so callers can append the
        // result unconditionally.
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id > 0 ? " [" + context.getResources().getResourceEntryName(id) + "]" : "";
    }
}
