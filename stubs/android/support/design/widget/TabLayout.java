// Stand-in for the design library's tab strip under its shrunk names: a horizontally scrolling
// row of tab views, one of them selected.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    // Tab selection listener: a selected, b unselected, c reselected.
    public interface b {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }

    // A tab.
    public static class e {
        private final TabLayout parent;
        private View view;
        private int position = -1;

        e(TabLayout parent) {
            this.parent = parent;
        }

        // Inflates the tab's custom view.
        public e a(int layoutRes) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent.strip, false);
            return this;
        }

        // Sets the icon.
        public e c(int iconRes) {
            ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(iconRes);
            return this;
        }

        // Sets the text.
        public e d(int textRes) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(textRes);
            return this;
        }

        // The tab's position.
        public int c() {
            return position;
        }

        // Selects the tab.
        public void e() {
            parent.select(this);
        }
    }

    private final LinearLayout strip;
    private final List<e> tabs = new ArrayList<>();
    private final List<b> listeners = new ArrayList<>();
    private e selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    // A new tab, not added yet.
    public e a() {
        return new e(this);
    }

    // Adds the tab; the first one starts selected, as the library does.
    public void a(final e tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.e();
            }
        });
        if (selected == null) {
            selected = tab;
            tab.view.setSelected(true);
        }
    }

    // The tab at a position, null out of range.
    public e a(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void a(b listener) {
        listeners.add(listener);
    }

    public void b(b listener) {
        listeners.remove(listener);
    }

    private void select(e tab) {
        // Listeners may select the same tab again, so a reselection only calls c.
        if (tab == selected) {
            for (b listener : listeners) listener.c(tab);
            return;
        }
        e old = selected;
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
            for (b listener : listeners) listener.b(old);
        }
        tab.view.setSelected(true);
        for (b listener : listeners) listener.a(tab);
    }
}
