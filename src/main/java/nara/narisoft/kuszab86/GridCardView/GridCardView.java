/*
 * Shows a list of items as a grid of cards inside an Android ListView, with each row holding
 * `columns` cards. RegisHVA has to run first: it puts a new ListView into the given arrangement
 * and attaches a CardAdapter. Start then loads items, which the adapter groups into rows and binds
 * through CardItem rows. Each CardItem is built with a reference to this component, so it can
 * reach the public styling fields that the designer properties set. Click events carry the item
 * list, whose last element selects the ImageClicked or FooterClicked follow-up, and a depth
 * counter pairs clicks with Rippled events.
 */
package nara.narisoft.kuszab86.GridCardView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.VerticalArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SimpleObject(external = true)
@DesignerComponent(version = 1,
    category = ComponentCategory.EXTENSION,
    description = "Advance List Base on Component array.",
    nonVisible = true,
    iconName = "https://images.example/ext.png")
@UsesPermissions(permissionNames = "android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE")
public class GridCardView extends AndroidNonvisibleComponent implements Component {
    private static final String TAG = "GridCardView";

    /**
     * Set by the constructor when the form is the companion's ReplForm; it changes how font and
     * asset paths are resolved.
     */
    public boolean replMode = false;
    public boolean autoFlag = false;
    public boolean singleImageFit = false;
    public boolean rippleEffect = false;
    public boolean rippleZoom = false;

    private VerticalArrangement arrangement;

    private ListView listView;
    /**
     * Own copy of the current items; the adapter keeps a separate copy, so changing this list
     * alone does not change what is on screen.
     */
    private List items, rows;
    private CardAdapter adapter;

    public ComponentContainer container;
    public Context context;
    public View view;

    public LruCache cache;
    public CardLoader cardLoader;

    /**
     * Zero-based card position from the most recent Clicked event.
     */
    public int selectionIndex = 0;

    /**
     * Card layout and styling values; the public ones can be read by the card rows, which get a
     * reference to this component.
     */
    public int rippleColor, columns, scaleType, margin, shadow, gap, radius, rippleAlpha, fontTipColor, fontSubColor,
        cardColor, fontItemColor, fontItemSize, footerHeight, subLines;

    private int labelPrimeColor, labelSecondColor, labelBackColor, tipColor, tipTextColor, tipSubColor,
        labelPrimeSize, labelSecondSize, labelTipSize, labelTipSecondSize;

    public int fontTipSize = 12, fontSubSize = 18;

    public String imageBasePath = "";
    /**
     * Paired lookup maps between item keys and labels; Clear empties both together.
     */
    public HashMap<ItemKey, String> labelByKey;
    public HashMap<String, ItemKey> keyByLabel;

    public BitmapDrawable placeholder;
    public Typeface primeTypeface = Typeface.DEFAULT,
        subTypeface = Typeface.DEFAULT,
        tipTypeface = Typeface.DEFAULT,
        defaultTypeface, fallbackTypeface;

    public float baseFontSize = 16f,
        subFontSize = 14f,
        tipFontSize = 14f,
        scaleImage = 1f;


    private int labelCorner;
    private int tipCorner;
    /**
     * Card widths in dp. They start at 300 and are recalculated from the arrangement width by
     * RegisHVA and recalcCardWidth.
     */
    public int cardWidth, scaledWidth;
    /**
     * Has DEFAULT_COLUMNS + 4 = 6 slots.
     */
    public Integer[] sizes = new Integer[DEFAULT_COLUMNS + 4];

    /**
     * Created in the constructor and never replaced, so the storage and fade properties can write
     * directly onto it.
     */
    public ImageCache imageCache;

    public static final int DEFAULT_COLUMNS = 2;

    public GridCardView(ComponentContainer container) {
        super(container.$form());
        this.labelByKey = new HashMap<ItemKey, String>();
        this.keyByLabel = new HashMap<String, ItemKey>();
        this.container = container;
        this.context = container.$context();
        this.labelCorner = 1;
        this.tipCorner = 1;


        this.rows = new ArrayList();
        this.items = new ArrayList();
        this.columns = DEFAULT_COLUMNS;
        this.scaleType = ScaleMode.CENTER_CROP;
        this.margin = 4;
        this.shadow = 4;
        this.gap = 10;
        this.radius = 4;
        this.rippleAlpha = 45;
        this.fontItemSize = 14;
        this.fontSubSize = 18;
        this.fontTipSize = 12;
        this.footerHeight = 20;
        this.labelPrimeSize = 11;
        this.labelSecondSize = 8;
        this.labelTipSize = 11;
        this.labelTipSecondSize = 8;

        this.scaledWidth = 300;
        this.cardWidth = 300;

        // The companion runs on a ReplForm, and in that case fonts and loading images come from
        // files on external storage rather than from packaged assets.
        if (this.form instanceof ReplForm) {
            replMode = true;
        }

        this.imageCache = new ImageCache(container);
    }


