/*
 * Shows network throughput in a draggable overlay window that sits above other apps. onCreate adds
 * the inflated layout to the WindowManager, then starts a worker thread that wakes about once a
 * second and posts a tick to the main thread through uiHandler. Each tick turns the growth of the
 * device-wide TrafficStats byte counters since the previous tick into a rate, which showSpeed
 * formats for the text view while a Wi-Fi or mobile network reports connected. rxtxTotal is the
 * only state carried from tick to tick. A touch listener moves the window by rewriting
 * layoutParams, and onDestroy interrupts the thread and removes the window.
 */
package com.daltevex.internetspeedmeter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FloatingViewService extends Service {

    private View mFloatingView;
    private WindowManager mWindowManager;
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private TextView textView;
    WindowManager.LayoutParams layoutParams;
    public static boolean service_status = false;
    private TextView tvX, tvY;
    private TextView downloadspeed;
    private TextView uploadspeed;
    private Handler mHandler;
    private FloatingActionButton floatingActionButtonsettings;

    private int countone;
    private long wlanRecvSum;
    private long wlanSendSum;
    private long mobileRecvSum;
    private long mobileSendSum;
    private double wlanRecvSpeed;
    private double wlanSendSpeed;
    private double mobileRecvSpeed;
    private double mobileSendSpeed;
    private String mDownloadSpeedOutput;
    private String muploadspeedoutput;
    private String mUnits;
    private String mUnits1;
    private int count;
    private long tempWlanRx;
    private long tempWlanTx;
    private long tempMobileRx;
    private long tempMobileTx;
    private long wlanLastRecv;
    private long wlanLastSend;
    private long mobileLastRecv;
    private long mobileLastSend;
    /**
     * Divisor that turns one tick's byte difference into bytes per second; the rate assumes each
     * tick spans this many milliseconds.
     */
    double sampleIntervalMs = 1000;
    private SeekBar mSeekBarX;
    private SeekBar mSeekBarY;
    private Activity activity;

    private NotificationManager mNotifyMgr;
    private Notification.Builder mBuilder;
    private final int mNotificationId = 1;
    private Context context;
    /**
     * Sum of received and sent bytes at the previous tick, the baseline that the next tick
     * subtracts.
     */
    private long rxtxTotal = 0;

    /**
     * Locale.US fixes the decimal separator to '.', which showSpeed relies on when it cuts the
     * text at indexOf(".").
     */
    private DecimalFormat showFloatFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /** Samples the speed once a second until onDestroy interrupts it. */
    private Thread thread;


    /**
     * The system creates services through a public no-argument constructor, so this one has to
     * exist.
     */
    public FloatingViewService() {

    }

    /**
     * The service is only started, never bound, so binding callers get no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Draws two centred lines of text into a bitmap whose width follows the wider line and whose
     * height is fixed at 90 px.
     */
    private Bitmap createBitmapFromString(String topText, String bottomText) {
        Paint paintTop = new Paint();
        paintTop.setAntiAlias(true);
        paintTop.setTextSize(55);
        paintTop.setTextAlign(Paint.Align.CENTER);
        Paint paintBottom = new Paint();
        paintBottom.setAntiAlias(true);
        paintBottom.setTextSize(40);
        paintBottom.setTextAlign(Paint.Align.CENTER);
        Rect boundsTop = new Rect();
        paintTop.getTextBounds(topText, 0, topText.length(), boundsTop);
        Rect boundsBottom = new Rect();
        paintBottom.getTextBounds(bottomText, 0, bottomText.length(), boundsBottom);
        // Example: top bounds 60 px and bottom bounds 80 px give widthTop 80, a 90 px wide bitmap,
        // the top line centred at x 45 and the bottom line at x 40.
        int widthTop = 0;
        if (boundsTop.width() > boundsBottom.width()) {
            widthTop = boundsTop.width();
        } else {
            widthTop = boundsBottom.width();
        }

        Bitmap image = Bitmap.createBitmap(widthTop + 10, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The two numbers are text baselines, so the top line ends near y 50 and the bottom line
        // sits against the bitmap's lower edge at 90.
        canvas.drawText(topText, widthTop / 2 + 5, 50, paintTop);
        canvas.drawText(bottomText, widthTop / 2, 90, paintBottom);


        return image;
    }

    /**
     * Icon.createWithBitmap needs API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void createnotification() {

        mBuilder = new Notification.Builder(this);

        mBuilder.setSmallIcon(Icon.createWithBitmap(createBitmapFromString("0", " KB")));

        mBuilder.setContentTitle("");
        // VISIBILITY_SECRET hides the notification on a secure lock screen, and setOngoing keeps
        // the user from swiping it away.
        mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        mBuilder.setOngoing(true);
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_UPDATE_CURRENT keeps any existing pending intent with request code 0 but swaps in
        // the extras of this intent; a tap opens MainActivity in a fresh, cleared task.
        PendingIntent intent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.setContentIntent(intent);
        mNotifyMgr = (NotificationManager)

                getSystemService(NOTIFICATION_SERVICE);
        // Posted under mNotificationId so that startForeground, using the same id, refers to the
        // same entry.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

        // The foreground notification and the posted one are the same entry.
        startForeground(mNotificationId, mBuilder.build());
    }


    @Override
    public void onCreate() {

        super.onCreate();


        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        final int LAYOUT_FLAG;
        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O onwards; TYPE_PHONE
        // is used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }


        // WRAP_CONTENT sizes the window to the layout. FLAG_NOT_FOCUSABLE keeps key input and the
        // back key going to the app underneath, and TRANSLUCENT lets the layout's transparent
        // parts show through.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With top-left gravity, x and y are offsets from the screen's top-left corner, which the
        // drag arithmetic below assumes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // addView throws when draw-over-other-apps permission is missing. The exception is
        // logged and the service stops, as it has nothing to show.
        try {
            mWindowManager.addView(mFloatingView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        //The root element of the collapsed view layout
        final View collapsedView = mFloatingView.findViewById(R.id.collapse_view);
        //The root element of the expanded view layout
        final View expandedView = mFloatingView.findViewById(R.id.expanded_container);


        ImageView imageViewfloat = mFloatingView.findViewById(R.id.collapsed_iv);


        textView = mFloatingView.findViewById(R.id.text_view);

//floating speed view

        rxtxTotal = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        // Sampling loop: sleep, then queue a tick on the main thread. interrupt() during the sleep
        // throws InterruptedException, which leaves the loop, and the empty catch lets the thread
        // end quietly.
        thread = new Thread() {
            public void run() {

                try {
                    while (!isInterrupted()) {

                        // The sleep plus the time the tick waits in the main queue makes each tick
                        // roughly a second long.
                        Thread.sleep(960);
                        // The TextView may only be changed on the main thread, so the tick runs
                        // there through uiHandler.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                TrafficStats.getTotalRxBytes();

                                // Device-wide counters of all interfaces; only their growth
                                // between ticks matters.
                                long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();

                                // Bytes per second since the previous tick. Example: totals of
                                // 5,000,000 then 5,262,144 give 262,144 * 1000 / 1000 = 262,144.
                                // On the first tick rxtxTotal holds the totals read when the
                                // service was created.
                                double difference = (double) (totalBytes - rxtxTotal) * 1000 / sampleIntervalMs;

                                // Moves the baseline forward; without it each rate would count
                                // every byte since the service was created.
                                rxtxTotal = totalBytes;

                                long mobileRxBytes = TrafficStats.getMobileRxBytes();
                                long mobileTxBytes = TrafficStats.getMobileTxBytes();
                                // The Wi-Fi figures are the totals minus the mobile counters. The
                                // locals share the field names, so the fields are reached through
                                // FloatingViewService.this.
                                long wlanRecvSum = TrafficStats.getTotalRxBytes() - mobileRxBytes;
                                long wlanSendSum = TrafficStats.getTotalTxBytes() - mobileTxBytes;


                                mobileRecvSum = mobileRxBytes;
                                mobileSendSum = mobileTxBytes;
                                FloatingViewService.this.wlanRecvSum = wlanRecvSum;
                                FloatingViewService.this.wlanSendSum = wlanSendSum;


                                String WIFI = "WIFI";
                                String MOBILE = "MOBILE";
                                // Every network whose type name matches WIFI or MOBILE, ignoring
                                // case, and is connected gets the same text. With both connected
                                // it is set twice; with neither, the old text stays.
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo[] info = cm.getAllNetworkInfo();
                                for (NetworkInfo netInfo : info) {

                                    if (netInfo.getTypeName().equalsIgnoreCase(WIFI))
                                        if (netInfo.isConnected()) {

                                            // An exception escaping this runnable would reach the
                                            // main looper and end the process, so it is logged and
                                            // the previous text is kept.
                                            try {
                                                speedText = showSpeed(difference);
                                                textView.setText(speedText);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    if (netInfo.getTypeName().equalsIgnoreCase(MOBILE)) {
                                        if (netInfo.isConnected()) {
                                            try {

                                                speedText = showSpeed(difference);
                                                textView.setText(speedText);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }
                        });

                    }

                } catch (InterruptedException e) {
                }
            }
        };
        thread.start();


//end of floating view

        ImageView closeButtonCollapsed = mFloatingView.findViewById(R.id.close_btn);

        ImageView playButton = mFloatingView.findViewById(R.id.play_btn);
        ImageView nextBtn = mFloatingView.findViewById(R.id.next_btn);
        ImageView prevBtn = mFloatingView.findViewById(R.id.prev_btn);
        ImageView open_button = mFloatingView.findViewById(R.id.open_button);
        final View rootContainer = mFloatingView.findViewById(R.id.root_container);

        // One listener handles both dragging and tapping on the overlay.
        rootContainer.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Records the window's starting offset and the finger's screen position; every
                    // later move is measured against these.
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    // Finger travel below 10 px on each axis between down and up counts as a tap
                    // rather than a drag.
                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);
                        //The check for Xdiff <10 && YDiff< 10 because sometime elements move a little while clicking.
                        //So that is click event.
                        if (Xdiff < 10 && Ydiff < 10) {
                            isViewCollapsed();
                        }
                        return true;
                    // Raw screen coordinates are used because the view moves under the finger,
                    // which would skew view-relative coordinates. Example: start x 0 with the
                    // finger going from 200 to 260 gives layoutParams.x 60.
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, layoutParams);
                        return true;
                }
                // Any other action is not consumed.
                return false;
            }
        });
    }

    /**
     * True when there is no floating view or when its collapse_view is visible.
     */
    private boolean isViewCollapsed() {
        return mFloatingView == null || mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the sampling loop at its current sleep; a tick already posted to uiHandler can
        // still run afterwards.
        thread.interrupt();
        // Without removeView the overlay window would stay on screen after the service stops. A
        // view that addView refused has no parent and is not removed.
        if (mFloatingView != null && mFloatingView.getParent() != null) mWindowManager.removeView(mFloatingView);
    }


    /**
     * START_STICKY asks the system to recreate the service after killing it. The intent is
     * ignored, which matters because that restart can pass null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }


    /**
     * Latest formatted speed; a tick writes it and then puts it on the text view.
     */
    String speedText;
    /**
     * Same role as Activity.runOnUiThread, but it always posts, even when called on the main
     * thread.
     */
    private void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }
    /**
     * A no-argument Handler binds to the Looper of the thread that builds it; the system
     * constructs services on the main thread.
     */
    final Handler uiHandler = new Handler();

    private boolean mDestroyed = false;
    String speedDisplay = null;
    String speedKb = null;
    String rawSpeed = null;

    /**
     * Formats bytes per second as a whole number of 1024-byte units below 1,048,576, else as a
     * two-decimal count of 1,048,576-byte units. Example: 262,144 gives "262144", 256.00, "256
     * Kb/s"; 3,145,728 gives "3.00 Mb/s".
     */
    private String showSpeed(double rawSpeedBytes) {
        speedKb = null;
        speedDisplay = null;
        rawSpeed = null;
        // integer part of the speed; String.valueOf(double) switches to exponent notation for large values
        rawSpeed = String.valueOf((long) rawSpeedBytes);
        speedKb = showFloatFormat.format(Double.parseDouble(rawSpeed) / 1024);
        // The "0.00" pattern with US symbols always yields a '.', so indexOf finds it and only the
        // integer digits are kept.
        speedKb = String.valueOf(speedKb).substring(0, String.valueOf(speedKb).indexOf("."));
        if (rawSpeedBytes >= 1048576) {
            speedDisplay = showFloatFormat.format((Double.parseDouble(rawSpeed)) / 1048576);
            speedDisplay = speedDisplay + " Mb/s";
        } else speedDisplay = speedKb + " Kb/s";
        return speedDisplay;
    }


}
