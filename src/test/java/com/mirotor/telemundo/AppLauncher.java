package com.mirotor.telemundo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvavio.keyboard.model.dto.TabMenu;
import com.selvavio.keyboard.services.ServiceEmojiKeyboard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric (see the README): starts the stand-in content server on stubs/content, creates
 * TelemundoRootActivity with TelemundoApplication, prints what the screen holds once the config has loaded and writes
 * target/app.png; keyboard() starts the emoji keyboard and prints its tabs. Not part of the test run (its name
 * matches no test pattern).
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

    /** Starts the emoji keyboard for an editor as the system would and prints its tabs. */
    @Test
    public void keyboard() {
        ServiceEmojiKeyboard ime = KeyboardTest.startKeyboard(new EditText(RuntimeEnvironment.getApplication()));
        List<String> names = new ArrayList<String>();
        for (TabMenu tab : ReflectionHelpers.<List<TabMenu>>getField(ime, "listOfTabs")) {
            names.add(tab.getTabMenuName());
        }
        System.out.println("\nKeyboard tabs: " + names);
    }
}
