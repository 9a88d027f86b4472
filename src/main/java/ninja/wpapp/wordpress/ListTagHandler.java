package ninja.wpapp.wordpress;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;

import org.xml.sax.XMLReader;

/**
 * Lists in HTML text. From Android 7 on, Html bullets ul and li itself and hands only ol here: the
 * items it bulleted are numbered when the ol closes. Before, ul, ol and li all come here, and each
 * item gets its bullet or its number.
 */
class ListTagHandler implements Html.TagHandler {

    /**
     * One entry per open list, innermost first: where it starts in the text, then -1 for ul or the
     * last number given for ol.
     */
    private final Deque<int[]> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("ul") || tag.equals("ol")) {
            if (opening) {
                lists.push(new int[]{output.length(), tag.equals("ol") ? 0 : -1});
            } else if (!lists.isEmpty()) {
                int[] list = lists.pop();
                if (list[1] >= 0) {
                    numberBullets(output, list[0]);
                }
                newLine(output);
            }
        } else if (tag.equals("li")) {
            newLine(output);
            if (opening) {
                int[] list = lists.peek();
                if (list == null || list[1] < 0) {
                    output.append("\u2022 ");
                } else {
                    output.append(String.valueOf(++list[1])).append(". ");
                }
            }
        }
    }

    /**
     * Replaces the bullets that Html gave the items from start on with "1. ", "2. ", ...
     */
    private static void numberBullets(final Editable output, int start) {
        BulletSpan[] items = output.getSpans(start, output.length(), BulletSpan.class);
        Arrays.sort(items, new Comparator<BulletSpan>() {
            @Override
            public int compare(BulletSpan a, BulletSpan b) {
                return output.getSpanStart(a) - output.getSpanStart(b);
            }
        });
        for (int i = items.length - 1; i >= 0; i--) {
            int at = output.getSpanStart(items[i]);
            output.removeSpan(items[i]);
            output.insert(at, (i + 1) + ". ");
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
