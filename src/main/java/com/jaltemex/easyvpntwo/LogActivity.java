/*
 * Lists every log entry returned by MyDatabaseHelper.getAllLog in one selectable text view, in the
 * order they are returned.
 */
package com.jaltemex.easyvpntwo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class LogActivity extends AppCompatActivity {
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        textView = findViewById(R.id.main_tunnel);
        textView.setTextIsSelectable(true);

        MyDatabaseHelper dataSource = MyDatabaseHelper.getInstance(getApplicationContext());
        List<LogHistory> logHistories = dataSource.getAllLog();
        for( LogHistory logHistory : logHistories ) {
            // Each entry becomes one line, "time Info:text" for type 0 and "time Error:text" for
            // any other type, ended by CRLF.
            textView.append(logHistory.getTime() + " " + (logHistory.getType() == 0 ? "Info" : "Error") + ":" + logHistory.getText() + "\r\n");
        }

    }
}
