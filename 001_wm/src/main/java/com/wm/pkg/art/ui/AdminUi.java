/*
 * Collects admin UI entries, each a name, URL and optional help text, and converts them into
 * Values objects built from key/value string pairs. Callers add entries with either addItem
 * overload, then call toValuesArray, which converts them in insertion order.
 */
package com.wm.pkg.art.ui;

import com.wm.util.Values;

import java.util.Iterator;
import java.util.Vector;

public class AdminUi {

    public static final String
        NAME = "name",
        URL = "url",
        TABHELP = "tabhelp";

    class UiItem
    {
        private String
            _name,
            _url,
            _help;

        public UiItem(String name, String url)
        {
            this(name, url, null);
        }

        public UiItem(String name, String url, String help)
        {
            _name = name;
            _url = url;
            _help = help;
        }

        /**
         * Builds rows of key/value pairs; the tabhelp row appears only when help is non-null, so
         * an entry without help yields two rows rather than a null value.
         */
        public String[][] toArray()
        {
            if(_help == null){
                String[][] ary = {
                    {NAME, _name },
                    {URL, _url },
                };
                return ary;
            }
            String[][] ary = {
                {NAME, _name },
                {URL, _url },
                {TABHELP, _help},
            };
            return ary;
        }
    }

    /**
     * Must hold only UiItem objects, because toValuesArray casts every element.
     */
    private Vector _items = new Vector();

    public Values[] toValuesArray()
    {
        Iterator it = _items.iterator();
        // Sized to the item count, so each item fills exactly one slot.
        Values[] values = new Values[_items.size()];
        int i = 0;
        while (it.hasNext())
        {
            Object obj = it.next();
            UiItem uiItem = (UiItem)obj;
            values[i] = new Values(uiItem.toArray());
            i++;
        }
        return values;
    }

    public void addItem(String name, String url, String help)
    {
        _items.add(new UiItem(name, url, help));
    }

    public void addItem(String name, String url)
    {
        _items.add(new UiItem(name, url));
    }
}
