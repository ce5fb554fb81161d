package com.jalmetia.thatime;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalmetia.thatime.activity.GuidePageActivity;
import com.jalmetia.thatime.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would (mvn test -Dtest=StartApp): the stub server, then the
 * manifest's launcher activity in ThatimeApplication; follows the screen it opens, prints that
 * screen's class and saves a picture of it to target/start.png. Not a test: surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity shown = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        Flow.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName();
        shown = Flow.next(Class.forName(next).asSubclass(Activity.class));
        View view = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + GuidePageActivity.class.getName() + ", now showing " + shown.getClass().getName()
                + " (picture: " + png.getAbsolutePath() + ")");
    }
}
