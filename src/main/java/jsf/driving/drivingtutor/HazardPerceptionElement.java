/*
 * Plays one hazard perception clip chosen by the POSITION extra, and the REVIEW extra picks one of
 * two modes. In scoring mode each tap records the video position and adds a flag. When playback
 * completes, the layout switches to a result screen, the clip is marked viewed, the taps are
 * scored against the clip's reference frame, and the score is saved if it beats the stored one. In
 * review mode a background thread polls the playback position and posts the current window's value
 * to a text overlay. The '#' delimited HAZARDPERCEPTION and HAZARDPERCEPTIONSCORE strings it reads
 * and writes hold one entry per clip, as the list screen writes them.
 */
package jsf.driving.drivingtutor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class HazardPerceptionElement extends Activity {
    VideoView videoView;
    int position;
    String[] videoIDs;
    /**
     * Video positions in milliseconds at each tap, in the order tapped; scoring walks them in this
     * order to compare neighbouring taps.
     */
    List<Long> listOfClicks = new ArrayList<>();
    private boolean videoTouchTimeout = false;
    LinearLayout imageClicker;
    /**
     * Width of each scoring window in milliseconds (900); window k starts at referenceFrame + 900
     * * k.
     */
    int incrementalValue = 1000 - 100;
    TextView review;

    long currentTime;

    //Set other orientations normal (due to the lock on this orientation of a part of the app) so that when the application
    //is exited, the phone is set back to normal
    @Override
    protected void onPause() {
        // Hands orientation back to the sensor, then finishes so the activity never resumes
        // mid-clip; finishing also makes isFinishing true, which ends the review polling loop.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        finish();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hazardperception_element);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // The list screen passes its zero-based list position here, so it indexes the
        // hazardperception array and the saved '#' strings directly.
        position = getIntent().getExtras().getInt("POSITION"); //What hazard perception item (1, 2, 3  etc) is required
        boolean reviewOrNot = getIntent().getExtras().getBoolean("REVIEW");

        // Each entry is '#' delimited; its second field is the clip's reference frame in
        // milliseconds.
        videoIDs = getResources().getStringArray(R.array.hazardperception);
        videoView = (VideoView) findViewById(R.id.hazardperception_element_video);
        imageClicker = (LinearLayout) findViewById(R.id.hazardperception_element_image_clicker);
        review = (TextView) findViewById(R.id.hazardperception_element_text);
        videoView.setVideoURI(Uri.parse("android.resource://jsf.driving.drivingtutor/raw/" + videoIDs[position]));
        videoView.requestFocus();

        if (!reviewOrNot){
            videoView.start();

            currentTime = System.currentTimeMillis();

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean response = false;
                    if (!videoTouchTimeout) {
                        // Only the press of a touch records a tap; returning true consumes it so
                        // the rest of that gesture also comes to this listener.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            listOfClicks.add((long) (videoView.getCurrentPosition()));

                            ImageView image = new ImageView(HazardPerceptionElement.this);
                            image.setImageDrawable(getResources().getDrawable(R.drawable.smallflag));

                            // One flag per tap, so the strip shows how many taps were made.
                            imageClicker.addView(image);


                            response = true;
                        }
                    }

                    return response;
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    //The video timecodes of the user's taps are stored in listOfClicks.
                    //When the video completes, compare them against the reference frame to calculate the score.

                    setContentView(R.layout.hazardperception_element_finish);
                    int score = 0;

                    TextView scoreView = (TextView) findViewById(R.id.hazardperception_element_finish_score);
                    Button closeActivityButton = (Button) findViewById(R.id.hazardperception_element_finish_close);

                    //Mark the video as viewed regardless

                    String viewed = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getString("HAZARDPERCEPTION", "Error");
                    // The list screen writes this string with one entry per clip before any clip
                    // opens, so index position is present.
                    String[] viewedSplit = viewed.split("#");
                    viewedSplit[position] = "true";
                    String data = "";

                    // Rejoins the entries with '#' between them and no trailing delimiter, the
                    // format createBlankScores writes.
                    for (int i = 0; i < viewedSplit.length; i++){
                        if (i == viewedSplit.length-1){ data = data+viewedSplit[i]; }
                        else {data = data+viewedSplit[i] +"#"; }
                    }

                    getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString("HAZARDPERCEPTION", data).commit();


                    // The clip's reference frame, in milliseconds of video time.
                    long referenceFrame = Long.parseLong(videoIDs[position].split("#")[1]);

                    //Loop through each item in the list
                    for (int i = 0; i < listOfClicks.size(); i++){
                        long val = listOfClicks.get(i);
                        // Only the first tap that lands in a window scores, with each window
                        // including its start and excluding its end. Example: reference frame
                        // 10000, taps at 9500 and 11000; 9500 misses every window, 11000 falls in
                        // k = 1 (10900 up to 11800) and scores 4. A tap at 14500 or later misses
                        // all five windows.
                        if (score == 0) {
                            for (int k = 0; k <= 4; k++) {
                                if (val >= referenceFrame + (incrementalValue * k) && val < (referenceFrame + (incrementalValue * (k + 1)))) {
                                    score = (5 - k);
                                    break;
                                }
                            }
                        }

                        long intervalThreshold = 200;

                        //Taps closer to the previous one than the threshold count as spamming
                        if (i !=0){
                            long previousVal = listOfClicks.get(i-1);
                            long interval = (val - previousVal);
                            if (interval < intervalThreshold){
                                score = -1;
                            }
                        }
                    }

                    if (score != -1){
                        scoreView.setText("(" + score + " / 5)");
                    }
                    else{
                        scoreView.setTextSize(20f);
                        scoreView.setText(getResources().getString(R.string.hazardperception_review_spam));
                        // Counted as 0 for the save check, so a spam result never replaces a
                        // stored score of 0 or more.
                        score = 0;
                    }

                    // If the key is missing, the default "6" gives 6, which no score from 0 to 5
                    // exceeds, so nothing is saved.
                    int savedValue = Integer.parseInt(getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                            .getString("HAZARDPERCEPTIONSCORE", "6").split("#")[position]);

                    // Only a higher score overwrites, so each clip keeps its best.
                    if (score > savedValue){
                        String scores = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                                .getString("HAZARDPERCEPTIONSCORE", "Error");

                        String[] scoresSplitter = scores.split("#");
                        scoresSplitter[position] = String.valueOf(score);

                        String scoreData = "";

                        for (int i = 0; i < scoresSplitter.length; i++){
                            if (i == scoresSplitter.length-1){ scoreData = scoreData+scoresSplitter[i]; }
                            else {scoreData = scoreData+scoresSplitter[i] +"#"; }

                        }

                        getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString("HAZARDPERCEPTIONSCORE", scoreData).commit();

                    }

                    closeActivityButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });

                }
            });
        }
        //Review begin
        else{
            videoView.start();
            review.setBackgroundResource(R.drawable.overlay);
            // Final so the polling thread can read it.
            final long referenceFrame = Long.parseLong(videoIDs[position].split("#")[1]);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls playback every 90 ms and stops once the position reaches the duration
                    // or the activity finishes, on completion or when it is left.
                    while (!isFinishing()){
                        if (videoView.getCurrentPosition() == videoView.getDuration()){
                            break;
                        }
                        try {
                            Thread.sleep(90);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i("DrivingTutor", "Checking if " + videoView.getCurrentPosition() + " > " + referenceFrame);

                        String value = "";

                        // Here each window excludes its start and includes its end; windows 0 to 4
                        // show 5 down to 1 and window 5 shows a blank. Example: reference frame
                        // 10000 and position 12000 falls in i = 2 (above 11800, up to 12700) and
                        // shows 3. Outside all six windows the value stays empty and the overlay
                        // keeps its last text.
                        for (int i = 0; i <= 5; i++){
                            if (videoView.getCurrentPosition() > (referenceFrame + (incrementalValue * i)) && videoView.getCurrentPosition() <= (referenceFrame + (incrementalValue*(i + 1)))){
                                if (i == 5){
                                    value = " ";
                                }
                                else{
                                    value = Integer.toString(5-i);
                                }


                            }
                        }

                        if (!value.equals("")){
                            final String passerValue = value;
                            // Views may only be changed on the UI thread, so the update is posted
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTextView(passerValue);
                                }
                            });
                        }
                    }
                }
            });
            thread.start();

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Review has no result screen; the activity just closes.
                    finish();
                }
            });
        }

    }

    /**
     * Must run on the UI thread; the polling thread reaches it through runOnUiThread.
     */
    public void updateTextView(String text){
        review.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Lock the orientation to the current one while the video plays

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
