/*
 * Launches ExampleActivity under Robolectric, prints the three card texts, renders the whole
 * window to a PNG and then clicks the close button to show that the activity finishes.
 */
package com.daldato.outerads.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldato.common.toolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the example under Robolectric, its host here: prints what the card shows and saves a
 * picture of the window. Only `mvn test -Dtest=ExampleRun` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void showAdCard() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // onCreate posts reportShow, so idling the main looper runs that report before the card is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.ad_title, R.id.ad_desc, R.id.ad_dl}) {
            System.out.println("card shows: " + ((TextView) activity.findViewById(id)).getText());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if no
        // target folder exists there.
        File picture = new File("target/example-card.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + picture.getAbsolutePath());
        // The close listener calls finish(), so isFinishing is expected to print true.
        activity.findViewById(R.id.ad_close).performClick();
        System.out.println("close clicked, activity finishing: " + activity.isFinishing());
    }
}
