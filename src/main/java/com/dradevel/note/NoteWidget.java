package com.dradevel.note;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class NoteWidget extends AppWidgetProvider {

    //called to update widgets
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each widget is rebuilt through the same path used on resize, so its current size
            // options go into the launch intent.
            Bundle options=appWidgetManager.getAppWidgetOptions(appWidgetId);
            onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // nothing to do when the first widget is created

    }

    @Override
    public void onDisabled(Context context) {
        // the last widget is gone, so clear all stored notes
        LogApp.d("WIDGET", "in onDisabled");
        SharedPreferences sharedPref=context.getSharedPreferences("NOTE_WIDGET", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        // Removes every key in NOTE_WIDGET, which holds the notes of all widgets.
        editor.clear().apply();

    }

    /**
     * Rebuilds the widget's whole view from its stored note; with no note stored, the text is
     * empty.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, Bundle options) {

        LogApp.d("Widget","in onUpdate method with appWidgetId "+appWidgetId);

        //get shared preference object holding the notes of all widgets
        SharedPreferences sharedPref=context.getSharedPreferences("NOTE_WIDGET", Context.MODE_PRIVATE);

        //get the corresponding note for this widget and use this to update this widget
        String textToDisplay=sharedPref.getString("NOTE"+appWidgetId, "");

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.note_widget);

        // Absent options read as 0, and MainActivity then keeps its default layout size.
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        LogApp.d("WIDGET", "OPTION_APPWIDGET_MIN_WIDTH " + minWidth);
        LogApp.d("WIDGET","OPTION_APPWIDGET_MAX_WIDTH " + maxWidth);
        LogApp.d("WIDGET","OPTION_APPWIDGET_MIN_HEIGHT " + minHeight);
        LogApp.d("WIDGET","OPTION_APPWIDGET_MAX_HEIGHT " + maxHeight);

        //click handler will bring up the main activity.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.WIDGET_ID, appWidgetId);
        // Minimum width is paired with maximum height, and maximum width with minimum height;
        // MainActivity picks one pair by device and rotation.
        intent.putExtra(MainActivity.WIDGET_WIDTH, minWidth);
        intent.putExtra(MainActivity.WIDGET_MAX_WIDTH, maxWidth);
        intent.putExtra(MainActivity.WIDGET_HEIGHT, maxHeight);
        intent.putExtra(MainActivity.WIDGET_MIN_HEIGHT, minHeight);

        // The widget id as request code keeps one pending intent per widget. With a shared code,
        // FLAG_UPDATE_CURRENT would let the last widget's extras replace the others, since extras
        // do not tell intents apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        //set the text view with the note for this widget
        views.setTextViewText(R.id.appwidget_text, textToDisplay);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            LogApp.d("WIDGET", "in delete widget id " + appWidgetId);

            SharedPreferences sharedPref=context.getSharedPreferences("NOTE_WIDGET", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPref.edit();
            // Drops only the deleted widget's note, under the same key MainActivity writes.
            editor.remove("NOTE" + appWidgetId);
            editor.apply();
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
