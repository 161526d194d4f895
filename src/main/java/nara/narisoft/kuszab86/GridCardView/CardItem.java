/*
 * Builds and fills one row of card views for a grid whose items are YailLists. The constructor
 * makes one Card per column. bind maps each card to its item by position * columns + column,
 * writes the item's texts into the TextViews that Card registered by ItemKey, sizes the card from
 * the grid's image cache, and hands the picture to a CardLoader. A tap on a card's picture or
 * footer goes back to the grid as events, after a ripple animation when that is on. bind must run
 * before any tap, since onClick reads the items it stored.
 */
package nara.narisoft.kuszab86.GridCardView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.appinventor.components.runtime.util.YailList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// One row of the grid: the cards of items position * columns to position * columns + columns - 1, side by side
public class CardItem {
    /**
     * bind and onClick read position when they run, so a new value takes effect at the next bind
     * and the next tap.
     */
    public int position;

    private final GridCardView grid;
    private final int columns;
    private final LinearLayout view;
    private final Card[] cards;
    private List items;

    public CardItem(final GridCardView grid, final int columns, final int position) {
        this.grid = grid;
        this.columns = columns;
        this.position = position;
        this.view = new LinearLayout(grid.context);
        this.cards = new Card[columns];
        // The cards are made once here, and bind only refills them. Each card's view is added in
        // column order, so child i of the row is column i.
        for (int i = 0; i < columns; i++) {
            this.cards[i] = new Card(grid.context, i);
            this.view.addView(this.cards[i].view);
        }
    }

    public View getView() {
        return this.view;
    }

    public void bind(final List items) {
        this.items = items;
        // The card width is recomputed before cardWidthPx is read below, so every bind sizes its
        // cards from the grid's current width.
        this.grid.recalcCardWidth();
        final int margin = this.grid.toPixels(this.grid.margin);
        for (int i = 0; i < this.columns; i++) {
            final Card card = this.cards[i];
            final int index = this.position * this.columns + i;
            // INVISIBLE rather than GONE keeps an empty slot's space, so the cards of a last row
            // that is not full keep their width and place; with 5 items in 2 columns, row 2 shows
            // index 4 and hides index 5.
            card.view.setVisibility(index < items.size() ? View.VISIBLE : View.INVISIBLE);
            if (index >= items.size()) continue;

            final YailList item = (YailList) items.get(index);
            // Only keys whose TextView Card created have one; IMAGE has none, so its slot is null
            // and skipped. An empty text is GONE so that it takes no room in the footer or badge.
            for (ItemKey key : ItemKey.values()) {
                final TextView text = card.texts[key.ordinal()];
                if (text != null) {
                    text.setText(text(item, key));
                    text.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
                }
            }
            // A badge's visibility has to be set after its texts' visibility, because shown reads
            // theirs.
            card.label.setVisibility(shown(card.label));
            card.tip.setVisibility(shown(card.tip));

            // The card is cardWidthPx less the margin on both sides, so each card with its margins
            // takes exactly cardWidthPx; for example, 160 px and a margin of 4 px give a 152 px
            // card.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                this.grid.imageCache.cardWidthPx - 2 * margin, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            card.view.setLayoutParams(params);
            // With singleImageFit the image keeps the picture's proportions and wraps its height;
            // otherwise every image gets the same height, scaledWidthPx, and the scale type
            // decides how the picture fills it.
            card.image.setAdjustViewBounds(this.grid.singleImageFit);
            card.image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                this.grid.singleImageFit ? ViewGroup.LayoutParams.WRAP_CONTENT : this.grid.imageCache.scaledWidthPx));

