package com.miretro.edgecontroller.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app on a phone, as HostLauncher runs it: prints each new screen (activity, windows, visible
 * texts with their view ids, toasts, notifications, intents that leave the app), saves it as a PNG under
 * target/screens/, and carries out one command per line from standard input:
 *
 *   tap ID[:N]  longpress ID[:N]  type ID TEXT  select ID POSITION  drag ID X Y (fractions of the view)
 *   scroll ID PIXELS (negative for up)
 *   key volume_up|volume_down  back  menu ID  wifi on|off  scan SSID  join SSID  wait SECONDS  screen  quit
 *
 * N picks the N-th view with that id (from 0), for list rows and pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {
    private static final String END = "\u0000end";
    private final Phone phone = new Phone();
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private String lastScreen = "";
    private int shots;
    private int toasts;
    private int outside;
    private Map<String, String> notifications = new HashMap<>();

    @Test
    public void run() throws Exception {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    commands.put(line.trim());
                }
            } catch (IOException | InterruptedException ignored) {
            }
            commands.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        phone.onChange = () -> report(false);
        Phone.wifi(true);
        phone.launch();
        while (true) {
            phone.run();
            report(false);
            String command = commands.poll(50, TimeUnit.MILLISECONDS);
            if (command == null || command.isEmpty()) {
                continue;
            }
            if (command.equals(END) || command.equals("quit")) {
                return;
            }
            System.out.println("> " + command);
            try {
                execute(command.split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    private void execute(String[] words) throws InterruptedException {
        switch (words[0]) {
            case "tap": clickable(Phone.find(words[1])).performClick(); break;
            case "longpress": Phone.find(words[1]).performLongClick(); break;
            case "type": ((EditText) Phone.find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
            case "select": select(Phone.find(words[1]), Integer.parseInt(words[2])); break;
            case "scroll": Phone.find(words[1]).scrollBy(0, Integer.parseInt(words[2])); phone.run(); report(true); break;
            case "drag": String[] xy = words[2].split(" "); Phone.touch(Phone.find(words[1]), Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
            case "key": key(words[1].equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "menu": menu(words[1]); break;
            case "wifi": Phone.wifi(words[1].equals("on")); break;
            case "scan": Phone.scan(words[1]); break;
            case "join": Phone.join(words[1]); break;
            case "wait":
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                while (System.currentTimeMillis() < end) {
                    phone.run();
                    report(false);
                    Thread.sleep(50);
                }
                break;
            case "screen": report(true); break;
            default: System.out.println("! unknown command " + words[0]);
        }
    }

    private void select(View view, int position) {
        AdapterView<?> adapterView = (AdapterView<?>) view;
        if (adapterView instanceof android.widget.Spinner) {
            adapterView.setSelection(position);
        } else {
            int child = position - adapterView.getFirstVisiblePosition();
            adapterView.performItemClick(adapterView.getChildAt(child), position, adapterView.getItemIdAtPosition(position));
        }
    }

    /** The view that a finger on this one clicks: itself, or else its nearest clickable ancestor. */
    private static View clickable(View view) {
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.isClickable()) {
                return target;
            }
        }
        return view;
    }

    private void key(int code) {
        List<View> windows = Phone.windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Chooses a menu item: of a toolbar on screen, else of the activity's options menu. */
    private void menu(String name) {
        Activity activity = phone.top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        for (View window : Phone.windows()) {
            List<View> toolbars = new ArrayList<>();
            toolbars(window, toolbars);
            for (View toolbar : toolbars) {
                if (((Toolbar) toolbar).getMenu().findItem(id) != null) {
                    ((Toolbar) toolbar).getMenu().performIdentifierAction(id, 0);
                    return;
                }
            }
        }
        shadowOf(activity).clickMenuItem(id);
    }

    private static void toolbars(View view, List<View> found) {
        if (view instanceof Toolbar && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                toolbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    // ------------------------------------------------------------ the screen

    private void report(boolean always) {
        Activity top = phone.top();
        if (top == null) {
            return;
        }
        StringBuilder screen = new StringBuilder();
        screen.append("== ").append(top.getClass().getSimpleName());
        if (top.getTitle() != null) {
            screen.append(" \"").append(top.getTitle()).append('"');
        }
        screen.append('\n');
        List<View> windows = Phone.windows();
        for (View window : windows) {
            if (window != top.getWindow().getDecorView()) {
                screen.append("  -- window ").append(window.getClass().getSimpleName()).append('\n');
            }
            describe(window, screen, "  ");
        }
        String text = screen.toString();
        List<Intent> leaving = phone.outside;
        boolean changed = !text.equals(lastScreen);
        if (changed || always) {
            System.out.print(text);
            if (changed) {
                screenshot(windows, top);
            }
            lastScreen = text;
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        notifications(top);
        for (; outside < leaving.size(); outside++) {
            System.out.println("  intent leaving the app: " + leaving.get(outside));
        }
    }

    /** Prints each notification that the app posts, and each change to one. */
    private void notifications(Activity top) {
        Map<String, String> active = new HashMap<>();
        for (StatusBarNotification posted : ((NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            String text = extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT);
            if (extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE)) {
                text += " (progress: indeterminate)";
            } else if (extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) {
                text += " (progress: " + extras.getInt(Notification.EXTRA_PROGRESS) * 100 / extras.getInt(Notification.EXTRA_PROGRESS_MAX) + "%)";
            }
            String key = posted.getTag() + "/" + posted.getId();
            active.put(key, text);
            if (!text.equals(notifications.get(key))) {
                System.out.println("  notification: " + text);
            }
        }
        notifications = active;
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = Phone.idName(view);
        String text = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = ((TextView) view).getText().toString().replace('\n', ' ');
        } else if (view instanceof TextView && view instanceof EditText) {
            text = "";
        }
        if (view instanceof CompoundButton) {
            text = (text == null ? "" : text + " ") + (((CompoundButton) view).isChecked() ? "[on]" : "[off]");
        }
        if (text != null || (id != null && (view.isClickable() || view.isLongClickable()))) {
            out.append(indent).append(id == null ? "-" : id).append(view.isEnabled() ? "" : " (disabled)")
                    .append(text == null ? "" : ": " + text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    private void screenshot(List<View> windows, Activity top) {
        if (windows.isEmpty()) {
            return;
        }
        View base = top.getWindow().getDecorView();
        if (base.getWidth() == 0 || base.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows) {
            if (window.getWidth() == 0) {
                continue;
            }
            canvas.save();
            if (window != base) {
                canvas.drawColor(0x66000000);
                canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            }
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%03d-%s.png", ++shots, top.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("  screenshot: target/screens/" + name);
        } catch (IOException e) {
            System.out.println("! screenshot failed: " + e);
        }
    }
}
