package com.dradevel.note;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MainActivity extends AppCompatActivity {
    /**
     * Extra keys filled in by NoteWidget when it builds the launch intent.
     */
    public static final String WIDGET_ID="com.dradevel.note.MainActivity.WIDGET_ID";
    public static final String WIDGET_WIDTH="com.dradevel.note.MainActivity.WIDGET_WIDTH";
    public static final String WIDGET_HEIGHT="com.dradevel.note.MainActivity.WIDGET_HEIGHT";

    //widget id associated with this activity
    private int widgetId;

    private Context context;

    private EditText text;
    private SharedPreferences sharedPref;

    public static final String WIDGET_MAX_WIDTH="com.dradevel.note.MainActivity.WIDGET_MAX_WIDTH";
    public static final String WIDGET_MIN_HEIGHT="com.dradevel.note.MainActivity.WIDGET_MIN_HEIGHT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context=this;

        //get widget id
        widgetId= getIntent().getIntExtra(WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        LogApp.d("MainActivity", "onCreate with widget id " + widgetId);

        //get widget dimensions
        int width= getIntent().getIntExtra(WIDGET_WIDTH, 0);
        // WIDGET_WIDTH carries the widget's minimum width and WIDGET_HEIGHT its maximum height, in
        // dp; a missing extra reads as 0.
        int height=getIntent().getIntExtra(WIDGET_HEIGHT, 0);
        LogApp.d("MainActivity", "onCreate width " + width + " height " + height);

        //check the rotation and whether this is a tablet
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation= windowManager.getDefaultDisplay().getRotation();

        boolean isTablet= getResources().getBoolean(R.bool.isTablet);
        LogApp.d("MainActivity", "onCreate rotation " + rotation + " and isTablet " + isTablet);
        //use max width and min height on tablet when rotated by 0 or 180 degrees
        if (isTablet && (rotation==Surface.ROTATION_0 || rotation== Surface.ROTATION_180)) {
            // On a tablet in portrait, the other pair of sizes applies instead.
            width = getIntent().getIntExtra(WIDGET_MAX_WIDTH, 0);
            height=getIntent().getIntExtra(WIDGET_MIN_HEIGHT, 0);
        }

        //set dimensions
        if (width!=0 && height!=0) {
            // If either size is 0, the layout keeps its XML size. Otherwise each side is 10 dp
            // smaller, converted to pixels: 110 dp at density 2.0 gives 200 px.
            LinearLayout layout = findViewById(R.id.layout_widget);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = (int) dipToPixels(this, width-10);
            params.height = (int) dipToPixels(this, height-10);
            layout.setLayoutParams(params);
        }

        // An invalid id means the intent named no widget, so no note is loaded and Save gets no
        // handler.
        if (widgetId!=AppWidgetManager.INVALID_APPWIDGET_ID) {
            //get views
            Button btnSave = findViewById(R.id.btn_save);
            text = findViewById(R.id.editText);

            //get share preference object to save and read the text associated with the widget
            sharedPref=context.getSharedPreferences("NOTE_WIDGET", Context.MODE_PRIVATE);

            //set existing text for this widget
            String existingText=sharedPref.getString("NOTE"+widgetId, "");
            text.setText(existingText);
            // Puts the cursor after the existing text.
            text.setSelection(text.getText().length());

            //Save note click handler
            btnSave.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //add note specific to the widget in the shared preference
                    SharedPreferences.Editor editor=sharedPref.edit();
                    // The "NOTE" + id key must match the one NoteWidget reads and removes.
                    editor.putString("NOTE"+widgetId, text.getText().toString());
                    // apply() updates the in-memory preferences at once, so the widget update
                    // below already sees the new text.
                    editor.apply();

                    LogApp.d("MainActivity", "Set the text to shared preference and update widget " + widgetId);

                    //update widget
                    Intent intent = new Intent(context, NoteWidget.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    AppWidgetManager appWidgetManager= AppWidgetManager.getInstance(getApplication());
                    // Every widget of this provider is refreshed, not only the one being edited.
                    int[] ids=appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), NoteWidget.class));
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    sendBroadcast(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Converts dp to pixels for this display: 50 dp at density 1.5 gives 75.
     */
    public static float dipToPixels(Context context, float dpValue) {
        DisplayMetrics metrics =  context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }


}