            final String path = text(item, ItemKey.IMAGE);
            // With no path the tag is cleared too, so a load still running for this card's
            // previous item no longer matches, and CardLoader drops its result.
            if (path.isEmpty()) {
                card.image.setTag(null);
                card.image.setImageDrawable(null);
            } else {
                new CardLoader(this.grid, card.image, path).start();
            }
        }
    }

    /**
     * Short items are allowed: a key past the end of the list reads as an empty string, so
     * item("", "A") fills only IMAGE and ITEM.
     */
    private static String text(final YailList item, final ItemKey key) {
        return key.ordinal() < item.size() ? item.getString(key.ordinal()) : "";
    }

    // A badge shows while one of its lines does
    private static int shown(final ViewGroup badge) {
        for (int i = 0; i < badge.getChildCount(); i++) {
            if (badge.getChildAt(i).getVisibility() == View.VISIBLE) return View.VISIBLE;
        }
        return View.GONE;
    }

    /**
     * One card is a picture frame holding the image with two badges over it, then a footer of
     * three texts. The card registers every TextView in texts by ItemKey so that bind can fill
     * them, and it listens for taps on both the picture and the footer.
     */
    private class Card implements View.OnClickListener {
        final int column;
        final LinearLayout view;
        final ImageView image;
        final LinearLayout label, tip, footer;
        final TextView[] texts = new TextView[ItemKey.values().length];

        Card(final Context context, final int column) {
            this.column = column;
            this.view = new LinearLayout(context);
            this.view.setOrientation(LinearLayout.VERTICAL);
            final GradientDrawable background = new GradientDrawable();
            background.setColor(grid.cardColor);
            background.setCornerRadius(grid.toPixels(grid.radius));
            this.view.setBackground(background);
            this.view.setElevation(grid.toPixels(grid.shadow));
            this.view.setClipToOutline(true);

            // The image is added first and the badges after it, so the badges draw over it; the
            // picture's children are therefore the image, the label badge and the tip badge, in
            // that order.
            final FrameLayout picture = new FrameLayout(context);
            this.image = new ImageView(context);
            this.image.setScaleType(scaleType());
            picture.addView(this.image);
            picture.setOnClickListener(this);
            this.label = badge(picture, grid.LabelBackColor(), grid.LabelCorner());
            this.label.addView(text(context, ItemKey.LABEL_PRIME, grid.LabelPrimeColor(), grid.LabelPrimeSize(), grid.primeTypeface));
            this.label.addView(text(context, ItemKey.LABEL_SECOND, grid.LabelSecondColor(), grid.LabelSecondSize(), grid.primeTypeface));
            this.tip = badge(picture, grid.TipColor(), grid.TipCorner());
            this.tip.addView(text(context, ItemKey.LABEL_TIP, grid.TipTextColor(), grid.LabelTipSize(), grid.tipTypeface));
            this.tip.addView(text(context, ItemKey.LABEL_TIP_SECOND, grid.TipSubColor(), grid.LabelTipSecondSize(), grid.tipTypeface));
            this.view.addView(picture);

            this.footer = new LinearLayout(context);
            footer.setOnClickListener(this);
            footer.setOrientation(LinearLayout.VERTICAL);
            footer.setMinimumHeight(grid.toPixels(grid.footerHeight));
            footer.setPadding(grid.toPixels(4), 0, grid.toPixels(4), 0);
            footer.addView(text(context, ItemKey.ITEM, grid.fontItemColor, grid.fontItemSize, grid.primeTypeface));
            final TextView sub = text(context, ItemKey.SUB, grid.fontSubColor, grid.fontSubSize, grid.subTypeface);
            if (grid.subLines > 0) {
                sub.setMaxLines(grid.subLines);
                sub.setEllipsize(TextUtils.TruncateAt.END);
            }
            footer.addView(sub);
            footer.addView(text(context, ItemKey.TIP, grid.fontTipColor, grid.fontTipSize, grid.tipTypeface));
            this.view.addView(footer);
        }

        // A tap on the picture or the footer: Clicked with the item's number from 1 and its texts followed by
        // "1" for the picture or "2" for the footer, then Rippled, after the ripple when RippleEffect is on
        @Override
        public void onClick(final View part) {
            // The index is worked out at tap time from the current position and the column; for
            // example, row 1 with two columns and column 1 gives index 3 and the number 4 in
            // Clicked.
            final int index = position * columns + this.column;
            // The values are copied into a new list, so appending "1" or "2" leaves the stored
            // item unchanged.
            final List<Object> values = new ArrayList<Object>(Arrays.asList(((YailList) items.get(index)).toArray()));
            values.add(part == this.footer ? "2" : "1");
            final YailList value = YailList.makeList(values);
            grid.Clicked(index + 1, value, false);
            if (!grid.rippleEffect) {
                grid.Rippled(value);
                return;
            }
            // The ripple is a ColorDrawable on the tapped part's overlay, sized to that part, so
            // it tints the picture or the footer without changing the layout.
            final ColorDrawable ripple = new ColorDrawable();
            ripple.setBounds(0, 0, part.getWidth(), part.getHeight());
            part.getOverlay().add(ripple);
            // left falls from 1 to 0 over 300 ms, so the tint fades out, and Rippled fires only
            // when the animation ends.
            final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float left = (float) animation.getAnimatedValue();
                    // The color keeps rippleColor's RGB and puts rippleAlpha * left in the top
                    // byte; with rippleAlpha 200 at left 0.5, that is an alpha of 100.
                    ripple.setColor(grid.rippleColor & 0xFFFFFF | (int) (grid.rippleAlpha * left) << 24);
                    if (grid.rippleZoom) {
                        // sin(PI * left) is 0 at both ends and 1 at left 0.5, so the card grows to
                        // 1.05 times its size halfway through and is back at 1 when the ripple
                        // ends.
                        view.setScaleX(1 + 0.05f * (float) Math.sin(Math.PI * left));
                        view.setScaleY(view.getScaleX());
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    part.getOverlay().remove(ripple);
                    grid.Rippled(value);
                }
            });
            animator.start();
        }

        /**
         * Registering the view in texts under its key is what lets bind find it. setTextSize takes
         * the size in scaled pixels.
         */
        private TextView text(final Context context, final ItemKey key, final int color, final int size, final Typeface typeface) {
            final TextView text = new TextView(context);
            text.setTextColor(color);
            text.setTextSize(size);
            text.setTypeface(typeface);
            this.texts[key.ordinal()] = text;
            return text;
        }

        // Corners: 1 top left, 2 top right, 3 bottom left, 4 bottom right
        private LinearLayout badge(final FrameLayout picture, final int color, final int corner) {
            final LinearLayout badge = new LinearLayout(picture.getContext());
            badge.setOrientation(LinearLayout.VERTICAL);
            badge.setBackgroundColor(color);
            badge.setPadding(grid.toPixels(4), grid.toPixels(2), grid.toPixels(4), grid.toPixels(2));
            // Numbers outside 1 to 4 go through the same two tests: 0 gives top right and 6 gives
            // bottom right.
            picture.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                (corner > 2 ? Gravity.BOTTOM : Gravity.TOP) | (corner % 2 == 0 ? Gravity.RIGHT : Gravity.LEFT)));
            return badge;
        }

        private ImageView.ScaleType scaleType() {
            switch (grid.scaleType) {
                case ScaleMode.FIT_CENTER:
                    return ImageView.ScaleType.FIT_CENTER;
                case ScaleMode.FIT_XY:
                    return ImageView.ScaleType.FIT_XY;
                case ScaleMode.CENTER_INSIDE:
                    return ImageView.ScaleType.CENTER_INSIDE;
                default:
                    return ImageView.ScaleType.CENTER_CROP;
            }
        }
    }
}