    /*  regis header + regis hva   */

    @SimpleFunction(description = "Regis HVArrangement")
    public void RegisHeader(final AndroidViewComponent title) {

        // Reads the size before the view is detached, so the header keeps its designer width and
        // height.
        final int w = title.getView().getLayoutParams().width;
        final int h = title.getView().getLayoutParams().height;

        removeFromParent(title.getView());
        setViewVisibility(title.getView(), true);

        // ListView children need AbsListView.LayoutParams, so the old params are replaced with
        // ones of the same size. The list view must already exist, which means RegisHVA has to run
        // first.
        title.getView().setLayoutParams(new AbsListView.LayoutParams(w, h));

        listView.addHeaderView(title.getView());
    }


    @SimpleFunction(description = "Regis HVArrangement")
    public void RegisHVA(final HVArrangement hva) {
        // Wraps the given arrangement in a new VerticalArrangement that fills its parent and later
        // hosts only the list view.
        arrangement = new VerticalArrangement(hva);
        arrangement.Width(LENGTH_FILL_PARENT);
        arrangement.Height(LENGTH_FILL_PARENT);
        arrangement.AlignHorizontal(3);
        // Computes the card width before the licence check, so it is set even when no list is
        // built. Example: a width of 360 with 2 columns gives 180, and a scaleImage of 1.5 gives
        // 270.
        cardWidth = arrangement.Width() / columns;
        scaledWidth = (int) ((double) cardWidth * scaleImage);

        if (!isAllowed()) return;

        if (listView == null) listView = new ListView(context);

        listView.setCacheColorHint(0);
        // Detaches any earlier adapter before the items list is replaced. An adapter that already
        // exists is reused as it is.
        listView.setAdapter(null);

        items = new ArrayList();

        if (adapter == null) {
            adapter = new CardAdapter(items);
        }

        listView.setAdapter(adapter);
        final ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LENGTH_FILL_PARENT, LENGTH_FILL_PARENT);

