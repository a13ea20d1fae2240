/*
 * Shows a full-screen splash image with the navigation bar hidden, then opens the main screen
 * after a fixed delay and closes itself. On screens denser than high density, the layout's image
 * is replaced by a bitmap decoded from an asset.
 */
package ru.elsatec.tsa2016lite.ui.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import calvino.apisupport.IceCreamSandwich;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import ru.elsatec.tsa2016lite.R;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before the main screen opens.
     */
    private final long SPLASH_DELAY = 1000;

    /**
     * AndroidAnnotations runs this before the layout is set, which requestWindowFeature requires.
     */
    @AfterInject
    public void requestWindowFeature() {

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

    }

    @AfterViews
    public void init(){

        showSplash();

        // Runs once on the Timer's background thread, not the main thread, and then ends that
        // thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

               MainActivity.actionStart(SplashActivity.this);
               finish();
               timer.cancel();

            }
        };
        timer.schedule(task, SPLASH_DELAY);

    }


    private void showSplash(){

        IceCreamSandwich.hideNavigationBar(this);

        // Only screens above DENSITY_HIGH load the asset; all others keep the image from the
        // layout.
        if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {

            try {
                InputStream is = getAssets().open("images/bg_splash_screen.png");// Открываем поток изображения
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the image at full resolution.
                options.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);// Декодируем изображение
                is.close();
                Drawable splash = new BitmapDrawable(Resources.getSystem(), bitmap);// Получаем графический объект
                ImageView imageView = (ImageView) findViewById(R.id.splashImageView);
                imageView.setImageDrawable(splash);

            } catch (IOException ex) {

                // If the asset cannot be opened or read, the layout's own image stays in place.
                ex.printStackTrace();

            }

        }

    }

}
