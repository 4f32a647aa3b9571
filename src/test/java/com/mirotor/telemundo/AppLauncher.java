package com.mirotor.telemundo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (see the README): starts the stand-in content server on stubs/content, creates
 * TelemundoRootActivity with TelemundoApplication, prints what the screen holds once the config has loaded and writes
 * target/app.png. Not part of the test run (its name matches no test pattern).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        startApp();
        idle();
        System.out.println("Action bar: " + texts(activity.getSupportActionBar().getCustomView()));
        ListView menu = (ListView) activity.findViewById(R.id.main_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            System.out.println("Menu row: " + texts(menu.getAdapter().getView(i, null, menu)));
        }
        System.out.println("Root feature: " + texts(activity.findViewById(R.id.content)));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/app.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to target/app.png");
    }
}
