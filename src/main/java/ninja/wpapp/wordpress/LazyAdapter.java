/*
 * Builds list rows for posts and comments from a list of string maps. Each row's "sticky" value
 * and the stored view type choose its layout, and the row is then filled with title, text, image,
 * favorite star and read or offline styling. All app state comes through Custom: theme, night
 * mode, the favorites string, read markers, the last seen maxID and cached card colors. The
 * constructor fixes the accent color and the offline flag once. getView reads preferences on every
 * call, and lastPosition links successive calls so the entry animation runs only when rows are
 * bound in order.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.QuoteSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ninja.wpapp.actusoins.R;

class LazyAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater = null;
    /**
     * Last position animated in order; -1 means none yet, and getView resets it to -1 once it is
     * at or past the end of data.
     */
    public int lastPosition = -1;
    /**
     * Must be non-null before a row is bound in order, since getView unboxes it there.
     */
    public Boolean animate;
    private final ImageLoader imageLoader;
    /**
     * Each element is read as a HashMap with String values under keys such as "sticky", "titre",
     * "texte", "id", "image", "maxID" and, for comments, "cat".
     */
    private final ArrayList data;
    /**
     * Set once in the constructor from any active network, and not refreshed afterwards.
     */
    private boolean offline = true;
    /**
     * Accent for quote bars and links in comment rows, replaced in the constructor from the
     * "theme" preference.
     */
    private String colorAccent = "#0099ff";
    final Custom custom;

    public LazyAdapter(Activity a, ArrayList d) {
        data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(a.getApplicationContext());
        custom = new Custom(a);

        // Any theme value not listed gets the default accent.
        switch (custom.GetPref("theme")) {
            case "vert":
                colorAccent = "#A62A54";
                break;
            case "rouge":
                colorAccent = "#8BC34A";
                break;
            case "violet":
                colorAccent = "#D8C600";
                break;
            case "orange":
                colorAccent = "#8BC34A";
                break;
            case "gris":
                colorAccent = "#A66300";
                break;
            case "grisrouge":
                colorAccent = "#ea5758";
                break;
            case "grisvert":
                colorAccent = "#98CC13";
                break;
            case "jaune":
                colorAccent = "#FF4081";
                break;
            case "blue":
                colorAccent = "#FF5252";
                break;
            case "blueorange":
                colorAccent = "#fd9b02";
                break;
            default:
                colorAccent = "#0099ff";
                break;
        }

        ConnectivityManager cm =
                (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            offline = false;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, so the item and its id are both just the index into data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused: every call inflates a fresh row, so no styling from an
        // earlier row has to be undone.
        View vi;
        boolean isComment = false;

        // After data shrinks, for example from 30 rows to 10 with lastPosition 25, the marker
        // resets so the next in-order row 0 animates again.
        if (lastPosition >= getCount())
            lastPosition = -1;

        // Grey used for the titles of unread rows while offline.
        int mColorTextDesactivated = Color.rgb(120, 120, 120);

        // "sticky" picks the layout: "nope" is a comment row, "1" is a featured card,
        // anything else uses the compact or full layout. Every row needs a non-null "sticky".
        if (((HashMap) data.get(position)).get("sticky").equals("nope")) {
            vi = inflater.inflate(R.layout.item_comment, parent, false);
            isComment = true;
        } else if (((HashMap) data.get(position)).get("sticky").equals("1")) {
            vi = inflater.inflate(R.layout.item_feat, parent, false);
        } else if (custom.Read("TYPE_DE_VUE") == 1) {
            // The compact layout is used when the stored view type is 1; in night mode its
            // imageView is tinted white.
            vi = inflater.inflate(R.layout.item_compact, parent, false);
            if (custom.Read("NIGHTMODE") == 1) {
                ImageView imgHostnoimg = (ImageView) vi.findViewById(R.id.imageView);
                imgHostnoimg.setColorFilter(Color.WHITE);
            }
        } else {
            vi = inflater.inflate(R.layout.item, parent, false);
            if (custom.Read("NIGHTMODE") == 1) {
                ImageView imgHostnoimg = (ImageView) vi.findViewById(R.id.imageView);
                imgHostnoimg.setColorFilter(Color.WHITE);
            }
        }

        TextView title = (TextView) vi.findViewById(R.id.titre);
        TextView texte = (TextView) vi.findViewById(R.id.texte);
        ImageView image = (ImageView) vi.findViewById(R.id.image);

        title.setText((String) ((HashMap) data.get(position)).get("titre"));

        ImageView fav = (ImageView) vi.findViewById(R.id.favorited);

        if (!isComment) {
            // Favorites are one preference string of ids, each wrapped in '!', such as "!3!!7!",
            // so looking for "!7!" cannot match id 17 or 70.
            String needed = "!" + ((HashMap) data.get(position)).get("id") + "!";

            if (custom.GetPref("FAVORIS").contains(needed)) {
                fav.setImageResource(R.drawable.fav_on);
            } else {
                fav.setImageResource(R.drawable.starr);
            }

            // The id is kept as the view's tag so the listener toggles this row's post without
            // capturing the position.
            fav.setTag(((HashMap) data.get(position)).get("id"));
            fav.setClickable(true);

            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String needed = "!" + v.getTag() + "!";
                    // tre is the list without this id. If the id was absent it is appended, so
                    // "!3!" becomes "!3!!5!"; if present, tre is saved, so tapping 7 on "!3!!7!"
                    // leaves "!3!".
                    String tre = custom.GetPref("FAVORIS").replace(needed, "");
                    if (!custom.GetPref("FAVORIS").contains(needed)) {
                        custom.SavePref("FAVORIS", tre + needed);
                    } else {
                        custom.SavePref("FAVORIS", tre);
                    }

                    // The icon follows the re-read preference, not the branch taken.
                    if (custom.GetPref("FAVORIS").contains(needed)) {
                        ((ImageView) v).setImageResource(R.drawable.fav_on);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.starr);
                    }

                }
            });

        } else {
            // Comment rows have no star; their "cat" value is shown instead.
            TextView cat = (TextView) vi.findViewById(R.id.cat);
            cat.setText((String) ((HashMap) data.get(position)).get("cat"));
        }

        //CARD VIEW - IMAGE + BG color
        if (((HashMap) data.get(position)).get("sticky").equals("1")) {
            LinearLayout likitija = (LinearLayout) vi.findViewById(R.id.jaime);

            // Cached card colors are keyed by the image URL with "://", "." and "/" turned into
            // "_", plus "back" or "text"; the row's image must be non-null here.
            int back = custom.Read(((String) ((HashMap) data.get(position)).get("image")).replace("://", "_").replace(".", "_").replace("/", "_") + "back");
            int text = custom.Read(((String) ((HashMap) data.get(position)).get("image")).replace("://", "_").replace(".", "_").replace("/", "_") + "text");

            // If either key reads 1, the image is handed to CustomPalette with the card layout;
            // any other pair is applied directly to the background, the title and text colors and
            // the icon tint.
            if (back == 1 || text == 1) {
                CustomPalette task = new CustomPalette(custom, imageLoader, likitija);
                task.execute((String) ((HashMap) data.get(position)).get("image"));
            } else {
                likitija.setBackgroundColor(back);
                title.setTextColor(text);
                texte.setTextColor(text);

                ImageView imgHostnoimg = (ImageView) vi.findViewById(R.id.imageView);
                imgHostnoimg.setColorFilter(text);
            }
        }

        // The star is tinted white in night mode and on every featured card.
        if ((custom.Read("NIGHTMODE") == 1 || (((HashMap) data.get(position)).get("sticky").equals("1")))) {
            if (!isComment) {
                fav.setColorFilter(Color.WHITE);
            }
        }

        //texte
        if (!isComment) {
            texte.setText((String) ((HashMap) data.get(position)).get("texte"));
        } else {
            // Comment text is parsed as HTML with ListTagHandler as the tag handler, so it can
            // carry quotes and links.
            texte.setText(Html.fromHtml((String) ((HashMap) data.get(position)).get("texte"), null, new ListTagHandler()));

            Spannable buffer = new SpannableString(texte.getText());
            QuoteSpan[] spans = buffer.getSpans(0, buffer.length(), QuoteSpan.class);

            // Each quote span is replaced, over the same range and with the same flags, by a
            // CustomQuoteSpan built from BackBar (white, or black in night mode) and the accent
            // color, and its text is set in monospace.
            for (QuoteSpan span : spans) {
                int start = buffer.getSpanStart(span);
                int end = buffer.getSpanEnd(span);
                int flags = buffer.getSpanFlags(span);
                String BackBar = "#FFFFFF";

                if (custom.Read("NIGHTMODE") == 1) {
                    BackBar = "#000000";
                }
                buffer.removeSpan(span);
                buffer.setSpan(new CustomQuoteSpan(Color.parseColor(BackBar), Color.parseColor(colorAccent)), start, end, flags);
                // FONT
                TypefaceSpan monospaceSpan = new TypefaceSpan("monospace");
                buffer.setSpan(monospaceSpan, start, end, flags);

            }

            // The edited copy must be set back, because the spans were changed on a new
            // SpannableString and not on the TextView's own text.
            texte.setText(buffer);

            // LinkMovementMethod makes the links in the comment tappable.
            texte.setMovementMethod(LinkMovementMethod.getInstance());
            texte.setLinkTextColor(Color.parseColor(colorAccent));
        }

        // number is the stored maxID; a row whose own maxID is higher counts as new.
        int number = custom.Read("maxID");

        int intPostID = 0;

        try {
            // A missing or non-numeric maxID leaves 0, so such a row is only bolded if the stored
            // value is below 0.
            intPostID = Integer.parseInt((String) ((HashMap) data.get(position)).get("maxID"));
        } catch (NumberFormatException ignored) {}

        // True only for non-comment rows already opened: ReadActivity stores 0 under "read" + id,
        // and the key reads as 1 until then.
        boolean alreadyRead = custom.Read("read" + ((HashMap) data.get(position)).get("id")) == 0 && !isComment;

        // Example: with a stored maxID of 120, an unread row with maxID 125 gets a bold title,
        // while one with 118 stays normal.
        if (!alreadyRead && intPostID > number && !isComment) {
            title.setTypeface(null, Typeface.BOLD);
        }

        // An image of "" or " " hides the whole no_image container; otherwise comments use the
        // round loader and posts the plain one.
        if (!((HashMap) data.get(position)).get("image").equals("") && !((HashMap) data.get(position)).get("image").equals(" ")) {
            // MAIN LIST TYPE
            if (isComment) {
                imageLoader.DisplayImageRound((String) ((HashMap) data.get(position)).get("image"), image);
            } else {
                imageLoader.DisplayImage((String) ((HashMap) data.get(position)).get("image"), image);
            }
        } else {
            RelativeLayout noimg = (RelativeLayout) vi.findViewById(R.id.no_image);
            noimg.setVisibility(View.GONE);
        }

        // While offline, rows not yet read are greyed out: zero saturation, 40% alpha and grey
        // title text.
        if (!alreadyRead && offline && !isComment) {
            // Only unread posts are greyed, and only when the offline flag was set in the
            // constructor.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            image.setColorFilter(filter);
            image.setAlpha(0.4f);

            title.setTextColor(mColorTextDesactivated);
        }

        // Here you apply the animation when the view is bound
        if (position == lastPosition + 1) {

            // Only the next row in order animates, as with lastPosition 4 and position 5. Here
            // position is always above lastPosition, so up_from_bottom is the animation loaded,
            // and going back to row 3 binds it without animation.
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(parent.getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
                vi.startAnimation(animation);
            }
            // The marker moves forward even when animate is false.
            lastPosition = position;
        }

        return vi;
    }
}
