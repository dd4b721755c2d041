/*
 * Drives one note widget through a full edit cycle by hand and prints what it shows before and
 * after. It creates a NoteWidget instance on the shadow home screen, gives it size options and
 * reads its text. It then clicks the widget, builds the editor from the intent the click recorded,
 * types the note property (empty if unset), saves, and drains the main looper before reading the
 * widget again.
 */
package com.dradevel.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the home screen's part under Robolectric, which stands in for Android. Run by
 * {@code mvn test -Dtest=HomeScreen -Dnote="some text"}; not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager home = shadowOf(manager);

        int id = home.createWidget(NoteWidget.class, R.layout.note_widget);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180);
        // Passing the size options to the manager lets the widget build its view for these bounds
        // before the first read below.
        manager.updateAppWidgetOptions(id, options);
        View widget = home.getViewFor(id);
        System.out.println("Widget " + id + " shows: \"" + text(widget) + "\"");

        widget.findViewById(R.id.layout_widget).performClick();
        // Robolectric records the started activity instead of launching it, so the editor is built
        // from the recorded intent on the next line.
        Intent tapped = shadowOf(app).getNextStartedActivity();
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        ((TextView) editor.findViewById(R.id.editText)).setText(System.getProperty("note", ""));
        editor.findViewById(R.id.btn_save).performClick();
        // Work the save posted to the main looper runs here, so the second print sees the
        // refreshed widget.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Widget " + id + " shows: \"" + text(home.getViewFor(id)) + "\"");
    }

    /**
     * Reads the current text of the widget's appwidget_text view; the cast assumes that id belongs
     * to a TextView.
     */
    private static CharSequence text(View widget) {
        return ((TextView) widget.findViewById(R.id.appwidget_text)).getText();
    }
}