        ViewGroup vgmain = (ViewGroup) arrangement.getView();
        // Clears whatever the arrangement held, so the list view is its only child.
        vgmain.removeAllViews();
        vgmain.addView(listView, params);
    }


    @SimpleFunction(description = "Add new List Item")
    public void Start(final YailList _items) {
        // Clears the items and both key maps first, so each call replaces the list instead of
        // adding to it.
        this.Clear();
        this.items.addAll(Arrays.asList(_items.toArray()));
        // If RegisHVA never ran, this creates the adapter and a list view that is not placed in
        // any arrangement. It returns early when the licence check fails.
        if (this.adapter == null) {
            if (!isAllowed()) return;
            this.adapter = new CardAdapter(items);
            if (this.listView == null) this.listView = new ListView(context);
            this.listView.setAdapter(this.adapter);
            return;
        }
        // Hands a copy of the new items to the existing adapter, which then redraws.
        this.adapter.setItems(this.items);
    }

    /* hapus chace */
    @SimpleFunction(description = "Clear Chace on Storage")
    public void ClearChache() {

        if (this.imageCache != null) {

            this.imageCache.clearCache();
        }
    }

    @SimpleFunction(description = "Clear Specified Chace on Storage")
    public void ClearSpecifiedChache(final String string) {
        // Removes the cache entry whose key is the decimal form of the argument's String.hashCode.
        this.imageCache.removeCache(String.valueOf(string.hashCode()));
    }


 /* eof hapus chace */

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "2")
    @SimpleProperty
    public void Columns(final int val) {
        this.columns = val;
    }

    @SimpleProperty
    public int Columns() {
        return this.columns;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void CardColor(final int val) {
        this.cardColor = val;
    }

    @SimpleProperty
    public int CardColor() {
        return this.cardColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void FontTipColor(final int val) {
        this.fontTipColor = val;
    }

    @SimpleProperty
    public int FontTipColor() {
        return this.fontTipColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void FontSubColor(final int val) {
        this.fontSubColor = val;
    }

    @SimpleProperty
    public int FontSubColor() {
        return this.fontSubColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void FontItemColor(final int val) {
        this.fontItemColor = val;
    }

    @SimpleProperty
    public int FontItemColor() {
        return this.fontItemColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void RippleColor(final int val) {
        this.rippleColor = val;
    }

    @SimpleProperty
    public int RippleColor() {
        return this.rippleColor;
    }

    @DesignerProperty(editorType = "non_negative_float", defaultValue = "1")
    @SimpleProperty
    public void ScaleImage(final float val) {
        this.scaleImage = val;
    }

    @SimpleProperty
    public float ScaleImage() {
        return this.scaleImage;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "45")
    @SimpleProperty
    public void RippleAlpha(final int val) {
        this.rippleAlpha = val;
    }

    @SimpleProperty
    public int RippleAlpha() {
        return this.rippleAlpha;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void LabelPrimeColor(final int val) {
        this.labelPrimeColor = val;
    }

    @SimpleProperty
    public int LabelPrimeColor() {
        return this.labelPrimeColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void LabelSecondColor(final int val) {
        this.labelSecondColor = val;
    }

    @SimpleProperty
    public int LabelSecondColor() {
        return this.labelSecondColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void LabelBackColor(final int val) {
        this.labelBackColor = val;
    }

    @SimpleProperty
    public int LabelBackColor() {
        return this.labelBackColor;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "11")
    @SimpleProperty
    public void LabelPrimeSize(final int val) {
        this.labelPrimeSize = val;
    }

    @SimpleProperty
    public int LabelPrimeSize() {
        return this.labelPrimeSize;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "8")
    @SimpleProperty
    public void LabelSecondSize(final int val) {
        this.labelSecondSize = val;
    }

    @SimpleProperty
    public int LabelSecondSize() {
        return this.labelSecondSize;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "1")
    @SimpleProperty
    public void LabelCorner(final int val) {
        this.labelCorner = val;
        // Values outside 1 to 4 fall back to 1. For example, both 0 and 5 store 1.
        if (val < 1 || val > 4) {
            this.labelCorner = 1;
        }
    }

    @SimpleProperty
    public int LabelCorner() {
        return this.labelCorner;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "11")
    @SimpleProperty
    public void LabelTipSize(final int val) {
        this.labelTipSize = val;
    }

    @SimpleProperty
    public int LabelTipSize() {
        return this.labelTipSize;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "8")
    @SimpleProperty
    public void LabelTipSecondSize(final int val) {
        this.labelTipSecondSize = val;
    }

    @SimpleProperty
    public int LabelTipSecondSize() {
        return this.labelTipSecondSize;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "1")
    @SimpleProperty
    public void TipCorner(final int val) {
        this.tipCorner = val;
        // Uses the same 1 to 4 range as LabelCorner, with 1 as the fallback.
        if (val < 1 || val > 4) {
            this.tipCorner = 1;
        }
    }

    @SimpleProperty
    public int TipCorner() {
        return this.tipCorner;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void TipColor(final int val) {
        this.tipColor = val;
    }

    @SimpleProperty
    public int TipColor() {
        return this.tipColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void TipTextColor(final int val) {
        this.tipTextColor = val;
    }

    @SimpleProperty
    public int TipTextColor() {
        return this.tipTextColor;
    }

    @DesignerProperty(editorType = "color", defaultValue = "&H00FFFFFF")
    @SimpleProperty
    public void TipSubColor(final int val) {
        this.tipSubColor = val;
    }

    @SimpleProperty
    public int TipSubColor() {
        return this.tipSubColor;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "0")
    @SimpleProperty
    public void ScaleType(final int val) {
        this.scaleType = val;
    }

    @SimpleProperty
    public int ScaleType() {
        return this.scaleType;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "4")
    @SimpleProperty
    public void Margin(final int val) {
        this.margin = val;
    }

    @SimpleProperty
    public int Margin() {
        return this.margin;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "4")
    @SimpleProperty
    public void Shadow(final int val) {
        this.shadow = val;
    }

    @SimpleProperty
    public int Shadow() {
        return this.shadow;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "4")
    @SimpleProperty
    public void Radius(final int val) {
        this.radius = val;
    }

    @SimpleProperty
    public int Radius() {
        return this.radius;
    }

    @DesignerProperty(editorType = "integer", defaultValue = "20")
    @SimpleProperty
    public void FooterHeight(final int val) {
        this.footerHeight = val;
    }

    @SimpleProperty
    public int FooterHeight() {
        return this.footerHeight;
    }

    @DesignerProperty(editorType = "integer", defaultValue = "0")
    @SimpleProperty
    public void SubLines(final int val) {
        this.subLines = val;
    }

    @SimpleProperty
    public int SubLines() {
        return this.subLines;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "12")
    @SimpleProperty
    public void FontTipSize(final int val) {
        this.fontTipSize = val;
    }

    @SimpleProperty
    public int FontTipSize() {
        return this.fontTipSize;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "18")
    @SimpleProperty
    public void FontSubSize(final int val) {
        this.fontSubSize = val;
    }

    @SimpleProperty
    public int FontSubSize() {
        return this.fontSubSize;
    }

    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "14")
    @SimpleProperty
    public void FontItemSize(final int val) {
        this.fontItemSize = val;
    }

    @SimpleProperty
    public int FontItemSize() {
        return this.fontItemSize;
    }

    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty
    public void UseChachetoStorage(final boolean val) {
        // Writes straight to the image cache, so this setting takes effect for images it loads
        // after the change.
        this.imageCache.useStorage = val;
    }

    @SimpleProperty
    public boolean UseChachetoStorage() {
        return this.imageCache.useStorage;
    }


    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty
    public void SingleImageFit(final boolean val) {
        this.singleImageFit = val;
    }

    @SimpleProperty
    public boolean SingleImageFit() {
        return this.singleImageFit;
    }

    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty
    public void RippleEffect(final boolean val) {
        this.rippleEffect = val;
    }

    @SimpleProperty
    public boolean RippleEffect() {
        return this.rippleEffect;
    }

    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty
    public void RippleZoom(final boolean val) {
        this.rippleZoom = val;

    }

    @SimpleProperty
    public boolean RippleZoom() {
        return this.rippleZoom;
    }

    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty
    public void FadeImage(final boolean val) {
        this.imageCache.fadeImage = val;
    }

    @SimpleProperty
    public boolean FadeImage() {
        return this.imageCache.fadeImage;
    }


    @SimpleProperty
    public int SelectionIndex() {
        return this.selectionIndex;
    }


    @DesignerProperty(editorType = "asset", defaultValue = "")
    @SimpleProperty
    public void PrimeTypeface(final String path) {
        // A null or empty asset name resets the font to Typeface.DEFAULT instead of loading it.
        if (path != null && !path.isEmpty()) {
            this.primeTypeface = this.loadTypeface(path);
            return;
        }
        this.primeTypeface = Typeface.DEFAULT;
    }

    @DesignerProperty(editorType = "asset", defaultValue = "")
    @SimpleProperty
    public void FontSubItem(final String path) {
        if (path != null && !path.isEmpty()) {
            this.subTypeface = this.loadTypeface(path);
            return;
        }
        this.subTypeface = Typeface.DEFAULT;
    }

    @DesignerProperty(editorType = "asset", defaultValue = "")
    @SimpleProperty
    public void FontTip(final String path) {
        if (path != null && !path.isEmpty()) {
            this.tipTypeface = this.loadTypeface(path);
            return;
        }
        this.tipTypeface = Typeface.DEFAULT;
    }

    @DesignerProperty(editorType = "asset", defaultValue = "")
    @SimpleProperty
    public void ImageLoading(final String path) {

        // A path starting with "/" is kept as it is, and any other path gets a "//" prefix.
        // resolvePath then treats "/x" as relative to external storage and "//x" as an asset name.
        if (path.startsWith("/")) {
            this.imageBasePath = path;
        } else {
            this.imageBasePath = "//" + path;
        }
        this.imageCache.setLoadingImage(this.imageBasePath);
    }

    @SimpleFunction(description = "Clear All Items")
    public void Clear() {
        // Only this component's lists and maps are cleared, not the adapter's copy, so the cards
        // on screen stay until Start supplies new items.
        this.items.clear();
        this.rows.clear();
        this.keyByLabel.clear();
        this.labelByKey.clear();
    }

    @SimpleProperty
    public void ScrollToPos(final int i) {
        if (listView != null) {
            // Takes a 1-based item number and converts it to the row that contains it. For
            // example, item 5 with 2 columns is index 4, which is row 2.
            listView.smoothScrollToPosition(toRowIndex(i - 1));
        }
    }

    @SimpleProperty
    public void GoToPos(final int i) {
        if (listView != null) {
            listView.setSelection(toRowIndex(i - 1));
        }
    }

    /**
     * Clamps to the first row for index 0 or below, and to the last row for indexes past the end.
     * For example, with 7 items and 2 columns, index 9 gives (7 - 1) / 2 = 3. It reads the
     * adapter, so the adapter must exist.
     */
    private int toRowIndex(int itemIndex) {
        if (itemIndex <= 0) {
            return 0;
        }
        if (itemIndex >= adapter.items.size()) {
            return (adapter.items.size() - 1) / this.columns;
        }
        return itemIndex / this.columns;
    }


    @SimpleEvent
    public void Clicked(final int _position, final YailList _value, final boolean switchState) {
        // Each click raises depth, but only the first click since the last completed ripple is
        // latched as pressedItem.
        selectionIndex = _position;
        this.depth++;
        if (!this.latched) {
            this.pressedItem = _value;
            this.latched = true;
        }
        EventDispatcher.dispatchEvent(this, "Clicked", _position, _value, switchState);

        // The last element of the item tells which part was clicked: 1 image, 2 footer
        final int _status = Integer.valueOf(_value.getString(_value.size() - 1));

        if (_status == 1) {
            this.ImageClicked(_position, _value, switchState);
        }

        if (_status == 2) {
            this.FooterClicked(_position, _value, switchState);
        }
    }

    @SimpleEvent
    public void ImageClicked(final int _position, final YailList _value, final boolean switchState) {
        EventDispatcher.dispatchEvent(this, "ImageClicked", _position, _value, switchState);
    }

    @SimpleEvent
    public void FooterClicked(final int _position, final YailList _value, final boolean switchState) {
        EventDispatcher.dispatchEvent(this, "FooterClicked", _position, _value, switchState);
    }

    @SimpleEvent
    public void Scrolling(final Object indexRow) {
        // getView raises this event with the 1-based row number each time it builds or rebinds a
        // row.
        EventDispatcher.dispatchEvent(this, "Scrolling", indexRow);
    }

    /**
     * latched, depth and pressedItem pair each burst of clicks with a single Rippled event that
     * carries the first item pressed in that burst.
     */
    private boolean latched = false;
    private int depth = 0;
    private YailList pressedItem;

    @SimpleEvent
    public void Rippled(YailList Father) {
        // Each ripple lowers depth, and only the one that brings it to zero or below clears the
        // latch and dispatches. For example, two clicks raise depth to 2, the first ripple lowers
        // it to 1 and returns, and the second lowers it to 0 and fires. The Father argument is
        // ignored.
        if (0 < (--this.depth)) return;
        this.latched = false;
        EventDispatcher.dispatchEvent(this, "Rippled", pressedItem);
    }

    public int recalcCardWidth() {
        // Recomputes the dp widths from the arrangement's current width and converts them to
        // pixels for the image cache. If the card width is not positive, the cache keeps its
        // previous values. It returns the raw arrangement width.
        cardWidth = arrangement.Width() / this.columns;
        scaledWidth = (int) ((double) cardWidth * scaleImage);
        if (cardWidth > 0) {
            imageCache.cardWidthPx = toPixels(cardWidth);
            imageCache.scaledWidthPx = toPixels(scaledWidth);
        }
        return arrangement.Width();
    }

    public int toPixels(int dp) {
        // Multiplies by the display density and truncates. For example, 180 dp at a density of 2.0
        // gives 360 px, and 181 dp at 1.5 gives 271.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public Typeface loadTypeface(final String filePath) {
        if (filePath != null && !filePath.isEmpty()) {

            // The companion has no packaged assets, so it loads the font file from the companion's
            // assets folder on external storage, which resolvePath builds from the "//" prefix.
            if (this.replMode) {
                return Typeface.createFromFile(this.resolvePath("//" + filePath));
            } else {
                return Typeface.createFromAsset(this.context.getAssets(), filePath);
            }
        } else {
            return Typeface.DEFAULT;
        }
    }

    // Allowed in the companion, or when a package part of the activity class matches the licensed user name
    public boolean isAllowed() {
        // The check applies only outside the companion. It passes when a dot-separated part of the
        // activity's class string equals the user name, with or without an "ai_" prefix, ignoring
        // case. Any exception, such as a context that is not an Activity, gives false.
        if (!this.replMode) {
            try {
                final String pengguna = "demouser";
                String pack = ((Activity) context).getClass().toString();
                String[] pkg = pack.split("\\.");
                for (int i = 0; i < pkg.length; i++) {
                    if (pkg[i].toUpperCase().equals(pengguna.toUpperCase())) return true;
                    if (pkg[i].toUpperCase().equals(("ai_" + pengguna).toUpperCase())) return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
        return true;
    }


    public void removeFromParent(View view) {
        if (view != null) {
            try {
                // A view with no parent throws a NullPointerException here, which is caught and
                // ignored, so calling this on a detached view does nothing.
                ViewGroup parent = ((ViewGroup) view.getParent());
                parent.removeView(view);
            } catch (Exception e) {
            }
        }
    }


    public String resolvePath(String FileName) {
        String RealPath;
        File sd = Environment.getExternalStorageDirectory();

        if (FileName.startsWith("file:///")) {
            RealPath = FileName.substring(7);

        } else if (FileName.startsWith("//")) {
            RealPath = FileName.substring(2);

            if (replMode) {
                RealPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/AppInventor/assets/" + RealPath;
            }

        } else if (FileName.startsWith("/")) {
            RealPath = sd + FileName;
        } else {
            RealPath = FileName;
        }
        return RealPath;
    }


    public void setViewVisibility(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                // Hidden views use GONE, so they take up no space in the layout.
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds the ListView one row per group of `columns` items, so the count it reports is a number
     * of rows, not items. The views and cardViews lists run in parallel: the same index refers to
     * one CardItem and its root view.
     */
    public class CardAdapter extends BaseAdapter {
        public List items;
        private int cursor;
        List<View> views;
        List<CardItem> cardViews;

        public CardAdapter() {
            this.items = new ArrayList();
            this.cursor = 0;
            this.views = new ArrayList<View>();
            this.cardViews = new ArrayList<CardItem>();
        }

        public CardAdapter(final List items) {
            this.items = new ArrayList();
            this.cursor = 0;
            this.views = new ArrayList<View>();
            this.cardViews = new ArrayList<CardItem>();
            this.items.clear();
            // Copies the given items, so later changes to the caller's list do not reach the
            // adapter.
            this.items.addAll(items);
        }

        public void setItems(final List items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        // Number of rows needed for all items, rounded up
        private int rowCount() {
            final int length = this.items.size();
            final double quotient = (double) length / GridCardView.this.columns;

            // Rounds up when the item count does not divide evenly. For example, 7 items in 2
            // columns gives 3.5, which differs from 7 / 2 = 3, so the result is 4, while 6 items
            // give exactly 3.
            if (quotient == length / GridCardView.this.columns) {
                return (int) quotient;
            } else {
                return (int) quotient + 1;
            }
        }

        @Override
        public int getCount() {
            return rowCount();
        }

        @Override
        public Object getItem(final int n) {
            return this.items.get(n);
        }

        @Override
        public long getItemId(final int n) {
            return n;
        }

        @Override
        public View getView(int i, View convertView, final ViewGroup viewGroup) {
            int viewIndex = i;
            CardItem viewRow;
            if (convertView == null) {
                // A new row is created for each view the ListView has not seen yet, and it is
                // stored at the same index in both lists so it can be found again by its view.
                viewRow = new CardItem(GridCardView.this, GridCardView.this.columns, viewIndex);
                convertView = viewRow.getView();
                this.cardViews.add(viewRow);
                this.views.add(viewRow.getView());
            } else {
                // A recycled view is looked up by identity to recover its CardItem. The row is
                // then told its new position, and viewIndex becomes the creation index rather than
                // the row position.
                viewIndex = this.views.indexOf(convertView);
                viewRow = this.cardViews.get(viewIndex);
                viewRow.position = i;
            }
            // The row receives the whole item list along with its position.
            viewRow.bind(this.items);
            convertView.setOnClickListener(new ItemClickListener(viewIndex));
            GridCardView.this.Scrolling(i + 1);

            return convertView;
        }

        private class ItemClickListener implements View.OnClickListener {
            private int position;

            ItemClickListener(final int position) {
                this.position = position;
            }

            @Override
            public void onClick(final View view) {
                return;
            }
        }
    }
}
