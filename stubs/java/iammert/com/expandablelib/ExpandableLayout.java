// Stands in for the expandablelib library's ExpandableLayout: a vertical list of parent rows whose child rows show when expanded.
package iammert.com.expandablelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows come from the layouts named by the parentLayout and childLayout attributes
 * (app:parentLayout="@layout/..." and app:childLayout="@layout/..." in the screen's layout).
 */
public class ExpandableLayout extends LinearLayout {

    public interface Renderer<P, C> {
        void renderParent(View view, P model, boolean isExpanded, int parentPosition);

        void renderChild(View view, C model, int parentPosition, int childPosition);
    }

    public interface ExpandListener<P> {
        void onExpanded(int parentPosition, P parent, View view);
    }

    public interface CollapseListener<P> {
        void onCollapsed(int parentPosition, P parent, View view);
    }

    private int parentLayout, childLayout;
    private Renderer renderer;
    private ExpandListener expandListener;
    private CollapseListener collapseListener;
    private int sectionCount;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("parentLayout".equals(attrs.getAttributeName(i))) parentLayout = attrs.getAttributeResourceValue(i, 0);
            if ("childLayout".equals(attrs.getAttributeName(i))) childLayout = attrs.getAttributeResourceValue(i, 0);
        }
    }

    public <P, C> void setRenderer(Renderer<P, C> renderer) {
        this.renderer = renderer;
    }

    public <P> void setExpandListener(ExpandListener<P> listener) {
        expandListener = listener;
    }

    public <P> void setCollapseListener(CollapseListener<P> listener) {
        collapseListener = listener;
    }

    @SuppressWarnings("unchecked")
    public <P, C> void addSection(Section<P, C> section) {
        int position = sectionCount++;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parentView = inflater.inflate(parentLayout, this, false);
        renderer.renderParent(parentView, section.parent, section.expanded, position);
        addView(parentView);
        List<View> childViews = new ArrayList<>();
        for (int i = 0; i < section.children.size(); i++) {
            View childView = inflater.inflate(childLayout, this, false);
            renderer.renderChild(childView, section.children.get(i), position, i);
            childView.setVisibility(section.expanded ? VISIBLE : GONE);
            addView(childView);
            childViews.add(childView);
        }
        parentView.setOnClickListener(v -> {
            section.expanded = !section.expanded;
            for (View childView : childViews) childView.setVisibility(section.expanded ? VISIBLE : GONE);
            renderer.renderParent(parentView, section.parent, section.expanded, position);
            if (section.expanded && expandListener != null) {
                expandListener.onExpanded(position, section.parent, parentView);
            } else if (!section.expanded && collapseListener != null) {
                collapseListener.onCollapsed(position, section.parent, parentView);
            }
        });
    }
}
