/*
 * A runnable example in which Screen1 styles a two-column grid through its setters in onCreate,
 * registers an arrangement, starts three items and echoes every event it gets. run first writes
 * the three pictures the items name into the assets folder and lets the loaders finish. It then
 * saves a drawing of the screen to target/screen1.png and taps a picture and a footer, so the
 * console shows the events those taps dispatch, ripples included.
 */
package nara.narisoft.kuszab86.GridCardView;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.VerticalArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

// The start: a companion screen whose blocks show three items in a GridCardView; run with mvn -q test -Dtest=Screen1Example
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screen1Example {
    public static class Screen1 extends GridCardViewTest.Screen {
        VerticalArrangement hva;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            hva = new VerticalArrangement(this);
            hva.Width(Component.LENGTH_FILL_PARENT);
            hva.Height(Component.LENGTH_FILL_PARENT);
            GridCardView grid = new GridCardView(this);
            grid.Columns(2);
            grid.ScaleImage(0.75f);
            grid.CardColor(Color.WHITE);
            grid.FontItemColor(Color.BLACK);
            grid.FontSubColor(Color.DKGRAY);
            grid.FontSubSize(12);
            grid.FontTipColor(Color.rgb(0, 120, 60));
            grid.LabelBackColor(Color.rgb(200, 30, 30));
            grid.LabelPrimeColor(Color.WHITE);
            grid.LabelSecondColor(Color.YELLOW);
            // Corner 4 puts the tip badge at the bottom right.
            grid.TipCorner(4);
            grid.TipColor(Color.argb(180, 0, 0, 0));
            grid.TipTextColor(Color.WHITE);
            grid.TipSubColor(Color.LTGRAY);
            grid.RippleEffect(true);
            grid.RippleZoom(true);
            grid.RegisHVA(hva);
            // Each item lists its texts in ItemKey order. Sea has no label texts, so its label
            // badge is hidden; Forest has no sub and no tip badge texts, so those are hidden.
            // Three items in two columns leave the second row's right slot invisible.
            grid.Start(YailList.makeList(
                YailList.makeList("sun.png", "Sunset", "Warm evening light", "12 likes", "NEW", "today", "4.5", "stars"),
                YailList.makeList("sea.png", "Sea", "Blue water, a long line that the card wraps", "3 likes", "", "", "2.0", ""),
                YailList.makeList("wood.png", "Forest", "", "7 likes", "SALE", "-20%", "", "")));
        }

        @Override
        public boolean dispatchEvent(Component component, String eventName, Object[] args) {
            super.dispatchEvent(component, eventName, args);
            // super records the event first, so the last entry is the one just dispatched.
            System.out.println("Screen1 got " + events.get(events.size() - 1));
            return true;
        }
    }

    // A small picture, as a user uploads it to the companion's assets
    private static void picture(String name, int background, int sun) throws Exception {
        // The file goes where the tests expect bare names such as sun.png to be read from.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(sun);
        canvas.drawCircle(80, 35, 20, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "AppInventor/assets/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen1Example: put " + file);
    }

    private static void idle(int millis) throws InterruptedException {
        // Real sleeps give the loader threads time to run, and each idle then runs what they
        // posted to the main thread.
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void run() throws Exception {
        picture("sun.png", Color.rgb(250, 140, 60), Color.YELLOW);
        picture("sea.png", Color.rgb(40, 110, 200), Color.WHITE);
        picture("wood.png", Color.rgb(30, 110, 50), Color.rgb(240, 230, 140));
        Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
        // Lets the three pictures load and reach their cards before the screen is drawn.
        idle(1000);

        // Drawing the decor view captures the whole window, with the arrangement and the grid
        // included.
        View content = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(shot));
        File file = new File("target/screen1.png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen1Example: drew the screen into " + file.getAbsolutePath());

        // The same path as the tests' list(): the ListView under the arrangement, then its first
        // row.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.hva.getView()).getChildAt(0)).getChildAt(0);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        System.out.println("Screen1Example: taps the first card's picture");
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        // 500 ms covers the 300 ms ripple, so Rippled is printed before the next tap.
        idle(500);
        System.out.println("Screen1Example: taps the second card's footer");
        ((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
        idle(500);
    }
}
