/*
 * Shows a two-level menu: a list of header titles and a map from each header to its list of child
 * strings feed an expandable list, and each child row gets an icon and text coloured from settings
 * read through the Custom object. A child is found by taking the header at the group position and
 * looking up its list in the map, so every header needs a List entry there. Child rows also index
 * the "MENU_ICON" array and compare against "currentitem" using the child position only.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ninja.wpapp.actusoins.R;

class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context _context;
    /**
     * Group order and group count both come from this list, and its elements are the keys into
     * _listDataChild.
     */
    private final List _listDataHeader; // header titles
    // child data in format of header title, child title
    private final HashMap _listDataChild;
    /**
     * Source of the "theme", "NIGHTMODE", "currentitem" and "MENU_ICON" values read each time a
     * child row is drawn.
     */
    private final Custom custom;
    public ExpandableListAdapter(Context context, List listDataHeader, HashMap listChildData, Custom c) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.custom = c;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Example: group 1 with header "B" gives the list in _listDataChild under "B", then
        // element childPosititon of it; a header with no map entry yields null and a
        // NullPointerException here.
        return ((List) this._listDataChild.get(this._listDataHeader.get(groupPosition))).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups because only the child position is used; hasStableIds returns
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String color;
        // Picks the highlight colour; any theme name not listed, in any case or spelling, falls to
        // "#333333", and "gris", "grisrouge" and "grisvert" share one value.
        switch (custom.GetPref("theme")) {
            case "vert":
                color = "#ff408540";
                break;
            case "blue":
                color = "#ff038fd9";
                break;
            case "blueorange":
                color = "#044696";
                break;
            case "orange":
                color = "#ffc25123";
                break;
            case "violet":
                color = "#ff752489";
                break;
            case "jaune":
                color = "#ffbcaa00";
                break;
            case "rouge":
                color = "#ffb83b30";
                break;
            case "gris":
                color = "#ff485f6d";
                break;
            case "grisrouge":
                color = "#ff485f6d";
                break;
            case "grisblue":
                color = "#ff17daff";
                break;
            case "grisvert":
                color = "#ff485f6d";
                break;
            default:
                color = "#333333";
                break;
        }
        String darkcolor;
        String backgroundall;
        String stringall;

        // Night mode gives selected rows #191919 and others #000000 with white icons and text;
        // otherwise selected rows are #EEEEEE, others #FFFFFF, with #555555 icons and text.
        if (custom.Read("NIGHTMODE") == 1) {
            darkcolor = "#FFFFFF";
            backgroundall = "#191919";
            stringall = "#000000";
        } else {
            darkcolor = "#555555";
            backgroundall = "#EEEEEE";
            stringall = "#FFFFFF";
        }
        final String childText = (String) getChild(groupPosition, childPosition);
        // A recycled row is reused as is; all its icon, text and colours are reset below so
        // nothing from its earlier position remains.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_row, null);
        }
        TextView txtListChild = (TextView) convertView.findViewById(R.id.rowText);
        ImageView image = (ImageView) convertView.findViewById(R.id.rowIcon);

        int[] logos = custom.ReadIntArray("MENU_ICON");

        // The icon array is indexed by child position alone, so every group shares it and it needs
        // at least as many entries as the largest group or this throws
        // ArrayIndexOutOfBoundsException.
        image.setImageResource(logos[childPosition]);
        txtListChild.setText(childText);
        // Only the child position is compared, so position 2 is highlighted in every expanded
        // group when "currentitem" is 2.
        if (custom.Read("currentitem") == childPosition) {
            convertView.setBackgroundColor(Color.parseColor(backgroundall));
            image.setColorFilter(Color.parseColor(color));
            txtListChild.setTextColor(Color.parseColor(color));
        } else {
            convertView.setBackgroundColor(Color.parseColor(stringall));
            image.setColorFilter(Color.parseColor(darkcolor));
            txtListChild.setTextColor(Color.parseColor(darkcolor));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((List) this._listDataChild.get(this._listDataHeader.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_group, null);
        }
        // Group rows show the list_group layout without binding the header text to it.
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
