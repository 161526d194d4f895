/*
 * Robolectric tests of the grid with native graphics, driven through the App Inventor component
 * calls. Screen records each dispatched event as a line of text. start registers the arrangement,
 * passes the items and idles the main looper, and the helpers walk the view tree from the ListView
 * down to rows, cards, picture frames and footers. Picture tests write PNGs to external storage or
 * serve them from a loopback HTTP server, then poll with shows, because pictures load on
 * background threads and reach the image only through posts to the main looper.
 */
package nara.narisoft.kuszab86.GridCardView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.VerticalArrangement;
import com.google.appinventor.components.runtime.util.YailList;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCardViewTest {
    public static class Screen extends ReplForm {
        final List<String> events = new ArrayList<>();

        @Override
        public boolean dispatchEvent(Component component, String eventName, Object[] args) {
            // A YailList argument is printed as its array, for example "Clicked 2 [x.png, Y, y, 2]
            // false", so tests compare events as plain strings.
            StringBuilder event = new StringBuilder(eventName);
            for (Object arg : args) {
                event.append(' ').append(arg instanceof YailList ? Arrays.toString(((YailList) arg).toArray()) : arg);
            }
            events.add(event.toString());
            return true;
        }
    }

    private Screen screen;
    private HVArrangement hva;
    private GridCardView grid;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        hva = new VerticalArrangement(screen);
        hva.Width(Component.LENGTH_FILL_PARENT);
        hva.Height(Component.LENGTH_FILL_PARENT);
        grid = new GridCardView(screen);
    }

    /**
     * The texts follow ItemKey's order: image path, item, sub, tip, then the four badge texts.
     */
    private static YailList item(String... texts) {
        return YailList.makeList((Object[]) texts);
    }

    private ListView start(YailList... items) {
        grid.RegisHVA(hva);
        grid.Start(YailList.makeList((Object[]) items));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list();
    }

    private ListView list() {
        return (ListView) ((ViewGroup) ((ViewGroup) hva.getView()).getChildAt(0)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The texts that show under a view, in order
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree, so GONE texts and
        // INVISIBLE cards add nothing.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    // A card of a row: the picture (image, label badge, tip badge), then the footer
    private static ViewGroup card(ListView list, int row, int column) {
        return (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(column);
    }

    private static ViewGroup picture(ViewGroup card) {
        return (ViewGroup) card.getChildAt(0);
    }

    @Test
    public void fiveItemsInTwoColumnsShowThreeRowsWithTheirTextsAndBadges() {
        // With singleImageFit off, the image height is scaledWidthPx, and this scale is expected
        // to make it 40 for a 160 px card width.
        grid.ScaleImage(0.25f);
        ListView list = start(item("", "A", "a sub", "a tip", "NEW", "", "", ""), item("", "B", "", "", "", "", "TIP", "2"),
            item("", "C"), item("", "D"), item("", "E"));

        // Five items in two columns need three rows.
        assertEquals(3, list.getChildCount());
        assertEquals(Arrays.asList("NEW"), texts(picture(card(list, 0, 0))));
        // Child 2 of the picture is the tip badge; item A has no tip texts, so the badge is GONE,
        // while its label badge shows NEW.
        assertEquals(View.GONE, picture(card(list, 0, 0)).getChildAt(2).getVisibility());
        assertEquals(Arrays.asList("A", "a sub", "a tip"), texts(card(list, 0, 0).getChildAt(1)));
        // Item B has no label texts, so its label badge, child 1, is GONE.
        assertEquals(View.GONE, picture(card(list, 0, 1)).getChildAt(1).getVisibility());
        assertEquals(Arrays.asList("TIP", "2"), texts(picture(card(list, 0, 1))));
        assertEquals(Arrays.asList("B"), texts(card(list, 0, 1).getChildAt(1)));
        assertEquals(Arrays.asList("C", "D"), texts(list.getChildAt(1)));
        assertEquals(Arrays.asList("E"), texts(list.getChildAt(2)));
        // Row 3 holds only E, and the slot for a sixth item stays INVISIBLE.
        assertEquals(View.INVISIBLE, card(list, 2, 1).getVisibility());
        // A card is the card width less the 4 px margin on each side.
        assertEquals(160 - 2 * 4, card(list, 0, 0).getWidth());
        assertEquals(40, picture(card(list, 0, 0)).getChildAt(0).getHeight());
    }

    @Test
    public void regisHeaderPutsTheViewAboveTheList() {
        HVArrangement header = new VerticalArrangement(screen);
        header.Height(30);
        ListView list = start(item("", "A"));
        grid.RegisHeader(header);
        idle();

        assertEquals(header.getView(), list.getChildAt(0));
        assertEquals(Arrays.asList("A"), texts(list.getChildAt(1)));
        // The first row starts below the header's height of 30.
        assertTrue(list.getChildAt(1).getTop() >= 30);
    }

    @Test
    public void itemsGivenBeforeRegisHVAShowOnceItComes() {
        // Start comes before RegisHVA here, and the items must still show once the arrangement is
        // registered.
        grid.Start(YailList.makeList(item("", "A")));
        grid.RegisHVA(hva);
        idle();

        assertEquals(Arrays.asList("A"), texts(list()));
    }

    @Test
    public void clearAndASecondStartShowTheNewItemsOnly() {
        ListView list = start(item("", "A"), item("", "B"), item("", "C"));
        grid.Clear();
        grid.Start(YailList.makeList(item("", "X")));
        idle();

        // The second Start replaces the old rows, so one row remains for its one item.
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList("X"), texts(list));
    }

    @Test
    public void goToPosSelectsTheRowOfTheItemAndStopsAtTheLast() {
        YailList[] items = new YailList[20];
        for (int i = 0; i < items.length; i++) items[i] = item("", "I" + (i + 1));
        ListView list = start(items);
        // GoToPos counts items from 1: item 9 has index 8, which is row 4 with two columns.
        grid.GoToPos(9);
        idle();
        assertEquals(4, list.getFirstVisiblePosition());
        assertEquals("I9", texts(list.getChildAt(0)).get(0));

        grid.GoToPos(99);
        idle();
        // 20 items make 10 rows, so a position past the end leaves the last row, 9, in view.
        assertEquals(9, list.getLastVisiblePosition());
    }

    /**
     * Blank pictures are enough, since the tests check only the size that arrives.
     */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void write(String path, byte[] data) throws IOException {
        // The asset tests expect a bare name such as a.png to be read from AppInventor/assets
        // under this root, and a path such as /b.png from the root itself.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    // Waits up to two seconds for the image to show a picture of that size; returns the size it shows
    private static String shows(ImageView image, String size) throws InterruptedException {
        String shown = null;
        // 200 polls 10 ms apart make up the two seconds; each idle runs the posts that loader
        // threads have queued.
        for (int i = 0; i < 200 && !size.equals(shown); i++) {
            Thread.sleep(10);
            idle();
            Bitmap bitmap = image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
            shown = bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight();
        }
        return shown;
    }

    private static ImageView image(ListView list, int row, int column) {
        return (ImageView) picture(card(list, row, column)).getChildAt(0);
    }

    // A loopback server of pictures: it counts their requests, and answers once held is let go
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Requests are counted on the server's threads, hence the concurrent map.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    /**
     * A count of 0 lets every request through; a test sets it to 1 to hold pictures back until it
     * counts down.
     */
    private CountDownLatch held = new CountDownLatch(0);
    private HttpServer server;

    private String serve(String name, byte[] picture) throws IOException {
        if (server == null) {
            // Port 0 takes any free port; the server is made on the first serve and reused for the
            // rest of the test.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The path without its leading slash is the picture's name, for example c.png.
                String path = exchange.getRequestURI().getPath().substring(1);
                requests.merge(path, 1, Integer::sum);
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, served.get(path).length);
                exchange.getResponseBody().write(served.get(path));
                exchange.close();
            });
            server.start();
        }
        served.put(name, picture);
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + name;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void picturesFromAnAssetAFileAndAURLReachTheirCards() throws Exception {
        write("AppInventor/assets/a.png", png(40, 20));
        write("b.png", png(30, 30));
        // Item D has no picture path, so its image stays empty.
        ListView list = start(item("a.png", "A"), item("/b.png", "B"), item(serve("c.png", png(20, 50)), "C"), item("", "D"));
        assertEquals("40x20", shows(image(list, 0, 0), "40x20"));
        assertEquals("30x30", shows(image(list, 0, 1), "30x30"));
        assertEquals("20x50", shows(image(list, 1, 0), "20x50"));
        assertNull(image(list, 1, 1).getDrawable());
    }

    @Test
    public void withSingleImageFitThePictureKeepsItsProportions() throws Exception {
        write("AppInventor/assets/a.png", png(40, 20));
        grid.SingleImageFit(true);
        ImageView image = image(start(item("a.png")), 0, 0);
        shows(image, "40x20");
        // A 40x20 picture at the card's width of 152 px keeps its 2:1 ratio, so the image is 76 px
        // high.
        assertEquals((160 - 2 * 4) / 2, image.getHeight());
    }

    @Test
    public void theLoadingImageShowsUntilTheCardsOwnPictureArrives() throws Exception {
        write("AppInventor/assets/wait.png", png(10, 10));
        grid.ImageLoading("wait.png");
        // The server holds c.png back, so only the 10x10 loading picture can show until the
        // count-down.
        held = new CountDownLatch(1);
        ListView list = start(item(serve("c.png", png(20, 50))));
        assertEquals("10x10", shows(image(list, 0, 0), "10x10"));
        held.countDown();
        assertEquals("20x50", shows(image(list, 0, 0), "20x50"));
    }

    @Test
    public void withFadeImageAnArrivingPictureFadesIn() throws Exception {
        // With the choreographer paused, the fade does not advance until animate idles the looper,
        // so the alpha can be seen below 1.
        ShadowChoreographer.setPaused(true);
        grid.FadeImage(true);
        ImageView image = image(start(item(serve("c.png", png(20, 50)))), 0, 0);
        shows(image, "20x50");
        assertTrue(image.getAlpha() < 1f);
        animate(image);
        assertEquals(1f, image.getAlpha(), 0f);
    }

    @Test
    public void aStoredPictureShowsAgainInANewGridWithTheServerStopped() throws Exception {
        grid.UseChachetoStorage(true);
        String url = serve("c.png", png(20, 50));
        assertEquals("20x50", shows(image(start(item(url)), 0, 0), "20x50"));
        // With the server stopped, the second grid can show the picture only from the stored file.
        server.stop(0);

        ((ViewGroup) hva.getView()).removeAllViews();
        grid = new GridCardView(screen);
        grid.UseChachetoStorage(true);
        assertEquals("20x50", shows(image(start(item(url)), 0, 0), "20x50"));
    }

    @Test
    public void clearSpecifiedChacheFetchesOnePictureAgainAndClearChacheLeavesNothingStored() throws Exception {
        grid.UseChachetoStorage(true);
        String one = serve("one.png", png(20, 50)), two = serve("two.png", png(30, 30));
        ListView list = start(item(one), item(two));
        shows(image(list, 0, 0), "20x50");
        shows(image(list, 0, 1), "30x30");
        File folder = new File(Environment.getExternalStorageDirectory(), "GridCardView");
        grid.ClearSpecifiedChache(one);
        // Stored files are named by the URL's hash string, so only the file for two remains after
        // the one for one is cleared.
        assertEquals(Arrays.asList(String.valueOf(two.hashCode())), Arrays.asList(folder.list()));

        grid.Start(YailList.makeList(item(one), item(two)));
        assertEquals("20x50", shows(image(list, 0, 0), "20x50"));
        // The second Start fetches one again from the server while two comes from memory, so one
        // has two requests and two has one.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(requests.get("one.png"), requests.get("two.png")));
        grid.ClearChache();
        assertEquals(0, folder.list().length);
    }

    private List<String> taps() {
        List<String> taps = new ArrayList<>(screen.events);
        // Scroll events are left out and the recorded events are cleared, so each call returns
        // only what came since the last call.
        taps.removeIf(event -> event.startsWith("Scrolling"));
        screen.events.clear();
        return taps;
    }

    @Test
    public void aTapOnTheSecondFooterDispatchesClickedFooterClickedAndRippled() {
        ListView list = start(item("", "A"), item("", "B"));
        // The second Start replaces A and B, so the tapped card in column 1 shows item 2, Y, and
        // the events carry its whole item plus "2" for the footer.
        grid.Start(YailList.makeList(item("", "X"), item("x.png", "Y", "y"), item("", "Z")));
        idle();
        screen.events.clear();
        card(list, 0, 1).getChildAt(1).performClick();

        assertEquals(Arrays.asList("Clicked 2 [x.png, Y, y, 2] false", "FooterClicked 2 [x.png, Y, y, 2] false",
            "Rippled [x.png, Y, y, 2]"), taps());
        assertEquals(2, grid.SelectionIndex());
    }

    // Runs the animations to their end; returns the largest zoom of the view
    private static float animate(View card) {
        float zoom = 1f;
        // 20 steps of 30 ms cover 600 ms, twice the 300 ms ripple.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            zoom = Math.max(zoom, card.getScaleX());
        }
        return zoom;
    }

    @Test
    public void withRippleEffectRippledComesAfterTheRippleOncePerTapWithTheFirstItem() {
        ShadowChoreographer.setPaused(true);
        grid.RippleEffect(true);
        grid.RippleZoom(true);
        ListView list = start(item("", "A"), item("", "B"));
        screen.events.clear();
        picture(card(list, 0, 0)).performClick();
        picture(card(list, 0, 1)).performClick();
        // Clicked and ImageClicked arrive at once for both taps, while Rippled waits for the
        // ripple to end.
        assertEquals(Arrays.asList("Clicked 1 [, A, 1] false", "ImageClicked 1 [, A, 1] false",
            "Clicked 2 [, B, 1] false", "ImageClicked 2 [, B, 1] false"), taps());

        // The zoom peaks at 1 + 0.05 in the middle of the ripple.
        assertEquals(1.05f, animate(card(list, 0, 0)), 0.01f);
        assertEquals(Arrays.asList("Rippled [, A, 1]"), taps());
        card(list, 0, 1).getChildAt(1).performClick();
        animate(card(list, 0, 1));
        // Index 2 comes after Clicked and FooterClicked for this footer tap, which carries "2".
        assertEquals("Rippled [, B, 2]", taps().get(2));
    }

    @Test
    public void plainFormIsRefused() {
        Form form = Robolectric.buildActivity(Form.class).setup().get();
        HVArrangement plain = new VerticalArrangement(form);
        GridCardView refused = new GridCardView(form);
        refused.RegisHVA(plain);
        refused.Start(YailList.makeList(item("", "A")));

        // With a plain Form instead of a ReplForm, nothing is added under the arrangement's view.
        assertEquals(0, ((ViewGroup) ((ViewGroup) plain.getView()).getChildAt(0)).getChildCount());
    }
}
