/*
 * Tests the note widget and its editor under Robolectric. Widgets are placed through the shadow
 * home screen with size options, notes are seeded straight into the NOTE_WIDGET preferences under
 * "NOTE" plus the widget id, and behavior is driven by broadcasts, taps on the widget or the
 * editor's save button. Results are read back from the widget's current view, the tap's started
 * intent, the editor's layout or the stored preferences. The helpers send and the save tests idle
 * the main looper so queued work finishes before asserting.
 */
package com.dradevel.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class NoteWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager home = shadowOf(manager);
    /**
     * These tests pass only if the widget and editor read and write this same preferences file and
     * key scheme.
     */
    private final SharedPreferences notes = app.getSharedPreferences("NOTE_WIDGET", Context.MODE_PRIVATE);

    @Test
    public void eachWidgetShowsItsOwnNoteAndOpensTheEditorWithItsSizes() {
        int first = place(100, 200, 50, 150);
        int second = place(300, 400, 60, 160);
        // A widget with no stored note shows empty text.
        assertEquals("", shown(first));
        notes.edit().putString("NOTE" + first, "one").putString("NOTE" + second, "two").commit();
        // Writing preferences alone leaves the views as they were; the update broadcast naming
        // both ids makes the widget rebuild each one from its own note.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {first, second}));
        assertEquals("one", shown(first));
        assertEquals("two", shown(second));
        Intent intent = tap(first);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first, intent.getIntExtra(MainActivity.WIDGET_ID, 0));
        // place(100, 200, 50, 150) gives the extras width 100 from min width, height 150 from max
        // height, max width 200 and min height 50.
        assertSizes(intent, 100, 150, 200, 50);
    }

    @Test
    public void resizedWidgetIsRebuiltWithTheNewSizes() {
        int id = place(100, 200, 50, 150);
        notes.edit().putString("NOTE" + id, "kept").commit();
        // The options change alone must rebuild the view: the note stays and the next tap carries
        // 120, 170, 220 and 70.
        resize(id, 120, 220, 70, 170);
        assertEquals("kept", shown(id));
        assertSizes(tap(id), 120, 170, 220, 70);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void editorOpensWithTheNoteSizedToTheWidget() {
        int id = place(100, 200, 50, 150);
        notes.edit().putString("NOTE" + id, "hello").commit();
        MainActivity editor = open(tap(id));
        EditText text = editor.findViewById(R.id.editText);
        assertEquals("hello", text.getText().toString());
        // The cursor is expected after the last character, and "hello" has length 5.
        assertEquals(5, text.getSelectionStart());
        // At hdpi's 1.5 scale, 135 and 210 pixels are 90 and 140 dp.
        assertLayout(editor, 135, 210);
    }

    @Test
    public void editorSizeOnATabletAndWithoutASize() {
        // A min width of 0 counts as no size, so the editor fills its parent.
        assertLayout(open(tap(place(0, 200, 50, 150))), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Adds a smallest-width 600dp qualifier to the current configuration, so the next editor
        // is built as on a tablet.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertLayout(open(tap(place(100, 200, 50, 150))), 190, 40);
    }

    @Test
    public void saveStoresTheNoteRefreshesTheWidgetsAndClosesTheEditor() {
        int id = place(100, 200, 50, 150);
        int other = place(100, 200, 50, 150);
        notes.edit().putString("NOTE" + other, "other").commit();
        MainActivity editor = open(tap(id));
        ((EditText) editor.findViewById(R.id.editText)).setText("saved");
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", notes.getString("NOTE" + id, null));
        assertEquals("saved", shown(id));
        // Saving one widget must leave a second widget's note and view unchanged.
        assertEquals("other", shown(other));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void removingAWidgetDropsOnlyItsNote() {
        notes.edit().putString("NOTE1", "a").putString("NOTE2", "b").commit();
        // Widget 1 need not exist; the deleted broadcast alone must drop NOTE1 and keep NOTE2.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertFalse(notes.contains("NOTE1"));
        assertEquals("b", notes.getString("NOTE2", null));
    }

    @Test
    public void removingTheLastWidgetClearsAllNotes() {
        notes.edit().putString("NOTE1", "a").putString("NOTE2", "b").commit();
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(notes.getAll().isEmpty());
    }

    @Test
    public void editorWithoutAWidgetLoadsNoNoteAndSaveDoesNothing() {
        notes.edit().putString("NOTE0", "stray").commit();
        // No widget id is passed; NOTE0 is seeded so the test fails if the editor treats a missing
        // id as 0.
        MainActivity editor = Robolectric.setupActivity(MainActivity.class);
        EditText text = editor.findViewById(R.id.editText);
        assertEquals("", text.getText().toString());
        text.setText("typed");
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The map's string form shows every entry, so any added or changed key fails this check.
        assertEquals("{NOTE0=stray}", notes.getAll().toString());
        assertFalse(editor.isFinishing());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dipToPixelsUsesTheDisplayDensity() {
        // hdpi scales by 1.5, so 50 dp becomes 75 pixels.
        assertEquals(75f, MainActivity.dipToPixels(app, 50), 0f);
    }

    /**
     * Creates a widget and applies its size options, returning the id the home screen assigned.
     */
    private int place(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        int id = home.createWidget(NoteWidget.class, R.layout.note_widget);
        resize(id, minWidth, maxWidth, minHeight, maxHeight);
        return id;
    }

    private void resize(int id, int minWidth, int maxWidth, int minHeight, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        manager.updateAppWidgetOptions(id, options);
    }

    private String shown(int id) {
        return ((TextView) home.getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString();
    }

    /**
     * Clicks the widget's root layout and returns the activity intent that click recorded, or null
     * if none started.
     */
    private Intent tap(int id) {
        home.getViewFor(id).findViewById(R.id.layout_widget).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * setup() runs the editor through create, start and resume, so its views hold the loaded note.
     */
    private MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void send(Intent intent) {
        // The explicit component routes the broadcast to the widget's receiver, and idling runs
        // its delivery before the caller asserts.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, NoteWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The -1 default tells a missing extra apart from a real 0.
     */
    private static void assertSizes(Intent intent, int width, int height, int maxWidth, int minHeight) {
        assertEquals(width, intent.getIntExtra(MainActivity.WIDGET_WIDTH, -1));
        assertEquals(height, intent.getIntExtra(MainActivity.WIDGET_HEIGHT, -1));
        assertEquals(maxWidth, intent.getIntExtra(MainActivity.WIDGET_MAX_WIDTH, -1));
        assertEquals(minHeight, intent.getIntExtra(MainActivity.WIDGET_MIN_HEIGHT, -1));
    }

    /**
     * Width and height are pixel values or MATCH_PARENT, as set on the editor's layout_widget
     * view.
     */
    private static void assertLayout(MainActivity editor, int width, int height) {
        ViewGroup.LayoutParams params = editor.findViewById(R.id.layout_widget).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }
}
